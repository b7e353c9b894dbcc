/*
 * Shared base of the menu styles. onCreate reads the NavigationModel passed as localObj and may
 * show the intro message. A subclass then calls setMenu with its list or grid, which builds the
 * rows and sends clicks to onItemClick. Clicks go through openScreen, which resolves the screen on
 * a worker thread through getScreenIntent and then either starts it or shows a connection-error
 * dialog. getScreenIntent and openScreen are static, so MainActivity and other activities build
 * and open screens the same way.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.models.NavigationModel;
import com.miralio.models.ScreenModel;
import com.miralio.models.TableItemsModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ImageManager;
import com.miralio.util.ProgressView;

/**
 * What the menus share: the checked navigation in "localObj", the intro message when "introMsg"
 * is true, the nav items shown with localized title and icon on the nav background, and an item's
 * screen opened the way aveCoverView opens a cover's.
 */
public abstract class MenuActivity extends AveActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreate, so subclasses must call super.onCreate before using it. It is null when the
     * intent has no localObj.
     */
    protected NavigationModel navObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navObj = (NavigationModel) getIntent().getSerializableExtra("localObj");

        // The dialog needs both the intent flag and a stored intro message; its neutral button
        // only dismisses it.
        if (getIntent().getBooleanExtra("introMsg", false) && sharedPrefHelper.getIntroMessage() != null) {
            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage(sharedPrefHelper.getIntroMessage().getIntroMessage())
                    .setNeutralButton(getResources().getString(R.string.OK), null).show();
        }
    }

    /**
     * Fills list (a list or a grid) with the nav items, rows from rowLayout with icons of iconSize
     * pixels (0: the layout's size), and puts the nav background on R.id.menu_layout.
     */
    protected void setMenu(AbsListView list, final int rowLayout, final int iconSize) {
        // Without a background image, the layout keeps the background it already has.
        if (navObj.getBackgroundImage() != null) {
            setRelativeBackground(this, (RelativeLayout) findViewById(R.id.menu_layout), navObj);
        }
        list.setAdapter(new ArrayAdapter<TableItemsModel>(this, rowLayout, navObj.getNavItems()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, and only a missing row is inflated.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(rowLayout, parent, false);
                TableItemsModel item = getItem(position);
                ((TextView) row.findViewById(R.id.menu_title)).setText(getLocalizedTitle(MenuActivity.this, item.getTitle()));
                ImageView icon = (ImageView) row.findViewById(R.id.menu_icon);
                // A positive iconSize fixes the icon to that many pixels square, and 0 leaves the
                // layout's size. It is applied on every bind.
                if (iconSize > 0) {
                    icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
                }
                // Items without an image name get no drawable set here.
                if (item.getImageName() != null) {
                    icon.setImageDrawable(ImageManager.getImage(item.getImageName(), MenuActivity.this));
                }
                return row;
            }
        });
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks map straight into navItems, the same list the adapter was built on.
        openScreen(this, navObj.getNavItems().get(position));
    }

    /**
     * The item's screen activity with "screenModel" (fetched, or the stored copy offline) and
     * "screenId"; null when no model can be had.
     */
    public static Intent getScreenIntent(Activity activity, TableItemsModel item) {
        // The current connection state is passed, so the parser can choose between fetching the
        // screen and using the stored copy.
        ScreenModel model = new JSONParser().getScreenJSONFromLocalByID(activity, item.getAccountScreenID(), true,
                new NetworkHelper(activity).isConnected(), false);
        if (model == null) {
            return null;
        }
        try {
            // The activity class is found by name, as the activities package plus the screen type;
            // e.g. screen type aveWebView resolves to the aveWebView class there. An unknown type
            // returns null.
            Intent newIntent = new Intent(activity, Class.forName(Constants.Miralio_Preferences_PackageName_Activities + "." + item.getScreenType()));
            newIntent.putExtra("screenModel", model);
            // The account screen id must be numeric, or parseInt throws a NumberFormatException,
            // which is not caught here.
            newIntent.putExtra("screenId", Integer.parseInt(item.getAccountScreenID()));
            return newIntent;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the item's screen as aveCoverView opens a cover's, or shows the connection error when
     * the screen can't be had.
     */
    public static void openScreen(final Activity activity, final TableItemsModel item) {
        final ProgressView progressView = new ProgressView(activity);
        progressView.show();
        // getScreenIntent may go to the network, so it runs off the UI thread; the error dialog is
        // posted back to the UI thread.
        new Thread() {
            public void run() {
                try {
                    Intent newIntent = getScreenIntent(activity, item);
                    if (newIntent != null) {
                        activity.startActivity(newIntent);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @SuppressLint("NewApi")
                            public void run() {
                                new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK)
                                        .setTitle(activity.getResources().getString(R.string.connection_error))
                                        .setCancelable(false)
                                        .setMessage(activity.getResources().getString(R.string.please_try_again_later))
                                        .setPositiveButton(activity.getResources().getString(R.string.close), null)
                                        .show();
                            }
                        });
                    }
                } finally {
                    // finally dismisses the progress view whether the screen opened, was
                    // unavailable or threw.
                    progressView.dismiss();
                }
            }
        }.start();
    }
}
