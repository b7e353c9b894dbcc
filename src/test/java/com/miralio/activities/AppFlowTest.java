/*
 * Robolectric tests that drive the preview app's flow against TestServer. Picking an account in
 * the app list leads to StageSplashActivity. The splash posts a login record and picks a menu
 * activity from the navigation type. Menus and tabs open screens, UserLogin's web page stores the
 * credentials and role, and a screen's last layout child relaunches it. Fixtures come from the
 * server through api(). navigation() overrides type and appStartLogin on the served JSON, and
 * splash() and userLogin() build activities with the extras those screens read. Asynchronous work
 * is awaited by idling the main looper inside bounded polling loops.
 */
package com.miralio.activities;

import static com.miralio.activities.ScreensTest.json;
import static com.miralio.activities.ScreensTest.model;
import static com.miralio.activities.ScreensTest.open;
import static com.miralio.activities.ScreensTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miralio.TestServer;
import com.miralio.fragments.AppListFragment;
import com.miralio.fragments.aveMapViewFragment;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.AccountModel;
import com.miralio.models.IntroModel;
import com.miralio.models.MainModel;
import com.miralio.models.NavigationModel;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;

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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** From the app list through the splash and a menu to a screen; the user login; the refresh button. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /**
     * One Gson instance serves every test; it only maps server JSON and inline strings onto the
     * app's model classes.
     */
    private static final Gson GSON = new Gson();
    /**
     * Writes the app's preferences; assertions read them back through the static SharedPrefHelper
     * getters.
     */
    private SharedPrefHelper prefs;

    @Before
    public void setUp() {
        TestServer.get();
        prefs = new SharedPrefHelper(RuntimeEnvironment.getApplication());
        // Baseline account for every test, and the same address api() sends as its account query.
        // Tests that need another stored username overwrite it after this.
        prefs.setUsername("demo@miralio.test");
    }

    static JsonObject api(String path) throws Exception {
        try (Reader in = new InputStreamReader(new URL(TestServer.get().url() + "api/" + path + "?account=demo@miralio.test").openStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /**
     * Overwrites the served type and appStartLogin before mapping, so one fixture can stand for
     * every menu kind. For example, navigation(2, false) gives a type-2 navigation without the
     * app-start login.
     */
    static NavigationModel navigation(int type, boolean appStartLogin) throws Exception {
        JsonObject nav = api("navigation");
        nav.addProperty("type", type);
        nav.addProperty("appStartLogin", appStartLogin);
        return GSON.fromJson(nav, NavigationModel.class);
    }

    static StageSplashActivity splash(MainModel main, NavigationModel nav) {
        // setup() runs the activity through its start-up callbacks with only liveObj and navObj.
        // Whatever the splash does next is read afterwards from started(), toasts and the server's
        // posts.
        return Robolectric.buildActivity(StageSplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), StageSplashActivity.class)
                .putExtra("liveObj", main).putExtra("navObj", nav)).setup().get();
    }

    @Test
    public void pickingAnAccountStoresItAndReachesTheSplash() throws Exception {
        prefs.setUsername("other@miralio.test");
        // LoginTest's helpers log in and return the app list; row 0 is the account expected to
        // open normally.
        LoginTest.appList(LoginTest.logIn("person@miralio.test", "secret")).getChildAt(0).performClick();
        Intent splash = started();
        assertEquals(StageSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getSerializableExtra("liveObj") instanceof MainModel);
        assertTrue(splash.getSerializableExtra("introObj") instanceof IntroModel);
        assertTrue(splash.getSerializableExtra("navObj") instanceof NavigationModel);
        // The picked account replaces the stored username only on this success path; the failure
        // test below checks that it stays unchanged.
        assertEquals("demo@miralio.test", SharedPrefHelper.getUsername());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndOpensNothing() throws Exception {
        RecyclerView list = LoginTest.appList(LoginTest.logIn("person@miralio.test", "secret"));
        // Set after the list has loaded, so the final assertion shows that the failed pick left
        // the stored name alone.
        prefs.setUsername("other@miralio.test");
        // With this path the work started by the click is expected to end in the common error
        // rather than a started activity.
        Constants.Miralio_Preferences_FilePath = "/missing";
        list.getChildAt(0).performClick();
        awaitError(list.getContext());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("other@miralio.test", SharedPrefHelper.getUsername());
    }

    @Test
    public void anAccountTheServerRefusesOrAnEmptyOneLeavesNoDialogOpen() throws Exception {
        LoginActivity login = LoginTest.logIn("person@miralio.test", "secret");
        LoginTest.appList(login);
        AppListFragment apps = (AppListFragment) login.getFragmentManager().findFragmentByTag("appListFragment");
        // An account name the server does not know must end in the common error with the progress
        // dialog closed.
        apps.loadData(GSON.fromJson("{\"accountName\":\"missing@miralio.test\"}", AccountModel.class));
        awaitError(login);
        // An empty account name is checked at once, without polling, so whatever it does must
        // already leave no dialog showing.
        apps.loadData(GSON.fromJson("{\"accountName\":\"\"}", AccountModel.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits for the common error with no progress dialog left open; fails after 15 s. */
    private static void awaitError(Context context) throws InterruptedException {
        // Polls up to 300 times with 50 ms sleeps until the latest toast is the common error and
        // the latest dialog is closed. Each pass idles the main looper so posted callbacks run,
        // and the sleep gives background work time. A dialog must already have been shown: if
        // getLatestDialog() is null when the toast matches, isShowing throws.
        String error = context.getString(R.string.common_error);
        for (int i = 0; i < 300 && !(error.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Asserting after the loop makes a timeout fail with the actual toast text rather than
        // pass silently.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void expiredAccountStopsAtItsDialog() throws Exception {
        RecyclerView list = LoginTest.appList(LoginTest.logIn("person@miralio.test", "secret"));
        // Row 1 is the account expected to be expired.
        list.getChildAt(1).performClick();
        String expired = list.getContext().getString(R.string.trial_expired);
        AlertDialog dialog = null;
        // Polls until the latest alert dialog carries trial_expired; String.valueOf turns a null
        // message into "null" so the comparison does not throw.
        for (int i = 0; i < 300 && (dialog == null || !expired.equals(String.valueOf(shadowOf(dialog).getMessage()))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(50);
        }
        assertNotNull(dialog);
        assertEquals(expired, shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void splashLogsTheLoginStoresTheMenuKindAndOpensTheMenuOfTheNavigationType() throws Exception {
        MainModel main = GSON.fromJson(api("main"), MainModel.class);
        // The server keeps posts from earlier tests, so counts below are relative to this
        // baseline.
        int logs = TestServer.get().posts("/stats/preview-login").size();
        // types 0 to 3, then the app-start login on type 0; the tab menu's splashes, then the others', wait side by side
        String[] menus = {MainActivity.class.getName(), aveNavigationActivity.class.getName(),
                SlidingMenu.class.getName(), ListMenu.class.getName(), UserLogin.class.getName()};
        // i = 4 stands for type 0 with the app-start login: i % 4 gives 0 and i == 4 sets the
        // flag.
        for (int[] group : new int[][] {{0, 4}, {1, 2, 3}}) {
            for (int i : group) {
                splash(main, navigation(i % 4, i == 4));
            }
            for (int i : group) {
                Intent menu = started();
                NavigationModel nav = (NavigationModel) menu.getSerializableExtra("localObj");
                // The expected class index is 4 when the app-start login is set and the navigation
                // type otherwise. For example, type 2 expects SlidingMenu and the i = 4 splash
                // expects UserLogin.
                assertEquals(menus[nav.isAppStartLogin() ? 4 : nav.getType()], menu.getComponent().getClassName());
                assertTrue(menu.hasExtra("introMsg"));
            }
            // After the {0, 4} group the stored tab-menu flag must be true; after {1, 2, 3} it
            // must be false.
            assertEquals(group[0] == 0, SharedPrefHelper.getIsTabMenu());
        }
        List<Map<String, String>> posts = TestServer.get().posts("/stats/preview-login");
        // Five splashes give five posts, and the last one carries the stored username.
        assertEquals(logs + 5, posts.size());
        assertEquals("demo@miralio.test", posts.get(logs + 4).get("username"));

        // offline: only the message; no log, no next screen
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        StageSplashActivity offline = splash(main, navigation(0, false));
        assertEquals(offline.getString(R.string.please_check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(logs + 5, TestServer.get().posts("/stats/preview-login").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // On top of the checks above, the offline splash must stay open instead of finishing.
        assertFalse(offline.isFinishing());
    }

    @Test
    public void splashWithoutTheAppsDataClosesWithAMessage() throws Exception {
        // Built with no extras, so the splash has none of the app's data.
        StageSplashActivity splash = Robolectric.buildActivity(StageSplashActivity.class).setup().get();
        for (int i = 0; i < 300 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle runs work still queued when the loop stopped, before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.common_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void menusShowTheIntroAndTheItemsAndAnItemOpensItsScreen() throws Exception {
        // A stored intro message, together with the introMsg extra, must make each menu show it in
        // an alert dialog.
        prefs.setIntroMessage(GSON.fromJson("{\"introMessage\":\"Welcome\"}", IntroModel.class));
        NavigationModel nav = navigation(3, false);
        // Each menu class is built directly, so the navigation type 3 does not choose the class
        // here.
        for (Class<? extends MenuActivity> type : Arrays.asList(ListMenu.class, SlidingMenu.class, aveNavigationActivity.class)) {
            MenuActivity menu = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("localObj", nav).putExtra("introMsg", true)).setup().get();
            assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            AbsListView list = (AbsListView) menu.findViewById(R.id.menu_list);
            assertEquals(nav.getNavItems().size(), list.getAdapter().getCount());
            // getView builds the third row on its own; its title must equal what getLocalizedTitle
            // gives for that nav item.
            View row = list.getAdapter().getView(2, null, list);
            assertEquals(menu.getLocalizedTitle(menu, nav.getNavItems().get(2).getTitle()),
                    ((TextView) row.findViewById(R.id.menu_title)).getText().toString());
            list.performItemClick(row, 2, 2);
            Intent screen = started();
            assertEquals(aveCustomScreenView.class.getName(), screen.getComponent().getClassName());
            // The third served nav item is expected to be screen 3, so the click must carry id 3
            // and the served title.
            assertEquals(3, screen.getIntExtra("screenId", 0));
            assertEquals(json(3).get("title").getAsString(), ((ScreenModel) screen.getSerializableExtra("screenModel")).getTitle());
        }
    }

    @Test
    public void tabMenuHasATabPerItemWithItsScreen() throws Exception {
        NavigationModel nav = navigation(0, false);
        // Clearing the subList from index 3 to the end keeps only the first three nav items, so
        // the tab host gets a tab for each.
        nav.getNavItems().subList(3, nav.getNavItems().size()).clear();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("localObj", nav)).setup().get();
        TabHost tabs = (TabHost) menu.findViewById(android.R.id.tabhost);
        // The tab tagged "3" must hold an intent for screen 3 carrying its model.
        Intent screen = shadowOf(shadowOf(tabs).getSpecByTag("3")).getContentAsIntent();
        assertEquals(aveCustomScreenView.class.getName(), screen.getComponent().getClassName());
        assertEquals(3, screen.getIntExtra("screenId", 0));
        assertEquals(json(3).get("title").getAsString(), ((ScreenModel) screen.getSerializableExtra("screenModel")).getTitle());
    }

    @Test
    public void loginLinksStoreTheUserAndRoleAndSuccessShowsTheScreen() throws Exception {
        UserLogin login = userLogin("aveMapView", 5);
        WebView web = (WebView) login.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The prefix ends at rememberme= so each call below appends its own flag and role.
        String success = "file:///android_asset/html/login/success?email=ann@miralio.test&pass=pw1&rememberme=";
        client.shouldOverrideUrlLoading(web, success + "true&roleID=2");
        assertEquals("ann@miralio.test", SharedPrefHelper.getUserLoginMail());
        assertEquals("pw1", SharedPrefHelper.getUserLoginPass());
        assertEquals("2", role());
        // With rememberme false the stored password is emptied, while the role is still updated.
        client.shouldOverrideUrlLoading(web, success + "false&roleID=3");
        assertEquals("", SharedPrefHelper.getUserLoginPass());
        assertEquals("3", role());
        // the links all come before the fragment is replaced
        client.shouldOverrideUrlLoading(web, "guest:");
        // The guest link stores an empty role, which the null default in role() tells apart from a
        // missing key.
        assertEquals("", role());
        assertEquals(login.getString(R.string.empty_role_message), ShadowToast.getTextOfLatestToast());
        // Idling runs the queued fragment transaction that swaps the login page for the screen.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment screen = login.getFragmentManager().findFragmentById(R.id.frame_container);
        // The single nav item has type aveMapView, so the frame must hold aveMapViewFragment with
        // screen 5's model in its arguments.
        assertTrue(screen instanceof aveMapViewFragment);
        assertEquals(json(5).get("title").getAsString(), ((ScreenModel) screen.getArguments().getSerializable("screenModel")).getTitle());
    }

    static UserLogin userLogin(String type, int id) {
        // For example, userLogin("aveMapView", 5) builds one nav item with accountScreenID "5" and
        // screenType aveMapView; the id is quoted because the model holds it as a string.
        NavigationModel nav = GSON.fromJson("{\"navItems\":[{\"accountScreenID\":\"" + id + "\",\"screenType\":\"" + type + "\"}]}", NavigationModel.class);
        return Robolectric.buildActivity(UserLogin.class,
                new Intent(RuntimeEnvironment.getApplication(), UserLogin.class).putExtra("localObj", nav)).setup().get();
    }

    @Test
    public void theSignInPageGetsTheSavedEmailAndPasswordWhole() {
        // The plus sign, ampersand, space and hash only come back whole from getQueryParameter if
        // the page URL encodes them.
        prefs.setUserLoginMail("a+b@miralio.test");
        prefs.setUserLoginPass("p&w #1");
        WebView web = (WebView) userLogin("aveMapView", 5).findViewById(R.id.web_view);
        for (int i = 0; i < 2; i++) {
            Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
            assertEquals("a+b@miralio.test", page.getQueryParameter("email"));
            assertEquals("p&w #1", page.getQueryParameter("password"));
            // The "login:" link reloads the page, and the second pass checks that the reload
            // carries the same values.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "login:");
        }
    }

    @Test
    public void oneBackPressGoesBackOnePage() {
        UserLogin login = userLogin("aveMapView", 5);
        WebView web = (WebView) login.findViewById(R.id.web_view);
        shadowOf(web).pushEntryToHistory("sign-in");
        shadowOf(web).pushEntryToHistory("sign-up");
        // Idling first lets the fragment with the web view be in place before the key events are
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        View page = login.getFragmentManager().findFragmentById(R.id.frame_container).getView();
        // A full press, down then up, must go back exactly one history entry and leave the
        // activity open.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("sign-in", web.getUrl());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aFileFieldOpensTheChooserAndGetsThePickedImage() throws Exception {
        UserLogin login = userLogin("aveMapView", 5);
        WebView web = (WebView) login.findViewById(R.id.web_view);
        // An array holder, because the lambda can only assign into an effectively final variable.
        Uri[][] picked = new Uri[1][];
        // The chrome client must accept the request, returning true, and start a chooser intent.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, null));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        Uri image = Uri.parse("content://media/1");
        // Request code 1 with RESULT_OK and an image URI must reach the callback as a one-element
        // array.
        login.getFragmentManager().findFragmentById(R.id.frame_container)
                .onActivityResult(1, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[] {image}, picked[0]);
    }

    private static String role() {
        // Reads the userRole key straight from the MiralioPreferences file in mode 0; a null
        // default tells an unset role apart from an empty one.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MiralioPreferences", 0).getString("userRole", null);
    }

    @Test
    public void refreshButtonRelaunchesTheScreenWithRefetchedJson() throws Exception {
        JsonObject stale = json(3);
        // The stale title lets the relaunch prove the screen JSON was fetched again: only a
        // refetch brings back the served title.
        stale.addProperty("title", "Stale");
        // The screen is opened as if from a menu that is not the tab menu.
        prefs.setIsTabMenu(RuntimeEnvironment.getApplication(), false);
        ViewGroup layout = (ViewGroup) open(aveCustomScreenView.class, model(stale), 3).findViewById(R.id.custom_screen_layout);
        // The last child of the custom screen layout is the refresh button.
        layout.getChildAt(layout.getChildCount() - 1).performClick();

        Intent relaunch = started();
        assertEquals(aveCustomScreenView.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(3, relaunch.getIntExtra("screenId", 0));
        assertEquals(json(3).get("title").getAsString(), ((ScreenModel) relaunch.getSerializableExtra("screenModel")).getTitle());
    }
}
