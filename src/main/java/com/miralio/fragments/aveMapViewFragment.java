/*
 * Shows a map screen in a WebView. It reads an HTML template from assets, fills its {lat}, {long},
 * {title} and {locations} placeholders from the ScreenModel in the fragment arguments, and loads
 * the result as a string. Each flag becomes a JavaScript array entry that holds an info-window
 * HTML snippet and the flag's coordinates. When the page raises an alert carrying "lat,long", the
 * chrome client asks the user whether to navigate. On yes, it passes a navigation intent to the
 * interstitial-ad helper. A progress view covers page loading, and a banner ad is added to the
 * layout on every resume.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.activities.AveActivity;
import com.miralio.activities.aveMapView;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.FlagModel;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.InterstitialAdsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class aveMapViewFragment extends BaseFragment {
    private WebView mapWebView;
    /**
     * Static, so it holds the screen of the most recently loaded map for every instance, and
     * loadUi overwrites it on each call.
     */
    public static ScreenModel screenModel = null;
    /**
     * Holds the template text and, after loadUi, the filled page. Template lines are joined with
     * no separator because readLine drops line endings.
     */
    private String mapHtmlContent = "";
    /**
     * Comma-separated JavaScript array entries, one per flag with a numeric position, substituted
     * for {locations}.
     */
    private String locationList = "";
    WebViewClient wvClient;
    private InterstitialAdsUtil interstitialAdsUtil;
    private RelativeLayout mapLayout;

    public ArrayList<FlagModel> flags;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_map, container, false);

        interstitialAdsUtil = new InterstitialAdsUtil(getActivity());
        // Shown before the page exists; onPageFinished dismisses it.
        progressView.show();

        mapWebView = (WebView) view.findViewById(R.id.map_webview);
        mapLayout = (RelativeLayout) view.findViewById(R.id.map_layout);

        try{
            hideToolbar((Toolbar)view.findViewById(R.id.toolbar_top));
        }catch (Exception e){
            //ACTIONBAR ALREADY HIDED
        }
        // Runs after both views are looked up, because loadUi changes the WebView's margins and
        // loads the page into it.
        loadUi(getArguments());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again each time the fragment returns to
        // the front; the cast requires the host to be an AveActivity.
        if (mapLayout != null) {
            ((AveActivity) getActivity()).addBannerAd(getActivity(), mapLayout);
        }
    }
    public void loadUi(Bundle arguments) {

/*
Loading MapHtml
 */
        // A view built again (the same fragment attached again) starts from the template and no markers.
        mapHtmlContent = "";
        locationList = "";
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    getActivity().getAssets().open("html/map.html")));
            String str;
            while ((str = in.readLine()) != null) {
                mapHtmlContent+=str;
            }
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        try {
            // Missing arguments or a missing screenModel throw here. The catch below shows a
            // toast, and the unfilled template is still loaded further down.
            screenModel = (ScreenModel) arguments.getSerializable("screenModel");

            // Stats, tracking and the banner margin apply only while a network connection is
            // reported.
            if (networkHelper.isConnected()) {
                // In stage builds a refresh button is shown instead of sending screen statistics.
                if (Constants.MiraLio_Stage) {
                    ((AveActivity) getActivity()).setRelativeLayoutRefreshButton(getActivity(), mapLayout, getActivity().getIntent(), getActivity());
                } else {
                    ((AveActivity) getActivity()).ScreenDisplayStats(getActivity(), ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), screenModel.getTitle()), aveMapView.class.getSimpleName());
                    if (app.getTracker() != null) {
                        app.getTracker().sendView(aveMapView.class.getSimpleName() + " - " + ((AveActivity) getActivity()).getLocalizedTitle(getActivity(), screenModel.getTitle()));
                    }
                }

                // Reserves a bottom margin of 50 device-scaled units so the banner does not cover
                // the map. This assumes the WebView's layout params are RelativeLayout params.
                if(SharedPrefHelper.getIsBannerAdEnabled()) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mapWebView.getLayoutParams();
                    p.setMargins(0,0,0,((AveActivity)getActivity()).getHeightForDevice(50));
                    mapWebView.setLayoutParams(p);
                }

            }

            // Only a number string produced by coordinate reaches the script. For example, "45.50"
            // becomes "45.5". A non-numeric centre throws and ends the filling here.
            mapHtmlContent = mapHtmlContent.replace("{lat}", coordinate(screenModel.getLattitude()));
            mapHtmlContent = mapHtmlContent.replace("{long}", coordinate(screenModel.getLongitude()));
            // Encoded because the title is inserted into HTML markup.
            mapHtmlContent = mapHtmlContent.replace("{title}", TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), screenModel.getTitle())));

            flags = screenModel.getFlags();
            if (flags.size() > 0) {
                for (int i = 0; i < flags.size(); i++) {
                    FlagModel flagModel = flags.get(i);
                    String markerLat, markerLong;
                    // Both coordinates are parsed before anything is appended, so a skipped flag
                    // never leaves a stray comma in locationList.
                    try {
                        markerLat = coordinate(flagModel.getLattitude());
                        markerLong = coordinate(flagModel.getLongitude());
                    } catch (RuntimeException e) {
                        // A flag without a numeric position gets no marker; the others stay.
                        continue;
                    }

                    // Puts a comma only between entries, so three valid flags give
                    // "[...],[...],[...]".
                    if(!locationList.equals("")) {
                        locationList += ",";
                    }

                    String navigationImg = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAALEwAACxMBAJqcGAAAATVJREFUaIHtmEsKAjEQBd8hPJigMAsvkwN5LXHh3MABXWiDBDX9ku58IAXZDUlVSBYZYDKZeLEAWAHcABwbu9CcAGwAHu+x4RU0BLH8UBG/5IeISMl3HaGV7zKCle8qIle+i4hS+aYRVvJNIqzlq0ZYyIdWEVY7jxYRlsdGqBZhfeY/cY/wuLAxbhFa+TOAXe4ib8Kf+bMimJ0vlRfCnzWoiIWQ/3YkcgmJdTYAB81EKyFvFZCSl3HVTHYrDLC8xPG4aAKOKDtCzPeM/B3AXhMAcPcgN4CVp/9saCNyAtzlmQg2oJq8NoINqCqvjbAepvK1I1zka0W4yntHVJH3iqgqL1hFNJEXSiOaygu5EV3IC2xEV/KCNqJLeSEV0bW88CtiCHkhjhhKXjjg9Ya9gHhJTSYTjieLQuVY4+o+bgAAAABJRU5ErkJggg==";
                    String title = TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), flagModel.getTitle()));
                    String detail = TextUtils.htmlEncode(((AveActivity) getActivity()).getLocalizedTitle(getActivity(), flagModel.getDetail()));

                    // The link passes this marker's own parsed coordinates to the page's getCoords
                    // function, which is what later reaches onJsAlert.
                    String pattern = "<div id=\"content\"><div id=\"siteNotice\"></div><h1 id=\"firstHeading\" class=\"firstHeading\">{header}</h1>" +
                            "<div id=\"bodyContent\"><p>{body}</p><a href=\"#\" onclick=\"getCoords(" + markerLat +"," +markerLong + ");\"><img src=\"" + navigationImg + "\" width=\"36\" height=\"36\" hspace=\"5\" /></a></div></div>";

                    // Title and detail are placed before the escaping below, so their text is
                    // escaped along with the markup.
                    pattern=pattern.replace("{header}",title).replace("{body}",detail);
                    // Escape for use inside a single-quoted JavaScript string literal
                    pattern = pattern.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "").replace("\n", "\\n");
                    // For a flag at "1.5" and "2", coordinate gives "1.5" and "2.0", so the entry
                    // is ['<div…>',1.5,2.0, 4].
                    locationList+="['"+pattern+"'," + markerLat + "," + markerLong + ", 4]";

                }
            }
            // With no flags, or no flag with a numeric position, {locations} becomes an empty
            // string.
            mapHtmlContent = mapHtmlContent.replace("{locations}",locationList);
        } catch (Exception ex) {
            // Without the screen or its centre there is no map to show.
            Toast.makeText(getActivity(), getString(R.string.common_error), Toast.LENGTH_LONG).show();
        }

        wvClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Makes the progress dialog dismissible while a page load is in progress.
                progressView.getProgressDialog().setCancelable(true);
                progressView.show();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.dismiss();

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                mapWebView.stopLoading();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };

        // Cache and history are cleared so each load starts from the freshly built string, with
        // nothing left from an earlier page.
        mapWebView.clearCache(true);
        mapWebView.clearHistory();
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            mapWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        mapWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mapWebView.setWebViewClient(wvClient);

        mapWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Confirms at once, so the script's alert call returns without waiting. Returning
                // true below stops the WebView from showing its own alert dialog.
                result.confirm();
                // Expects the message as "lat,long", for example "1.5,2.0", which gives "1.5" and
                // "2.0". A message without a comma has no second element.
                String latitude = message.split(",", message.length())[0];
                String longitude =  message.split(",", message.length())[1];
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.navigate_msg))
                        .setCancelable(true)
                        .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            Intent intent;
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The parts are parsed again as floats. Non-numeric text lands
                                    // in the catch and no intent is built. The intent is handed to
                                    // the ad helper rather than started here.
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Float.parseFloat(latitude)+ "," + Float.parseFloat(longitude)));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    interstitialAdsUtil.checkInterstitialAds(intent);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        });

        mapWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isPressBack = false;
                // Acts on the key's release rather than its press, so one back press leaves only
                // once. Only back is consumed; other keys go on to the WebView.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                    // Loading is stopped and cache and history are cleared before the activity
                    // handles back.
                    mapWebView.stopLoading();
                    mapWebView.clearCache(true);
                    mapWebView.clearHistory();
                    getActivity().onBackPressed();
                    isPressBack = true;
                }
                return isPressBack;
            }
        });
        WebSettings settings = mapWebView.getSettings();
        // Matches the utf-8 encoding passed to loadDataWithBaseURL below.
        settings.setDefaultTextEncodingName("utf-8");
        // Loads whatever loadUi built, including the template with its placeholders left in place
        // when filling failed.
        mapWebView.loadDataWithBaseURL("", mapHtmlContent, "text/html", "utf-8", null);
    }

    /**
     * Normalises a coordinate through a double, so "45" becomes "45.0" and " 7.250 " becomes
     * "7.25". Null input throws NullPointerException and non-numeric input throws
     * NumberFormatException. Both are RuntimeExceptions, which the flag loop catches to skip that
     * flag.
     */
    private static String coordinate(String value) {
        return String.valueOf(Double.parseDouble(value));
    }

}
