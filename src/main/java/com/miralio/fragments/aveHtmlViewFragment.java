/*
 * Shows the same HTML screen as aveCustomScreenViewFragment, but reports aveHtmlView as its type
 * in the stats and the tracker.
 */
package com.miralio.fragments;

import com.miralio.activities.aveHtmlView;

/**
 * Shows the screen's HTML as the custom screen does.
 */
public class aveHtmlViewFragment extends aveCustomScreenViewFragment {

    /**
     * Only the type changes; the WebView set-up and loading come from the parent.
     */
    @Override
    public Class<?> getScreenType() {
        return aveHtmlView.class;
    }
}
