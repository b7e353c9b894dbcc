// Stand-in for the outside library com.nikhilpanju:recyclerviewenhanced: a small working
// replacement, written from this app's callers. A GestureDetector on the RecyclerView's touches
// gives row taps, taps on independent views of the row's face, long presses, and a horizontal
// swipe that slides the row's foreground view aside to show its background (the swipe option
// views), which a tap then clicks.
package com.nikhilpanju.recyclerviewenhanced;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener, GestureDetector.OnGestureListener {

    public interface OnRowClickListener {
        void onRowClicked(int position);

        void onIndependentViewClicked(int independentViewID, int position);
    }

    public interface OnRowLongClickListener {
        void onRowLongClicked(int position);
    }

    public interface OnSwipeOptionsClickListener {
        void onSwipeOptionClicked(int viewID, int position);
    }

    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;
    private int[] independentViews = new int[0];
    private int[] swipeOptionViews = new int[0];
    private OnRowClickListener clickListener;
    private boolean longClickable;
    private OnRowLongClickListener longClickListener;
    private boolean swipeable;
    private int foregroundId;
    private int backgroundId;
    private OnSwipeOptionsClickListener swipeOptionsListener;

    private View touchedRow;      // the row under the current gesture
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean swiping;
    private View openRow;         // the row whose background is showing

    public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(activity, this);
    }

    public RecyclerTouchListener setIndependentViews(int... viewIds) {
        independentViews = viewIds;
        return this;
    }

    public RecyclerTouchListener setSwipeOptionViews(int... viewIds) {
        swipeOptionViews = viewIds;
        return this;
    }

    public RecyclerTouchListener setClickable(OnRowClickListener listener) {
        clickListener = listener;
        return this;
    }

    public RecyclerTouchListener setLongClickable(boolean longClickable, OnRowLongClickListener listener) {
        this.longClickable = longClickable;
        longClickListener = listener;
        return this;
    }

    public RecyclerTouchListener setSwipeable(int foregroundId, int backgroundId, OnSwipeOptionsClickListener listener) {
        swipeable = true;
        this.foregroundId = foregroundId;
        this.backgroundId = backgroundId;
        swipeOptionsListener = listener;
        return this;
    }

    public RecyclerTouchListener setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
        if (!swipeable)
            closeOpenRow();
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        handle(e);
        return swiping;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        handle(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void handle(MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        int action = e.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
            swiping = false;
            View foreground = touchedRow.findViewById(foregroundId);
            // Settles open when dragged past half of the background, closed otherwise.
            if (foreground.getTranslationX() < -backgroundWidth(touchedRow) / 2f) {
                // Jumps straight to the end position here, where the library animates the
                // foreground's slide.
                foreground.setTranslationX(-backgroundWidth(touchedRow));
                openRow = touchedRow;
            } else {
                foreground.setTranslationX(0);
                openRow = null;
            }
        }
    }

    private int backgroundWidth(View row) {
        return row.findViewById(backgroundId).getWidth();
    }

    private void closeOpenRow() {
        if (openRow != null)
            openRow.findViewById(foregroundId).setTranslationX(0);
        openRow = null;
    }

    /** Whether (x, y) in the RecyclerView falls on the view, a descendant of the row. */
    private boolean isOn(View row, View view, float x, float y) {
        float left = row.getLeft();
        float top = row.getTop();
        for (View v = view; v != row; v = (View) v.getParent()) {
            left += v.getLeft() + v.getTranslationX();
            top += v.getTop();
        }
        return view.isShown() && x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        touchedRow = recyclerView.findChildViewUnder(e.getX(), e.getY());
        downX = e.getX();
        downY = e.getY();
        if (touchedRow != null && foregroundId != 0)
            startTranslation = touchedRow.findViewById(foregroundId).getTranslationX();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int position = touchedRow == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(touchedRow);
        // While a row is open, a tap closes it, and clicks a swipe option when it lands on one.
        if (openRow != null) {
            View row = openRow;
            closeOpenRow();
            if (row == touchedRow && position != RecyclerView.NO_POSITION && swipeOptionsListener != null) {
                for (int id : swipeOptionViews) {
                    View option = row.findViewById(id);
                    if (option != null && isOn(row, option, e.getX(), e.getY())) {
                        swipeOptionsListener.onSwipeOptionClicked(id, position);
                        break;
                    }
                }
            }
            return true;
        }
        if (position == RecyclerView.NO_POSITION || clickListener == null)
            return false;
        // Independent views count only on the row's face (inside the foreground when swipeable).
        View face = foregroundId != 0 ? touchedRow.findViewById(foregroundId) : touchedRow;
        for (int id : independentViews) {
            View view = face.findViewById(id);
            if (view != null && isOn(touchedRow, view, e.getX(), e.getY())) {
                clickListener.onIndependentViewClicked(id, position);
                return true;
            }
        }
        clickListener.onRowClicked(position);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!swiping) {
            if (!swipeable || touchedRow == null || Math.abs(e2.getX() - downX) <= Math.abs(e2.getY() - downY))
                return false;
            if (openRow != touchedRow)
                closeOpenRow();
            swiping = true;
        }
        float translation = startTranslation + e2.getX() - downX;
        touchedRow.findViewById(foregroundId).setTranslationX(Math.max(-backgroundWidth(touchedRow), Math.min(0, translation)));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (!longClickable || longClickListener == null || swiping || openRow != null || touchedRow == null)
            return;
        int position = recyclerView.getChildAdapterPosition(touchedRow);
        if (position != RecyclerView.NO_POSITION)
            longClickListener.onRowLongClicked(position);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fast fling gets no handling of its own here; only where the drag ends decides whether
        // the row opens, unlike the library, which also opens or closes a row on swipe speed.
        return false;
    }
}
