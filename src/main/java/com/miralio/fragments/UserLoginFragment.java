/*
 * Hosts a hybrid login screen: a WebView loads bundled sign-in, sign-up and reset-password pages
 * from the app assets, and those pages talk back to native code by navigating to custom URL
 * prefixes that the WebViewClient intercepts. onCreateView reads the screen type from the
 * arguments and builds the fragment that should appear after login. It then either opens the
 * dialer for a call-now screen or sets up the WebView. When a page reports success, the
 * credentials and role are stored through sharedPrefHelper and the prepared fragment replaces this
 * one in frame_container. Image uploads go through a chooser whose result onActivityResult passes
 * back through mUploadMessage.
 */
package com.miralio.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miralio.activities.AveActivity;
import com.miralio.models.NavigationModel;
import com.miralio.models.ScreenModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.views.EmptyFragment;

import java.io.File;

import org.json.JSONArray;

/**
 * Lint's API-level checks are silenced for the whole class, so calls that need a newer API than
 * the minimum are not flagged here; the only explicit version guard is the JELLY_BEAN check before
 * the background colour.
 */
@SuppressLint("NewApi")
public class UserLoginFragment extends BaseFragment {

    public JSONArray jsonArray;
    /**
     * Shared by the client callbacks, the touch listener and the back-key handler in onResume; it
     * stays null on the call-now path.
     */
    WebView mWebView;
    WebViewClient wvClient;
    RelativeLayout relLayout;
    private Boolean isClassicMenu = false;
    private NavigationModel navObj;
    private ScreenModel screenModel;
    private Intent newIntent;
    /**
     * Arguments handed to the post-login fragment: the target class name, screen id and the same
     * ScreenModel this fragment received.
     */
    private Bundle newBundle;
    /**
     * Screen shown after a successful login; it stays an EmptyFragment when the screen type
     * matches none of the known types.
     */
    private Fragment fragment;
    private AlertDialog.Builder dialog;
    /**
     * Request code that lets onActivityResult tell the image chooser's result apart from any other
     * activity result.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending WebView upload callback, set by openFileChooser and answered exactly once in
     * onActivityResult, which then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * File the camera was asked to write to; used as the result when the chooser returns RESULT_OK
     * with no data intent.
     */
    private Uri mCapturedImageURI = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater is cloned with AppTheme, so the layout gets that theme whatever theme the
        // host activity uses.
        ContextThemeWrapper newContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(newContext);

        View rootView = localInflater.inflate(R.layout.web_view, container, false);

        // Any exception from finding or hiding the top toolbar is ignored, so the screen still
        // builds.
        try {
            hideToolbar((Toolbar) rootView.findViewById(R.id.toolbar_top));
        } catch (Exception e) {
        }

        // Arguments are required: the code reads "screenModel", "screenType" and "screenId" from
        // them without a null check, and calls equals directly on screenType.
        Bundle b = getArguments();
        screenModel = (ScreenModel) b.getSerializable("screenModel");

        // ADJUST_PAN pans the window when the keyboard opens instead of resizing it, which keeps
        // the focused form field of the page in view.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom), AlertDialog.THEME_HOLO_DARK);
        dialog.setNeutralButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        relLayout = (RelativeLayout)rootView.findViewById(R.id.web_layout);

        // In stage builds the host activity adds a refresh button to this layout; the cast
        // requires the host to be an AveActivity.
        if(Constants.MiraLio_Stage){
            ((AveActivity) getActivity()).setRelativeLayoutRefreshButton(getActivity(),relLayout,getActivity().getIntent(),getActivity());
        }

        // Default for unrecognised types, including aveCallNowView, which is handled below instead
        // of getting a screen fragment.
        fragment = new EmptyFragment();

        if (b.getString("screenType").equals("aveWebView")) {

            fragment = new aveWebViewFragment();
        } else if (b.getString("screenType").equals("aveMainListView")) {

            fragment = new aveMainListViewFragment();
        } else if (b.getString("screenType").equals("aveRSSView")) {

            fragment = new aveRSSViewFragment();
        } else if (b.getString("screenType").equals("aveHtmlView")) {

            fragment = new aveHtmlViewFragment();
        } else if (b.getString("screenType").equals("aveFormView")) {

            fragment = new aveFormViewFragment();
        } else if (b.getString("screenType").equals("aveCustomScreenView")) {

            fragment = new aveCustomScreenViewFragment();
        } else if (b.getString("screenType").equals("aveMapView")) {

            fragment = new aveMapViewFragment();
        } else if (b.getString("screenType").equals("aveTweetView")) {

            fragment = new aveTweetViewFragment();
        } else if (b.getString("screenType").equals("aveYoutubeView")) {

            fragment = new aveYoutubeViewFragment();
        } else if (b.getString("screenType").equals("avePhotoGalleryView")) {

            fragment = new avePhotoGalleryViewFragment();
        } else if (b.getString("screenType").equals("aveRadioBroadcastView")) {

            fragment = new aveRadioBroadcastViewFragment();
        } else if (b.getString("screenType").equals("aveTvBroadcastView")) {

            fragment = new aveTVBroadcastViewFragment();
        } else if (b.getString("screenType").equals("aveMP3View")) {

            fragment = new aveMP3ViewFragment();
        }

        newBundle = new Bundle();
        // The class name is the screen type with the activities package prepended; for example,
        // "aveWebView" becomes that package plus ".aveWebView".
        newBundle.putString("class", "com.miralio.activities." + b.getString("screenType"));
        newBundle.putInt("screenId", b.getInt("screenId"));
        newBundle.putSerializable("screenModel", screenModel);

        // A call-now screen with a phone number opens the dialer (for example "tel:" + "123" gives
        // "tel:123") and returns a null view; without a number it falls through to the web login.
        if (b.getString("screenType").equals("aveCallNowView") && screenModel.getPhoneNumber() != null) {

            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + screenModel.getPhoneNumber()));
            getActivity().startActivity(callIntent);
            // A null view tells onResume that this screen has nothing to attach a key listener to.
            rootView = null;
        } else {

            // The arguments are attached only on the web path, since the call-now path never shows
            // the fragment.
            fragment.setArguments(newBundle);

            wvClient = new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, final String url, Bitmap favicon) {

                    // Every page start shows a cancelable progress dialog, so the user can dismiss
                    // it if a load stalls; onPageFinished and onProgressChanged at 100 close it.
                    progressView.getProgressDialog().setCancelable(true);
                    progressView.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    progressView.dismiss();
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                    super.onLoadResource(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Real web URLs return false so the WebView loads them itself; every other
                    // scheme is treated as a command from the asset pages and ends by returning
                    // true.
                    if (url.startsWith("http:") || url.startsWith("https:")) {

                        return false;
                    } else if (url.startsWith("register")) {

                        // The asset pages receive remote endpoints in their query and call them,
                        // so the connection is checked before a page is loaded and a toast is
                        // shown instead when offline.
                        if (networkHelper.isConnected()) {

                            mWebView.loadUrl("file:///android_asset/html/login/sign-up.html?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&profileItemsURL=" + Constants.MiraLio_UserLogin_HybridUserProfileItemsURL + "&udid=" + sharedPrefHelper.getDeviceId() + "&key=" + getResources().getString(R.string.reg_key)+"&registerURL="+Constants.MiraLio_UserLogin_HybridRegisterUser+"&accountEmail="+sharedPrefHelper.getUsername()+"&lang="+sharedPrefHelper.getDeviceLang().toUpperCase());
                        } else {

                            progressView.dismiss();
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
                        }
                    } else if (url.startsWith("resetpassword")) {

                        if (networkHelper.isConnected()) {

                            mWebView.loadUrl("file:///android_asset/html/login/reset-password.html?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&forgotPassURL=" + Constants.MiraLio_UserLogin_HybridForgotPassURL+"&accountEmail="+sharedPrefHelper.getUsername()+"&lang="+sharedPrefHelper.getDeviceLang().toUpperCase());
                        } else {

                            progressView.dismiss();
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
                        }
                    } else if (url.startsWith("login")) {

                        if (networkHelper.isConnected()) {

                            mWebView.loadUrl("file:///android_asset/html/login/sign-in.html?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&loginURL=" + Constants.MiraLio_UserLogin_HybridLoginUserProfileURL + "&logoURL=" + sharedPrefHelper.getLogoURL()+ "&udid=" + sharedPrefHelper.getDeviceId() + "&email=" + Uri.encode(sharedPrefHelper.getUserLoginMail()) + "&password=" + Uri.encode(sharedPrefHelper.getUserLoginPass()) + "&registration=" + sharedPrefHelper.getUserLoginRegistrationActive()+"&accountEmail="+sharedPrefHelper.getUsername()+"&lang="+sharedPrefHelper.getDeviceLang().toUpperCase());
                        } else {

                            progressView.dismiss();
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
                        }
                    } else if (url.startsWith("guest")){

                        // Guest access clears the role to an empty string and keeps the current
                        // page; no navigation happens.
                        sharedPrefHelper.setUserRole("");
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.empty_role_message), Toast.LENGTH_LONG).show();

                    } else if (url.startsWith("back")) {

                        // Halts any in-progress load before stepping back through the history;
                        // with no history this does nothing.
                        mWebView.stopLoading();

                        if (mWebView.canGoBack()) {

                            mWebView.goBack();
                        }
                    } else if (url.startsWith("file:///android_asset/html/login/success")) {

                        String loginResult = url.replace("file:///android_asset/html/login/success?email=", "");
                        String[] loginParts = loginResult.split("&pass=");
                        String email = loginParts[0];
                        String pass = loginParts[1].split("&rememberme=")[0];
                        String rememberme = loginParts[1].split("&rememberme=")[1].split("&roleID=")[0];
                        String roleID = loginParts[1].split("&rememberme=")[1].split("&roleID=")[1];

                        sharedPrefHelper.setUserLoginMail(email);
                        sharedPrefHelper.setUserRole(roleID);

                        // parseBoolean returns true only for "true" in any letter case; any other
                        // value clears the stored password, so the sign-in page is later prefilled
                        // with an empty one.
                        if (Boolean.parseBoolean(rememberme)) {

                            sharedPrefHelper.setUserLoginPass(pass);
                        } else {

                            sharedPrefHelper.setUserLoginPass("");
                        }

                        // The login status is saved before the fragment swap, so the next screen
                        // already sees the user as logged in.
                        sharedPrefHelper.setUserLoginStatus(getActivity(), true);

                        if (fragment != null) {
                            FragmentManager fm = getFragmentManager();
                            fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
                        }
                    } else {

                        // Other schemes such as mailto: or tel: go to an external app; if no app
                        // can handle the intent, the exception is caught and a generic error toast
                        // appears instead.
                        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(newIntent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
                        }
                    }


                    return true;
                }
            };

            mWebView = (WebView) rootView.findViewById(R.id.web_view);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                //near-transparent background for older android versions.
                mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            }

            // JavaScript and DOM storage are needed by the asset pages. File access from file URLs
            // lets those pages reach the relative filePath ("../.." plus the preferences path)
            // that they are given in their query.
            mWebView.getSettings().setUseWideViewPort(false);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
            mWebView.setWebViewClient(wvClient);

            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

            mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.getSettings().setDomStorageEnabled(true);


            // The progress bar id comes from the Google Play services resources, so the layout
            // must declare the bar under that id.
            final ProgressBar loadingProgressBar = (ProgressBar) rootView.findViewById(com.google.android.gms.R.id.progressBar);
            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    // Every progress tick shows the dialog again and clears the cache. For
                    // example, progress 40 shows the bar; progress 100 dismisses the dialog and
                    // hides the bar.
                    progressView.getProgressDialog().setCancelable(true);
                    progressView.show();
                    mWebView.clearCache(true);

                    super.onProgressChanged(view, newProgress);
                    loadingProgressBar.setProgress(newProgress);
                    if (newProgress == 100) {

                        progressView.dismiss();
                        loadingProgressBar.setVisibility(View.INVISIBLE);
                    } else {

                        loadingProgressBar.setVisibility(View.VISIBLE);
                    }
                }

                // Offers the camera as well as picking an existing image
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    // Stores the callback, then builds a file named IMG_<current millis>.jpg in an
                    // app-named folder under the public Pictures directory, creating the folder if
                    // needed. The chooser offers the image picker, plus the camera as an initial
                    // intent that writes to that file. Any exception is swallowed.
                    mUploadMessage = uploadMsg;
                    try {
                        File imageStorageDir = new File(
                                Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES),getResources().getString(io.huq.sourcekit.R.string.app_name));
                        if (!imageStorageDir.exists()) {
                            imageStorageDir.mkdirs();
                        }
                        File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                        mCapturedImageURI = Uri.fromFile(file);
                        final Intent captureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        Intent chooserIntent = Intent.createChooser(i, getResources().getString(R.string.choose_image));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });
                        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
                    } catch (Exception e) {

                    }
                }

                // Offers only the image picker, with no camera entry, so mCapturedImageURI is not
                // updated by this overload.
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i,
                        getResources().getString(R.string.choose_image)), FILECHOOSER_RESULTCODE);

                }

                // The capture hint is ignored; this overload behaves like the two-argument one.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
                    openFileChooser(uploadMsg, acceptType);
                }

                // Android 5 and newer: the same chooser, its one result handed on as an array
                @Override
                public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // A null result stays null, so the page sees a cancelled pick; returning true
                    // tells the WebView that the request was taken.
                    openFileChooser(new ValueCallback<Uri>() {
                        @Override
                        public void onReceiveValue(Uri value) {
                            filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
                        }
                    }, "");
                    return true;
                }
            });

            try {

                if (networkHelper.isConnected()) {

                    // The stored email and password are prefilled with Uri.encode so that reserved
                    // characters survive in the query; for example, "a b" becomes "a%20b".
                    mWebView.loadUrl("file:///android_asset/html/login/sign-in.html?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&loginURL=" + Constants.MiraLio_UserLogin_HybridLoginUserProfileURL + "&logoURL=" + sharedPrefHelper.getLogoURL()+ "&udid=" + sharedPrefHelper.getDeviceId() + "&email=" + Uri.encode(sharedPrefHelper.getUserLoginMail()) + "&password=" + Uri.encode(sharedPrefHelper.getUserLoginPass()) + "&registration=" + sharedPrefHelper.getUserLoginRegistrationActive()+"&accountEmail="+sharedPrefHelper.getUsername()+"&lang="+sharedPrefHelper.getDeviceLang().toUpperCase());
                } else {

                    progressView.dismiss();
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {

                // Any exception while building or loading the first page shows a generic error
                // toast.
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
            }

            // Gives the WebView focus at start so that key input reaches the page.
            mWebView.requestFocus(View.FOCUS_DOWN);

            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:

                            // Taps take focus back if it was lost, so text fields inside the page
                            // can open the keyboard; returning false still lets the WebView handle
                            // the touch itself.
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {

        // The back-key listener is set here, on the fragment's root view, rather than on the
        // WebView.
        super.onResume();

        // The call-now screen has no view: it opened the dialer instead.
        if (getView() == null) {
            return;
        }
        /**
         * Sets the Fragment focusable so that onKeyDown event of back button executes properly
         * */
        getView().setFocusableInTouchMode(true);
        // Without focus, the root view would not receive the back key and the listener below would
        // never run.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // One press sends a down and an up event: only the up goes back, and it is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    mWebView.stopLoading();

                    // Back also requests transient audio focus on the music stream, which asks
                    // other players to pause or lower their volume; the listener ignores any focus
                    // changes.
                    AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                                             @Override
                                             public void onAudioFocusChange(int focusChange) {
                                             }
                                         },
                            // Use the music stream.
                            AudioManager.STREAM_MUSIC,
                            // Request transient focus.
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                    // Back steps through the WebView's page history first; only when no history is
                    // left are the WebView's child views removed and the press passed to the
                    // activity.
                    if (mWebView.canGoBack()) {

                        mWebView.goBack();
                    } else {

                        mWebView.removeAllViews();

                        getActivity().onBackPressed();
                    }
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for any other request code are ignored here.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending callback (for example, after it was already answered) there is
            // nothing to deliver.
            if (null == this.mUploadMessage) {
                return;
            }
            Uri result = null;
            try {

                // A cancelled or failed pick gives null. A successful pick uses the intent's data,
                // and a camera capture that wrote to EXTRA_OUTPUT may return no intent, in which
                // case the prepared file URI is used instead.
                if (resultCode != Activity.RESULT_OK) {
                    result = null;
                } else {
                    if (intent == null) {
                        result = mCapturedImageURI;
                    } else {
                        result = intent.getData();
                    }
                }
            } catch(Exception e) {

            }
            // The callback is cleared after it is answered, so each upload request gets exactly
            // one result.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }
}
