/*
 * Holds the accounts from a login answer. The list is null, not empty, when the JSON has no data
 * field.
 */
package com.miralio.models;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * The preview login's answer: the person's apps.
 */
public class LoginModel implements Serializable {

    private ArrayList<AccountModel> data;

    public ArrayList<AccountModel> getData() {
        return data;
    }
}
