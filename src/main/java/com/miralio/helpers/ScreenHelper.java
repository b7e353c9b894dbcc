/*
 * Turns the server's colour strings into colour ints and its font names into typefaces loaded from
 * the app's assets. It falls back to the default font when a name is missing or its file cannot be
 * loaded.
 */
package com.miralio.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Colours and fonts that the server names. Made before the activity's onCreate, so the
 * constructor only keeps the context.
 */
public class ScreenHelper {

    private Context context;

    public ScreenHelper(Context context) {
        this.context = context;
    }

    // the colour of a server colour such as "#336699"
    public int setColorUnselected(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
        // nothing here catches it.
        return Color.parseColor(color);
    }

    // the font assets/fonts/NAME, or the default font when there is none
    public Typeface getFontFromAsset(String fontName) {
        if (fontName == null) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
