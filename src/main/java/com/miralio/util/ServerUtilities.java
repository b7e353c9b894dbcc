/*
 * Sends form-encoded POSTs. sendUserData packs device and user fields into an ordered map and
 * passes it to post. post encodes the non-null pairs, writes them with a fixed length and reads
 * the status. I/O errors are caught and printed, so callers never see a failed send.
 */
package com.miralio.util;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form posts to the server.
 */
public class ServerUtilities {

    // the preview login log: the values that are not null
    public static void sendUserData(Context context, String ipAddress, String deviceId, String deviceModel,
                                    String regId, String username, String url) {
        // LinkedHashMap keeps insertion order, so the body lists ip, deviceId, deviceModel, regId
        // and username, leaving out any null ones.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("ip", ipAddress);
        params.put("deviceId", deviceId);
        params.put("deviceModel", deviceModel);
        params.put("regId", regId);
        params.put("username", username);
        post(url, params);
    }

    // posts the values that are not null as a form
    public static void post(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    // The separator goes only between written pairs, so skipped nulls leave no
                    // stray ampersand. With ip=a, deviceId null and deviceModel=b, the body starts
                    // ip=a&deviceModel=b.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this only wraps the checked exception.
            throw new RuntimeException(e);
        }
        try {
            byte[] bytes = body.toString().getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Fixed-length mode needs the byte count rather than the character count, which is why
            // the body is turned into UTF-8 bytes first.
            connection.setFixedLengthStreamingMode(bytes.length);
            try {
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
                // Reading the status code makes the request complete; the response itself is
                // ignored.
                connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Failures are only printed: the method returns normally and nothing is retried.
            e.printStackTrace();
        }
    }
}
