/*
 * Shows the web screen type: showFragment hosts an aveWebViewFragment with the intent's screen
 * model and id.
 */
package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.aveWebViewFragment;

public class aveWebView extends AveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new aveWebViewFragment(), "webFragment");
    }
}
