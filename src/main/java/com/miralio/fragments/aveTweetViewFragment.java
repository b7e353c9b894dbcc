/*
 * Shows a Twitter account's recent tweets in a list and lets the user follow that account from the
 * menu or retweet a tapped tweet. onCreateView inflates the layout, reads the ScreenModel from the
 * arguments, shows the progress dialog and reports the screen view; onResume fetches the tweets
 * through ApiRequestManager, fills tweetList, tweetIdList and one title/avatar map per row, and
 * binds the rows to a TwitterListAdapter. Follow and retweet share one flow: show progress and,
 * when a user token is stored, confirm in a dialog and run the twitter4j call on a new thread that
 * reports back through showResult; with no token, beginAuthorization runs instead. Both actions
 * read tweetUser and tweetIdList, which only onResume sets.
 */
package com.miralio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.activities.AuthorizationActivity;
import com.miralio.activities.AveActivity;
import com.miralio.activities.aveTweetView;
import com.miralio.adapters.TwitterListAdapter;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.ScreenModel;
import com.miralio.models.TwitterModel;
import com.miralio.preview.R;
import com.miralio.util.ApiRequestManager;
import com.miralio.util.Constants;
import com.miralio.util.InterstitialAdsUtil;
import com.miralio.views.ItemClickSupport;
import com.miralio.views.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

public class aveTweetViewFragment extends BaseFragment {

    private View view;
    /**
     * Map keys for each row handed to TwitterListAdapter: KEY_TITLE holds the tweet text and
     * KEY_AVATAR_URL the author's profile image URL.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_AVATAR_URL = "avatar_url";
    public static final String KEY_DATE = "date";
    /**
     * Filled in step with the adapter rows, so index i here is row i of the list; the retweet
     * handler looks up tweetIdList[position] with the clicked row's position.
     */
    public String[] tweetList;
    public Long[] tweetIdList;
    /**
     * Screen name copied from screenModel in onResume; the follow action passes it to
     * createFriendship.
     */
    public String tweetUser = null;
    /**
     * This screen's model, assigned in onCreateView from the arguments; onResume reads it only on
     * its connected branch.
     */
    public ScreenModel screenModel = null;
    private Bundle bundle;
    private InterstitialAdsUtil interstitialAdsUtil;
    private RecyclerView list;
    /**
     * Starts as a fresh factory instance in onCreateView and is replaced by app.getTwitter()
     * before each follow or retweet call.
     */
    private Twitter twitter;
    private TwitterListAdapter adapter;
    private ApiRequestManager apiRequestManager = new ApiRequestManager();
    private RelativeLayout twitter_relative_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.twitter_list, container, false);
        // Without this call the fragment never receives onCreateOptionsMenu, so the follow item
        // would not appear.
        setHasOptionsMenu(true);
        interstitialAdsUtil = new InterstitialAdsUtil(getActivity());

        // Any exception from hideToolbar is printed and view creation carries on.
        try {
            hideToolbar((Toolbar) view.findViewById(R.id.toolbar_top));
        } catch (Exception e) {
            e.printStackTrace();
        }

        twitter_relative_layout = (RelativeLayout) view
                .findViewById(R.id.twitter_relative_overlay);
        // The arguments must hold a serialized ScreenModel under "screenModel"; it is read below
        // with no check for missing arguments.
        bundle = this.getArguments();
        twitter = new TwitterFactory().getInstance();

        // This dialog stays up until onResume cancels it at its end; touching outside also cancels
        // it.
        progressView.show();
        progressView.getProgressDialog().setCanceledOnTouchOutside(true);

        screenModel = (ScreenModel) bundle.getSerializable("screenModel");
        // Only when connected: in stage mode the host adds a refresh button to the overlay,
        // otherwise it records screen stats and, if a tracker exists, sends a view name such as
        // "aveTweetView - News" for a localized title of "News".
        if (networkHelper.isConnected()) {
            if (Constants.MiraLio_Stage) {
                ((AveActivity) getActivity()).setRelativeLayoutRefreshButton(
                        getActivity(), twitter_relative_layout,
                        getActivity().getIntent(), getActivity());
            } else {
                ((AveActivity) getActivity())
                        .ScreenDisplayStats(
                                getActivity(),
                                ((AveActivity) getActivity())
                                        .getLocalizedTitle(getActivity(),
                                                screenModel.getTitle()),
                                aveTweetView.class.getSimpleName());

                if (app.getTracker() != null) {
                    // Set screen name.
                    app.getTracker()
                            .sendView(
                                    aveTweetView.class.getSimpleName()
                                            + " - "
                                            + ((AveActivity) getActivity())
                                            .getLocalizedTitle(
                                                    getActivity(),
                                                    screenModel.getTitle()));
                }

            }

        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main_activity_actions, menu);
        // The follow item targets tweetUser, so it acts on whatever account the last onResume
        // loaded.
        MenuItem followItem = menu.findItem(R.id.twitter_follow_action);
        followItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The progress shown here is dismissed by the "no" button or by showResult once
                // the follow call ends.
                progressView.show();
                progressView.setCancelableOnCancel();
                if (sharedPrefHelper.getUserToken() != null) {
                    twitter = app.getTwitter();
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.follow)
                            .setMessage(R.string.follow_content)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // The activity is captured on the UI thread so the
                                            // background thread posts its result to this same
                                            // activity rather than calling getActivity() later.
                                            final Activity activity = getActivity();
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // createFriendship is a blocking network call, which
                                                        // Android does not allow on the main thread, hence
                                                        // the separate thread.
                                                        twitter.createFriendship(tweetUser);
                                                        showResult(activity, R.string.follow_success);
                                                    } catch (TwitterException e) {
                                                        e.printStackTrace();
                                                        showResult(activity, R.string.common_error);
                                                    }
                                                }
                                            }.start();
                                        }
                                    })
                            .setNegativeButton(android.R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            progressView.dismiss();
                                        }
                                    })
                            .setIcon(R.drawable.twitter).show();
                } else {
                    beginAuthorization();
                }
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is added to the overlay on each resume, after onCreateView has found the
        // layout.
        if (twitter_relative_layout != null) {
            ((AveActivity) getActivity()).addBannerAd(getActivity(), twitter_relative_layout);
        }
        // Both lists are created anew on each resume, so returning to the screen rebuilds the rows
        // instead of appending to them.
        ArrayList<String> tweetText = new ArrayList<String>();
        ArrayList<HashMap<String, String>> twitterList = new ArrayList<HashMap<String, String>>();
        if (networkHelper.isConnected()) {


            ArrayList<TwitterModel> twitterArray;
            try {
                // A null result means the account gave no tweets and leads to the "invalid or
                // secret account" toast; any exception is only logged, and the list shows whatever
                // rows were built before it.
                twitterArray = apiRequestManager.getTwitterArray(getActivity(),
                        screenModel.getUserName(), screenModel.getTweetCount());
                tweetUser = screenModel.getUserName();
                LinearLayout twitterLayout = (LinearLayout) view.findViewById(R.id.twitter_layout);
                ((AveActivity) getActivity()).setLinearListBackground(getActivity(), twitterLayout, screenModel);
                if (twitterArray != null) {
                    tweetList = new String[twitterArray.size()];
                    tweetIdList = new Long[twitterArray.size()];
                    for (int i = 0; i < twitterArray.size(); i++) {

                        TwitterModel tweet = twitterArray.get(i);
                        String text = tweet.getText();
                        // The id arrives as a string, e.g. "123" becomes 123L; a non-numeric id
                        // throws NumberFormatException, caught below, which stops the loop and
                        // leaves the earlier rows.
                        Long id = Long.parseLong(tweet.getId());
                        tweetList[i] = text;
                        tweetIdList[i] = id;
                        String avatar = tweet.getUser().getProfile_image_url();
                        HashMap<String, String> twitter_item = new HashMap<String, String>();
                        twitter_item.put(KEY_TITLE, text);
                        twitter_item.put(KEY_AVATAR_URL, avatar);
                        twitterList.add(twitter_item);
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getResources().getString(R.string.invalid_or_secret_twitter_account),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Errors end up only in the debug log; the adapter below is still created with the
                // rows gathered so far.
                Log.d("aveTweetView", String.valueOf(e));
            }

            //Instantiate the list item container
            list = (RecyclerView) view.findViewById(R.id.twitter_list);
            //List item container adapter
            adapter = new TwitterListAdapter(getActivity(),
                    twitterList, screenModel, getActivity());
            //Set item container adapter
            list.setAdapter(adapter);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The RecyclerView belongs to the view kept across resumes, so the divider is added
            // only the first time; adding it on each resume would stack dividers.
            if (list.getItemDecorationCount() == 0) {
                list.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), R.drawable.line_drawer));
            }
            // The copy takes only width and height from the current params, so margins start at
            // zero and the bottom margin is set again on each resume when banner ads are enabled.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(list.getLayoutParams());
            if (SharedPrefHelper.getIsBannerAdEnabled())
                params.setMargins(0, 0, 0, ((AveActivity) getActivity()).getHeightForDevice(50));
            list.setLayoutParams(params);

            // Each tap opens the retweet flow for the tweet at that row's position.
            ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
                    // As with follow, this progress ends on the "no" button or in showResult.
                    progressView.show();
                    progressView.setCancelableOnCancel();
                    if (sharedPrefHelper.getUserToken() != null) {
                        twitter = app.getTwitter();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.retweet)
                                .setMessage(R.string.retweet_content)
                                .setPositiveButton(android.R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                final Activity activity = getActivity();
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // position indexes tweetIdList, which was filled in
                                                            // the same order as the adapter rows.
                                                            twitter.retweetStatus(tweetIdList[position]);
                                                            showResult(activity, R.string.retweet_success);
                                                        } catch (TwitterException e) {
                                                            e.printStackTrace();
                                                            showResult(activity, R.string.common_error);
                                                        }
                                                    }
                                                }.start();
                                            }
                                        })
                                .setNegativeButton(android.R.string.no,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                progressView.dismiss();
                                            }
                                        })
                                .setIcon(R.drawable.twitter).show();
                    } else {

                        beginAuthorization();
                    }
                }
            });

        } else {
            // With no connection the user is told to check the connection and the host activity is
            // closed.
            Toast.makeText(getActivity().getApplicationContext(),
                    getResources().getString(R.string.please_check_your_internet_connection),
                    Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        // Ends the progress dialog shown in onCreateView, whichever branch ran above.
        progressView.getProgressDialog().cancel();
    }

    // Back on the UI thread after a retweet or follow call: the progress ends and the result shows.
    private void showResult(final Activity activity, final int message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, since dialogs and toasts must not be touched from the
                // worker thread that made the call.
                progressView.dismiss();
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /*
     * When clicking the retweet/follow button and when the authorization key
     * has not been generated this function is going to appear
     */
    private void beginAuthorization() {
        Intent intent = new Intent(getActivity(), AuthorizationActivity.class);
        // The authorization intent is passed to the interstitial helper instead of being started
        // here.
        interstitialAdsUtil.checkInterstitialAds(intent);
    }
}
