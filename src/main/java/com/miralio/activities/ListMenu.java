/*
 * Fills the list layout's ListView with the nav items through MenuActivity.setMenu; iconSize 0
 * keeps the row layout's own icon size.
 */
package com.miralio.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.miralio.preview.R;

/**
 * The list menu: a row per nav item.
 */
public class ListMenu extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_menu);
        setMenu((ListView) findViewById(R.id.menu_list), R.layout.menu_list_item, 0);
    }
}
