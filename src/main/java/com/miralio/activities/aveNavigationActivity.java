/*
 * Grid menu with three columns. The column width and icon size come from the inherited
 * getParamForColumns and getIconScale for that column count, and the grid is then filled through
 * setMenu.
 */
package com.miralio.activities;

import android.os.Bundle;
import android.widget.GridView;

import com.miralio.preview.R;

/**
 * The navigation menu: a grid of the nav items' icons, sized for the device.
 */
public class aveNavigationActivity extends MenuActivity {

    /**
     * Used for the column count, the width and the icon scale, so all three always agree.
     */
    private static final int COLUMNS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_grid_menu);
        GridView grid = (GridView) findViewById(R.id.menu_list);
        grid.setNumColumns(COLUMNS);
        grid.setColumnWidth(getParamForColumns(COLUMNS));
        setMenu(grid, R.layout.menu_grid_item, getIconScale(COLUMNS));
    }
}
