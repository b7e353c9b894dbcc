/*
 * Shows the saved notes of one screen in a list and lets the user open, add or delete them.
 * onCreate styles the toolbar and calls loadUi, which binds the views, builds the row touch
 * listener and loads notes through loadData. onResume reloads from NoteUtil, so changes made in
 * AveAddNoteActivity show up on return. Tapping a row opens the editor through the interstitial
 * helper, and swiping reveals a delete option. A long press starts a selection mode, tracked by
 * isActionMode: the toolbar shows a delete menu, swiping is turned off, and back or the navigation
 * icon clears the selection. Deletions change the adapter and are written back through NoteUtil
 * under screenId.
 */
package com.miralio.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.adapters.NoteAdapter;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.NoteModel;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.InterstitialAdsUtil;
import com.miralio.util.NoteUtil;
import com.miralio.views.SimpleDividerItemDecoration;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class aveNoteView extends AveActivity implements ActionMode.Callback {

    /**
     * Notes shown in the list; loadData replaces it on each reload, and row clicks index into it
     * by adapter position.
     */
    ArrayList<NoteModel> noteModelArrayList;
    RecyclerView noteListView;
    FloatingActionButton addNoteFAB;
    NoteAdapter noteAdapter;
    RelativeLayout emptyView;
    private RelativeLayout note_rel_layout;

    private Toolbar toolbar;

    /**
     * Holds whatever startActionMode returns; the long-press handler only starts selection while
     * this is null.
     */
    private ActionMode actionMode;

    /**
     * Options menu saved in onCreateOptionsMenu; selection mode inflates the delete menu into it
     * and clears it on exit, so it must be set before any long press.
     */
    private Menu menu;

    /**
     * True while rows are being selected. Row clicks then toggle selection instead of opening a
     * note, and back or the navigation icon leave selection mode instead of closing the screen.
     */
    private boolean isActionMode;


    private RecyclerTouchListener onTouchListener;
    /**
     * Key that NoteUtil uses to load and store notes; it is replaced by the "screenId" extra in
     * onCreate and passed on to the editor.
     */
    private int screenId = 0;
    private InterstitialAdsUtil interstitialAdsUtil;
    FrameLayout noteFrameView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAdsUtil = new InterstitialAdsUtil(this);
        setContentView(R.layout.layout_note);
        note_rel_layout = (RelativeLayout) findViewById(R.id.note_layout);
        // Runs before screenId is read from the intent, so this load uses the field's initial
        // value 0; loadUi and onResume reload with the intent's id.
        noteModelArrayList = NoteUtil.getDb(this, screenId);
        noteFrameView = (FrameLayout) findViewById(R.id.note_frame);
        screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");
        // getExtras() must be non-null here, so callers have to put a "screenId" extra.
        screenId = getIntent().getExtras().getInt("screenId");
        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(SharedPrefHelper.getActionBarColor());
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // From Lollipop on, the window is set to draw its own status bar background with
        // translucent and fullscreen flags cleared; without this, setStatusBarColor has no visible
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getStatusBarColor());
        }


        getSupportActionBar().setTitle(getLocalizedTitle(this, screenModel.getTitle()));

        loadUi();

        if (networkHelper.isConnected()) {
            // When MiraLio_Stage is set, only the refresh button is added; stats, tracking and
            // the banner margin are skipped.
            if (Constants.MiraLio_Stage) {
                setRelativeLayoutRefreshButton(context, note_rel_layout, getIntent(), this);
            } else {
                ScreenDisplayStats(this, getLocalizedTitle(this, screenModel.getTitle()), this.getClass().getSimpleName());

                if (app.getTracker() != null)
                    app.getTracker().sendView(getClass().getSimpleName() + " - " + getLocalizedTitle(this, screenModel.getTitle()));

                // Adds a bottom margin of getHeightForDevice(50) to the note frame so the list is
                // not hidden under the banner ad.
                if (SharedPrefHelper.getIsBannerAdEnabled()) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) noteFrameView.getLayoutParams();
                    relativeParams.setMargins(0, 0, 0, getHeightForDevice(50));
                    noteFrameView.setLayoutParams(relativeParams);
                }
            }
        }
    }

    /**
     * Pairs with onPause, which removes the same listener, so the listener is not attached twice
     * after pause and resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        noteListView.addOnItemTouchListener(onTouchListener);
        loadData();
        if (note_rel_layout != null) {
            addBannerAd(context, note_rel_layout);
        }
    }

    /**
     * Recreates the adapter on each call instead of updating the old one, and turns a null result
     * from NoteUtil into an empty list so that size checks in checkIsEmpty and the click handlers
     * do not fail.
     */
    public void loadData() {
        noteModelArrayList = NoteUtil.getDb(this, screenId);
        if (noteModelArrayList == null) {
            noteModelArrayList = new ArrayList<>();
        }
        noteAdapter = new NoteAdapter(this, noteModelArrayList);
        noteListView.setAdapter(noteAdapter);
        checkIsEmpty();
    }

    /**
     * Swaps the list for the empty view when no notes remain; the empty text takes the status bar
     * color to match the screen theme.
     */
    public void checkIsEmpty() {
        if (noteModelArrayList.size() == 0) {
            noteListView.setVisibility(View.GONE);
            TextView textView = (TextView) findViewById(R.id.note_empty_text);
            textView.setTextColor(getStatusBarColor());
            emptyView.setVisibility(View.VISIBLE);
        } else {
            noteListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout, and before onResume, which uses noteListView and onTouchListener.
     */
    public void loadUi() {
        noteListView = (RecyclerView) findViewById(R.id.note_list_view);
        addNoteFAB = (FloatingActionButton) findViewById(R.id.fab_add);
        addNoteFAB.setBackgroundTintList(ColorStateList.valueOf(SharedPrefHelper.getActionBarColor()));
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        addNoteFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNote();
            }
        });
        loadData();
        noteListView.setLayoutManager(new LinearLayoutManager(this));
        noteListView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext(), R.drawable.todo_line));

        onTouchListener = new RecyclerTouchListener(this, noteListView);
        // The background view acts both as an independent clickable view and as the swipe-option
        // view, so a click on it is handled by onIndependentViewClicked with the same behavior as
        // a row click.
        onTouchListener
                .setIndependentViews(R.id.backgroundView)
                .setSwipeOptionViews(R.id.backgroundView)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        if (isActionMode) {
                            toggleSelection(position);
                        } else {

                            // Sends the note, its list position and screenId to the editor; image
                            // paths are added only when the note has any. The intent goes to
                            // checkInterstitialAds instead of startActivity.
                            Intent intent = new Intent(aveNoteView.this, AveAddNoteActivity.class)
                                    .putExtra("NoteModel", noteModelArrayList.get(position))
                                    .putExtra("NoteModelPosition", position);
                            if (noteModelArrayList.get(position).getImagePaths().size() != 0) {
                                intent.putStringArrayListExtra("NoteModelImages", noteModelArrayList.get(position).getImagePaths());
                            }
                            intent.putExtra("screenId", screenId);
                            interstitialAdsUtil.checkInterstitialAds(intent);
                        }
                    }

                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {
                        if (isActionMode) {
                            toggleSelection(position);
                        } else {
                            // Same intent as in onRowClicked, so tapping the background view and
                            // tapping the row do the same thing.
                            Intent intent = new Intent(aveNoteView.this, AveAddNoteActivity.class)
                                    .putExtra("NoteModel", noteModelArrayList.get(position))
                                    .putExtra("NoteModelPosition", position);
                            if (noteModelArrayList.get(position).getImagePaths().size() != 0) {
                                intent.putStringArrayListExtra("NoteModelImages", noteModelArrayList.get(position).getImagePaths());
                            }
                            intent.putExtra("screenId", screenId);
                            interstitialAdsUtil.checkInterstitialAds(intent);
                        }
                    }

                })
                .setLongClickable(true, new RecyclerTouchListener.OnRowLongClickListener() {
                    @Override
                    public void onRowLongClicked(int position) {
                        // Because onCreateActionMode returns false, startActionMode gives null, so
                        // actionMode stays null and isActionMode tells that selection has begun;
                        // later long presses do nothing.
                        if (actionMode == null && !isActionMode) {
                            actionMode = aveNoteView.this
                                    .startActionMode(aveNoteView.this);

                            // Marks the long-pressed row as the first selected item;
                            // onCreateActionMode has already set isActionMode before this runs.
                            toggleSelection(position);

                        }
                    }
                })
                .setSwipeable(R.id.foregroundView, R.id.backgroundView, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, final int position) {
                        // Only the background view is a swipe option, so a confirmed delete
                        // removes the row at this position.
                        if (viewID == R.id.backgroundView) {
                            final MaterialDialog.Builder builder = new MaterialDialog.Builder(aveNoteView.this)
                                    .content(R.string.are_you_sure_delete)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Removes the note from the adapter, then saves the
                                            // adapter's whole list for screenId, so storage
                                            // matches what is shown.
                                            noteAdapter.removeItem(position);
                                            checkIsEmpty();
                                            NoteUtil.updateDb(noteAdapter.getList(),
                                                    getApplicationContext(), screenId);
                                            Toast.makeText(context, getResources().getString(R.string.note_removed), Toast.LENGTH_LONG).show();
                                        }
                                    });
                            builder.show();
                        }
                    }
                });
    }

    /**
     * The editor receives no "NoteModel" extra here, which distinguishes adding a note from
     * editing one.
     */
    public void addNote() {
        interstitialAdsUtil.checkInterstitialAds(new Intent(this, AveAddNoteActivity.class).putExtra("screenId", screenId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Always returns true so the menu stays visible, including the delete item inflated into it by
     * onCreateActionMode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_all_selected:
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(aveNoteView.this)
                        .content(R.string.delete_selected)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                List<Integer> selectedItemPositions = noteAdapter.getSelectedItems();
                                int currPos = 0;
                                int numOfItemsRemoved = 0;
                                // Walks the selected positions from last to first. If the adapter
                                // returns them in ascending order, removing a higher index first
                                // leaves lower indices valid: for [1, 3], index 3 is removed and
                                // then 1, whereas going forward would shift the old item 3 to
                                // index 2.
                                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                                    currPos = selectedItemPositions.get(i);
                                    // Reads the note at currPos and deletes it from storage before
                                    // removeItem, because after removal that index refers to a
                                    // different note.
                                    NoteUtil.removeFromList(aveNoteView.this,
                                            noteAdapter.getList().get(currPos),
                                            screenId
                                    );
                                    noteAdapter.removeItem(currPos);
                                    numOfItemsRemoved++;
                                }
                                Toast.makeText(aveNoteView.this, getString(R.string.selected_notes_deleted), Toast.LENGTH_SHORT).show();
                                // The empty view is shown only when nothing is left; otherwise the
                                // list stays visible.
                                if (noteAdapter.getItemCount() == 0) {
                                    checkIsEmpty();
                                }
                                // Leaves selection mode the same way toggleSelection and
                                // onBackPressed do: clear the selection, allow swipes again, clear
                                // the menu and make the navigation icon close the screen.
                                noteAdapter.clearSelections();
                                isActionMode = false;
                                onTouchListener.setSwipeable(true);
                                menu.clear();
                                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                // A second toast follows the general one: the plural text for two
                                // or more removals and the singular text for exactly one.
                                if (numOfItemsRemoved > 0) {
                                    if (numOfItemsRemoved > 1) {

                                        Toast.makeText(context, getResources().getString(R.string.notes_removed), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.note_removed), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                builder.show();

                break;
        }
        return true;
    }

    /**
     * Works on the saved options menu instead of the menu argument, so the delete item appears in
     * the toolbar and onOptionsItemSelected handles it.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        this.menu.clear();
        getMenuInflater().inflate(R.menu.notification_delete_menu, this.menu);
        // While selecting, the navigation icon cancels the selection instead of closing the
        // screen, then sets itself back to finish().
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTouchListener.setSwipeable(true);
                isActionMode = false;
                aveNoteView.this.menu.clear();
                noteAdapter.clearSelections();
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        });
        // Swiping is turned off during selection so a swipe-to-delete cannot act on a single row
        // while several are selected.
        onTouchListener.setSwipeable(false);
        isActionMode = true;
        // Returning false stops the platform action mode from starting; selection mode is then
        // tracked only through isActionMode and the toolbar.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        onTouchListener.setSwipeable(true);
        this.actionMode = null;
        noteAdapter.clearSelections();
    }

    @Override
    public void onPause() {
        super.onPause();
        noteListView.removeOnItemTouchListener(onTouchListener);
    }

    /**
     * Ends selection mode automatically once the last selected row is deselected, with the same
     * reset steps as the other exits.
     */
    private void toggleSelection(int idx) {
        noteAdapter.toggleSelection(idx);

        if (noteAdapter.getSelectedItemCount() == 0) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            menu.clear();
            isActionMode = false;
            onTouchListener.setSwipeable(true);
        }
    }

    /**
     * In selection mode the first back press only clears the selection; a later press goes to the
     * default handling and leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(isActionMode){
            isActionMode = false;
            onTouchListener.setSwipeable(true);
            menu.clear();
            noteAdapter.clearSelections();
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }else {
            super.onBackPressed();
        }

    }
}
