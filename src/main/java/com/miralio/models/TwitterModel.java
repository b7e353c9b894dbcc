/*
 * Holds one tweet from the list that getTwitterArray parses: its id as a string, its text, and a
 * nested author object that keeps only the profile image URL.
 */
package com.miralio.models;

import java.io.Serializable;

/**
 * A tweet: its id, text and author.
 */
public class TwitterModel implements Serializable {

    private String id;
    private String text;
    private User user;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    /**
     * The tweet's author.
     */
    public static class User implements Serializable {

        /**
         * The underscore matches the JSON key, since Gson maps keys to field names.
         */
        private String profile_image_url;

        public String getProfile_image_url() {
            return profile_image_url;
        }
    }
}
