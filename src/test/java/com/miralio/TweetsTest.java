/*
 * Drives aveTweetView and AuthorizationActivity under Robolectric against the shared stub server,
 * comparing what the screen shows with what the stub's own API returns. Tests build a screen with
 * start or open and pump the main looper. They use await to poll for work done on background
 * threads or by Picasso, and yes to confirm a dialog and wait for the toast that follows. Server
 * side effects are checked by counting recorded posts before and after an action, because the
 * server and its records outlive each test.
 */
package com.miralio;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.miralio.activities.AuthorizationActivity;
import com.miralio.activities.aveTweetView;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.ScreenModel;
import com.miralio.models.TwitterModel;
import com.miralio.preview.R;
import com.miralio.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Twitter screen (screen 9 of demo@miralio.test) against the stub server: its tweets, the
 * sign-in, the retweet and the follow.
 */
@RunWith(RobolectricTestRunner.class)
public class TweetsTest {

    private final Gson gson = new Gson();
    private StubServer server;
    private Application app;
    private ScreenModel screen;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // The screen model is fetched fresh for each test from the stub's api/screen endpoint, so
        // the test holds the same user name and tweet count the activity will use.
        screen = gson.fromJson(get("api/screen?account=demo@miralio.test&id=9"), ScreenModel.class);
    }

    @Test
    public void listsTheUsersTweetsWithTheirAvatars() throws Exception {
        // The expected tweets are read straight from the stub with the screen's user and count, so
        // no tweets are hard-coded.
        List<TwitterModel> tweets = tweets();
        final RecyclerView list = list(open(screen));

        assertEquals(tweets.size(), list.getAdapter().getItemCount());
        // At least two tweets are needed because the loop below and the retweet test use row index
        // 1.
        assertTrue(tweets.size() > 1);
        for (int i = 0; i < 2; i++) {
            assertEquals(tweets.get(i).getText(), ((TextView) list.getChildAt(i)
                    .findViewById(R.id.twitter_text)).getText().toString());
        }
        // Avatars load asynchronously, so the first row's image is polled for rather than checked
        // at once.
        await(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.twitter_avatar))
                .getDrawable() != null);
    }

    @Test
    public void anUnknownUserShowsTheInvalidAccountMessage() {
        JsonObject json = gson.toJsonTree(screen).getAsJsonObject();
        // Only userName changes, to an account the stub lacks; that alone must bring the
        // invalid-account toast and an empty list.
        json.addProperty("userName", "nobody_here");
        aveTweetView activity = open(gson.fromJson(json, ScreenModel.class));

        assertEquals(app.getString(R.string.invalid_or_secret_twitter_account),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void withoutATokenARowTapAndFollowStartTheSignIn() {
        aveTweetView activity = open(screen);

        list(activity).getChildAt(0).performClick();
        assertSignInStarted(activity);
        follow(activity);
        assertSignInStarted(activity);
    }

    @Test
    public void signInStoresTheAccessToken() throws Exception {
        final AuthorizationActivity activity =
                Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        final WebView web = (WebView) activity.findViewById(R.id.authorization_web_view);
        // The authorization URL is loaded only after asynchronous work, so the test polls for it.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);

        // The stub's authorization page links back to the callback URL.
        Matcher link = Pattern.compile(Pattern.quote(AuthorizationActivity.CALLBACK_URL)
                + "[^\"]*").matcher(read((HttpURLConnection) new URL(shadowOf(web)
                .getLastLoadedUrl()).openConnection()));
        // The test fetches the stub's page itself and takes the text from CALLBACK_URL up to the
        // next double quote, so callback keeps whatever query the stub appended.
        assertTrue(link.find());
        String callback = link.group();
        // The client must claim the callback URL and then exchange it for tokens; the activity
        // finishes when that is done, which await polls for.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        await(activity::isFinishing);

        // Both the token and the secret must be stored for later tweet actions to skip the
        // sign-in.
        assertNotNull(SharedPrefHelper.getUserToken());
        assertNotNull(SharedPrefHelper.getUserTokenSecret());
    }

    @Test
    public void withATokenRetweetsTheTappedTweetAndFollowsTheUser() throws Exception {
        SharedPrefHelper prefs = new SharedPrefHelper(app);
        // A stored token and secret make row taps and follow call the API, after a confirmation
        // dialog, instead of opening the sign-in.
        prefs.setUserToken("token");
        prefs.setUserTokenSecret("secret");
        List<TwitterModel> tweets = tweets();
        aveTweetView activity = open(screen);

        String retweet = "/twitter/1.1/statuses/retweet/" + tweets.get(1).getId() + ".json";
        // Counting before and after separates this test's retweet from earlier posts to the same
        // path on the shared server.
        int before = server.posts(retweet).size();
        // Row 1 is tapped, so the expected retweet path uses the second tweet's id.
        list(activity).getChildAt(1).performClick();
        yes();
        assertEquals(before + 1, server.posts(retweet).size());
        assertEquals(app.getString(R.string.retweet_success), ShadowToast.getTextOfLatestToast());

        follow(activity);
        yes();
        List<Map<String, String>> follows = server.posts("/twitter/1.1/friendships/create.json");
        // The newest follow post must name the screen's user as screen_name.
        assertEquals(screen.getUserName(), follows.get(follows.size() - 1).get("screen_name"));
        assertEquals(app.getString(R.string.follow_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTweetScreenResumesWithItsOwnUser() throws Exception {
        // The first screen is left open while a second screen with an unknown user opens over it.
        // After pause and resume, the first screen must load its own user's tweets again, so its
        // adapter count matches the real user's list.
        ActivityController<aveTweetView> first = start(screen);
        JsonObject json = gson.toJsonTree(screen).getAsJsonObject();
        json.addProperty("userName", "nobody_here");
        open(gson.fromJson(json, ScreenModel.class));

        first.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tweets().size(), list(first.get()).getAdapter().getItemCount());
    }

    /**
     * Sets both extras the screen reads; after setup the looper is idled, so posted UI work runs
     * before the test inspects anything.
     */
    private ActivityController<aveTweetView> start(ScreenModel model) {
        Intent intent = new Intent(app, aveTweetView.class)
                .putExtra("screenModel", model).putExtra("screenId", 9);
        ActivityController<aveTweetView> activity = Robolectric.buildActivity(aveTweetView.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private aveTweetView open(ScreenModel model) {
        return start(model).get();
    }

    private static RecyclerView list(aveTweetView activity) {
        return (RecyclerView) activity.findViewById(R.id.twitter_list);
    }

    private static void follow(aveTweetView activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_top);
        // performIdentifierAction returns true only when the item is found and handled, so a
        // missing follow item fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.twitter_follow_action, 0));
    }

    private static void yes() throws Exception {
        // The toast count is taken before the click. Once the dialog is gone it must be unchanged,
        // which shows the API call runs asynchronously; then a new toast is polled for.
        int toasts = ShadowToast.shownToastCount();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click and the dismissal run; the call runs off the UI thread, so no result shows yet.
        while (dialog.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        await(() -> ShadowToast.shownToastCount() > toasts);
    }

    private void assertSignInStarted(aveTweetView activity) {
        // getNextStartedActivity removes the intent it returns, so each call checks one new start,
        // and the follow check does not see the row tap's intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), next.getComponent().getClassName());
    }

    private List<TwitterModel> tweets() throws Exception {
        // Uses the same user and count the activity sends, so both lists come from the same stub
        // query.
        return gson.fromJson(get("api/tweets?user=" + screen.getUserName() + "&count="
                + screen.getTweetCount()), new TypeToken<List<TwitterModel>>() { }.getType());
    }

    private String get(String path) throws Exception {
        return read((HttpURLConnection) new URL(server.url() + path).openConnection());
    }

    /**
     * The \A delimiter makes Scanner return the whole stream as one token; an empty body has no
     * token and gives an empty string.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        try (Scanner scanner = new Scanner(new InputStreamReader(connection.getInputStream(),
                "UTF-8")).useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 600 times, each with 25 ms of real sleep and 25 ms of looper time, about 15
        // s in all. It then checks the condition once more, so a timeout fails with the condition
        // still false.
        for (int i = 0; i < 600 && !done.call(); i++) {
            // Picasso's dispatcher batches on a delay: let the clock run too.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.call());
    }
}
