/*
 * Exercises the note screen (aveNoteView) and the notification box (aveNotificationBoxView)
 * through real touch events on their RecyclerViews. open builds a screen from a screenId and a
 * minimal ScreenModel. tap, longPress and swipeDelete send MotionEvents at a row's vertical centre
 * and then idle the main looper, and deleteSelected fires the toolbar action and confirms it.
 * Notes are seeded per screen id with NoteUtil.updateDb, and notifications as JSON in shared
 * preferences. Each test checks both the visible titles and what NoteUtil.getDb or
 * NotificationUtil.getDb returns, sometimes on a reopened screen to prove the change was stored.
 */
package com.miralio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miralio.models.NoteModel;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.NoteUtil;
import com.miralio.util.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesAndNotificationsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private <T extends Activity> ActivityController<T> open(Class<T> type, int screenId) {
        // Only the title is set, built through Gson rather than a constructor; every other field
        // keeps Gson's default.
        ScreenModel screen = new Gson().fromJson("{\"title\":\"Box\"}", ScreenModel.class);
        Intent intent = new Intent(ctx, type).putExtra("screenId", screenId).putExtra("screenModel", screen);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Idles once so that work posted during setup has run before the test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static RecyclerView list(Activity a) {
        // The two screens use different list ids, and the activity's type picks which one.
        return (RecyclerView) a.findViewById(a instanceof aveNoteView ? R.id.note_list_view : R.id.notification_list);
    }

    private static View row(Activity a, int position) {
        // findViewByPosition gives null for a row that is not laid out, so callers must use
        // positions that are on screen.
        return list(a).getLayoutManager().findViewByPosition(position);
    }

    private static List<String> titles(Activity a) {
        // Idles first so that adapter changes from the last action are laid out before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        int id = a instanceof aveNoteView ? R.id.note_row_title : R.id.notification_row_title;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(a, i).findViewById(id)).getText().toString());
        return titles;
    }

    private static void touch(Activity a, long downTime, int action, float x, float y) {
        // Callers pass the same downTime for every event of one gesture, so the RecyclerView
        // treats DOWN to UP as one touch. The event time is now, and recycle returns the pooled
        // event.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list(a).dispatchTouchEvent(e);
        e.recycle();
    }

    private static float rowY(Activity a, int position) {
        // Row bounds are relative to the list, which is where the events are sent; for example,
        // top 100 and bottom 180 give y = 140.
        return (row(a, position).getTop() + row(a, position).getBottom()) / 2f;
    }

    private static void tap(Activity a, float x, int position) {
        long t = SystemClock.uptimeMillis();
        float y = rowY(a, position);
        // DOWN and UP follow with no clock advance, so this is a tap, not a long press.
        touch(a, t, MotionEvent.ACTION_DOWN, x, y);
        touch(a, t, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(Activity a, int position) {
        long t = SystemClock.uptimeMillis();
        float y = rowY(a, position);
        touch(a, t, MotionEvent.ACTION_DOWN, 20, y);
        // Advancing the paused looper's clock by one second while the finger is down passes the
        // long-press timeout, so the long-press handling runs before UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(a, t, MotionEvent.ACTION_UP, 20, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the row open, taps its delete option and answers Yes. */
    private static void swipeDelete(Activity a, int position) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 20 px from the right edge and moves left in steps; for example, with a
        // width of 480 the x values are 460, 420, 320 and 320.
        float y = rowY(a, position), w = list(a).getWidth();
        touch(a, t, MotionEvent.ACTION_DOWN, w - 20, y);
        touch(a, t, MotionEvent.ACTION_MOVE, w - 60, y);
        touch(a, t, MotionEvent.ACTION_MOVE, w - 160, y);
        touch(a, t, MotionEvent.ACTION_UP, w - 160, y);
        // The tap goes back to the drag's starting x, near the right edge, on the same row.
        tap(a, w - 20, position);
        yes();
    }

    private static void yes() {
        // Presses the positive button of the latest AlertDialog. The MaterialDialog here wraps an
        // AlertDialog, so this also answers the app's confirmations.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void deleteSelected(Activity a) {
        ((Toolbar) a.findViewById(R.id.toolbar_top)).getMenu().performIdentifierAction(R.id.delete_all_selected, 0);
        yes();
    }

    private static NoteModel note(String title, String... images) {
        // The body is derived from the title, so note("B") has the text "text of B". The image
        // paths are copied into a mutable ArrayList.
        return new NoteModel(title, "text of " + title, new ArrayList<>(Arrays.asList(images)));
    }

    @Test
    public void addedNoteShowsAndStaysOnItsScreen() {
        ActivityController<aveNoteView> screen = open(aveNoteView.class, 7);
        screen.get().findViewById(R.id.fab_add).performClick();
        // Robolectric only records the started intent, so the test builds AveAddNoteActivity from
        // it by hand.
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(AveAddNoteActivity.class.getName(), next.getComponent().getClassName());

        AveAddNoteActivity add = Robolectric.buildActivity(AveAddNoteActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.note_title_edit)).setText("Shopping");
        add.findViewById(R.id.note_save).performClick();
        assertTrue(add.isFinishing());

        // Pausing and resuming stand for the return from the editor; the list is expected to show
        // the new note afterwards.
        screen.pause().resume();
        assertEquals(Arrays.asList("Shopping"), titles(screen.get()));
        // A freshly opened screen 7 shows the note and screen 3 shows its empty view, so notes are
        // kept per screen id.
        assertEquals(Arrays.asList("Shopping"), titles(open(aveNoteView.class, 7).get()));
        assertEquals(View.VISIBLE, open(aveNoteView.class, 3).get().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void tapEditsTheNoteWithItsImages() {
        NoteUtil.updateDb(Arrays.asList(note("A"), note("B", "/n/1.png", "/n/2.png")), ctx, 7);
        ActivityController<aveNoteView> screen = open(aveNoteView.class, 7);
        // Tapping row 1 must open note B for editing, with both image paths in the NoteModelImages
        // extra.
        tap(screen.get(), 20, 1);
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Arrays.asList("/n/1.png", "/n/2.png"), next.getStringArrayListExtra("NoteModelImages"));

        AveAddNoteActivity edit = Robolectric.buildActivity(AveAddNoteActivity.class, next).setup().get();
        EditText title = (EditText) edit.findViewById(R.id.note_title_edit);
        assertEquals("B", title.getText().toString());
        assertEquals(2, ((ViewGroup) edit.findViewById(R.id.note_images)).getChildCount());
        title.setText("B2");
        edit.findViewById(R.id.note_save).performClick();

        screen.pause().resume();
        assertEquals(Arrays.asList("A", "B2"), titles(screen.get()));
        // After the edit, the stored note at index 1 still holds both image paths.
        assertEquals(2, NoteUtil.getDb(ctx, 7).get(1).getImagePaths().size());
    }

    @Test
    public void swipeDeleteRemovesTheNote() {
        NoteUtil.updateDb(Arrays.asList(note("A"), note("B")), ctx, 7);
        aveNoteView screen = open(aveNoteView.class, 7).get();
        swipeDelete(screen, 0);
        assertEquals(Arrays.asList("B"), titles(screen));
        assertEquals("B", NoteUtil.getDb(ctx, 7).get(0).getTitle());
        assertEquals(ctx.getString(R.string.note_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedNotesAreDeletedAndTheRightOnesKept() {
        // Two notes titled A make it possible to check that only the selected one, at position 2,
        // goes, leaving the stored list equal to [a1, b].
        NoteModel a1 = note("A"), b = note("B"), a2 = note("A"), c = note("C");
        NoteUtil.updateDb(Arrays.asList(a1, b, a2, c), ctx, 7);
        aveNoteView screen = open(aveNoteView.class, 7).get();
        // A long press on row 2 starts the selection and the tap on row 3 adds C, while row 0
        // stays unselected.
        longPress(screen, 2);
        tap(screen, 20, 3);
        assertTrue(row(screen, 3).findViewById(R.id.foregroundView).isActivated());
        assertFalse(row(screen, 0).findViewById(R.id.foregroundView).isActivated());
        deleteSelected(screen);
        assertEquals(Arrays.asList("A", "B"), titles(screen));
        assertEquals(Arrays.asList(a1, b), NoteUtil.getDb(ctx, 7));
        // Removing two notes gives the plural notes_removed message, and removing one below gives
        // note_removed.
        assertEquals(ctx.getString(R.string.notes_removed), ShadowToast.getTextOfLatestToast());

        longPress(screen, 0);
        deleteSelected(screen);
        assertEquals(Arrays.asList(b), NoteUtil.getDb(ctx, 7));
        assertEquals(ctx.getString(R.string.note_removed), ShadowToast.getTextOfLatestToast());
        // Deleting the last note must hide the list and show the empty view.
        swipeDelete(screen, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list(screen).getVisibility());
    }

    private void storeNotifications() {
        // Three notifications are stored, with only T2 marked read. apply updates the in-memory
        // preferences at once, so a screen opened next reads them.
        ctx.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().putString("notifications",
                "[{title:'T1',message:'M1',date:'d1',read:false},{title:'T2',message:'M2',date:'d2',read:true},"
                        + "{title:'T3',message:'M3',date:'d3',read:false}]").apply();
    }

    private static int dot(Activity a, int position) {
        // A row's unread marker, which the assertions expect VISIBLE for unread and INVISIBLE for
        // read.
        return row(a, position).findViewById(R.id.notification_row_unread).getVisibility();
    }

    @Test
    public void tappedNotificationShowsAndStaysRead() {
        storeNotifications();
        aveNotificationBoxView box = open(aveNotificationBoxView.class, 8).get();
        assertEquals(Arrays.asList("T1", "T2", "T3"), titles(box));
        assertEquals(View.VISIBLE, dot(box, 0));
        assertEquals(View.INVISIBLE, dot(box, 1));
        // Tapping T1 must open a dialog with its title and message and clear its unread marker.
        tap(box, 20, 0);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T1", shadowOf(popup).getTitle().toString());
        assertEquals("M1", shadowOf(popup).getMessage().toString());
        assertEquals(View.INVISIBLE, dot(box, 0));

        // Reopening proves the read flag was stored: T1 stays read and the untouched T3 stays
        // unread.
        box = open(aveNotificationBoxView.class, 8).get();
        // Called for its idle, so the rows are laid out before dot reads them.
        titles(box);
        assertEquals(View.INVISIBLE, dot(box, 0));
        assertEquals(View.VISIBLE, dot(box, 2));
    }

    @Test
    public void notificationsAreDeletedBySwipeAndSelection() {
        storeNotifications();
        aveNotificationBoxView box = open(aveNotificationBoxView.class, 8).get();
        // Selects T1, then adds T3, so T2 is the only notification left and the only one stored.
        longPress(box, 0);
        tap(box, 20, 2);
        deleteSelected(box);
        assertEquals(Arrays.asList("T2"), titles(box));
        assertEquals("T2", NotificationUtil.getDb(ctx).get(0).getTitle());

        swipeDelete(box, 0);
        assertEquals(0, NotificationUtil.getDb(ctx).size());
        assertEquals(ctx.getString(R.string.notification_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, box.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void backLeavesSelectionThenSwipeDeletesAndTheArrowClosesTheScreen() {
        NoteUtil.updateDb(Arrays.asList(note("A"), note("B")), ctx, 7);
        storeNotifications();
        // The same back, swipe and arrow steps run against both screen types.
        for (Activity screen : Arrays.asList(open(aveNoteView.class, 7).get(), open(aveNotificationBoxView.class, 8).get())) {
            int rows = list(screen).getAdapter().getItemCount();
            longPress(screen, 0);
            // Back must only leave selection mode and must not finish the activity.
            screen.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen.isFinishing());
            assertFalse(row(screen, 0).findViewById(R.id.foregroundView).isActivated());
            swipeDelete(screen, 0);
            assertEquals(rows - 1, titles(screen).size());
            Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar_top);
            // Every ImageButton child of the toolbar is clicked, which includes the navigation
            // arrow that is expected to finish the screen.
            for (int i = 0; i < toolbar.getChildCount(); i++)
                if (toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                    toolbar.getChildAt(i).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void emptyBoxShowsTheEmptyView() {
        // Nothing is seeded here, and Robolectric resets shared preferences between tests, so the
        // box starts empty.
        aveNotificationBoxView box = open(aveNotificationBoxView.class, 8).get();
        assertEquals(View.VISIBLE, box.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list(box).getVisibility());
    }
}
