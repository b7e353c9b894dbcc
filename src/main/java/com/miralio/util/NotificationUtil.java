/*
 * Stores notifications as one Gson JSON list in private SharedPreferences and shows a single
 * notification in a dialog. setRead and removeFromList both load the whole list, change it, and
 * write it back with apply. The disk write is asynchronous, but the next getDb in the same process
 * already sees the change.
 */
package com.miralio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miralio.models.NotificationModel;
import com.miralio.preview.R;

import java.util.ArrayList;

/**
 * The received notifications, kept as a JSON list in the "notifications" preferences under
 * "notifications".
 */
public class NotificationUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    }

    /** The stored notifications, an empty list when there are none. */
    public static ArrayList<NotificationModel> getDb(Context context) {
        String json = getPreferences(context).getString("notifications", null);
        if (json == null)
            return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<ArrayList<NotificationModel>>() {
        }.getType());
    }

    private static void updateDb(ArrayList<NotificationModel> notifications, Context context) {
        getPreferences(context).edit().putString("notifications", new Gson().toJson(notifications)).apply();
    }

    /**
     * Shows only the title and message; it neither marks the notification read nor touches the
     * stored list.
     */
    public static void showPopup(Context context, NotificationModel notification) {
        new AlertDialog.Builder(context)
                .setTitle(notification.getTitle())
                .setMessage(notification.getMessage())
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    /** Marks the stored copy of the notification read. */
    public static void setRead(NotificationModel notification, Context context) {
        ArrayList<NotificationModel> notifications = getDb(context);
        // indexOf compares with NotificationModel's equals against freshly deserialized copies;
        // with no match, index is -1 and nothing is written.
        int index = notifications.indexOf(notification);
        if (index >= 0) {
            notifications.get(index).setRead(true);
            updateDb(notifications, context);
        }
    }

    public static void removeFromList(NotificationModel notification, Context context) {
        ArrayList<NotificationModel> notifications = getDb(context);
        // Only the first equal entry is removed, and the list is written back even when nothing
        // matched.
        notifications.remove(notification);
        updateDb(notifications, context);
    }
}
