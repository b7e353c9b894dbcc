/*
 * Sets up process-wide state before any activity runs: onCreate records the app's files directory
 * in Constants and builds a SharedPrefHelper with the application context, so later static
 * SharedPrefHelper reads and writes have one. The tracker is created lazily once and then shared,
 * while getTwitter builds a new client on every call.
 */
package com.miralio;

import android.app.Application;

import com.google.analytics.tracking.android.Tracker;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The application: sets the files folder and hands out the tracker and the signed-in Twitter.
 */
public class MiraLioApplication extends Application {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Constants.Miralio_Preferences_FilePath = getFilesDir().getPath();
        new SharedPrefHelper(this);
    }

    /**
     * Synchronized so that two threads asking at the same time still end up sharing a single
     * Tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    // Twitter with the app's consumer key and the access token that AuthorizationActivity stored
    public Twitter getTwitter() {
        ConfigurationBuilder builder = new ConfigurationBuilder()
                .setOAuthConsumerKey(getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret))
                .setOAuthAccessToken(SharedPrefHelper.getUserToken())
                .setOAuthAccessTokenSecret(SharedPrefHelper.getUserTokenSecret());
        // A new client is built each call and the stored token is read again each time, so a token
        // saved after sign-in is used by the next call.
        return new TwitterFactory(builder.build()).getInstance();
    }
}
