/*
 * Shows the MP3 screen type: showFragment hosts an aveMP3ViewFragment with the intent's screen
 * model and id.
 */
package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.aveMP3ViewFragment;

public class aveMP3View extends AveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new aveMP3ViewFragment(), "mp3Fragment");
    }
}
