/*
 * Builds a form screen in three optional parts. The main image shows when the model names one. The
 * text shows when the model has content text. A generated form widget is added when the model has
 * table items. loadScreen must run first because every later step reads screenModel.
 */
package com.miralio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miralio.activities.AveActivity;
import com.miralio.activities.aveFormView;
import com.miralio.layouts.Forms;
import com.miralio.preview.R;

/**
 * Shows the form screen as aveFormView does: the main image, the text and the form.
 */
public class aveFormViewFragment extends ScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.form, container, false);
        loadScreen(view, aveFormView.class);
        AveActivity activity = (AveActivity) getActivity();

        // The image stays in its layout default unless the model names an image.
        if (screenModel.getMainImageName() != null) {
            ImageView imgView = (ImageView) view.findViewById(R.id.form_img);
            // The inflated params are copied and then given margins of 10 and 5 device-scaled
            // units. The copy is set back after setMainImage, which replaces the image's original
            // params.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgView.getLayoutParams());
            lp.setMargins(activity.getHeightForDevice(10), activity.getHeightForDevice(5), activity.getHeightForDevice(10), 0);
            activity.setMainImage(activity, imgView, screenModel);
            imgView.setLayoutParams(lp);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) view.findViewById(R.id.form_text);
        // getContentText must not be null here, or isEmpty throws.
        if (!screenModel.getContentText().isEmpty()) {
            activity.setMainTextView(activity, textView, screenModel);
            textView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout when there is no
            // text.
            textView.setVisibility(View.INVISIBLE);
        }
        // With no table items, no form is built and form_widget stays empty.
        if (screenModel.getTableItems().size() > 0) {
            LinearLayout form = (LinearLayout) view.findViewById(R.id.form_widget);
            // The activity is passed twice, matching the Forms constructor. The generated view is
            // added under form_widget.
            form.addView(new Forms(activity, activity).generateForm(screenModel.getTableItems(), screenModel));
        }
        return view;
    }
}
