/*
 * Shows the photo gallery screen type: showFragment hosts an avePhotoGalleryViewFragment with the
 * intent's screen model and id.
 */
package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.avePhotoGalleryViewFragment;

public class avePhotoGalleryView extends AveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new avePhotoGalleryViewFragment(), "photoGalleryFragment");
    }
}
