/*
 * Holds one account name from the login answer. With no setter or constructor, the field is filled
 * only by reflection-based parsing such as Gson's.
 */
package com.miralio.models;

import java.io.Serializable;

/**
 * One app that the preview login holds.
 */
public class AccountModel implements Serializable {

    private String accountName;

    public String getAccountName() {
        return accountName;
    }
}
