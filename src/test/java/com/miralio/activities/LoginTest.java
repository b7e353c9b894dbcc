/*
 * Drives LoginActivity under Robolectric. logIn calls TestServer.get() before building the
 * activity, fills the email and password fields and clicks the login button. appList then pumps
 * the main looper until the app list has rows. One test checks the two accounts listed after a
 * good login. The other checks two cases: an empty email toasts enter_email_password and sends no
 * request, and a refused password toasts login_failed and leaves frame_container empty.
 */
package com.miralio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.miralio.TestServer;
import com.miralio.preview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher: the preview login against the stub server, then the person's apps. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static LoginActivity logIn(String email, String password) {
        TestServer.get();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    /** AppListFragment's list once it has rows; fails after 15 s. */
    static RecyclerView appList(LoginActivity activity) throws InterruptedException {
        // 300 rounds with a 50 ms sleep give the 15 s bound. Each round first runs queued
        // main-looper work, because results posted to the main thread run only when the looper is
        // idled.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.app_list);
            // The view can still be null while the fragment holding it is not yet in the layout.
            if (list != null && list.getChildCount() > 0) {
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no app list");
    }

    /**
     * getChildAt counts attached child views, so the position matches the adapter position only
     * while every row is on screen.
     */
    static String row(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void loginListsTheAccounts() throws Exception {
        RecyclerView list = appList(logIn("person@miralio.test", "secret"));
        assertEquals(2, list.getChildCount());
        assertEquals("demo@miralio.test", row(list, 0));
        assertEquals("expired@miralio.test", row(list, 1));
    }

    @Test
    public void emptyEmailOrRefusedLoginShowsAMessage() throws Exception {
        // This is the login POST count before the empty-email attempt, so the check below proves
        // no request was sent.
        int posts = TestServer.get().posts("/preview/login").size();
        LoginActivity activity = logIn("", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.enter_email_password), ShadowToast.getTextOfLatestToast());
        assertEquals(posts, TestServer.get().posts("/preview/login").size());

        activity = logIn("person@miralio.test", "wrong");
        // Waits up to 15 s for a second toast, the first being the empty-email one, because the
        // refusal arrives asynchronously.
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // No fragment in frame_container means the app list was never shown.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.frame_container));
    }
}
