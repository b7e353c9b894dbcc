/*
 * Wraps the intro message text. equals and hashCode both go through String.valueOf, so a null
 * message never throws.
 */
package com.miralio.models;

import java.io.Serializable;

/**
 * An app's intro message; two are equal when their messages are.
 */
public class IntroModel implements Serializable {

    private String introMessage;

    public String getIntroMessage() {
        return introMessage;
    }

    @Override
    public boolean equals(Object o) {
        // Two models with null messages are equal. A null message also equals one whose text is
        // the four letters "null".
        return o instanceof IntroModel && String.valueOf(introMessage).equals(String.valueOf(((IntroModel) o).introMessage));
    }

    @Override
    public int hashCode() {
        return String.valueOf(introMessage).hashCode();
    }
}
