/*
 * Hosts the RSS feed screen by showing a new aveRSSViewFragment, tagged "rssFragment", when
 * created.
 */
package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.aveRSSViewFragment;

public class aveRSSView extends AveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new aveRSSViewFragment(), "rssFragment");
    }

}
