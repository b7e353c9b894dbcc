/*
 * Wraps one ProgressDialog per activity, not cancellable by default. show and dismiss are guarded
 * by isShowing, so repeated calls do nothing extra. A static helper builds a spinning ring
 * drawable coloured from SharedPrefHelper for progress indicators.
 */
package com.miralio.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;

import com.miralio.helpers.SharedPrefHelper;

/**
 * The app's progress dialog.
 */
public class ProgressView {

    private ProgressDialog progressDialog;

    public ProgressView(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
    }

    // theme: a dialog theme, such as AlertDialog.THEME_TRADITIONAL (1)
    public ProgressView(Activity activity, int theme) {
        progressDialog = new ProgressDialog(activity, theme);
        progressDialog.setCancelable(false);
    }

    /**
     * Two show calls with no dismiss in between show the dialog once.
     */
    public void show() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismiss() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressStyle(int style) {
        progressDialog.setProgressStyle(style);
    }

    // the back key closes the dialog
    public void setCancelableOnCancel() {
        // Until this runs, the constructor's setCancelable(false) keeps the dialog up when the
        // back key is pressed.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    // a turning ring in the app's progress animation colour
    public static Drawable getProgressDrawable() {
        // A sweep gradient from transparent to the colour makes the oval fade around its
        // circumference. The RotateDrawable turns it from 0 to 360 degrees as its level runs from
        // 0 to 10000, so a caller that animates the level spins the ring.
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setGradientType(GradientDrawable.SWEEP_GRADIENT);
        ring.setColors(new int[]{Color.TRANSPARENT, SharedPrefHelper.getProgressAnimationColor()});
        RotateDrawable drawable = new RotateDrawable();
        drawable.setFromDegrees(0);
        drawable.setToDegrees(360);
        drawable.setDrawable(ring);
        return drawable;
    }
}
