/*
 * Shows a radio screen: its title text and one button. The button starts or stops the stream at
 * the screen's URL through ScreenFragment's player, and its label follows the result, showing stop
 * while playing and play while stopped.
 */
package com.miralio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miralio.activities.AveActivity;
import com.miralio.activities.aveRadioBroadcastView;
import com.miralio.preview.R;

import org.json.JSONException;

/**
 * Shows the radio's title and a button that plays or stops the stream at the screen's URL.
 */
public class aveRadioBroadcastViewFragment extends ScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_broadcast, container, false);
        loadScreen(view, aveRadioBroadcastView.class);

        // If setRadioTitleText throws a JSONException, the title is left as laid out and the rest
        // of the screen is still built.
        try {
            ((AveActivity) getActivity()).setRadioTitleText(getActivity(), (TextView) view.findViewById(R.id.radio_title), screenModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Button playButton = (Button) view.findViewById(R.id.radio_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playOrStop returns true when it starts the stream, so the label offers the
                // opposite action: stop after a start, play after a stop.
                playButton.setText(playOrStop(screenModel.getURL()) ? R.string.stop : R.string.play);
            }
        });
        return view;
    }
}
