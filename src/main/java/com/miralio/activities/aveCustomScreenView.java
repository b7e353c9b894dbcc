/*
 * Renders a screen's HTML content in a WebView that lies over the screen background. JavaScript,
 * DOM storage and file access are enabled, and zoom is off. The initial scale fits a
 * 400-pixel-wide page to the display width. When online, stage builds get a refresh button, while
 * other builds report view stats, send a tracker view and leave a bottom margin for a banner.
 * onResume adds the banner ad to the layout.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.miralio.MiraLioApplication;
import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;

public class aveCustomScreenView extends AveActivity {
    WebViewClient wvClient;
    WebView mWebView;
    String htmlContent;
    RelativeLayout customScreenLayout;
    private ProgressView progressView;
    private MiraLioApplication app;
    private NetworkHelper networkHelper = new NetworkHelper(this);

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_screen);

        progressView = new ProgressView(this);
        customScreenLayout = (RelativeLayout) findViewById(R.id.custom_screen_layout);
        app = (MiraLioApplication) getApplication();
        mWebView = (WebView) findViewById(R.id.custom_screen_view);
        // An alpha of 1 out of 255 makes the WebView almost fully transparent, so the layout
        // background set below shows through.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));


        //keep screen model for future reference
        screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");
        setToolbarTitle(getLocalizedTitle(aveCustomScreenView.this, screenModel.getTitle()));
        htmlContent = screenModel.getContentHtml();
        //Screen background
        setRelativeBackground(this, customScreenLayout, screenModel);
        // Fully remove padding.
        mWebView.setPadding(0, 0, 0, 0);
        // getScale turns the display width into the percentage the WebView starts at.
        mWebView.setInitialScale(getScale());
        // History, form data and the cache (including disk files) are cleared before loading, so
        // each visit renders the current HTML fresh.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);


        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        mWebView.setWebViewClient(new WebViewClient() {

        });

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The HTML is loaded from a string with a placeholder base URL. Relative links in the
        // content resolve against that base, and the history URL is empty.
        mWebView.loadDataWithBaseURL("blarg://ignored", htmlContent, "text/html", "UTF-8", "");

        if (networkHelper.isConnected()) {
            if (Constants.MiraLio_Stage) {
                setRelativeLayoutRefreshButton(context, customScreenLayout, getIntent(), this);
            } else {
                ScreenDisplayStats(this, getLocalizedTitle(aveCustomScreenView.this, screenModel.getTitle()), this.getClass().getSimpleName());
                if (app.getTracker() != null) {
                    app.getTracker().sendView(getClass().getSimpleName() + " - " + getLocalizedTitle(aveCustomScreenView.this, screenModel.getTitle()));
                }
                //Banner add on bottom
                if (SharedPrefHelper.getIsBannerAdEnabled()) {
                    RelativeLayout.LayoutParams webParam = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                    // The bottom margin of 50 scaled units keeps the banner from covering the end
                    // of the page.
                    webParam.setMargins(0, 0, 0, getHeightForDevice(50));
                    mWebView.setLayoutParams(webParam);
                }
            }
        }

    }

    /**
     * Uses the display width in pixels. Dividing by 400 and multiplying by 100 gives a percentage;
     * a 1080-pixel-wide screen, for example, gives 270.
     */
    private int getScale() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        return (int) (width / 400d * 100d);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // customScreenLayout is assigned in onCreate; the check skips the banner when it is
        // missing.
        if (customScreenLayout != null) {
            addBannerAd(context, customScreenLayout);
        }
    }
}
