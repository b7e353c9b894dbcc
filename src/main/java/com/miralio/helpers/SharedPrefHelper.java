/*
 * Keeps the app's account, device, language, look, menu size, login, token and ad settings in one
 * private preferences file. The constructor must run before any static getter, because it sets the
 * static preferences and context that every getter and setter reads; a getter called first throws
 * NullPointerException. Setters write with apply, so a value is visible in memory at once and
 * reaches disk in the background. Missing keys give defaults: mostly the empty string for text,
 * false for flags, and 0 or a fixed colour for ints.
 */
package com.miralio.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.miralio.models.IntroModel;

import java.util.Date;
import java.util.Locale;

/**
 * The app's settings in one preferences file. The preferences are kept statically, so the
 * getters work without an instance; each new SharedPrefHelper binds them again.
 */
public class SharedPrefHelper {

    private static final String PREFS_NAME = "MiralioPreferences";

    /**
     * Shared by all instances, and replaced by each constructor call. Because the file name is
     * fixed, every binding reads the same stored data.
     */
    private static SharedPreferences preferences;
    /**
     * The application context is used where there is one, so this static field does not hold on to
     * an activity.
     */
    private static Context appContext;
    /**
     * The one banner ad view, made by setBannerAd and handed out by getBannerAd.
     */
    private static AdView bannerAd;

    public SharedPrefHelper(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        // Each put opens its own editor, so setting two keys makes two separate writes.
        preferences.edit().putString(key, value).apply();
    }

    private static void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private static void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private static String get(String key, String defaultValue) {
        // Only a missing key gives defaultValue; a stored empty string comes back empty.
        String value = preferences.getString(key, null);
        return value != null ? value : defaultValue;
    }

    // account and device

    public static String getUsername() {
        return get("username", "");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public static String getDeviceId() {
        // ANDROID_ID can be null, and it becomes the empty string so callers can concatenate it.
        String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getRegistrationId(Context context) {
        return get("registrationId", "");
    }

    public static int getStatusBarHeight() {
        Resources resources = appContext.getResources();
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means no such
        // resource exists, and the height is then 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // languages

    public static String getDeviceLang() {
        // Until a language is stored, this returns the device locale's language code, such as
        // "en". That value is not written back.
        return get("deviceLang", Locale.getDefault().getLanguage());
    }

    public void setDeviceLang(Context context, String lang) {
        put("deviceLang", lang);
    }

    public static String getDefaultLang() {
        return get("defaultLang", "");
    }

    public void setDefaultLang(Context context, String lang) {
        put("defaultLang", lang);
    }

    public static String getLocaleCodes() {
        return get("localeCodes", "");
    }

    public void setLocaleCodes(Context context, String codes) {
        put("localeCodes", codes);
    }

    // the app's look

    public static int getActionBarColor() {
        // Black until a colour int is stored.
        return preferences.getInt("actionBarColor", Color.BLACK);
    }

    public void setActionBarColor(Context context, int color) {
        put("actionBarColor", color);
    }

    public void setTitleColor(int color) {
        put("titleColor", color);
    }

    public void setTitleSelectedColor(int color) {
        put("titleSelectedColor", color);
    }

    public static int getProgressAnimationColor() {
        // White until a colour int is stored.
        return preferences.getInt("progressAnimationColor", Color.WHITE);
    }

    public void setProgressAnimationColor(int color) {
        put("progressAnimationColor", color);
    }

    public void setProgressAnimationType(int type) {
        put("progressAnimationType", type);
    }

    public void setAskBeforeExit(boolean askBeforeExit) {
        put("askBeforeExit", askBeforeExit);
    }

    public static String getLogoURL() {
        return get("logoURL", "");
    }

    public void setLogoURL(String url) {
        put("logoURL", url);
    }

    public static IntroModel getIntroMessage() {
        String json = preferences.getString("introMessage", null);
        // The intro is stored as Gson JSON, and this returns null when none has been stored. Each
        // call parses afresh and returns a new object, which IntroModel.equals compares by
        // message.
        return json != null ? new Gson().fromJson(json, IntroModel.class) : null;
    }

    public void setIntroMessage(IntroModel intro) {
        // Gson writes a null intro as "null", and getIntroMessage parses that back to null.
        put("introMessage", new Gson().toJson(intro));
    }

    // menus and the refresh button

    public static boolean getIsTabMenu() {
        // All menu flags read false, and all sizes read 0, until they are stored.
        return preferences.getBoolean("isTabMenu", false);
    }

    public void setIsTabMenu(Context context, boolean isTabMenu) {
        put("isTabMenu", isTabMenu);
    }

    public static boolean getTabActive() {
        return preferences.getBoolean("tabActive", false);
    }

    public void setTabActive(Context context, boolean tabActive) {
        put("tabActive", tabActive);
    }

    public static int getTabHeight() {
        return preferences.getInt("tabHeight", 0);
    }

    public static int getMotionHeight() {
        return preferences.getInt("motionHeight", 0);
    }

    public void setMotionHeight(Context context, int height) {
        put("motionHeight", height);
    }

    public static int getMotionWidth() {
        return preferences.getInt("motionWidth", 0);
    }

    public void setMotionWidth(Context context, int width) {
        put("motionWidth", width);
    }

    // the app's own users

    public static String getUserLoginMail() {
        return get("userLoginMail", "");
    }

    public void setUserLoginMail(String mail) {
        put("userLoginMail", mail);
    }

    public static String getUserLoginPass() {
        return get("userLoginPass", "");
    }

    public void setUserLoginPass(String pass) {
        put("userLoginPass", pass);
    }

    public static boolean getUserLoginRegistrationActive() {
        return preferences.getBoolean("userLoginRegistrationActive", false);
    }

    public void setUserLoginRegistrationActive(Context context, boolean active) {
        put("userLoginRegistrationActive", active);
    }

    public void setUserLoginStatus(Context context, boolean loggedIn) {
        put("userLoginStatus", loggedIn);
    }

    public void setUserRole(String role) {
        put("userRole", role);
    }

    // Twitter

    public static String getUserToken() {
        // Unlike the other string getters, the token getters return null rather than "" when
        // nothing is stored, so callers can tell an unset token apart.
        return preferences.getString("userToken", null);
    }

    public void setUserToken(String token) {
        put("userToken", token);
    }

    public static String getUserTokenSecret() {
        return preferences.getString("userTokenSecret", null);
    }

    public void setUserTokenSecret(String secret) {
        put("userTokenSecret", secret);
    }

    // ads

    public static boolean getIsBannerAdEnabled() {
        return preferences.getBoolean("isBannerAdEnabled", false);
    }

    public void setIsBannerAdEnabled(boolean enabled) {
        put("isBannerAdEnabled", enabled);
    }

    public static boolean getIsAdEnabled() {
        return preferences.getBoolean("isAdEnabled", false);
    }

    public void setIsAdEnabled(boolean enabled) {
        put("isAdEnabled", enabled);
    }

    public void setIsNativeAdEnabled(boolean enabled) {
        put("isNativeAdEnabled", enabled);
    }

    public static String getBannerAdUnitID() {
        return get("bannerAdUnitID", "");
    }

    public static String getNativeAdUnitID() {
        return get("nativeAdUnitID", "");
    }

    public static AdView getBannerAd() {
        return bannerAd;
    }

    public void setBannerAd(Activity activity) {
        // Replaces any earlier banner view. The unit id is read from the preferences at this
        // moment, so storing a new id later does not change this view.
        bannerAd = new AdView(activity);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getBannerAdUnitID());
        // Starts loading at once with a default request.
        bannerAd.loadAd(new AdRequest.Builder().build());
    }

    public static Date getInterstitialTimer() {
        // Stored as epoch milliseconds. Before any set this is 0, the epoch itself, so every later
        // time compares as after it.
        return new Date(preferences.getLong("interstitialTimer", 0));
    }

    public void setInterstitialTimer(Date date) {
        // Written with putLong directly because the put helpers take no long; date must not be
        // null.
        preferences.edit().putLong("interstitialTimer", date.getTime()).apply();
    }
}
