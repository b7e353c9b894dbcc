/*
 * Drawer menu. The nav list is filled through setMenu, just as in the list menu, and the drawer is
 * opened once in onCreate, so the menu is already showing when the activity appears.
 */
package com.miralio.activities;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.miralio.preview.R;

/**
 * The sliding menu: the nav items' list in a drawer over the nav background, open at the start.
 */
public class SlidingMenu extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sliding_menu);
        setMenu((ListView) findViewById(R.id.menu_list), R.layout.menu_list_item, 0);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
    }
}
