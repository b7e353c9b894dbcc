/*
 * Feeds a RecyclerView from a mixed list in which TableItemsModel entries become video rows and
 * every other object becomes a native content ad row. getItemViewType picks the row type from each
 * element's class, onCreateViewHolder inflates and styles the matching holder, and
 * onBindViewHolder fills video rows with title, subtitle, an m:ss duration and a Picasso-loaded
 * thumbnail. Font size, colour, typeface, backgrounds and row height are read from the ScreenModel
 * once, in the constructor through loadUiProperties, so they are in place before any holder is
 * created. Ad rows start their ad request when the holder is constructed and later swap the loaded
 * ad layout into the holder's FrameLayout.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.miralio.activities.AveActivity;
import com.miralio.helpers.ScreenHelper;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.ScreenModel;
import com.miralio.models.TableItemsModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ImageManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class YoutubeAdapter extends RecyclerView.Adapter {
    public ScreenModel screenModel;
    private Activity activity;
    private ArrayList<Object> data;

    /**
     * Video-row background; stays null until loadUiProperties fills it, and it is reloaded only
     * while this or face is still null.
     */
    private Drawable youtubeListItemBackground = null;
    /**
     * Ad-row background, loaded from the same cell background setting as the video rows but held
     * in its own field; it is used both in onBindViewHolder for ad rows and in bindContent.
     */
    private Drawable adsItemBackground = null;
    private Typeface face = null;
    private int textFontSize;
    private int textColor;
    private ScreenHelper screenHelper;
    private SharedPrefHelper sharedPrefHelper;

    /**
     * Row height in pixels scaled to this screen; 0 means the model gave no row height, and
     * thumbnails then fall back to getHeightForDevice(80).
     */
    private int height = 0;

    public static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder builds an ad holder for any
     * type other than YOUTUBE_VIEW.
     */
    private static final int ADMOB_VIEW = 0;
    private static final int YOUTUBE_VIEW = 1;


    /**
     * The list is kept by reference, so the adapter shows whatever the caller's list holds at bind
     * time. loadUiProperties runs last because it reads screenModel, screenHelper and activity,
     * which are assigned just above.
     */
    public YoutubeAdapter(Activity activity, ArrayList<Object> data, ScreenModel screenModel) {
        this.activity = activity;
        this.data = data;
        this.screenModel = screenModel;
        screenHelper = new ScreenHelper(activity);
        sharedPrefHelper = new SharedPrefHelper(activity);
        loadUiProperties();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == YOUTUBE_VIEW) {
            // Inflated with attachToRoot false because RecyclerView attaches rows itself.
            YoutubeViewHolder ytViewHolder = new YoutubeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false));
            viewHolder = ytViewHolder;
            ViewGroup.LayoutParams params = ytViewHolder.ytbThumb.getLayoutParams();

            // With a model row height, the row gets that minimum height and a square thumbnail 5
            // px smaller: for example, a height of 120 gives a 115 by 115 thumbnail. Otherwise the
            // size comes from the activity, which must therefore be an AveActivity or the cast
            // fails.
            if (height != 0) {
                ytViewHolder.view.setMinimumHeight(height);
                params.height = height - 5;
                params.width = height - 5;
            } else {
                params.width = ((AveActivity) activity).getHeightForDevice(80);
                params.height = ((AveActivity) activity).getHeightForDevice(80);
            }
            ytViewHolder.ytbThumb.setLayoutParams(params);
            ytViewHolder.view.setBackgroundDrawable(youtubeListItemBackground);
            ytViewHolder.ytbTitle.setTextSize(textFontSize);
            // Subtitle and duration use three quarters of the title size, with integer arithmetic:
            // a size of 18 gives 1350 / 100 = 13.
            ytViewHolder.ytbArtist.setTextSize(textFontSize * 75 / 100);
            ytViewHolder.ytbDuration.setTextSize(textFontSize * 75 / 100);
            ytViewHolder.ytbTitle.setTypeface(face);
            ytViewHolder.ytbArtist.setTypeface(face);

            ytViewHolder.ytbTitle.setTextColor(textColor);
            ytViewHolder.ytbArtist.setTextColor(textColor);
            ytViewHolder.ytbDuration.setTextColor(textColor);

        } else {
            // Ad rows start from an empty layout; the RecyclerViewAdItem constructor replaces its
            // content.
            viewHolder = new RecyclerViewAdItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row kind is decided from the element's class, the same test getItemViewType uses, so
        // the cast to YoutubeViewHolder matches the holder created for this position.
        if (data.get(position) instanceof TableItemsModel) {
            final YoutubeViewHolder youtubeHolder = (YoutubeViewHolder) holder;
            TableItemsModel video = (TableItemsModel) data.get(position);
            youtubeHolder.position = position;
            // The duration is a string of whole seconds. For example, "125" gives min 2 and sec 5,
            // shown as 2:05, because seconds under 10 get a leading zero.
            int min = Integer.parseInt(video.getDuration()) / 60;
            int sec = Integer.parseInt(video.getDuration()) - (min * 60);
            String thumb_url = video.getThumb();
            if (sec < 10) {
                youtubeHolder.ytbDuration.setText(min + ":0" + sec);
            } else {
                youtubeHolder.ytbDuration.setText(min + ":" + sec);
            }
            youtubeHolder.ytbTitle.setText(video.getTitle());
            youtubeHolder.ytbArtist.setText(video.getSubtitle());

            // Every holder gets the same thumbnail size in onCreateViewHolder, so the subtitle is
            // hidden either in every video row or in none.
            if (youtubeHolder.ytbThumb.getLayoutParams().height < 300) {
                youtubeHolder.ytbArtist.setVisibility(View.GONE);
            }

            // Picasso loads asynchronously. Both callbacks hide the spinner and show the image
            // view; on failure the view holds the no_image drawable set through error().
            Picasso.with(activity).load(thumb_url).error(R.drawable.no_image).into(youtubeHolder.ytbThumb, new Callback() {
                @Override
                public void onSuccess() {
                    youtubeHolder.progress.setVisibility(View.GONE);
                    youtubeHolder.ytbThumb.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    youtubeHolder.progress.setVisibility(View.GONE);
                    youtubeHolder.ytbThumb.setVisibility(View.VISIBLE);
                }
            });

        } else {
            // Ad rows get only their background here; their content comes from the ad requested in
            // the holder constructor.
            holder.itemView.setBackgroundDrawable(adsItemBackground);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    private void loadUiProperties() {
        // Get data from model
        textFontSize = screenModel.getTableFontSize();
        // The unselected text colour is derived from the table text colour and is shared by video
        // rows and ad text.
        textColor = screenHelper.setColorUnselected(screenModel.getTableTextColor());

        // On the first call both are null, so the typeface and both backgrounds are created; later
        // calls keep the existing ones.
        if (youtubeListItemBackground == null || face == null) {
            // create new resources
            face = screenHelper.getFontFromAsset(screenModel.getTableFontName());

            youtubeListItemBackground = ImageManager.getImage(screenModel.getTableCellBackground(), activity);
            adsItemBackground = ImageManager.getImage(screenModel.getTableCellBackground(), activity);
        }

        if (screenModel.getTableRowHeight() != 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int device_height = dm.heightPixels;
            // Scales the model's row height from the standard reference height to the device's
            // pixel height: a row height equal to half the standard height gives half the screen
            // height.
            height = Math.round(screenModel.getTableRowHeight() * device_height / Constants.MiraLio_Preferences_StandardHeight);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Anything that is not a TableItemsModel, whatever its class, is treated as an ad slot.
        return (data.get(position) instanceof TableItemsModel) ? YOUTUBE_VIEW : ADMOB_VIEW;
    }

    /**
     * Caches the row's views, found once per inflated layout, so binding does no lookups.
     */
    private class YoutubeViewHolder extends RecyclerView.ViewHolder {
        TextView ytbTitle;
        TextView ytbArtist, ytbDuration;
        ImageView ytbThumb;
        ProgressBar progress;
        int position;
        View view;

        YoutubeViewHolder(View v) {
            super(v);
            view = v;
            ytbTitle = (TextView) v.findViewById(R.id.title);
            ytbArtist = (TextView) v.findViewById(R.id.artist);
            ytbDuration = (TextView) v.findViewById(R.id.duration);
            ytbThumb = (ImageView) v.findViewById(R.id.list_image);
            progress = (ProgressBar) v.findViewById(R.id.list_progress);
        }
    }

    /**
     * Each ad holder starts its own ad request when it is constructed, so one ad is loaded per
     * created holder; rebinding a recycled holder does not request a new ad.
     */
    private class RecyclerViewAdItem extends RecyclerView.ViewHolder {
        TextView tvHeader, tvDescription;
        ImageView ivLogo, ivImage;
        Button btnAction;


        RecyclerViewAdItem(final View v) {
            super(v);
            // Activity.runOnUiThread runs the block at once when the caller is already on the UI
            // thread, where RecyclerView creates holders.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final FrameLayout frameLayout = (FrameLayout) v;
                    final float scale = activity.getResources().getDisplayMetrics().density;
                    // Converts 70 dp to pixels, rounding to nearest: a density of 2.0 gives 140
                    // px.
                    int pixels = (int) (70 * scale + 0.5f);

                    final RelativeLayout.LayoutParams adParams =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels);
                    frameLayout.setLayoutParams(adParams);
                    AdLoader.Builder builder = new AdLoader.Builder(activity, sharedPrefHelper.getNativeAdUnitID());
                    // A placeholder ad layout is shown until an ad arrives; bindContent is not
                    // called on it, so it shows as inflated.
                    View view_empty = activity.getLayoutInflater().inflate(R.layout.ads_video_list_item, null);
                    frameLayout.removeAllViews();
                    frameLayout.addView(view_empty);

                    // When the ad loads, a fresh layout is inflated and bound, then replaces the
                    // placeholder in the same FrameLayout.
                    builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                        @Override
                        public void onContentAdLoaded(final NativeContentAd ad) {
                            // Show the ad.
                            View view = activity.getLayoutInflater().inflate(R.layout.ads_video_list_item, null);
                            bindContent(ad, view);
                            frameLayout.removeAllViews();
                            frameLayout.addView(view);
                        }

                    });
                    // Places the AdChoices overlay in the top right corner of the ad view.
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build();

                    builder.withNativeAdOptions(adOptions);


                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                        }


                    }).build();

                    // The request is asynchronous. The content-ad listener above does the work;
                    // the AdListener callbacks add nothing.
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
            });
        }

        /**
         * Fills the headline, body, call to action and first image from the ad and registers each
         * view on the NativeContentAdView. setNativeAd comes last, after every asset view is
         * registered on the ad view.
         */
        void bindContent(NativeContentAd nativeAd, View view) {

            NativeContentAdView adView = (NativeContentAdView) view.findViewById(R.id.content_ad_view);
            view.findViewById(R.id.youtube_ads_layout).setBackgroundDrawable(adsItemBackground);
            // Hides the placeholder image that the ad layout shows while no ad is bound.
            view.findViewById(R.id.empty_image_view).setVisibility(View.GONE);

            // Some assets are guaranteed to be in every NativeAd.
            tvHeader = (TextView) view.findViewById(R.id.tvHeader);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
            btnAction = (Button) view.findViewById(R.id.btnAction);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);

            tvHeader.setText(nativeAd.getHeadline());
            tvHeader.setTextColor(textColor);
            adView.setHeadlineView(tvHeader);

            tvDescription.setText(nativeAd.getBody());
            tvDescription.setTextColor(textColor);
            adView.setBodyView(tvDescription);
            btnAction.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(btnAction);

            // The image list may be null or empty; the image view is then hidden but still
            // registered as the image asset.
            if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
                ivImage.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
                ivImage.setVisibility(View.VISIBLE);
            } else {
                ivImage.setVisibility(View.GONE);
            }
            adView.setImageView(ivImage);
            adView.setNativeAd(nativeAd);
        }


    }
}
