/*
 * Shows a Twitter screen's tweets in a RecyclerView, one row per map of tweet fields. The
 * constructor reads the screen's table font, size, colour and cell background once. Each created
 * row gets that same style, so binding only has to set the text and start the avatar load. Both
 * map keys come from aveTweetViewFragment, which fills the maps.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralio.fragments.aveTweetViewFragment;
import com.miralio.helpers.ScreenHelper;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.ImageManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of a Twitter screen: each tweet's text beside its author's avatar, in the screen's
 * table font, size, colour and cell background.
 */
public class TwitterListAdapter extends RecyclerView.Adapter<TwitterListAdapter.TweetViewHolder> {
    /**
     * Used only as the context for Picasso's avatar loads.
     */
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    private Drawable tweetListItemBackground;
    private Typeface face;
    private int textFontSize;
    private int textColor;

    /**
     * Two activities are taken: activity serves Picasso, while act builds the ScreenHelper and
     * loads the background image.
     */
    public TwitterListAdapter(Activity activity, ArrayList<HashMap<String, String>> data,
                              ScreenModel screenModel, Activity act) {
        this.activity = activity;
        this.data = data;
        ScreenHelper screenHelper = new ScreenHelper(act);
        // These values are worked out once here rather than per row; every row has the same style.
        textFontSize = screenModel.getTableFontSize();
        // The colour comes from setColorUnselected on the screen's colour value, and that result
        // is what rows are given.
        textColor = screenHelper.setColorUnselected(screenModel.getTableTextColor());
        face = screenHelper.getFontFromAsset(screenModel.getTableFontName());
        tweetListItemBackground = ImageManager.getImage(screenModel.getTableCellBackground(), act);
    }

    @Override
    public TweetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The style is set at creation rather than at bind time. A recycled holder keeps it, so
        // binding never has to set it again.
        TweetViewHolder holder = new TweetViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.twitter_list_row, parent, false));
        holder.itemView.setBackgroundDrawable(tweetListItemBackground);
        holder.text.setTextSize(textFontSize);
        holder.text.setTypeface(face);
        holder.text.setTextColor(textColor);
        return holder;
    }

    @Override
    public void onBindViewHolder(TweetViewHolder holder, int position) {
        // Each tweet is a map of strings, read by the keys aveTweetViewFragment declares. A
        // missing key gives null.
        HashMap<String, String> tweet = data.get(position);
        holder.text.setText(tweet.get(aveTweetViewFragment.KEY_TITLE));
        // Picasso loads into the ImageView, so when a row is reused for another tweet, the new
        // load takes the place of the one still pending for the old tweet.
        Picasso.with(activity).load(tweet.get(aveTweetViewFragment.KEY_AVATAR_URL)).into(holder.avatar);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class TweetViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView avatar;

        TweetViewHolder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.twitter_text);
            avatar = (ImageView) v.findViewById(R.id.twitter_avatar);
        }
    }
}
