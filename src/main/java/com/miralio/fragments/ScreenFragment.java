/*
 * Is the shared base of the screen fragments. Each subclass inflates its layout and calls
 * loadScreen first. That call sets screenModel and screenLayout, applies the background, and then
 * adds the stage refresh button or sends the view stats. After that the subclass fills its views
 * from screenModel. The lifecycle methods add the banner ad once the layout exists and release any
 * audio on destroy. playOrStop and stopPlayer share player and playingURL, so only one stream
 * plays at a time.
 */
package com.miralio.fragments;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.activities.AveActivity;
import com.miralio.models.ScreenModel;
import com.miralio.models.TableItemsModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen type's fragment: the screen from its arguments ("screenModel") on a RelativeLayout
 * root, which gets the stage build's refresh button as aveMapViewFragment's does.
 */
public class ScreenFragment extends BaseFragment {
    /**
     * Is null until loadScreen runs, so subclasses read it only after that call.
     */
    public ScreenModel screenModel;
    private RelativeLayout screenLayout;
    /**
     * At most one player lives at a time; stopPlayer releases it before a new one is made.
     */
    private MediaPlayer player;
    /**
     * Is the URL of the stream started last, or null when nothing plays. playOrStop compares
     * against it to tell a stop from a start.
     */
    private String playingURL;

    /**
     * screenType is used only for its simple name, in the stats call and the tracker view name.
     */
    public void loadScreen(View view, Class<?> screenType) {
        // Any exception, including a null from findViewById, is ignored here, because some layouts
        // have no top toolbar.
        try {
            hideToolbar((Toolbar) view.findViewById(R.id.toolbar_top));
        } catch (Exception e) {
            //NO TOOLBAR IN THIS LAYOUT
        }
        // The cast needs a RelativeLayout as the layout's root view.
        screenLayout = (RelativeLayout) view;
        // The fragment must have been created with an arguments Bundle holding the screen under
        // "screenModel". Otherwise getArguments or the cast fails.
        screenModel = (ScreenModel) getArguments().getSerializable("screenModel");

        AveActivity activity = (AveActivity) getActivity();
        activity.setRelativeBackground(activity, screenLayout, screenModel);
        // Offline, neither the refresh button nor the stats are set up. The background above is
        // applied either way.
        if (networkHelper.isConnected()) {
            // A stage build gets the refresh button and sends no stats. Any other build sends the
            // screen stats and, when a tracker exists, a view named like "ClassName - title".
            if (Constants.MiraLio_Stage) {
                activity.setRelativeLayoutRefreshButton(activity, screenLayout, activity.getIntent(), activity);
            } else {
                String title = activity.getLocalizedTitle(activity, screenModel.getTitle());
                activity.ScreenDisplayStats(activity, title, screenType.getSimpleName());
                if (app.getTracker() != null) {
                    app.getTracker().sendView(screenType.getSimpleName() + " - " + title);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is added only once loadScreen has stored the layout.
        if (screenLayout != null) {
            ((AveActivity) getActivity()).addBannerAd(getActivity(), screenLayout);
        }
    }

    @Override
    public void onDestroy() {
        // The stream is released on destroy, so audio does not outlive the fragment.
        stopPlayer();
        super.onDestroy();
    }

    public void showMessage(int message) {
        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(message), Toast.LENGTH_LONG).show();
    }

    public ArrayList<String> getItemTitles() {
        ArrayList<String> titles = new ArrayList<String>();
        // Titles come back in table-item order, so a list position also serves as an index into
        // getTableItems().
        for (TableItemsModel item : screenModel.getTableItems()) {
            titles.add(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), item.getTitle()));
        }
        return titles;
    }

    public void setList(ListView list, List<String> titles, AdapterView.OnItemClickListener listener) {
        // Uses the platform's simple one-line row; the items' toString, here the strings
        // themselves, is shown.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(listener);
    }

    /**
     * Plays the stream at the URL, or stops it when it is the one playing; true when it plays.
     */
    public boolean playOrStop(String url) {
        // The comparison is made before stopPlayer, because stopPlayer clears playingURL. For
        // example, while A plays, playOrStop(A) stops it and returns false, and playOrStop(B)
        // stops A and starts B.
        boolean playing = url.equals(playingURL);
        stopPlayer();
        if (playing) {
            return false;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepareAsync does not block, so playback starts only from this callback once the stream
        // is ready.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showMessage(R.string.please_check_your_stream_link);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // an OnCompletionListener.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            showMessage(R.string.please_check_your_stream_link);
        }
        // Is set even after an IOException, so a second call with the same URL counts as a stop.
        playingURL = url;
        return true;
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingURL = null;
    }
}
