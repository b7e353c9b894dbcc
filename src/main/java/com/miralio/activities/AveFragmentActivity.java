/*
 * Base class for the screen activities that each host one fragment. showFragment sets the shared
 * toolbar layout, titles the toolbar from the intent's screen model, passes the model and id to
 * the fragment as arguments, and then attaches the fragment.
 */
package com.miralio.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.miralio.models.ScreenModel;
import com.miralio.preview.R;

/**
 * A screen type shown by its fragment, with the screen's "screenModel" and "screenId".
 */
public class AveFragmentActivity extends AveActivity {

    protected void showFragment(Fragment fragment, String name) {
        setContentView(R.layout.layout_fragment_with_toolbar);

        // Without a screenModel extra the title is empty, and the fragment gets a null screenModel
        // and screenId 0.
        ScreenModel screenModel = null;
        int screenId = 0;
        if (getIntent().hasExtra("screenModel")) {
            screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");
            screenId = getIntent().getIntExtra("screenId", 0);
            setToolbarTitle(getLocalizedTitle(this, screenModel.getTitle()));
        } else {
            setToolbarTitle("");
        }

        // The arguments are set before setFragment, so they are in place when the fragment is
        // created.
        Bundle bundle = new Bundle();
        bundle.putSerializable("screenModel", screenModel);
        bundle.putInt("screenId", screenId);
        fragment.setArguments(bundle);
        setFragment(fragment, name);
    }
}
