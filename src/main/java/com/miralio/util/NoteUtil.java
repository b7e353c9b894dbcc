/*
 * Persists notes per screen in private SharedPreferences as Gson JSON. Every change reads the
 * whole list through getDb, modifies it and writes it back through updateDb, keyed by screen id,
 * so screen 5's notes live under screen_5.
 */
package com.miralio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miralio.models.NoteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Each note screen's notes, kept as a JSON list in the "notes" preferences under "screen_ID".
 */
public class NoteUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("notes", Context.MODE_PRIVATE);
    }

    /** The screen's notes, an empty list when it has none. */
    public static ArrayList<NoteModel> getDb(Context context, int screenId) {
        String json = getPreferences(context).getString("screen_" + screenId, null);
        if (json == null)
            return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<ArrayList<NoteModel>>() {
        }.getType());
    }

    /** Stores the list as the screen's notes. */
    public static void updateDb(List<NoteModel> notes, Context context, int screenId) {
        getPreferences(context).edit().putString("screen_" + screenId, new Gson().toJson(notes)).apply();
    }

    public static void removeFromList(Context context, NoteModel note, int screenId) {
        ArrayList<NoteModel> notes = getDb(context, screenId);
        // Removal depends on NoteModel's equals: a deserialized copy matches the caller's note
        // only if equals compares by value. Only the first match goes, and when none matches the
        // unchanged list is written back.
        notes.remove(note);
        updateDb(notes, context, screenId);
    }
}
