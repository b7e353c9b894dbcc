package com.miralio.activities;

import static com.miralio.activities.ScreensTest.json;
import static com.miralio.activities.ScreensTest.model;
import static com.miralio.activities.ScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miralio.TestServer;
import com.miralio.fragments.aveMapViewFragment;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.IntroModel;
import com.miralio.models.MainModel;
import com.miralio.models.NavigationModel;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/** From the app list through the splash and a menu to a screen; the user login; the refresh button. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    private static final Gson GSON = new Gson();
    private SharedPrefHelper prefs;

    @Before
    public void setUp() {
        TestServer.get();
        prefs = new SharedPrefHelper(RuntimeEnvironment.getApplication());
        prefs.setUsername("demo@miralio.test");
    }

    static JsonObject api(String path) throws Exception {
        try (Reader in = new InputStreamReader(new URL(TestServer.get().url() + "api/" + path + "?account=demo@miralio.test").openStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    static NavigationModel navigation(int type, boolean appStartLogin) throws Exception {
        JsonObject nav = api("navigation");
        nav.addProperty("type", type);
        nav.addProperty("appStartLogin", appStartLogin);
        return GSON.fromJson(nav, NavigationModel.class);
    }

    /** The next activity started, waiting a bounded time (the splash sleeps 3 s). */
    static Intent started() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void pickingAnAccountReachesTheSplash() throws Exception {
        LoginTest.appList(LoginTest.logIn("person@miralio.test", "secret")).getChildAt(0).performClick();
        Intent splash = started();
        assertEquals(StageSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getSerializableExtra("liveObj") instanceof MainModel);
        assertTrue(splash.getSerializableExtra("introObj") instanceof IntroModel);
        assertTrue(splash.getSerializableExtra("navObj") instanceof NavigationModel);
    }

    @Test
    public void expiredAccountStopsAtItsDialog() throws Exception {
        RecyclerView list = LoginTest.appList(LoginTest.logIn("person@miralio.test", "secret"));
        list.getChildAt(1).performClick();
        String expired = list.getContext().getString(R.string.trial_expired);
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && (dialog == null || !expired.equals(String.valueOf(shadowOf(dialog).getMessage()))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(50);
        }
        assertEquals(expired, shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void splashOpensTheMenuOfTheNavigationType() throws Exception {
        MainModel main = GSON.fromJson(api("main"), MainModel.class);
        // types 0 to 3, then the app-start login; the splashes wait side by side
        String[] menus = {MainActivity.class.getName(), aveNavigationActivity.class.getName(),
                SlidingMenu.class.getName(), ListMenu.class.getName(), UserLogin.class.getName()};
        for (int i = 0; i < menus.length; i++) {
            Robolectric.buildActivity(StageSplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), StageSplashActivity.class)
                    .putExtra("liveObj", main).putExtra("navObj", navigation(Math.min(i, 3), i == 4))).setup();
        }
        for (int i = 0; i < menus.length; i++) {
            Intent menu = started();
            NavigationModel nav = (NavigationModel) menu.getSerializableExtra("localObj");
            assertEquals(menus[nav.isAppStartLogin() ? 4 : nav.getType()], menu.getComponent().getClassName());
            assertTrue(menu.hasExtra("introMsg"));
        }
    }

    @Test
    public void menuShowsTheIntroAndAnItemOpensItsScreen() throws Exception {
        prefs.setIntroMessage(GSON.fromJson("{\"introMessage\":\"Welcome\"}", IntroModel.class));
        ListMenu menu = Robolectric.buildActivity(ListMenu.class, new Intent(RuntimeEnvironment.getApplication(), ListMenu.class)
                .putExtra("localObj", navigation(3, false)).putExtra("introMsg", true)).setup().get();
        assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ListView list = (ListView) menu.findViewById(R.id.menu_list);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent screen = started();
        assertEquals(aveCustomScreenView.class.getName(), screen.getComponent().getClassName());
        assertEquals(3, screen.getIntExtra("screenId", 0));
        assertEquals(json(3).get("title").getAsString(), ((ScreenModel) screen.getSerializableExtra("screenModel")).getTitle());
    }

    @Test
    public void tabMenuHasATabPerItemWithItsScreen() throws Exception {
        NavigationModel nav = navigation(0, false);
        nav.getNavItems().subList(3, nav.getNavItems().size()).clear();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("localObj", nav)).setup().get();
        TabHost tabs = (TabHost) menu.findViewById(android.R.id.tabhost);
        Intent screen = shadowOf(shadowOf(tabs).getSpecByTag("3")).getContentAsIntent();
        assertEquals(aveCustomScreenView.class.getName(), screen.getComponent().getClassName());
        assertEquals(3, screen.getIntExtra("screenId", 0));
        assertEquals(json(3).get("title").getAsString(), ((ScreenModel) screen.getSerializableExtra("screenModel")).getTitle());
    }

    @Test
    public void loginSuccessLinkStoresItAndShowsTheScreen() throws Exception {
        NavigationModel nav = GSON.fromJson("{\"navItems\":[{\"accountScreenID\":\"5\",\"screenType\":\"aveMapView\"}]}", NavigationModel.class);
        UserLogin login = Robolectric.buildActivity(UserLogin.class,
                new Intent(RuntimeEnvironment.getApplication(), UserLogin.class).putExtra("localObj", nav)).setup().get();
        WebView web = (WebView) login.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "file:///android_asset/html/login/success?email=ann@miralio.test&pass=pw1&rememberme=true&roleID=2");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ann@miralio.test", SharedPrefHelper.getUserLoginMail());
        assertEquals("pw1", SharedPrefHelper.getUserLoginPass());
        Fragment screen = login.getFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(screen instanceof aveMapViewFragment);
        assertEquals(json(5).get("title").getAsString(), ((ScreenModel) screen.getArguments().getSerializable("screenModel")).getTitle());
    }

    @Test
    public void refreshButtonRelaunchesTheScreenWithRefetchedJson() throws Exception {
        JsonObject stale = json(3);
        stale.addProperty("title", "Stale");
        prefs.setIsTabMenu(RuntimeEnvironment.getApplication(), false);
        ViewGroup layout = (ViewGroup) open(aveCustomScreenView.class, model(stale), 3).findViewById(R.id.custom_screen_layout);
        layout.getChildAt(layout.getChildCount() - 1).performClick();

        Intent relaunch = started();
        assertEquals(aveCustomScreenView.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(3, relaunch.getIntExtra("screenId", 0));
        assertEquals(json(3).get("title").getAsString(), ((ScreenModel) relaunch.getSerializableExtra("screenModel")).getTitle());
    }
}
