/*
 * Shows the screen's table items as a list of localized titles. A tap on a row hands the matching
 * item to MenuActivity.openScreen, which opens it.
 */
package com.miralio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miralio.activities.MenuActivity;
import com.miralio.activities.aveMainListView;
import com.miralio.preview.R;

/**
 * Lists the screen's table items; a row opens its screen.
 */
public class aveMainListViewFragment extends ScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_list, container, false);
        loadScreen(view, aveMainListView.class);

        // Row positions match table-item indexes, because getItemTitles keeps the item order.
        setList((ListView) view.findViewById(R.id.screen_list), getItemTitles(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item itself is passed, not its title, so openScreen sees the whole
                // table-item model.
                MenuActivity.openScreen(getActivity(), screenModel.getTableItems().get(position));
            }
        });
        return view;
    }
}
