/*
 * Carries one screen's settings from the JSON that ApiRequestManager.getScreenJSON parses. It
 * holds what any screen type might need: texts, colours and font names as strings, images, sizes
 * and counts as ints, a location as strings, table rows and map markers. Which fields are set
 * depends on the screen type; the rest stay null, or 0 for the ints. The fields have only getters,
 * so a parsed screen can be changed only through the lists, which are returned as they are.
 */
package com.miralio.models;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * One screen of an app, as the server describes it.
 */
public class ScreenModel implements Serializable {

    private String title;
    /**
     * For a form screen, Forms uses this as the address the mail is sent to.
     */
    private String URL;
    private ImageModel backgroundImageName;
    private ImageModel mainImageName;
    private ImageModel tableCellBackground;
    private int mainImageHeight;
    private int contentTextHeight;
    private int contentFontSize;
    private int tableFontSize;
    private int tableRowHeight;
    private int tweetCount;
    private String contentText;
    private String contentTextColor;
    private String contentTextBackColor;
    private String contentFontName;
    private String contentHtml;
    private String tableFontName;
    /**
     * Colour text for table labels. When it is null, Forms leaves its labels in the default
     * colour.
     */
    private String tableTextColor;
    /**
     * Gson maps JSON keys to field names, so renaming any field here, such as lattitude, changes
     * which key it is read from.
     */
    private String lattitude;
    private String longitude;
    private String phoneNumber;
    private String tvBroadcastLink;
    private String userName;
    /**
     * Null when the JSON has no table items.
     */
    private ArrayList<TableItemsModel> tableItems;
    private ArrayList<FlagModel> flags;

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return URL;
    }

    public ImageModel getBackgroundImageName() {
        return backgroundImageName;
    }

    public ImageModel getMainImageName() {
        return mainImageName;
    }

    public ImageModel getTableCellBackground() {
        return tableCellBackground;
    }

    public int getMainImageHeight() {
        return mainImageHeight;
    }

    public int getContentTextHeight() {
        return contentTextHeight;
    }

    public int getContentFontSize() {
        return contentFontSize;
    }

    public int getTableFontSize() {
        return tableFontSize;
    }

    public int getTableRowHeight() {
        return tableRowHeight;
    }

    public int getTweetCount() {
        return tweetCount;
    }

    public String getContentText() {
        return contentText;
    }

    public String getContentTextColor() {
        return contentTextColor;
    }

    public String getContentTextBackColor() {
        return contentTextBackColor;
    }

    public String getContentFontName() {
        return contentFontName;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public String getTableFontName() {
        return tableFontName;
    }

    public String getTableTextColor() {
        return tableTextColor;
    }

    public String getLattitude() {
        return lattitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTvBroadcastLink() {
        return tvBroadcastLink;
    }

    public String getUserName() {
        return userName;
    }

    public ArrayList<TableItemsModel> getTableItems() {
        return tableItems;
    }

    public ArrayList<FlagModel> getFlags() {
        return flags;
    }
}
