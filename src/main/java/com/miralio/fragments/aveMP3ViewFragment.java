/*
 * Lists the screen's table items by localized title. A tap on a row plays that item's URL through
 * ScreenFragment's single player, and a second tap on the same row stops it.
 */
package com.miralio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miralio.activities.aveMP3View;
import com.miralio.preview.R;

/**
 * Lists the screen's tracks; a row plays its URL, or stops it when it plays.
 */
public class aveMP3ViewFragment extends ScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_list, container, false);
        loadScreen(view, aveMP3View.class);

        // The title list and getTableItems() share the same order, so a row's position indexes its
        // item.
        setList((ListView) view.findViewById(R.id.screen_list), getItemTitles(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Returning to a row that is playing stops it. Tapping another row switches the
                // stream, because playOrStop always stops the current one first.
                playOrStop(screenModel.getTableItems().get(position).getURL());
            }
        });
        return view;
    }
}
