/*
 * Full-screen landscape player. A progress view covers the wait until the VideoView has prepared
 * the stream. Any playback error dismisses the progress view, shows a toast and closes the
 * activity. The stream address comes from the screenModel extra, which must be present.
 */
package com.miralio.activities;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.ProgressView;

/**
 * Plays the stream of the screen model's TV broadcast link in a full-screen VideoView.
 */
public class aveFullScreenVideo extends AveActivity {
    VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_video);
        // The orientation stays locked to landscape for as long as the activity is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        progressView = new ProgressView(this);
        progressView.show();
        screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");

        mVideoView = (VideoView) findViewById(R.id.full_screen_video);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressView.dismiss();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressView.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG).show();
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and no completion callback follows.
                return true;
            }
        });
        mVideoView.setVideoURI(Uri.parse(screenModel.getTvBroadcastLink()));
        mVideoView.requestFocus();
        // Calling start before preparation finishes is allowed; VideoView begins playback once the
        // stream is ready.
        mVideoView.start();
    }
}
