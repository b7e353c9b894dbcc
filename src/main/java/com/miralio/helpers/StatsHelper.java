/*
 * Sends one screen-display record to the server. The account, device, screen, language,
 * registration id, label and type are packed into a string map and handed to ServerUtilities.post
 * with the caller's URL.
 */
package com.miralio.helpers;

import android.content.Context;

import com.miralio.util.ServerUtilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The screen-display statistics that live apps send.
 */
public class StatsHelper {

    // posts one display of a screen to url
    public static void PostScreenDisplay(Context context, String username, String deviceId, String screenId,
                                         String lang, String regId, String url, String label, String screenType) {
        // A LinkedHashMap keeps the parameters in the order they are put whenever the map is
        // iterated.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", username);
        params.put("deviceId", deviceId);
        params.put("screenId", screenId);
        params.put("lang", lang);
        params.put("regId", regId);
        params.put("label", label);
        params.put("screenType", screenType);
        ServerUtilities.post(url, params);
    }
}
