package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.aveTweetViewFragment;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;

public class aveTweetView extends AveActivity {

    ScreenModel screenModel;
    int screenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_with_toolbar);

        if (getIntent().hasExtra("screenModel")) {
            screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");
            screenId = getIntent().getIntExtra("screenId", 0);
            setToolbarTitle(getLocalizedTitle(this, screenModel.getTitle()));
        } else {
            setToolbarTitle("");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("screenModel", screenModel);
        bundle.putSerializable("screenId", screenId);
        aveTweetViewFragment fragment = new aveTweetViewFragment();
        fragment.setArguments(bundle);
        setFragment(fragment, "tweetFragment");
    }

}
