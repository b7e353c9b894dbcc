/*
 * Holds static settings the rest of the app reads: a writable build flag and files-folder path,
 * fixed design dimensions, and server endpoints built by appending paths to one base URL.
 */
package com.miralio.util;

/**
 * App-wide settings: the build, the preferences, the design size and the server's URLs.
 */
public class Constants {

    // true: this preview app is the stage build (refresh button, no stats)
    public static boolean MiraLio_Stage = true;

    // set by MiraLioApplication to the app's files folder
    public static String Miralio_Preferences_FilePath = "";

    public static final String Miralio_Preferences_PackageName_Activities = "com.miralio.activities";

    // the design size that getHeightForDevice and getWidthForDevice scale from
    public static final int MiraLio_Preferences_StandardHeight = 480;
    public static final int MiraLio_Preferences_StandardWidth = 320;

    // the server; the system property miralio.server points it elsewhere
    public static final String SERVER_URL = System.getProperty("miralio.server", "http://localhost:8080/");

    public static final String SERVER_SCREEN_DISPLAY_URL = SERVER_URL + "stats/screen-display";
    public static final String PREVIEW_LOGIN_LOG_URL = SERVER_URL + "stats/preview-login";
    public static final String MiraLio_UserLogin_HybridLoginUserProfileURL = SERVER_URL + "user/login";
    public static final String MiraLio_UserLogin_HybridRegisterUser = SERVER_URL + "user/register";
    public static final String MiraLio_UserLogin_HybridForgotPassURL = SERVER_URL + "user/forgot-password";
    public static final String MiraLio_UserLogin_HybridUserProfileItemsURL = SERVER_URL + "user/profile-items";
}
