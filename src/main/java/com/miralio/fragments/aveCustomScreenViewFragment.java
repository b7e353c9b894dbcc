/*
 * Shows a screen's HTML in a WebView laid over the screen background. loadScreen runs first and
 * reports the screen type from getScreenType, which a subclass can override. Then the WebView is
 * set up and loaded with the model's content HTML. Nothing is fetched from the network here; the
 * HTML comes from screenModel.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miralio.activities.aveCustomScreenView;
import com.miralio.preview.R;

/**
 * Shows the screen's HTML on its background, as aveCustomScreenView does.
 */
public class aveCustomScreenViewFragment extends ScreenFragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_screen, container, false);
        // getScreenType is called here rather than a fixed class, so aveHtmlViewFragment's stats
        // and tracker name use its own type.
        loadScreen(view, getScreenType());

        WebView webView = (WebView) view.findViewById(R.id.custom_screen_view);
        // An alpha of 1 out of 255 makes the WebView nearly transparent, so the background set by
        // loadScreen shows through the page.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webView.setPadding(0, 0, 0, 0);
        // fits a 400-wide page to the screen width
        webView.setInitialScale(getResources().getDisplayMetrics().widthPixels * 100 / 400);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // The HTML is loaded as data with a base URL instead of being fetched. The last argument
        // is the history URL.
        webView.loadDataWithBaseURL("blarg://ignored", screenModel.getContentHtml(), "text/html", "UTF-8", "");
        return view;
    }

    /**
     * Is public and non-final so subclasses can override it.
     */
    public Class<?> getScreenType() {
        return aveCustomScreenView.class;
    }
}
