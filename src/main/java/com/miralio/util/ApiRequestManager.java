/*
 * Fetches the main settings, intro, menu, screens and tweets with blocking GETs. Each request is a
 * path with URL-encoded query values appended to Constants.SERVER_URL. readText returns the body,
 * or null on a non-200 status or I/O error, and get hands the body to Gson, turning parse errors
 * into null as well. Callers therefore see null for every failure and must check for it. Because
 * the calls block, they belong off the main thread, where Android throws
 * NetworkOnMainThreadException.
 */
package com.miralio.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.IntroModel;
import com.miralio.models.MainModel;
import com.miralio.models.NavigationModel;
import com.miralio.models.ScreenModel;
import com.miralio.models.TwitterModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The server's JSON API, read synchronously and parsed by Gson; null on any failure.
 */
public class ApiRequestManager {

    public MainModel getMainJSON(String user, Context context) {
        // The user is URL-encoded, so "a b" is sent as "a+b".
        return get("api/main?account=" + encode(user), MainModel.class);
    }

    public IntroModel getIntroJSON(String user, Context context) {
        return get("api/intro?account=" + encode(user), IntroModel.class);
    }

    public NavigationModel getNavigationJSON(String user, Context context) {
        return get("api/navigation?account=" + encode(user), NavigationModel.class);
    }

    /**
     * The account comes from the stored username, not from an argument.
     */
    public ScreenModel getScreenJSON(String id, Context context) {
        return get(screenPath(id), ScreenModel.class);
    }

    public ArrayList<TwitterModel> getTwitterArray(Activity activity, String twitterUser, int count) {
        // An anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build TwitterModel items rather than maps.
        Type type = new TypeToken<ArrayList<TwitterModel>>() {
        }.getType();
        // count is an int, so it needs no encoding.
        return get("api/tweets?user=" + encode(twitterUser) + "&count=" + count, type);
    }

    // the device's own IPv4 address, or null
    public String getIPAddress(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are listed,
            // skipping IPv6. Collections.list turns each enumeration into a list for the loops.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    // the path of a screen's JSON for the current account
    public static String screenPath(String id) {
        // Reads the username from SharedPrefHelper, so one must have been constructed first. With
        // no username stored, the account parameter is empty, and a null id is sent as "null".
        return "api/screen?account=" + encode(SharedPrefHelper.getUsername()) + "&id=" + encode(id);
    }

    /**
     * T is inferred from the caller's return type, so the Type passed in must describe that same
     * type, or the unchecked cast fails where the result is used.
     */
    private <T> T get(String path, Type type) {
        String json = readText(Constants.SERVER_URL + path);
        try {
            // Gson throws JsonSyntaxException, a RuntimeException, for a malformed body, and it is
            // caught here so that case also yields null. An empty body or the text "null" parses
            // to null.
            return json == null ? null : new Gson().<T>fromJson(json, type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    // the body of a GET, or null when it fails
    public static String readText(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting for over 15 seconds, or any single read waiting over 15 seconds, throws
            // SocketTimeoutException, an IOException, so the method returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any status other than 200, including other 2xx codes such as 204, gives null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // Copies the body in 8 KB chunks until read returns -1 at its end.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                // The body is decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            } finally {
                // disconnect runs on every path, including the early null return and exceptions
                // while reading.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns null into the text "null" rather than throwing. Java always
            // supports UTF-8, so the catch below never runs.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
