/*
 * Holds one map marker's title, detail and position. The lattitude and longitude are kept as
 * strings, so callers parse them before placing the marker, and either is null when the JSON lacks
 * it.
 */
package com.miralio.models;

import java.io.Serializable;

/**
 * A marker on a map screen.
 */
public class FlagModel implements Serializable {

    private String title;
    private String detail;
    private String lattitude;
    private String longitude;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getLattitude() {
        return lattitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
