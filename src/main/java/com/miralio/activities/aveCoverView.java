/*
 * Shows a screen's table items as a cover-flow carousel and opens the screen linked to a tapped
 * cover. onCreate turns the table items into a JSONArray with Gson. The ImageAdapter constructor
 * walks that array and fills parallel arrays indexed by item position: drawables, screen ids,
 * screen types, names and descriptions. The click listener reads the id and type at the tapped
 * position, resolves an activity class by name and loads the screen model on a background thread.
 * The adapter must be built before any tap, since the arrays only exist once its constructor has
 * run.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.GsonBuilder;
import com.miralio.MiraLioApplication;
import com.miralio.adapters.CoverAdapterView;
import com.miralio.helpers.NetworkHelper;
import com.miralio.layouts.CoverFlow;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ImageManager;
import com.miralio.util.ProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class aveCoverView extends AveActivity {


    /**
     * Holds the table items as JSON. The adapter reads it to size and fill the parallel arrays
     * below, which share one index per cover.
     */
    public JSONArray jsonArray;
    public int[] screenIdList;
    public String[] screenTypeList;
    public String[] coverImages;
    public Drawable[] coverImageList;
    private MiraLioApplication app;
    public ProgressView progressView;
    private NetworkHelper networkHelper = new NetworkHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coverflow);

        app = (MiraLioApplication) getApplication();

        CoverFlow coverFlow = (CoverFlow) findViewById(R.id.coverflow);

        progressView = new ProgressView(this);
        // The progress dialog is created hidden and only shown once a cover with a target is
        // tapped.
        progressView.dismiss();

        //keep screenModel for future reference
        screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");
        setToolbarTitle(getLocalizedTitle(aveCoverView.this, screenModel.getTitle()));

        //set background
        RelativeLayout coverLayout = (RelativeLayout) findViewById(R.id.coverLayout);
        setRelativeBackground(this, coverLayout, screenModel);

        try {
            // With serializeNulls, a missing image is kept as a JSON null key.
            // getString("imageName") then returns "null" rather than throwing. If parsing fails,
            // an empty array gives an empty carousel.
            jsonArray = new JSONArray(new GsonBuilder().serializeNulls().create().toJson(screenModel.getTableItems()));
        } catch (JSONException e) {
            jsonArray = new JSONArray();
        }
        ImageAdapter coverImageAdapter = new ImageAdapter(this);
        coverFlow.setAdapter(coverImageAdapter);

        // A negative spacing makes neighbouring covers overlap by 15 pixels.
        coverFlow.setSpacing(-15);
        coverFlow.recycleAllViews();
        coverFlow.dispatchUnpress();
        coverFlow.setOnItemClickListener(new CoverAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(CoverAdapterView<?> parent, View view, final int position, long id) {


                // An id of -1 marks a cover with no target screen, so nothing opens for it.
                if (screenIdList[position] == -1) {
                    return;
                } else {
                    // The dialog can be dismissed by touching outside it; the cancel listener does
                    // nothing, so the loading thread keeps running.
                    progressView.show();
                    progressView.getProgressDialog().setCanceledOnTouchOutside(true);
                    progressView.getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                }
                //Go to screen
                Thread openScreenThread = new Thread() {
                    public void run() {
                        try {
                            Class<?> act = null;
                            try {
                                // screenType must match a class name in the activities package.
                                // If no class matches, act stays null and the error below shows.
                                act = Class.forName(Constants.Miralio_Preferences_PackageName_Activities + "." + screenTypeList[position]);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The screen is loaded by its numeric id turned into a string; the
                            // current connection state is passed along with it.
                            ScreenModel model = jsonParser.getScreenJSONFromLocalByID(context, String.valueOf(screenIdList[position]), true, networkHelper.isConnected(), false);
                            if (act != null && model != null) {
                                Intent newIntent = new Intent(context, act);
                                newIntent.putExtra("screenModel", model);
                                // CLEAR_TOP and NEW_TASK are both set. The numeric id also travels
                                // as the "screenId" extra next to the model.
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                newIntent.putExtra("screenId", screenIdList[position]);
                                context.startActivity(newIntent);
                            } else {
                                // A null class or a null model both lead to the same connection
                                // error dialog, and its close button only dismisses it.
                                aveCoverView.this.runOnUiThread(new Runnable() {
                                    @SuppressLint("NewApi")
                                    public void run() {
                                        progressView.dismiss();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(aveCoverView.this, AlertDialog.THEME_HOLO_DARK);
                                        builder.setTitle(context.getResources().getString(R.string.connection_error))
                                                .setCancelable(false)
                                                .setMessage(context.getResources().getString(R.string.please_try_again_later))
                                                .setPositiveButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .show();
                                    }
                                });
                            }


                        } finally {
                            // The progress dialog is dismissed in every outcome, including after a
                            // screen has been started.
                            progressView.dismiss();
                        }
                    }
                };
                openScreenThread.start();
            }
        });

    }


    /**
     * Fills the shared arrays of the enclosing activity once, in its constructor, and then serves
     * one ImageView per cover from coverImageList.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private ImageView[] mImages;
        private String[] desc;
        public GestureDetector gestureDetector;

        public ImageAdapter(Context c) {
            mContext = c;
            gestureDetector = new GestureDetector(mContext, new CoverFlow(c));
            // Every array is sized by jsonArray.length(), so jsonArray must be set before this
            // adapter is created.
            mImages = new ImageView[jsonArray.length()];
            coverImageList = new Drawable[jsonArray.length()];
            coverImages = new String[jsonArray.length()];
            screenIdList = new int[jsonArray.length()];
            screenTypeList = new String[jsonArray.length()];
            desc = new String[jsonArray.length()];

            //Loop for adding Image & Background
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject;
                String img_url = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);

                    //set Image

                    if (!"null".equals(jsonObject.getString("imageName"))) {
                        // Only the last URL segment is kept, so ".../img/cover1.png" maps to the
                        // local file path plus "/cover1.png". Stage builds download the file when
                        // it is not on disk yet.
                        String[] arr = jsonObject.getJSONObject("imageName").getString("imageURL").split("/");
                        img_url = Constants.Miralio_Preferences_FilePath + "/" + arr[arr.length - 1];
                        if (Constants.MiraLio_Stage && !new File(img_url).exists()) {
                            ImageManager.downloadImage(screenModel.getTableItems().get(i).getImageName(), mContext);
                        }
                    }
                    coverImageList[i] = Drawable.createFromPath(img_url);
                    screenIdList[i] = Integer.parseInt(jsonObject.getString("accountScreenID"));
                    screenTypeList[i] = jsonObject.getString("screenType");
                    // When imageName is null, this call throws. The name and description for that
                    // index then stay null, although the id and type were already set.
                    coverImages[i] = jsonObject.getJSONObject("imageName").getString("name");
                    desc[i] = jsonObject.getString("description");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public int getCount() {
            return coverImageList.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new ImageView is created on every call, sized 160 by 160 after device scaling.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView coverView = new ImageView(mContext);
            coverView.setImageDrawable(coverImageList[position]);

            coverView.setLayoutParams(new CoverFlow.LayoutParams(getWidthForDevice(160), getHeightForDevice(160)));
            return coverView;
        }

        /**
         * The scale halves with each step away from the centre: offset 0 gives 1.0, ±1 gives 0.5,
         * ±2 gives 0.25; focused is not used.
         */
        public float getScale(boolean focused, int offset) {

            return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
        }

    }
}
