/*
 * Plays a TV stream in a VideoView. When the device is online, the stream URI is taken from the
 * model. A tap on the video starts it or stops it, and the play button passes a full-screen intent
 * to the interstitial ad helper. Only in the tab menu does the play button show; otherwise it is
 * made unclickable and the activity is turned landscape. The prepared and error listeners dismiss
 * progressView, which the play button shows.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.miralio.activities.aveTvBroadcastView;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.InterstitialAdsUtil;

/**
 * Plays the screen's TV stream as aveTvBroadcastView does: a tap plays or stops it, the play
 * button opens it full screen.
 */
public class aveTVBroadcastViewFragment extends ScreenFragment {
    /**
     * The fields are set in onCreateView and read by the listeners made there.
     */
    private VideoView mVideoView;
    private ImageButton playButton;
    private ProgressBar spinnerView;
    /**
     * Stays null when the device was offline at creation, so the touch listener then has no URI to
     * play.
     */
    private Uri streamUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_broadcast_view, container, false);
        loadScreen(view, aveTvBroadcastView.class);
        // Is made once per view and used by the play button to pass on the full-screen intent.
        final InterstitialAdsUtil interstitialAdsUtil = new InterstitialAdsUtil(getActivity());
        mVideoView = (VideoView) view.findViewById(R.id.video_broadcast_view);
        spinnerView = (ProgressBar) view.findViewById(R.id.my_spinner);
        playButton = (ImageButton) view.findViewById(R.id.play_tv);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.show();
                try {
                    // The activity class is found by name at run time. If it is not there, the
                    // ClassNotFoundException is only logged.
                    Class<?> act = Class.forName(Constants.Miralio_Preferences_PackageName_Activities + ".aveFullScreenVideo");
                    Intent fullScreenIntent = new Intent(getActivity(), act);
                    fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The screen model goes along as an extra, so the full-screen activity can
                    // read the same stream.
                    fullScreenIntent.putExtra("screenModel", screenModel);
                    interstitialAdsUtil.checkInterstitialAds(fullScreenIntent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled. The message asks the user to check
                // the stream link.
                progressView.dismiss();
                showMessage(R.string.please_check_your_stream_link);
                return true;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the stream is ready, both the progress view and the inline spinner are
                // hidden.
                progressView.dismiss();
                spinnerView.setVisibility(View.GONE);
            }
        });
        // A tap plays or stops the stream
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touch-down events act, and returning false for the rest lets them pass on.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                // Stopping brings back the play button. Starting hides it and shows the spinner
                // until the prepared listener runs.
                if (mVideoView.isPlaying()) {
                    mVideoView.stopPlayback();
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                    spinnerView.setVisibility(View.VISIBLE);
                    // The URI is set on every start, because stopPlayback releases the stream and
                    // a later start needs it set again.
                    mVideoView.setVideoURI(streamUri);
                    mVideoView.start();
                }
                return true;
            }
        });

        // Offline, streamUri stays null and the user is asked to check the connection.
        if (networkHelper.isConnected()) {
            streamUri = Uri.parse(screenModel.getTvBroadcastLink());
            // Outside the tab menu, the button is made unclickable and the activity is asked for
            // landscape.
            if (!SharedPrefHelper.getIsTabMenu()) {
                playButton.setClickable(false);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        } else {
            showMessage(R.string.please_check_your_internet_connection);
        }
        return view;
    }
}
