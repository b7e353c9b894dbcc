package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.aveRSSViewFragment;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;

public class aveRSSView extends AveActivity {

    ScreenModel screenModel;
    int screenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_with_toolbar);

        // Without a screenModel extra the title is empty, and the fragment gets a null screenModel
        // and screenId 0.
        if (getIntent().hasExtra("screenModel")) {
            screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");
            screenId = getIntent().getIntExtra("screenId", 0);
            setToolbarTitle(getLocalizedTitle(this, screenModel.getTitle()));
        } else {
            setToolbarTitle("");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("screenModel", screenModel);
        // screenId is stored as a boxed Integer under the same key the fragment reads.
        bundle.putSerializable("screenId", screenId);
        aveRSSViewFragment fragment = new aveRSSViewFragment();
        fragment.setArguments(bundle);
        setFragment(fragment, "rssFragment");
    }

}
