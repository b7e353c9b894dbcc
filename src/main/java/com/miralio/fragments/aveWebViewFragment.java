/*
 * Loads the page at the screen's URL into a WebView, with JavaScript and DOM storage on, but only
 * while the device is connected. Offline, nothing is loaded and a message asks the user to check
 * the connection.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miralio.activities.aveWebView;
import com.miralio.preview.R;

/**
 * Shows the page at the screen's URL.
 */
public class aveWebViewFragment extends ScreenFragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view, container, false);
        loadScreen(view, aveWebView.class);

        // The connection is checked once, at creation; the WebView is not set up at all when
        // offline.
        if (networkHelper.isConnected()) {
            WebView webView = (WebView) view.findViewById(R.id.web_view);
            // With a WebViewClient set, links open inside this WebView rather than in another app.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl(screenModel.getURL());
        } else {
            showMessage(R.string.please_check_your_internet_connection);
        }
        return view;
    }
}
