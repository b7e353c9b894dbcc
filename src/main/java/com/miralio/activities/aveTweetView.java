/*
 * Shows the tweet screen type: showFragment hosts an aveTweetViewFragment with the intent's screen
 * model and id.
 */
package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.aveTweetViewFragment;

public class aveTweetView extends AveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new aveTweetViewFragment(), "tweetFragment");
    }

}
