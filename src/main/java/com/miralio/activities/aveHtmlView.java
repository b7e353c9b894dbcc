/*
 * Shows the HTML screen type: showFragment hosts an aveHtmlViewFragment with the intent's screen
 * model and id.
 */
package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.aveHtmlViewFragment;

public class aveHtmlView extends AveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new aveHtmlViewFragment(), "htmlFragment");
    }
}
