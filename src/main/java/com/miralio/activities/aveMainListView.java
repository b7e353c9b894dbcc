/*
 * Shows the main list screen type: showFragment hosts an aveMainListViewFragment with the intent's
 * screen model and id.
 */
package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.aveMainListViewFragment;

public class aveMainListView extends AveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new aveMainListViewFragment(), "mainListFragment");
    }
}
