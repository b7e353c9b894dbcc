/*
 * Base for the app's fragments: it creates the shared helpers, progress view and application
 * reference in onCreate, and offers a call to hide a toolbar and a status bar colour derived from
 * the action bar colour. The helpers exist only after onCreate, so subclasses use them from
 * onCreateView or later.
 */
package com.miralio.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.ScreenHelper;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.util.ProgressView;

public class BaseFragment extends Fragment {
    public JSONParser jsonParser = new JSONParser();
    public FileDownloader fileDownloader = new FileDownloader();
    public SharedPrefHelper sharedPrefHelper;
    public NetworkHelper networkHelper;
    public ScreenHelper screenHelper;
    public MiraLioApplication app;
    public ProgressView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        sharedPrefHelper = new SharedPrefHelper(getActivity());
        networkHelper = new NetworkHelper(getActivity());
        screenHelper = new ScreenHelper(getActivity());
        progressView = new ProgressView(getActivity());
        progressView.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
        app = (MiraLioApplication)getActivity().getApplication();
    }

    public void hideToolbar(Toolbar toolbar) {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Darkens the action bar colour by scaling each RGB channel to 90% and keeping alpha: 200
     * becomes 180, and 255 becomes 230, since 229.5 rounds up.
     */
    public int getStatusBarColor() {
        int color = SharedPrefHelper.getActionBarColor();
        int alpha = Color.alpha(color);

        //Here we will multiply the RGB values by 90%
        //So as to darken the original color
        int r = Math.round(Color.red(color) * 0.9f);
        int g = Math.round(Color.green(color) * 0.9f);
        int b = Math.round(Color.blue(color) * 0.9f);
        return Color.argb(alpha, Math.min(r, 255), Math.min(g, 255),
                Math.min(b, 255));
    }
}
