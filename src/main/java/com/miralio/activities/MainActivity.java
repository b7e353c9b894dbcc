/*
 * Tab menu host. Each nav item's screen intent becomes a tab that runs that screen as an embedded
 * activity under a LocalActivityManager. onResume, onPause and onDestroy forward to the manager,
 * so the embedded activities follow this activity's lifecycle.
 */
package com.miralio.activities;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.miralio.models.TableItemsModel;
import com.miralio.preview.R;
import com.miralio.util.ImageManager;

/**
 * The tab menu: a tab per nav item whose content is that item's screen activity.
 */
public class MainActivity extends MenuActivity {

    private LocalActivityManager activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tab_menu);
        // With false, the manager can keep several tab activities at once instead of a single one.
        activityManager = new LocalActivityManager(this, false);
        // dispatchCreate comes before setup, because setup needs the manager to host the tab
        // contents.
        activityManager.dispatchCreate(savedInstanceState);
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(activityManager);

        for (TableItemsModel item : navObj.getNavItems()) {
            // getScreenIntent runs here on the UI thread, once for each item, before any tab is
            // shown.
            Intent screenIntent = getScreenIntent(this, item);
            // Items whose screen model can't be had, or whose screen type names no class, get no
            // tab.
            if (screenIntent != null) {
                tabHost.addTab(tabHost.newTabSpec(item.getAccountScreenID())
                        .setIndicator(getLocalizedTitle(this, item.getTitle()),
                                item.getImageName() == null ? null : ImageManager.getImage(item.getImageName(), this))
                        .setContent(screenIntent));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityManager.dispatchDestroy(isFinishing());
    }
}
