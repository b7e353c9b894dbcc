/*
 * Shows the YouTube screen type: showFragment hosts an aveYoutubeViewFragment with the intent's
 * screen model and id.
 */
package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.aveYoutubeViewFragment;

public class aveYoutubeView extends AveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new aveYoutubeViewFragment(), "youtubeFragment");
    }
}
