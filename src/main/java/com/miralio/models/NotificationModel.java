/*
 * Holds a notification's title, message, date text and read flag. The flag is the only mutable
 * field and is left out of equals and hashCode, so marking a notification read changes neither its
 * hash nor its identity.
 */
package com.miralio.models;

import java.io.Serializable;

/**
 * A received notification. Two are the same notification (equals) when title, message and date
 * match, whether read or not.
 */
public class NotificationModel implements Serializable {

    private String title;
    private String message;
    private String date;
    private boolean read;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotificationModel))
            return false;
        NotificationModel n = (NotificationModel) o;
        // String.valueOf lets null fields compare without throwing; a null title equals the title
        // "null".
        return String.valueOf(title).equals(String.valueOf(n.title))
                && String.valueOf(message).equals(String.valueOf(n.message))
                && String.valueOf(date).equals(String.valueOf(n.date));
    }

    @Override
    public int hashCode() {
        // Joining with "|" keeps the hash consistent with equals, since null fields become "null"
        // in both. Title "a|b" with message "c" and title "a" with message "b|c" share a hash but
        // are not equal.
        return (title + "|" + message + "|" + date).hashCode();
    }
}
