/*
 * Shows a call-now image for one screen; tapping the image opens the phone dialer with that
 * screen's phone number filled in.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miralio.models.ScreenModel;
import com.miralio.preview.R;

public class aveCallNowView extends AveActivity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_now);

        // keep screen model for future reference
        screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");
        // The title comes from the screen model and is localized before it is shown.
        setToolbarTitle(getLocalizedTitle(aveCallNowView.this, screenModel.getTitle()));

        // call now image view
        ImageView callView = (ImageView) findViewById(R.id.call_now_image);
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number that is null or the string "null" in any letter case is ignored.
                // ACTION_DIAL only opens the dialer with the "tel:" number and does not place the
                // call.
                if (screenModel.getPhoneNumber() != null && !screenModel.getPhoneNumber().equalsIgnoreCase("null"))
                    context.startActivity(new Intent(Intent.ACTION_DIAL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("tel:" + screenModel.getPhoneNumber())));
            }
        });
    }
}
