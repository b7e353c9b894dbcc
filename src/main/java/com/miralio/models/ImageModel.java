/*
 * Pairs an image's name with its download URL. Both are read-only and null when the JSON lacks
 * them.
 */
package com.miralio.models;

import java.io.Serializable;

/**
 * An image the server names: its name and where to download it.
 */
public class ImageModel implements Serializable {

    private String name;
    private String imageURL;

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }
}
