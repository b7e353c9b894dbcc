/*
 * Shows the radio screen type: showFragment hosts an aveRadioBroadcastViewFragment with the
 * intent's screen model and id.
 */
package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.aveRadioBroadcastViewFragment;

public class aveRadioBroadcastView extends AveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new aveRadioBroadcastViewFragment(), "radioFragment");
    }
}
