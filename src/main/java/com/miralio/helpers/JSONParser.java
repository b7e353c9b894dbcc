/*
 * Loads a screen model by id, either from the server or from a private copy named id plus ".json".
 * getScreenJSONFromLocalByID tries the server first when online and can save the text it got.
 * Whenever that gives no model, readLocal parses the saved copy. Both paths parse with Gson into
 * ScreenModel, and any failure yields null.
 */
package com.miralio.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.miralio.models.ScreenModel;
import com.miralio.util.ApiRequestManager;
import com.miralio.util.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A screen's JSON, from the server or from the copy kept as the private file ID.json.
 */
public class JSONParser {

    /**
     * Online, the screen's JSON from the server, kept as ID.json when save is set; offline or
     * when that fails, the kept copy. Null when neither is there.
     */
    public ScreenModel getScreenJSONFromLocalByID(Context context, String id, boolean save,
                                                  boolean online, boolean localFirst) {
        // When not online, the server is never called and the saved copy is read straight away.
        if (online) {
            String json = ApiRequestManager.readText(Constants.SERVER_URL + ApiRequestManager.screenPath(id));
            // parse returns null for null text or bad JSON, which sends control on to the local
            // copy.
            ScreenModel model = parse(json);
            if (model != null) {
                // Only text that parsed is saved, so a stored file always held a screen that could
                // be parsed. A failed write is logged, and the model is still returned.
                if (save) {
                    try {
                        FileOutputStream out = context.openFileOutput(id + ".json", Context.MODE_PRIVATE);
                        out.write(json.getBytes("UTF-8"));
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return model;
            }
        }
        // Is reached offline or after the server text failed to parse. It gives null when no copy
        // exists.
        return readLocal(context, id);
    }

    // the screen parsed from a stream of its JSON, or null
    public ScreenModel getScreenJSONOfflineById(Context context, String id, InputStream in) {
        // IOException covers the reader's set-up; RuntimeException covers Gson's parse errors.
        // Both give null.
        try {
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), ScreenModel.class);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is always closed here, so callers hand it over and do not close it
            // themselves.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private ScreenModel readLocal(Context context, String id) {
        try {
            // getFileStreamPath points into the app's private files, where openFileOutput saved
            // the copy.
            return getScreenJSONOfflineById(context, id, new FileInputStream(context.getFileStreamPath(id + ".json")));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private ScreenModel parse(String json) {
        try {
            // A null text short-circuits to null before Gson is called.
            return json == null ? null : new Gson().fromJson(json, ScreenModel.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
