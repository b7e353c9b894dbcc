/*
 * Shows the stored notifications as a list where a tap opens one and marks it read, a swipe
 * deletes one after a confirm dialog, and a long press starts a multi-select mode for deleting
 * several at once. onCreate styles the toolbar and status bar, reads the notifications from
 * NotificationUtil and then calls loadUi, which builds the RecyclerView, adapter and touch
 * listener. Selection state is shared through isActionMode, the captured options menu and the
 * toolbar's navigation listener. Every exit from selection mode restores swiping, clears the menu
 * and rearms navigation to finish the screen.
 */
package com.miralio.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.adapters.NotificationAdapter;
import com.miralio.models.NotificationModel;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.NotificationUtil;
import com.miralio.views.SimpleDividerItemDecoration;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class aveNotificationBoxView extends AveActivity implements ActionMode.Callback {


    /**
     * Set from startActionMode on a long press and reset in onDestroyActionMode; a long press
     * starts selection only while this is null.
     */
    ActionMode actionMode;
    private Toolbar toolbar;
    /**
     * True while rows are being selected: a tap then toggles a row instead of opening it, and
     * swiping is off. Cleared when the last selection is removed, on back, on the cancelling
     * navigation click and after a bulk delete.
     */
    private boolean isActionMode;
    private RecyclerTouchListener onTouchListener;
    /**
     * The activity's options menu, kept from onCreateOptionsMenu so selection mode can inflate the
     * delete menu into it and clear it again on exit.
     */
    private Menu menu;
    private int screenId;
    ArrayList<NotificationModel> notificationModels;
    NotificationAdapter adapter;
    RecyclerView notificationList;
    RelativeLayout emptyView;
    private RelativeLayout notification_box_layout;
    private RelativeLayout notification_rel_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_layout);
        notification_box_layout = (RelativeLayout) findViewById(R.id.notification_box_layout);
        notification_rel_layout = (RelativeLayout) findViewById(R.id.notification_rel_layout);
        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        screenId = getIntent().getExtras().getInt("screenId");
        screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(sharedPrefHelper.getActionBarColor());
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getStatusBarColor());
        }
        // The title comes from the serialized screenModel, so the intent must also carry
        // "screenModel".
        getSupportActionBar().setTitle(getLocalizedTitle(this, screenModel.getTitle()));
        if (networkHelper.isConnected()) {
            // In stage builds a refresh button is shown and no screen stats or tracker view are
            // sent.
            if (Constants.MiraLio_Stage) {
                setRelativeLayoutRefreshButton(context, notification_box_layout, getIntent(), this);
            } else {
                //send screen stats
                ScreenDisplayStats(this, getLocalizedTitle(this, screenModel.getTitle()), this.getClass().getSimpleName());
                if (app.getTracker() != null)
                    app.getTracker().sendView(this.getClass().getSimpleName() + " - " + getLocalizedTitle(this, screenModel.getTitle()));
            }
            // Reserves a device-scaled 50-unit bottom margin so the banner that onResume adds does
            // not cover the last rows.
            if (sharedPrefHelper.getIsBannerAdEnabled()) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) notification_rel_layout.getLayoutParams();
                relativeParams.setMargins(0, 0, 0, getHeightForDevice(50));
                notification_rel_layout.setLayoutParams(relativeParams);
            }
        }
        // A null result from storage becomes an empty list, so loadUi takes the empty-view branch
        // instead of failing on size().
        notificationModels = NotificationUtil.getDb(this);
        if (notificationModels == null)
            notificationModels = new ArrayList<>();
        loadUi();
    }

    public void loadUi() {

        notificationList = (RecyclerView) findViewById(R.id.notification_list);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        notificationList.setLayoutManager(new LinearLayoutManager(this));
        notificationList.addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.notification_divider));
        // With no notifications, neither the adapter nor the touch listener is created; only the
        // placeholder shows.
        if (notificationModels.size() == 0)
            setEmptyView();
        else {
            adapter = new NotificationAdapter(notificationModels, this);
            notificationList.setAdapter(adapter);
            onTouchListener = new RecyclerTouchListener(this, notificationList);
            // backgroundView is registered as independent, so clicks on it come through
            // onIndependentViewClicked, which here behaves the same as a row click.
            onTouchListener.setIndependentViews(R.id.backgroundView).
                    setClickable(new RecyclerTouchListener.OnRowClickListener() {
                        @Override
                        public void onRowClicked(int position) {
                            if (isActionMode) {
                                toggleSelection(position);
                            } else {
                                NotificationModel notificationModel = adapter.getItem(position);
                                NotificationUtil.showPopup(aveNotificationBoxView.this, notificationModel);
                                // Read state is set both in the adapter, for the displayed row,
                                // and in storage, so it persists after the screen closes.
                                adapter.setRead(position);
                                NotificationUtil.setRead(notificationModel, aveNotificationBoxView.this);
                            }
                        }

                        @Override
                        public void onIndependentViewClicked(int independentViewID, int position) {
                            if (isActionMode) {
                                toggleSelection(position);
                            } else {
                                NotificationModel notificationModel = adapter.getItem(position);
                                NotificationUtil.showPopup(aveNotificationBoxView.this, notificationModel);
                                adapter.setRead(position);
                                NotificationUtil.setRead(notificationModel, aveNotificationBoxView.this);
                            }
                        }
                    }).setLongClickable(true, new RecyclerTouchListener.OnRowLongClickListener() {
                @Override
                public void onRowLongClicked(int position) {
                    // A long press starts selection only when none is under way; later long
                    // presses do nothing.
                    if (actionMode == null && !isActionMode) {
                        // startActionMode runs onCreateActionMode, which swaps in the delete menu
                        // and sets isActionMode; the pressed row then becomes the first selection.
                        actionMode = startActionMode(aveNotificationBoxView.this);
                        toggleSelection(position);
                    }
                }
            }).setSwipeOptionViews(R.id.backgroundView).setSwipeable(R.id.foregroundView, R.id.backgroundView, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                @Override
                public void onSwipeOptionClicked(int viewID, final int position) {
                    // Only the backgroundView swipe option is handled; it opens a delete
                    // confirmation.
                    if (viewID == R.id.backgroundView) {
                        new MaterialDialog.Builder(aveNotificationBoxView.this)
                                .content(R.string.are_you_sure_delete)
                                .positiveText(R.string.yes)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The position was captured when the swipe option was
                                        // clicked and is looked up again only after the user
                                        // confirms.
                                        NotificationModel notificationModel = adapter.getAllData().get(position);
                                        NotificationUtil.removeFromList(notificationModel, context);
                                        Toast.makeText(aveNotificationBoxView.this, getString(R.string.notification_deleted), Toast.LENGTH_SHORT).show();
                                        // Storage is updated first, then the activity's list and
                                        // the adapter notifications.
                                        notificationModels.remove(position);
                                        adapter.notifyItemRemoved(position);
                                        // Rows after the removed one are rebound so their
                                        // positions match: deleting row 2 of 5 rebinds the rows
                                        // now at 2 to 3.
                                        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                                        if (adapter.getItemCount() == 0)
                                            setEmptyView();
                                    }
                                })
                                .show();
                    }
                }
            });

        }

    }

    /**
     * Hides the list and shows the placeholder, tinting its text with the status bar color.
     */
    public void setEmptyView() {
        TextView notificationEmptyText = (TextView) findViewById(R.id.notification_empty_text);
        notificationEmptyText.setTextColor(getStatusBarColor());
        notificationList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always true, so the menu is shown with whatever it currently holds: empty normally, the
        // delete item during selection.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_all_selected:
                new MaterialDialog.Builder(aveNotificationBoxView.this)
                        .content(R.string.delete_selected)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                List<Integer> selectedItemPositions = adapter.getSelectedItems();
                                //Ters sıralı olması çok önemli
                                for (int i = (selectedItemPositions.size() - 1); i >= 0; i--) {
                                    // For selected positions [1, 3] walked from the end, row 3
                                    // goes first and row 1 second; removing row 1 first would
                                    // shift old row 3 down to index 2.
                                    int currPos = selectedItemPositions.get(i);
                                    // Storage is updated before the adapter removes the row, while
                                    // currPos still points at that notification.
                                    NotificationUtil.removeFromList(adapter.getAllData().get(currPos), aveNotificationBoxView.this);
                                    adapter.removeData(currPos);
                                }
                                Toast.makeText(aveNotificationBoxView.this, getString(R.string.selected_deleted), Toast.LENGTH_SHORT).show();
                                if (adapter.getItemCount() == 0)
                                    setEmptyView();
                                // Leaves selection mode exactly as the back handler does:
                                // selections cleared, navigation finishes the screen, swiping
                                // restored, menu emptied.
                                adapter.clearSelections();
                                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                isActionMode =false;
                                onTouchListener.setSwipeable(true);
                                menu.clear();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Flips one row's selection. When that empties the selection, selection mode ends just as on
     * back, without waiting for another action.
     */
    private void toggleSelection(int idx) {
        adapter.toggleSelection(idx);
        if (adapter.getSelectedItemCount() == 0) {
            menu.clear();
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            isActionMode = false;
            onTouchListener.setSwipeable(true);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Works on the activity's options menu, not the mode's menu argument, so
        // onCreateOptionsMenu must have run for this.menu to be set.
        this.menu.clear();
        getMenuInflater().inflate(R.menu.notification_delete_menu, this.menu);
        // While selecting, the navigation icon cancels the selection instead of finishing, then
        // rearms itself to finish on the next click.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTouchListener.setSwipeable(true);
                isActionMode = false;
                aveNotificationBoxView.this.menu.clear();
                adapter.clearSelections();
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
        // Swiping is off during selection so row gestures only select or deselect.
        onTouchListener.setSwipeable(false);
        isActionMode = true;
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Resetting actionMode to null lets a later long press start selection again.
        onTouchListener.setSwipeable(true);
        actionMode = null;
        adapter.clearSelections();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The touch listener is attached on resume and detached on pause, so row gestures are
        // handled only while the screen is in the foreground.
        notificationList.addOnItemTouchListener(onTouchListener);
        if (notification_box_layout != null) {
            // A banner ad is added on every resume when the box layout was found.
            addBannerAd(context, notification_box_layout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        notificationList.removeOnItemTouchListener(onTouchListener);
    }

    @Override
    public void onBackPressed() {
        // The first back press while selecting only leaves selection mode; the next one closes the
        // screen.
        if (isActionMode) {
            isActionMode = false;
            onTouchListener.setSwipeable(true);
            menu.clear();
            adapter.clearSelections();
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else
            super.onBackPressed();
    }
}
