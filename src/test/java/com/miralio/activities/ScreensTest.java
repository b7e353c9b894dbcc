/*
 * Opens each screen activity with a ScreenModel parsed from the JSON that TestServer serves at
 * api/screen for the demo account. It then checks what the screen shows and which intent or dialog
 * a user action produces. json returns the raw object so a test can change a field before model
 * turns it into a ScreenModel. open passes the model and id as the screenModel and screenId
 * extras. Background work is awaited by next, which idles the main looper and polls every 50 ms
 * for up to 15 s.
 */
package com.miralio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miralio.TestServer;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.layouts.CoverFlow;
import com.miralio.models.FlagModel;
import com.miralio.models.ScreenModel;
import com.miralio.models.TableItemsModel;
import com.miralio.preview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/** The call-now, cover, custom, form, map and TV screens, each opened with its served screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.get();
        // Set before every test, because Robolectric clears preferences between tests.
        new SharedPrefHelper(app).setUsername("demo@miralio.test");
    }

    static JsonObject json(int id) throws Exception {
        URL url = new URL(TestServer.get().url() + "api/screen?account=demo@miralio.test&id=" + id);
        try (Reader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    static ScreenModel model(JsonObject json) {
        return new Gson().fromJson(json, ScreenModel.class);
    }

    static <T extends Activity> T open(Class<T> type, ScreenModel model, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("screenModel", model);
        return Robolectric.buildActivity(type, intent.putExtra("screenId", id)).setup().get();
    }

    /** The next activity started, waiting a bounded time for background threads. */
    static Intent started() throws InterruptedException {
        return (Intent) next(false);
    }

    /** The next activity started, or with dialog an open non-progress dialog; fails after 15 s. */
    private static Object next(boolean dialog) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Peeking first avoids consuming an empty queue; getNextStartedActivity then removes
            // the intent, so each call returns the next new one.
            if (!dialog && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Progress dialogs are skipped and only a dialog that is still showing counts, so
                // a loading spinner is never returned as the result.
                if (dialog && d.isShowing() && !(d instanceof ProgressDialog)) {
                    return d;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(dialog ? "no dialog" : "no activity started");
    }

    @Test
    public void callNowTapDialsTheNumberAndNullDoesNothing() throws Exception {
        ScreenModel screen = model(json(1));
        open(aveCallNowView.class, screen, 1).findViewById(R.id.call_now_image).performClick();
        // The started intent's flags are cleared before comparing, so only the DIAL action and the
        // tel: data must match.
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + screen.getPhoneNumber())).toUri(0),
                started().setFlags(0).toUri(0));

        JsonObject noNumber = json(1);
        // The string "null", not a JSON null, is set as the number, and the tap must then start
        // nothing.
        noNumber.addProperty("phoneNumber", "null");
        open(aveCallNowView.class, model(noNumber), 1).findViewById(R.id.call_now_image).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void coversShowTheItemsAndATapOpensTheCoverScreen() throws Exception {
        ScreenModel screen = model(json(2));
        CoverFlow flow = open(aveCoverView.class, screen, 2).findViewById(R.id.coverflow);
        // There must be one cover per table item.
        assertEquals(screen.getTableItems().size(), flow.getAdapter().getCount());
        ImageView cover = (ImageView) flow.getAdapter().getView(0, null, flow);
        // getView with a null convertView builds a new view, whose drawable must already be set.
        assertNotNull(cover.getDrawable());

        flow.performItemClick(cover, 0, 0);
        Intent next = started();
        TableItemsModel item = screen.getTableItems().get(0);
        // The target class is the package plus the item's screenType; for example, screenType
        // aveMapView gives com.miralio.activities.aveMapView.
        assertEquals("com.miralio.activities." + item.getScreenType(), next.getComponent().getClassName());
        assertEquals(Integer.parseInt(item.getAccountScreenID()), next.getIntExtra("screenId", 0));
        // The passed model must carry the title that the server serves for the item's
        // accountScreenID.
        assertEquals(model(json(Integer.parseInt(item.getAccountScreenID()))).getTitle(),
                ((ScreenModel) next.getSerializableExtra("screenModel")).getTitle());
    }

    @Test
    public void unloadableCoverScreenShowsConnectionErrorAndMinusOneOpensNothing() throws Exception {
        JsonObject json = json(2);
        // Item 0 points at 999, which this test expects to fail loading, and item 1 points at -1,
        // which must open nothing.
        json.getAsJsonArray("tableItems").get(0).getAsJsonObject().addProperty("accountScreenID", "999");
        json.getAsJsonArray("tableItems").get(1).getAsJsonObject().addProperty("accountScreenID", "-1");
        aveCoverView activity = open(aveCoverView.class, model(json), 2);
        CoverFlow flow = activity.findViewById(R.id.coverflow);

        // A null view is enough here, since the item is given by its position.
        flow.performItemClick(null, 0, 0);
        AlertDialog error = (AlertDialog) next(true);
        assertEquals(activity.getString(R.string.please_try_again_later), shadowOf(error).getMessage().toString());
        // Dismissed so that it no longer counts as a showing dialog.
        error.dismiss();

        // -1 returns before the progress and the fetch thread
        flow.performItemClick(null, 1, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(activity.progressView.getProgressDialog().isShowing());
    }

    @Test
    public void customScreenLoadsItsHtml() throws Exception {
        ScreenModel screen = model(json(3));
        WebView web = open(aveCustomScreenView.class, screen, 3).findViewById(R.id.custom_screen_view);
        // Robolectric records the last loadDataWithBaseURL call, and its data must be the screen's
        // contentHtml unchanged.
        assertEquals(screen.getContentHtml(), shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void formHasAFieldPerItemAndSendMailsTheValues() throws Exception {
        ScreenModel screen = model(json(4));
        LinearLayout widget = open(aveFormView.class, screen, 4).findViewById(R.id.form_widget);
        // The fields sit in the first child of form_widget. The EditTexts are filled in order, so
        // three fields get "value 0", "value 1" and "value 2".
        LinearLayout form = (LinearLayout) widget.getChildAt(0);
        int fields = 0;
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                ((EditText) form.getChildAt(i)).setText("value " + fields++);
            }
        }
        assertEquals(screen.getTableItems().size(), fields);
        // The last child of the form is taken to be the send button.
        form.getChildAt(form.getChildCount() - 1).performClick();

        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + screen.getURL()), mail.getData());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each body line is "title: value" followed by a newline; with three fields the text
        // starts with the first title and ": value 0\n" and ends with ": value 2\n".
        assertTrue(text, text.startsWith(screen.getTableItems().get(0).getTitle() + ": value 0\n"));
        assertTrue(text, text.endsWith(": value " + (fields - 1) + "\n"));
    }

    @Test
    public void mapPageGetsCentreTitleAndMarkersAndItsAlertOffersNavigation() throws Exception {
        ScreenModel screen = model(json(5));
        aveMapView activity = open(aveMapView.class, screen, 5);
        WebView web = activity.findViewById(R.id.map_webview);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page must embed the screen centre as a JS array and the localized title. Each flag
        // needs its title before </h1> and a getCoords call with its coordinates.
        assertTrue(page.contains("var centre = [" + screen.getLattitude() + ", " + screen.getLongitude() + "];"));
        assertTrue(page.contains("<title>" + activity.getLocalizedTitle(activity, screen.getTitle()) + "</title>"));
        for (FlagModel flag : screen.getFlags()) {
            assertTrue(page.contains(flag.getTitle() + "</h1>"));
            assertTrue(page.contains("getCoords(" + flag.getLattitude() + "," + flag.getLongitude() + ");"));
        }

        // onJsAlert is called directly with the message "41.01,29.02", as an alert from the page
        // would deliver it; the receiver does nothing when the result completes.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "41.01,29.02", new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.navigate_msg), shadowOf(dialog).getMessage().toString());
        // Yes on the navigate_msg dialog must start a google.navigation intent whose q is the
        // alert message.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent navigation = started();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals(Uri.parse("google.navigation:q=41.01,29.02"), navigation.getData());
    }

    @Test
    public void mapTitleIsEscapedAndANonNumericCoordinateIsNotInserted() throws Exception {
        JsonObject json = json(5);
        // The title must appear HTML-escaped, with ' as &#39; and " as &quot;, and never raw.
        json.addProperty("title", "Bob's \"Bar\"");
        // A latitude that is not a number must be left out. Flag 1 must still be placed, and no
        // {locations} placeholder may remain.
        json.getAsJsonArray("flags").get(0).getAsJsonObject().addProperty("lattitude", "0);steal(1");
        WebView web = open(aveMapView.class, model(json), 5).findViewById(R.id.map_webview);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<title>Bob&#39;s &quot;Bar&quot;</title>"));
        assertFalse(page.contains("Bob's"));
        assertFalse(page.contains("steal("));
        FlagModel kept = model(json).getFlags().get(1);
        assertTrue(page.contains("getCoords(" + kept.getLattitude() + "," + kept.getLongitude() + ");"));
        assertFalse(page.contains("{locations}"));

        // Built without the screenModel extra, the map screen must toast common_error and finish.
        aveMapView noModel = Robolectric.buildActivity(aveMapView.class).setup().get();
        assertTrue(noModel.isFinishing());
        assertEquals(noModel.getString(R.string.common_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvPlayOpensTheFullScreenVideoAndATapSetsTheStream() throws Exception {
        ScreenModel screen = model(json(6));
        // With tab-menu mode set first, the test expects play_tv to be visible.
        new SharedPrefHelper(app).setIsTabMenu(app, true);
        aveTvBroadcastView tv = open(aveTvBroadcastView.class, screen, 6);
        View play = tv.findViewById(R.id.play_tv);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent full = started();
        assertEquals(aveFullScreenVideo.class.getName(), full.getComponent().getClassName());
        VideoView fullVideo = Robolectric.buildActivity(aveFullScreenVideo.class, full).setup().get()
                .findViewById(R.id.full_screen_video);
        // The full-screen activity, built from the captured intent, must play the broadcast link.
        assertEquals(screen.getTvBroadcastLink(), shadowOf(fullVideo).getVideoURIString());

        VideoView video = tv.findViewById(R.id.video_broadcast_view);
        // A DOWN event at (1, 1) on the inline video must set the same stream URI.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(screen.getTvBroadcastLink(), shadowOf(video).getVideoURIString());
    }

    @Test
    public void tvOfflineShowsTheMessageAndFinishes() throws Exception {
        // A null active network makes the device look offline before the screen opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        aveTvBroadcastView tv = open(aveTvBroadcastView.class, model(json(6)), 6);
        assertEquals(tv.getString(R.string.please_check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(tv.isFinishing());
    }
}
