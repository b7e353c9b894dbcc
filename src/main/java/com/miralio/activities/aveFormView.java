/*
 * Builds a form screen from the ScreenModel passed in the launching Intent under "screenModel". It
 * sets the title and background, shows an optional main image and intro text, and has Forms turn
 * the table items into a view that is added to the form container. When the network is connected,
 * onCreate either adds a refresh button in stage mode or records screen statistics and a tracker
 * view. It also reserves bottom space for a banner ad, which onResume adds once onCreate has set
 * formLayout.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.layouts.Forms;
import com.miralio.models.ScreenModel;
import com.miralio.models.TableItemsModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

import java.util.ArrayList;

import org.json.JSONArray;

public class aveFormView extends AveActivity {
    private MiraLioApplication app;
    public JSONArray jsonArray;
    public ProgressView progressView;
    private RelativeLayout formLayout = null;
    /**
     * Used only for the connectivity check that decides whether refresh, stats, tracking and ad
     * spacing happen.
     */
    private NetworkHelper networkHelper = new NetworkHelper(this);

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressView = new ProgressView(this);
        setContentView(R.layout.form);
        ScrollView scrollView = (ScrollView) findViewById(R.id.form_scroll_text);
        formLayout = (RelativeLayout) findViewById(R.id.form_layout);
        progressView.dismiss();

        app = (MiraLioApplication) getApplication();
        // The extra must be present, since title, image, text and items are read from it without a
        // null check.
        screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");

        setToolbarTitle(getLocalizedTitle(aveFormView.this, screenModel.getTitle()));
        setRelativeBackground(aveFormView.this, formLayout, screenModel);

        if (screenModel.getMainImageName() != null) {
            ImageView imgView = (ImageView) findViewById(R.id.form_img);
            // New params are built from the image's current ones, so its size is kept while
            // margins of 10, 5 and 10 device-scaled units are applied to the left, top and right.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    imgView.getLayoutParams());
            lp.setMargins(getHeightForDevice(10), getHeightForDevice(5), getHeightForDevice(10), 0);
            setMainImage(aveFormView.this, imgView, screenModel);
            imgView.setLayoutParams(lp);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setVisibility(View.VISIBLE);

        }
        TextView textView = (TextView) findViewById(R.id.form_text);

        // The content text must not be null; when it is empty the view is made INVISIBLE, which
        // still takes up layout space, unlike GONE.
        if (!screenModel.getContentText().isEmpty()) {
            setMainTextView(aveFormView.this, textView, screenModel);
            textView.setVisibility(View.VISIBLE);
        }else {
            textView.setVisibility(View.INVISIBLE);
        }
        ArrayList<TableItemsModel> tableItems = screenModel.getTableItems();
        // An empty item list leaves form_widget with no children.
        if (tableItems.size() > 0) {
            LinearLayout form = (LinearLayout) findViewById(R.id.form_widget);
            Forms formItem = new Forms(this, this);
            View item = formItem.generateForm(tableItems, screenModel);
            form.addView(item);
        }
        // When offline, none of the refresh, stats, tracker or ad-margin steps run.
        if (networkHelper.isConnected()) {
            try {
                if (Constants.MiraLio_Stage) {

                    setRelativeLayoutRefreshButton(context, formLayout, getIntent(), this);

                } else {
                    ScreenDisplayStats(aveFormView.this, getLocalizedTitle(aveFormView.this,
                            screenModel.getTitle()), this.getClass().getSimpleName());

                    if (app.getTracker() != null){
                        // The view name joins the class name and localized title, so a title of
                        // "Contact" gives "aveFormView - Contact".
                        app.getTracker().sendView(this.getClass().getSimpleName()+ " - "+
                                getLocalizedTitle(aveFormView.this,
                                        screenModel.getTitle()));
                    }
                }

                // Leave room at the bottom for the banner ad
                if (SharedPrefHelper.getIsBannerAdEnabled()) {
                    // The cast needs the scroll view's parent to be a RelativeLayout; otherwise
                    // the ClassCastException is caught below and no margin is set.
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    relativeParams.setMargins(0, 0, 0, getHeightForDevice(50));
                    scrollView.setLayoutParams(relativeParams);
                }
            } catch (Exception e) {
                // String.valueOf logs "null" when the exception has no message, and the rest of
                // the try block is skipped.
                Log.d("aveFormView", String.valueOf(e.getLocalizedMessage()));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard skips the banner if the form layout was not found.
        if (formLayout != null)
            addBannerAd(context, formLayout);
    }
}
