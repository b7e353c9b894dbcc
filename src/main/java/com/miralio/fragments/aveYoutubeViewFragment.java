/*
 * Shows the screen's table items as a RecyclerView list drawn by YoutubeAdapter. ItemClickSupport
 * turns a row tap into an ACTION_VIEW intent for that item's URL.
 */
package com.miralio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miralio.activities.aveYoutubeView;
import com.miralio.adapters.YoutubeAdapter;
import com.miralio.preview.R;
import com.miralio.views.ItemClickSupport;

import java.util.ArrayList;

/**
 * Lists the screen's videos; a row opens its URL.
 */
public class aveYoutubeViewFragment extends ScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.youtube_list, container, false);
        loadScreen(view, aveYoutubeView.class);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.youtube_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The items are copied into a new ArrayList<Object> to match the adapter's parameter type.
        // The copy keeps the item order, so row positions still index getTableItems().
        list.setAdapter(new YoutubeAdapter(getActivity(), new ArrayList<Object>(screenModel.getTableItems()), screenModel));
        // The click listener is attached to the RecyclerView through ItemClickSupport rather than
        // through the adapter.
        ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The row position indexes the model's own item list, which has the same order as
                // the adapter's copy.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(screenModel.getTableItems().get(position).getURL())));
            }
        });
        return view;
    }
}
