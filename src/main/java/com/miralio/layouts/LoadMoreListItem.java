/*
 * Switches the load_more footer between its text and its progress bar. It shows one and sets the
 * other to GONE, so the hidden one takes no space.
 */
package com.miralio.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miralio.preview.R;

/**
 * The list footer of layout/load_more: its text, or its progress bar while more items load.
 */
public class LoadMoreListItem extends LinearLayout {

    public LoadMoreListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showFooterText() {
        show(View.VISIBLE, View.GONE);
    }

    public void showProgress() {
        show(View.GONE, View.VISIBLE);
    }

    private void show(int text, int progress) {
        // Both children are looked up on every call, so this works only once they are inflated.
        // Before that, findViewById returns null and the call throws.
        findViewById(R.id.load_more_text).setVisibility(text);
        findViewById(R.id.load_more_progress).setVisibility(progress);
    }
}
