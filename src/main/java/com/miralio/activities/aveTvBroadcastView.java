/*
 * Plays a TV broadcast stream in a VideoView, taking the stream link from the ScreenModel passed
 * in the launching Intent. onCreate registers every listener first, then checks connectivity; only
 * when connected does it read the model, send screen statistics and parse the link into streamUri.
 * Playback never starts on its own: a tap on the video starts or stops the stream, and the play
 * button forwards the same model to a full-screen activity. Any playback error, a missing
 * connection or a failure while preparing the view shows a toast and closes the screen.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.InterstitialAdsUtil;
import com.miralio.util.ProgressView;

public class aveTvBroadcastView extends AveActivity {

	private MiraLioApplication app;
	private InterstitialAdsUtil interstitialAdsUtil;
    private ImageButton playButton;
    private ProgressBar spinnerView;
	VideoView mVideoView;
    /**
     * Set once in onCreate and read by the touch listener on every restart, because a stopped
     * VideoView needs its URI set again.
     */
    public Uri streamUri;
    private String[] formatList = {"m3u8", "mp4", "3gp", "mkv"};

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		interstitialAdsUtil = new InterstitialAdsUtil(this);
        setContentView(R.layout.video_broadcast_view);

		// Created and dismissed at once; it is shown again only by the play button and hidden by
		// onPrepared or onError.
		progressView = new ProgressView(this);
		app = (MiraLioApplication) getApplication();
		progressView.dismiss();
        mVideoView = (VideoView) findViewById(R.id.video_broadcast_view);
        spinnerView = (ProgressBar) findViewById(R.id.my_spinner);
        playButton = (ImageButton) findViewById(R.id.play_tv);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				progressView.show();
				try {
					// The target activity is resolved by name at runtime; if the class cannot be
					// found, the trace is printed and no intent is built.
					Class<?> act = Class.forName(Constants.Miralio_Preferences_PackageName_Activities + ".aveFullScreenVideo");
					Intent fullScreenIntent = new Intent(aveTvBroadcastView.this, act);
					fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					fullScreenIntent.putExtra("screenModel", screenModel);
					// The intent is handed to the ads helper rather than started here, carrying
					// the model under the same "screenModel" key this activity reads.
					interstitialAdsUtil.checkInterstitialAds(fullScreenIntent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
            }
        });

        // Stops the player, hides the progress view, tells the user the link is bad and closes the
        // activity.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.stop();
                progressView.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG).show();
                finish();
                return false;
            }
        });

        // A tap toggles playback of the stream
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mVideoView.requestFocus();
                        // stopPlayback releases the player, so the else branch must call
                        // setVideoURI before start; the spinner stays up until onPrepared hides
                        // it.
                        if (mVideoView.isPlaying()) {
                            mVideoView.stopPlayback();
                            playButton.setVisibility(View.VISIBLE);
                        } else {
                            playButton.setVisibility(View.GONE);
                            spinnerView.setVisibility(View.VISIBLE);
                            mVideoView.setVideoURI(streamUri);
                            mVideoView.start();
                        }
                        return true;
                    // UP and MOVE are left unconsumed, while DOWN and every other action are
                    // consumed.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        return false;
                    default:
                        return true;
                }
            }
        });

		if (networkHelper.isConnected()) {
			// Only read when connected; the listeners above reach screenModel and streamUri only
			// after this point.
			screenModel = (ScreenModel) getIntent().getSerializableExtra(
					"screenModel");
			// Statistics and the tracker view are sent only outside stage mode, and the tracker
			// call is skipped when none is set.
			if (!Constants.MiraLio_Stage) {
				ScreenDisplayStats(this,
						getLocalizedTitle(this, screenModel.getTitle()), this
								.getClass().getSimpleName());
				if (app.getTracker() != null) {
					app.getTracker().sendView(
							this.getClass().getSimpleName()
									+ " - "
									+ getLocalizedTitle(this,
											screenModel.getTitle()));
				}
			}

            String video_url = screenModel.getTvBroadcastLink();

            // Uri.parse does not check the link, so a bad address surfaces later through the error
            // listener.
            streamUri = Uri.parse(video_url);

            try {
				mVideoView.requestFocus();
				mVideoView.setOnPreparedListener(new  MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						progressView.dismiss();
						spinnerView.setVisibility(View.GONE);
					}
				});

                // Outside the tab menu the screen is forced to landscape and the play button
                // cannot be clicked; inside it the button is shown.
                if (!SharedPrefHelper.getIsTabMenu()) {
                    playButton.setClickable(false);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
				progressView.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG).show();
                finish();
			}
		} else {
			progressView.dismiss();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
            finish();
		}
	}

    /**
     * MediaPlayer.create returns null when the source cannot be opened, so release() then throws,
     * the catch runs and the result is false; a source that opens is released at once and gives
     * true.
     */
    public boolean isPlayable(Uri video) {
        boolean isPlayable = false;
        try {
            MediaPlayer mp = MediaPlayer.create(this, video);
            mp.release();
            isPlayable = true;
        } catch (Exception e) {
            isPlayable = false;
        }
        return isPlayable;
    }
}
