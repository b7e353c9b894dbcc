package com.miralio.activities;

import static com.miralio.activities.ScreensTest.json;
import static com.miralio.activities.ScreensTest.model;
import static com.miralio.activities.ScreensTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.miralio.TestServer;
import com.miralio.fragments.*;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.NavigationModel;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The screen types that show a fragment: in their own activities and after the user login. */
@RunWith(RobolectricTestRunner.class)
public class FragmentScreensTest {

    /**
     * Base URL of TestServer; expected links append paths such as files/page.html?item=2 to it.
     */
    private String server;

    @Before
    public void setUp() {
        server = TestServer.get().url();
        new SharedPrefHelper(RuntimeEnvironment.getApplication()).setUsername("demo@miralio.test");
    }

    private static <T extends Activity> T open(Class<T> type, ScreenModel model, int id) {
        T activity = ScreensTest.open(type, model, id);
        // The extra idle lets work posted while the screen loads finish before the caller inspects
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen that the list menu opens for the served nav item of the screen id. */
    private static Activity fromMenu(int id) throws Exception {
        // Uses the served navigation unchanged, so the menu rows match the server's items in
        // order.
        NavigationModel nav = new Gson().fromJson(AppFlowTest.api("navigation"), NavigationModel.class);
        ListMenu menu = org.robolectric.Robolectric.buildActivity(ListMenu.class,
                new Intent(RuntimeEnvironment.getApplication(), ListMenu.class).putExtra("localObj", nav)).setup().get();
        for (int i = 0; i < nav.getNavItems().size(); i++) {
            // Rows are matched by accountScreenID as a string, so the int id is converted before
            // comparing.
            if (nav.getNavItems().get(i).getAccountScreenID().equals(String.valueOf(id))) {
                shadowOf((ListView) menu.findViewById(R.id.menu_list)).performItemClick(i);
            }
        }
        Intent screen = started();
        // The activity class comes from the started intent's component, and the intent itself is
        // passed on so the screen gets its extras.
        Activity activity = org.robolectric.Robolectric.buildActivity(
                Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(Activity activity) {
        // Every list-based screen type uses the same screen_list id.
        return (ListView) activity.findViewById(R.id.screen_list);
    }

    @Test
    public void rssListsTheFeedByTitleAndARowOpensItsLink() throws Exception {
        ListView list = list(open(aveRSSView.class, model(json(10)), 10));
        // Adapter items are the feed titles, two in the served feed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("New menu this week", list.getAdapter().getItem(0));
        assertEquals("Opening hours over the holidays", list.getAdapter().getItem(1));

        // The second row must open its own link in a VIEW intent.
        shadowOf(list).performItemClick(1);
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(server + "files/page.html?item=2"), link.getData());
    }

    @Test
    public void rssWithoutItsFeedShowsTheConnectionMessage() throws Exception {
        String message = RuntimeEnvironment.getApplication().getString(R.string.please_check_your_internet_connection);
        JsonObject missing = json(10);
        // Pointing the feed URL at a file the server does not have must give an empty list and the
        // connection message.
        missing.addProperty("URL", server + "files/missing.xml");
        assertEquals(0, list(open(aveRSSView.class, model(missing), 10)).getAdapter().getCount());
        assertEquals(message, ShadowToast.getTextOfLatestToast());

        // Resetting the toasts keeps the next assertion from passing on the message left by the
        // first case.
        ShadowToast.reset();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, list(open(aveRSSView.class, model(json(10)), 10)).getAdapter().getCount());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void youtubeRowsShowTitleAndDurationAndOpenTheirVideo() throws Exception {
        ScreenModel screen = model(json(11));
        RecyclerView list = (RecyclerView) open(aveYoutubeView.class, screen, 11).findViewById(R.id.youtube_list);
        View row = list.getChildAt(0);
        assertEquals("Shop tour", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Each row shows its own duration: the first 1:05 and the second 2:05.
        assertEquals("1:05", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertEquals("2:05", ((TextView) list.getChildAt(1).findViewById(R.id.duration)).getText().toString());

        row.performClick();
        Intent video = started();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // A row click opens the first table item's URL in a VIEW intent.
        assertEquals(Uri.parse(screen.getTableItems().get(0).getURL()), video.getData());
    }

    @Test
    public void eachOtherTypeOpensFromTheMenuAndShowsItsScreen() throws Exception {
        ScreenModel web = model(json(12));
        WebView page = (WebView) fromMenu(12).findViewById(R.id.web_view);
        assertEquals(web.getURL(), shadowOf(page).getLastLoadedUrl());

        ScreenModel html = model(json(13));
        page = (WebView) fromMenu(13).findViewById(R.id.custom_screen_view);
        // The HTML screen loads its contentHtml through loadDataWithBaseURL rather than by URL.
        assertEquals(html.getContentHtml(), shadowOf(page).getLastLoadDataWithBaseURL().data);

        ListView items = list(fromMenu(14));
        assertEquals("Call us", items.getAdapter().getItem(0));
        // The second main-list row must open screen 3, "About us", as a custom screen.
        shadowOf(items).performItemClick(1);
        Intent about = started();
        assertEquals(aveCustomScreenView.class.getName(), about.getComponent().getClassName());
        assertEquals("About us", ((ScreenModel) about.getSerializableExtra("screenModel")).getTitle());
        assertEquals(3, about.getIntExtra("screenId", 0));

        GridView grid = (GridView) fromMenu(15).findViewById(R.id.photo_grid);
        assertEquals(3, grid.getChildCount());

        ScreenModel radio = model(json(16));
        // Robolectric's shadow player rejects a data source with no registered media info, so the
        // radio's URL is registered before the screen opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio.getURL()), new ShadowMediaPlayer.MediaInfo());
        Activity station = fromMenu(16);
        assertEquals("Miralio FM", ((TextView) station.findViewById(R.id.radio_title)).getText().toString());
        Button play = (Button) station.findViewById(R.id.radio_play);
        // Each click toggles the button text, from play to stop and back.
        play.performClick();
        assertEquals(station.getString(R.string.stop), play.getText().toString());
        play.performClick();
        assertEquals(station.getString(R.string.play), play.getText().toString());

        assertEquals("Episode 1", list(fromMenu(17)).getAdapter().getItem(0));
    }

    @Test
    public void userLoginShowsEachTypesFragmentAfterTheLogin() throws Exception {
        // Each row holds a screen type name, a served screen id of that type and the fragment
        // class that the login must show for it.
        Object[][] types = {{"aveWebView", 12, aveWebViewFragment.class}, {"aveMainListView", 14, aveMainListViewFragment.class},
                {"aveRSSView", 10, aveRSSViewFragment.class}, {"aveHtmlView", 13, aveHtmlViewFragment.class},
                {"aveFormView", 4, aveFormViewFragment.class}, {"aveCustomScreenView", 3, aveCustomScreenViewFragment.class},
                {"aveMapView", 5, aveMapViewFragment.class}, {"aveTweetView", 9, aveTweetViewFragment.class},
                {"aveYoutubeView", 11, aveYoutubeViewFragment.class}, {"avePhotoGalleryView", 15, avePhotoGalleryViewFragment.class},
                {"aveRadioBroadcastView", 16, aveRadioBroadcastViewFragment.class},
                {"aveTvBroadcastView", 6, aveTVBroadcastViewFragment.class}, {"aveMP3View", 17, aveMP3ViewFragment.class}};
        for (Object[] type : types) {
            Fragment shown = loggedIn((String) type[0], (Integer) type[1]);
            // The exact class is compared, so a subclass or a shared fallback fragment would fail.
            assertEquals(type[2], shown.getClass());
            assertNotNull(shown.getView());
        }
    }

    /** The fragment that the user login shows for the screen type once its page reports success. */
    private static Fragment loggedIn(String type, int id) {
        UserLogin login = AppFlowTest.userLogin(type, id);
        // The first idle lets the login page finish loading before the success link is sent.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) login.findViewById(R.id.web_view);
        // A non-empty roleID keeps the flow clear of the empty-role message, and the second idle
        // runs the fragment replacement.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "file:///android_asset/html/login/success?email=a&pass=b&rememberme=true&roleID=1");
        shadowOf(Looper.getMainLooper()).idle();
        return login.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void userLoginOfTheCallNowTypeDialsItsNumber() throws Exception {
        AppFlowTest.userLogin("aveCallNowView", 1);
        // The call-now type dials the screen's phone number as a tel: URI instead of showing a
        // fragment.
        assertEquals(Uri.parse("tel:" + model(json(1)).getPhoneNumber()), started().getData());
    }

    @Test
    public void mapFragmentShowsTheSamePageWhenItsViewIsBuiltAgain() {
        Fragment map = loggedIn("aveMapView", 5);
        String page = mapPage(map);
        // commitNow makes the detach and attach run at once, so the fragment's view is torn down
        // and rebuilt before the second read.
        map.getFragmentManager().beginTransaction().detach(map).commitNow();
        map.getFragmentManager().beginTransaction().attach(map).commitNow();
        assertEquals(page, mapPage(map));
    }

    private static String mapPage(Fragment map) {
        // Returns the data passed to the last loadDataWithBaseURL on the map's web view.
        return shadowOf((WebView) map.getView().findViewById(R.id.map_webview)).getLastLoadDataWithBaseURL().data;
    }
}
