/*
 * Carries one item of a table, cover list or menu as parsed from the server's JSON. Its screenType
 * is the simple class name that MenuHelper looks up in the activities package. Every getter
 * returns null for a key the JSON lacks.
 */
package com.miralio.models;

import java.io.Serializable;

/**
 * One row of a screen's table, a cover or a menu item.
 */
public class TableItemsModel implements Serializable {

    private String title;
    private String subtitle;
    private String description;
    private String duration;
    private String thumb;
    private String URL;
    private ImageModel imageName;
    private String accountScreenID;
    /**
     * Must match an activity class name exactly, case included, or MenuHelper drops the item.
     */
    private String screenType;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDuration() {
        return duration;
    }

    public String getThumb() {
        return thumb;
    }

    public String getURL() {
        return URL;
    }

    public ImageModel getImageName() {
        return imageName;
    }

    public String getAccountScreenID() {
        return accountScreenID;
    }

    public String getScreenType() {
        return screenType;
    }
}
