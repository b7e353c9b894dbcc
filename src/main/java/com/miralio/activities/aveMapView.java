/*
 * Shows a screen's location and its flags on a map page rendered in a WebView. onCreate reads an
 * HTML template from assets and fills its {lat}, {long}, {title} and {locations} placeholders from
 * the ScreenModel carried by the launching Intent. It then loads the result into the WebView. Each
 * flag with a numeric position becomes one JavaScript array entry: an info-window HTML snippet,
 * its coordinates and a trailing 4. When the page raises an alert carrying "lat,long" text, a
 * dialog offers navigation, and on yes a navigation Intent goes to the interstitial-ad helper.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.FlagModel;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.InterstitialAdsUtil;
import com.miralio.util.ProgressView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class aveMapView extends AveActivity {
    private WebView webView;
    WebViewClient wvClient;
    private NetworkHelper networkHelper = new NetworkHelper(this);
    /**
     * Starts empty so the template lines can be appended to it, then is rewritten in place by each
     * placeholder replacement.
     */
    private String mapHtmlContent = "";
    /**
     * Comma-separated array entries, one per flag that passed coordinate parsing; if none do,
     * {locations} is replaced by an empty string.
     */
    private String locationList = "";
    public ArrayList<FlagModel> flags;
    private RelativeLayout mapLayout;
    private InterstitialAdsUtil interstitialAdsUtil;

    @Override
    @SuppressLint({"UseValueOf", "NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_map);
        interstitialAdsUtil = new InterstitialAdsUtil(this);
        // The template loading and all WebView setup happen only while connected; otherwise the
        // else branch shows a message and closes the activity.
        if (networkHelper.isConnected()) {
            progressView = new ProgressView(this);
            // Cancelable so the user can dismiss the spinner if the page is slow to finish.
            progressView.getProgressDialog().setCancelable(true);
            progressView.show();
            mapLayout = findViewById(R.id.map_layout);
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(getAssets().open("html/map.html")));
                String str;
                while ((str = in.readLine()) != null) {
                    // readLine strips line endings, so the template lines are joined with nothing
                    // between them and the template must not depend on newlines.
                    mapHtmlContent += str;
                }
            } catch (IOException e) {
            } finally {
                // Closing happens in finally so the reader is released even when reading fails; an
                // error while closing is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            try {
                // If the extra is absent, the first dereference below throws, and the outer catch
                // shows an error and finishes.
                screenModel = (ScreenModel) getIntent().getSerializableExtra("screenModel");
                setToolbarTitle(getLocalizedTitle(this, screenModel.getTitle()));
                // In stage mode a refresh button is added to the layout in place of the
                // display-stats and tracker calls.
                if (Constants.MiraLio_Stage) {
                    setRelativeLayoutRefreshButton(context, mapLayout, getIntent(), this);
                } else {
                    ScreenDisplayStats(this, getLocalizedTitle(this, screenModel.getTitle()), getClass().getSimpleName());
                    if (app.getTracker() != null) {
                        app.getTracker().sendView(getClass().getSimpleName() + " - " + getLocalizedTitle(this, screenModel.getTitle()));
                    }
                }
                // A non-numeric or null centre coordinate throws here, so the outer catch closes
                // the screen instead of loading a map without a centre.
                mapHtmlContent = mapHtmlContent.replace("{lat}", toCoordinate(screenModel.getLattitude()));
                mapHtmlContent = mapHtmlContent.replace("{long}", toCoordinate(screenModel.getLongitude()));
                // HTML-encoding makes markup characters in the title display as text inside the
                // template.
                mapHtmlContent = mapHtmlContent.replace("{title}", TextUtils.htmlEncode(getLocalizedTitle(context, screenModel.getTitle())));
                flags = screenModel.getFlags();
                if (flags.size() > 0) {
                    for (int i = 0; i < flags.size(); i++) {
                        FlagModel flag = flags.get(i);
                        String markerLat, markerLong;
                        try {
                            markerLat = toCoordinate(flag.getLattitude());
                            markerLong = toCoordinate(flag.getLongitude());
                        } catch (RuntimeException e) {
                            // A flag without a numeric position gets no marker; the others stay.
                            continue;
                        }
                        // The separator goes only between entries, so two flags give "[...],[...]"
                        // with no leading or trailing comma.
                        if (!locationList.equals("")) {
                            locationList += ",";
                        }
                        // The navigation icon is embedded as a data URI, so the info window needs
                        // no separate image file.
                        String navigationImg = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAALEwAACxMBAJqcGAAAATVJREFUaIHtmEsKAjEQBd8hPJigMAsvkwN5LXHh3MABXWiDBDX9ku58IAXZDUlVSBYZYDKZeLEAWAHcABwbu9CcAGwAHu+x4RU0BLH8UBG/5IeISMl3HaGV7zKCle8qIle+i4hS+aYRVvJNIqzlq0ZYyIdWEVY7jxYRlsdGqBZhfeY/cY/wuLAxbhFa+TOAXe4ib8Kf+bMimJ0vlRfCnzWoiIWQ/3YkcgmJdTYAB81EKyFvFZCSl3HVTHYrDLC8xPG4aAKOKDtCzPeM/B3AXhMAcPcgN4CVp/9saCNyAtzlmQg2oJq8NoINqCqvjbAepvK1I1zka0W4yntHVJH3iqgqL1hFNJEXSiOaygu5EV3IC2xEV/KCNqJLeSEV0bW88CtiCHkhjhhKXjjg9Ya9gHhJTSYTjieLQuVY4+o+bgAAAABJRU5ErkJggg==";
                        // Title and detail are HTML-encoded before substitution so their text
                        // cannot add tags to the info window.
                        String title = TextUtils.htmlEncode(getLocalizedTitle(this, flag.getTitle()));
                        String detail = TextUtils.htmlEncode(getLocalizedTitle(this, flag.getDetail()));
                        // The onclick passes the already validated numeric strings as bare
                        // JavaScript number arguments to getCoords.
                        String content = "<div id=\"content\"><div id=\"siteNotice\"></div><h1 id=\"firstHeading\" class=\"firstHeading\">" +
                                "{header}" +
                                "</h1>" +
                                "<div id=\"bodyContent\"><p>{body}</p>" +
                                "<a href=\"#\" onclick=\"getCoords(" + markerLat + "," + markerLong + ");\"><img src=\"" + navigationImg + "\" width=\"36\" height=\"36\" hspace=\"5\" /></a>" +
                                "</div></div>";
                        // Placeholders are filled after the snippet is built, so the encoded title
                        // and detail sit inside the h1 and p elements.
                        content = content.replace("{header}", title).replace("{body}", detail);
                        // Escape for use inside a single-quoted JavaScript string literal
                        content = content.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        // For a flag at " 41.0 ", "2.1" the entry becomes ['<div
                        // id="content">...',41.0,2.1, 4].
                        locationList += "['" + content + "'," + markerLat + "," + markerLong + ", 4]";
                    }
                }
                mapHtmlContent = mapHtmlContent.replace("{locations}", locationList);
            } catch (Exception e) {
                // Without the screen or its centre there is no map to show.
                Toast.makeText(context, getString(R.string.common_error), Toast.LENGTH_LONG).show();
                finish();
            }
            wvClient = new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The spinner is shown again at each page start and dismissed when that page
                    // finishes.
                    progressView.show();
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressView.dismiss();
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // On a load error the WebView stops loading before the default handling runs.
                    webView.stopLoading();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            };
            webView = findViewById(R.id.map_webview);
            // With banner ads on, a device-scaled bottom margin of 50 keeps the banner added in
            // onResume from covering the map.
            if (SharedPrefHelper.getIsBannerAdEnabled()) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                relativeParams.setMargins(0, 0, 0, getHeightForDevice(50));
                webView.setLayoutParams(relativeParams);
            }
            // Together with LOAD_NO_CACHE below, this makes each visit rebuild the page without
            // cached content or back history.
            webView.clearCache(true);
            webView.clearHistory();
            // JavaScript is needed for the template's script and for the getCoords onclick in each
            // info window.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // On API 11 and later the WebView draws with a software layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(wvClient);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // The alert is confirmed at once, so the page's alert call returns without
                    // waiting for the navigation dialog.
                    result.confirm();
                    // The text before the first comma is the latitude and the text after it the
                    // longitude, so "41.0,2.1" gives "41.0" and "2.1".
                    final String latitude = message.split(",", message.length())[0];
                    final String longitude = message.split(",", message.length())[1];
                    AlertDialog.Builder builder = new AlertDialog.Builder(aveMapView.this);
                    builder.setMessage(context.getString(R.string.navigate_msg))
                            .setCancelable(true)
                            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                Intent intent;

                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // The parsed floats are written back into the URI, so
                                        // "41.0,2.1" yields google.navigation:q=41.0,2.1;
                                        // non-numeric text throws and is only logged, with no
                                        // navigation.
                                        intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("google.navigation:q=" +
                                                        Float.parseFloat(latitude) + "," + Float.parseFloat(longitude)));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The navigation Intent is given to the interstitial
                                        // helper rather than started here.
                                        interstitialAdsUtil.checkInterstitialAds(intent);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // Returning true tells the WebView the alert was handled, so its own alert
                    // dialog is not shown.
                    return true;
                }
            });
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            // The content is loaded as a UTF-8 string with an empty base URL.
            webView.loadDataWithBaseURL("", mapHtmlContent, "text/html", "utf-8", null);
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Parses only to reject text that is not a number; the trimmed original is returned unchanged,
     * so " 41.0 " becomes "41.0". Both non-numeric and null input throw: a bad flag is then left
     * out, and a bad centre closes the screen.
     */
    private static String toCoordinate(String value) {
        String trimmed = value.trim();
        Double.parseDouble(trimmed);
        return trimmed;
    }

    @Override
    public void onBackPressed() {
        // Loading is stopped and cache and history are cleared before the default back handling
        // closes the activity.
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapLayout is assigned only on the connected path, so the banner is added only when the
        // map layout was set up.
        if (mapLayout != null) {
            addBannerAd(context, mapLayout);
        }
    }
}
