/*
 * Lists the methods every screen activity implements, so shared code can treat any screen the same
 * way: load its screen JSON, report that it was shown, scale sizes to the device and localize
 * titles.
 */
package com.miralio.interfaces;

import android.content.Context;

import com.miralio.models.ScreenModel;

/**
 * What every screen activity offers: its screen's JSON, display stats, sizes scaled to the device
 * and localized titles.
 */
public interface MutualMethods {

    ScreenModel getJSON(Context context);

    void ScreenDisplayStats(Context context, String label, String screen_type);

    int getHeightForDevice(int height);

    int getWidthForDevice(int width);

    String getLocalizedTitle(Context context, String title);
}
