/*
 * A cover gallery view built on CoverAdapterView that takes its covers from a SpinnerAdapter. It
 * adds two helpers that act only on the child views currently laid out.
 */
package com.miralio.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

import com.miralio.adapters.CoverAdapterView;

/**
 * Horizontal cover gallery. Its layout params are the gallery's (CoverFlow.LayoutParams).
 */
public class CoverFlow extends CoverAdapterView<SpinnerAdapter> {

    public CoverFlow(Context context) {
        super(context);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the cover views laid out so far; the next layout makes them again from the adapter.
     */
    public void recycleAllViews() {
        // removeAllViewsInLayout does not request a layout itself. Without requestLayout the
        // gallery would stay empty until something else triggered a layout.
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Clears the pressed state of every cover.
     */
    public void dispatchUnpress() {
        // Only laid-out children are visited; covers that have no view yet have no pressed state
        // to clear.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }
    }
}
