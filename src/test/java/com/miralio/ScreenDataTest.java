/*
 * Robolectric tests of the screen activities' shared behaviour against the stub server. They cover
 * keeping a screen's JSON in the activity's files and falling back to it, choosing tagged texts by
 * language, sizing a TextView after layout, scaling design sizes to the display, and darkening the
 * status bar. They also check that a display statistic is posted only when the stage flag is off.
 * setUp starts the shared server and logs in the demo account, and the teardown resets the stage
 * flag.
 */
package com.miralio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miralio.activities.aveCallNowView;
import com.miralio.activities.aveCustomScreenView;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.ScreenModel;
import com.miralio.util.ApiRequestManager;
import com.miralio.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How a screen gets its data, its localized texts, its sizes and its display statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenDataTest {

    private static final String ACCOUNT = "demo@miralio.test";
    private SharedPrefHelper prefs;

    @Before
    public void setUp() {
        // The first call starts the shared stub; later tests reuse the same server.
        TestServer.get();
        prefs = new SharedPrefHelper(RuntimeEnvironment.getApplication());
        // The username picks the account folder the stub serves, and it is the value the display
        // statistic reports.
        prefs.setUsername(ACCOUNT);
    }

    @After
    public void restoreBuild() {
        // Constants.MiraLio_Stage is a static shared by every test in the JVM, and @After runs
        // even when an assertion fails, so a flipped flag never reaches the next test.
        Constants.MiraLio_Stage = true;
    }

    /**
     * Builds the activity with both extras the screens read: screenId and a ScreenModel parsed
     * from the given JSON. setup then runs it through to the resumed, visible state.
     */
    private static <T extends android.app.Activity> T screen(Class<T> type, int id, String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("screenId", id)
                .putExtra("screenModel", new Gson().fromJson(json, ScreenModel.class));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void screenJsonIsKeptOnlineAndReadBackOfflineOrWhenTheServerHasNone() throws Exception {
        aveCallNowView activity = screen(aveCallNowView.class, 1, "{\"title\":\"Call\"}");
        File kept = activity.getFileStreamPath("1.json");

        // Online, getJSON fetches screen 1 and writes the server's text to 1.json byte for byte.
        // Before comparing, the stub file's {server} placeholder is replaced with the running
        // server's URL minus its trailing slash.
        ScreenModel online = activity.getJSON(activity);
        assertEquals("+15550100200", online.getPhoneNumber());
        String served = new String(Files.readAllBytes(new File(
                "stubs/server/data/accounts/" + ACCOUNT + "/screens/1.json").toPath()), "UTF-8")
                .replace("{server}", TestServer.get().url().replaceAll("/$", ""));
        assertEquals(served, new String(Files.readAllBytes(kept.toPath()), "UTF-8"));

        // a screen the server doesn't know: the kept copy, or nothing
        aveCallNowView unknown = screen(aveCallNowView.class, 99, "{\"title\":\"Call\"}");
        // Screen 99 has neither server data nor a kept file, so getJSON returns null; once 99.json
        // exists, the same call returns its contents.
        assertNull(unknown.getJSON(unknown));
        write(unknown.getFileStreamPath("99.json"), "{\"title\":\"Kept\"}");
        assertEquals("Kept", unknown.getJSON(unknown).getTitle());

        // offline, the kept copy is read, not the server
        write(kept, "{\"title\":\"Kept\"}");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity treats itself as offline, so the kept 1.json titled
        // Kept is read instead of the server's copy.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Kept", activity.getJSON(activity).getTitle());
    }

    @Test
    public void textsAreLocalizedForDeviceDefaultOrNoLanguage() {
        aveCallNowView activity = screen(aveCallNowView.class, 1, "{\"title\":\"Call\"}");
        prefs.setLocaleCodes(activity, "EN,TR");
        prefs.setDefaultLang(activity, "EN");
        String tagged = "<EN>Call us<EN><TR>Bizi arayın<TR>";

        // The tagged text holds one section per code, each between a matching pair of tags. Device
        // language tr selects the TR section although it is in lower case.
        prefs.setDeviceLang(activity, "tr");
        assertEquals("Bizi arayın", activity.getLocalizedTitle(activity, tagged));
        assertEquals("Bizi arayın", mainText(activity, tagged));

        // de is not among the app's codes, so the default EN section is used, and untagged text
        // passes through unchanged.
        prefs.setDeviceLang(activity, "de");
        assertEquals("Call us", activity.getLocalizedTitle(activity, tagged));
        assertEquals("Call us", mainText(activity, tagged));
        assertEquals("Plain", activity.getLocalizedTitle(activity, "Plain"));
        assertEquals("Plain", mainText(activity, "Plain"));

        // a language the app has, with no text for it: nothing rather than another language
        prefs.setLocaleCodes(activity, "EN,TR,DE");
        assertEquals("", activity.getLocalizedTitle(activity, tagged));
        assertEquals("", mainText(activity, tagged));
    }

    /**
     * Checks setMainTextView through a fresh TextView and a ScreenModel holding the text and a
     * content height of 40. The text is escaped by Gson, so quotes and non-ASCII characters
     * survive inside the JSON.
     */
    private static String mainText(aveCallNowView activity, String text) {
        TextView view = new TextView(activity);
        activity.setMainTextView(activity, view, new Gson().fromJson(
                "{\"contentTextHeight\":40,\"contentText\":" + new Gson().toJson(text) + "}", ScreenModel.class));
        return view.getText().toString();
    }

    @Test
    public void textIsSizedToItsLinesOnceLaidOutAndTheViewStateIsSaved() {
        aveCallNowView activity = screen(aveCallNowView.class, 1, "{\"title\":\"Call\"}");
        TextView view = new TextView(activity);
        // The view starts GONE, so after idling setTextView has set no pixel maximum and
        // getMaxHeight still reports -1.
        view.setVisibility(View.GONE);
        activity.addContentView(view, new android.view.ViewGroup.LayoutParams(300, -2));
        shadowOf(Looper.getMainLooper()).idle();
        activity.setTextView(view, "Call us");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, view.getMaxHeight());
        view.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the view is visible and laid out, its max height becomes line count times line
        // height plus 10 design units scaled by getHeightForDevice.
        assertEquals(view.getLineCount() * view.getLineHeight() + activity.getHeightForDevice(10), view.getMaxHeight());

        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        // The saved state must hold the framework's view hierarchy bundle, which shows the
        // activity's onSaveInstanceState still reaches the base class.
        assertTrue(state.containsKey("android:viewHierarchyState"));
    }

    @Test
    public void sizesAndStatusBarColourFollowTheDisplayAndTheApp() {
        // w360dp-h640dp at xhdpi, which is 2x, gives a display of 720 by 1280 px.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        aveCallNowView activity = screen(aveCallNowView.class, 1, "{\"title\":\"Call\"}");
        // 1280 px high less a 48 px status bar, over the 480 design height; 720 px over 320
        assertEquals(616, activity.getHeightForDevice(240));
        // Traced: (1280 - 48) / 480 × 240 = 1232 / 480 × 240 = 616, and 720 / 320 × 160 = 360.
        assertEquals(360, activity.getWidthForDevice(160));

        prefs.setActionBarColor(activity, Color.parseColor("#336699"));
        // The expected status bar colour has each channel of #336699 (51, 102, 153) at about nine
        // tenths: 46, 92, 138.
        assertEquals(Color.rgb(46, 92, 138), activity.getStatusBarColor());
    }

    @Test
    public void screenDisplayIsPostedInTheLiveBuildOnly() {
        // The model comes from ApiRequestManager's fetch of screen 3, so the activity gets the
        // server's real label.
        String json = new Gson().toJson(new ApiRequestManager().getScreenJSON("3", RuntimeEnvironment.getApplication()));
        int before = TestServer.get().posts("/stats/screen-display").size();
        screen(aveCustomScreenView.class, 3, json);
        // In the stage build the number of display posts is unchanged.
        assertEquals(before, TestServer.get().posts("/stats/screen-display").size());
        // the stage build fetches the screen's background itself
        assertTrue(new File(Constants.Miralio_Preferences_FilePath, "background.png").length() > 0);

        // With the stage flag off, opening the screen posts exactly one display record, holding
        // the user, the screen id, the label and the activity's simple class name.
        Constants.MiraLio_Stage = false;
        screen(aveCustomScreenView.class, 3, json);
        List<Map<String, String>> posts = TestServer.get().posts("/stats/screen-display");
        assertEquals(before + 1, posts.size());
        // Indexing at before picks the new record, since earlier tests may already have posted to
        // the shared server.
        Map<String, String> post = posts.get(before);
        assertEquals(ACCOUNT, post.get("username"));
        assertEquals("3", post.get("screenId"));
        assertEquals("About us", post.get("label"));
        assertEquals("aveCustomScreenView", post.get("screenType"));
    }
}
