/*
 * Fills a GridView with one image per table item of the screen. The images are loaded by Picasso
 * from each item's image URL into square-cropped cells. The cell height is one device-scaled size
 * for every cell, worked out once.
 */
package com.miralio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.miralio.activities.AveActivity;
import com.miralio.activities.avePhotoGalleryView;
import com.miralio.models.TableItemsModel;
import com.miralio.preview.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the images of the screen's items in a grid.
 */
public class avePhotoGalleryViewFragment extends ScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_gallery, container, false);
        loadScreen(view, avePhotoGalleryView.class);

        // getWidthForDevice scales 100 units to this device. The value is final so the adapter's
        // getView can read it.
        final int size = ((AveActivity) getActivity()).getWidthForDevice(100);
        GridView grid = (GridView) view.findViewById(R.id.photo_grid);
        // A resource id of 0 is never inflated, because getView is overridden and builds its own
        // ImageView.
        grid.setAdapter(new ArrayAdapter<TableItemsModel>(getActivity(), 0, screenModel.getTableItems()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is always an ImageView made below, so it is reused with its
                // params and scale type already set.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(getContext());
                    // The cell fills its column's width and gets the fixed height, and CENTER_CROP
                    // fills that box without distortion.
                    image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // A failed load shows no_image. Loading into the reused view takes the place of
                // the load still pending for its old item.
                Picasso.with(getContext()).load(getItem(position).getImageName().getImageURL()).error(R.drawable.no_image).into(image);
                return image;
            }
        });
        return view;
    }
}
