/*
 * Runs Twitter's OAuth exchange through twitter4j in two background steps. First, onCreate sets
 * the consumer and fetches a request token on a worker thread, then posts the loading of its
 * authorization page to the UI thread. Second, the WebView client catches the callback redirect
 * and getAccessToken trades its verifier for an access token on another worker thread. Network
 * calls never run on the main thread, and every view change or finish goes back through
 * runOnUiThread. Any TwitterException from either step ends in signInFailed.
 */
package com.miralio.activities;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.miralio.preview.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in: asks for a request token, shows Twitter's authorization page and, when the
 * page returns to the callback URL, trades its verifier for the user's access token, stores the
 * token and secret (MiraLioApplication.getTwitter() uses them) and finishes.
 */
public class AuthorizationActivity extends AveActivity {

    /**
     * Custom-scheme URL sent with the request token. Twitter's page redirects here after the user
     * approves, and the WebView intercepts it instead of loading it.
     */
    public static final String CALLBACK_URL = "miralio://twitter-callback";

    private Twitter twitter;
    private RequestToken requestToken;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_authorization);

        webView = (WebView) findViewById(R.id.authorization_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(CALLBACK_URL)) {
                    getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
                    return true;
                }
                return false;
            }
        });

        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(getString(R.string.twitter_consumer_key),
                getString(R.string.twitter_consumer_secret));
        // twitter4j blocks on the network, and Android refuses network calls on the main thread,
        // so the request token is fetched on its own thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // loadUrl touches the view, so it is posted back to the UI thread.
                            webView.loadUrl(requestToken.getAuthorizationURL());
                        }
                    });
                } catch (TwitterException e) {
                    signInFailed(e);
                }
            }
        }.start();
    }

    private void getAccessToken(final String verifier) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Pairs the request token fetched in onCreate with the verifier from the
                    // redirect.
                    final AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both values are stored before finish, so
                            // MiraLioApplication.getTwitter can sign later requests with them.
                            sharedPrefHelper.setUserToken(accessToken.getToken());
                            sharedPrefHelper.setUserTokenSecret(accessToken.getTokenSecret());
                            finish();
                        }
                    });
                } catch (TwitterException e) {
                    signInFailed(e);
                }
            }
        }.start();
    }

    /**
     * Called from worker threads, so the toast and finish are posted to the UI thread. The
     * activity closes without storing any token.
     */
    private void signInFailed(TwitterException e) {
        e.printStackTrace();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.twitter_sign_in_failed,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
