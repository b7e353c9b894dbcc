/*
 * Shows a fullscreen splash image, copies the app configuration handed over in the launching
 * intent into shared preferences, and after a three-second pause opens the first screen picked by
 * the navigation settings. onCreate reads three serialized extras (main config, intro message,
 * navigation) and stores the logo, splash image, colors, progress style and exit prompt. It then
 * starts a background thread that sleeps, disables ads, sets the languages, builds the launch
 * intent and finishes the splash. With no network connection only a toast is shown and the splash
 * stays open. onPause and onResume fade the splash image out and in.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.miralio.MiraLioApplication;
import com.miralio.helpers.MenuHelper;
import com.miralio.helpers.NetworkHelper;
import com.miralio.helpers.SharedPrefHelper;
import com.miralio.models.ImageModel;
import com.miralio.models.IntroModel;
import com.miralio.models.MainModel;
import com.miralio.models.NavigationModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ImageManager;
import com.miralio.util.ProgressView;
import com.miralio.util.ServerUtilities;

import java.util.Arrays;
import java.util.Date;

public class StageSplashActivity extends AveActivity {

    public static MediaPlayer mPlayer = null;
    public ImageView dynamicSplash;
    private SpinKitView mProgress;
    private MiraLioApplication app;
    private int mProgressStatus = 0;
    private Handler mHandler = new Handler();
    public NetworkHelper networkHelper = new NetworkHelper(this);
    /**
     * Set to true in onCreate only when a new intro message gets stored; handed to the next screen
     * as the "introMsg" extra.
     */
    private boolean showIntroMsg = false;
    private MainModel liveObj;
    private NavigationModel navObj;
    private IntroModel introObj;
    private ImageModel logoObj;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Allow disk and network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Thread policies belong to the thread, so this relaxed policy stays on the main thread
        // for every later activity as well, not just the splash.
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        // The flags are set before setContentView so the splash layout is drawn without the status
        // bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        // startAnimating looks up the ImageView itself, because the dynamicSplash field is only
        // assigned on the next line.
        startAnimating();
        dynamicSplash = (ImageView) findViewById(R.id.dynamic_splash);

        Drawable splashDrawable = null;
        app = (MiraLioApplication) getApplication();
        // Every launch starts logged out; a login screen, if chosen below, sets the status again.
        sharedPrefHelper.setUserLoginStatus(this, false);

        mProgress = (SpinKitView) findViewById(R.id.progress_bar);
        if (networkHelper.isConnected()) {
            // The login log is sent only on the connected branch, before any intent extras are
            // read.
            ServerUtilities.sendUserData(context, apiRequestManager.getIPAddress(context), null, sharedPrefHelper.getDeviceModel(), null, SharedPrefHelper.getUsername(), Constants.PREVIEW_LOGIN_LOG_URL);
            // Any of the three extras may be missing, in which case it is null and the checks
            // below skip that part of the setup.
            liveObj = (MainModel) getIntent().getSerializableExtra("liveObj");
            introObj = (IntroModel) getIntent().getSerializableExtra("introObj");
            navObj = (NavigationModel) getIntent().getSerializableExtra("navObj");


            if (liveObj != null && liveObj.getLogoImage() != null) {
                if (liveObj.getLogoImage() != null) {
                    logoObj = liveObj.getLogoImage();
                    sharedPrefHelper.setLogoURL(logoObj.getImageURL().replace("http://", "").replace("https://", ""));
                } else
                    sharedPrefHelper.setLogoURL("");
            } else
                sharedPrefHelper.setLogoURL("");

            if (liveObj != null && liveObj.getSplashImage() != null) {
                splashDrawable = ImageManager.getImage(liveObj.getSplashImage(), StageSplashActivity.this);
            }
            // The literal string "null" counts as no message. The message is stored and flagged
            // for display when nothing is stored yet or when the stored value is not equal to
            // introObj.
            if (introObj != null && introObj.getIntroMessage() != null && !introObj.getIntroMessage().equals("null")) {
                if (sharedPrefHelper.getIntroMessage() != null) {
                    if (!sharedPrefHelper.getIntroMessage().equals(introObj)) {
                        sharedPrefHelper.setIntroMessage(introObj);
                        showIntroMsg = true;
                    }
                } else {
                    sharedPrefHelper.setIntroMessage(introObj);
                    showIntroMsg = true;
                }
            }


            // Without the main config the stored look stays as it is.
            if (liveObj != null) {
                if (liveObj.getNavBarTintColor() != null) {
                    this.sharedPrefHelper.setActionBarColor(this, screenHelper.setColorUnselected(liveObj.getNavBarTintColor()));
                }
                // A type of 0 leaves the stored animation type unchanged.
                if (liveObj.getProgressAnimationType() != 0) {
                    sharedPrefHelper.setProgressAnimationType(liveObj.getProgressAnimationType());
                }

                // Unlike the other settings, the exit prompt flag is always overwritten whenever
                // the config is present.
                sharedPrefHelper.setAskBeforeExit(liveObj.isAskBeforeExit());
                if (liveObj.getProgressAnimationColor() != null) {
                    // A failure while converting the color is only logged, and the previously
                    // stored progress color stays in place.
                    try {
                        int progressAnimColorInt = this.screenHelper.setColorUnselected(liveObj.getProgressAnimationColor());
                        sharedPrefHelper.setProgressAnimationColor(progressAnimColorInt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both the title color and the selected title color take the nav bar tint, so
                // titles look the same whether or not they are selected.
                int titleColor = this.screenHelper.setColorUnselected(liveObj.getNavBarTintColor());
                sharedPrefHelper.setTitleColor(titleColor);
                sharedPrefHelper.setTitleSelectedColor(titleColor);
            }
            mProgress.setIndeterminateDrawable(ProgressView.getProgressDrawable());
            if (splashDrawable != null) {
                dynamicSplash.setImageDrawable(splashDrawable);
            }

            mProgress = (SpinKitView) findViewById(R.id.progress_bar);

            // The sleep sets how long the splash stays up (3000 ms). All follow-up work sits in
            // finally, so an interruption still leads on to the next screen.
            Thread launchThread = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(3000);

                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    } finally {
                        try {
                            // The three ad flags are always cleared here, and the interstitial
                            // timer is reset to the current time.
                            sharedPrefHelper.setIsBannerAdEnabled(false);
                            sharedPrefHelper.setIsAdEnabled(false);
                            sharedPrefHelper.setIsNativeAdEnabled(false);
                            sharedPrefHelper.setInterstitialTimer(new Date());
                            // If liveObj is null this call throws; the catch then stores "TR" as
                            // the default language, and no locale codes are stored.
                            sharedPrefHelper.setDefaultLang(StageSplashActivity.this, liveObj.getDefaultLanguage());
                            sharedPrefHelper.setLocaleCodes(StageSplashActivity.this, liveObj.getLocaleCodes());
                        } catch (Exception e) {
                            e.printStackTrace();
                            sharedPrefHelper.setDefaultLang(StageSplashActivity.this, "TR");
                        }

                        //Kontrol deviceLang
                        if (!Arrays.asList(sharedPrefHelper.getLocaleCodes().split(",")).contains(sharedPrefHelper.getDeviceLang())) {
                            sharedPrefHelper.setDeviceLang(StageSplashActivity.this, sharedPrefHelper.getDeviceLang());
                        } else {
                            sharedPrefHelper.setDeviceLang(StageSplashActivity.this, null);
                        }
                        // launchIntent stays null when navObj is null, because the
                        // NullPointerException is caught below.
                        Intent launchIntent = null;
                        try {
                            sharedPrefHelper.setUserLoginRegistrationActive(context, navObj.isRegistrationActive());
                            // Type 0 means tab navigation and opens MainActivity. Any other type
                            // turns the tab flags off. In both cases UserLogin is opened instead
                            // when login is required at start.
                            if (navObj.getType() == 0) {
                                sharedPrefHelper.setIsTabMenu(StageSplashActivity.this, true);
                                sharedPrefHelper.setTabActive(StageSplashActivity.this, true);
                                if (!navObj.isAppStartLogin())
                                    launchIntent = new Intent(StageSplashActivity.this, MainActivity.class);
                                else
                                    launchIntent = new Intent(StageSplashActivity.this, UserLogin.class);
                                // The navigation model passes through MenuHelper.checkNavItems
                                // before it is handed on as "localObj".
                                launchIntent.putExtra("localObj", MenuHelper.checkNavItems(navObj, StageSplashActivity.this));
                                launchIntent.putExtra("introMsg", showIntroMsg);
                            } else {
                                sharedPrefHelper.setIsTabMenu(StageSplashActivity.this, false);
                                sharedPrefHelper.setTabActive(StageSplashActivity.this, false);
                                if (!navObj.isAppStartLogin()) {
                                    // Type 1 opens aveNavigationActivity, type 2 opens
                                    // SlidingMenu, and any other non-zero type opens ListMenu.
                                    if (navObj.getType() == 1) {
                                        launchIntent = new Intent(StageSplashActivity.this, aveNavigationActivity.class);
                                    } else if (navObj.getType() == 2) {
                                        launchIntent = new Intent(StageSplashActivity.this, SlidingMenu.class);
                                    } else {
                                        launchIntent = new Intent(StageSplashActivity.this, ListMenu.class);
                                    }
                                } else {
                                    launchIntent = new Intent(StageSplashActivity.this, UserLogin.class);
                                }
                                launchIntent.putExtra("localObj", MenuHelper.checkNavItems(navObj, StageSplashActivity.this));
                                launchIntent.putExtra("introMsg", showIntroMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Without a navigation there is no screen to open: the splash closes
                        // with a message, back to the app list.
                        if (launchIntent != null) {
                            startActivity(launchIntent);
                        } else {
                            // This code runs on the background thread, so the toast is posted to
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, context.getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // The splash finishes whether or not a screen was started.
                        StageSplashActivity.this.finish();
                    }
                }
            };

            // The fade-out runs during the three-second sleep, because the thread is only started
            // afterwards.
            Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            dynamicSplash.startAnimation(animationFadeOut);

            launchThread.start();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from onCreate before the dynamicSplash field is set, so the method looks up the view
     * again itself.
     */
    private void startAnimating() {
        dynamicSplash = (ImageView) findViewById(R.id.dynamic_splash);

        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        dynamicSplash.startAnimation(animationFadeIn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dynamicSplash = (ImageView) findViewById(R.id.dynamic_splash);

        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // The splash image fades out whenever the activity is paused.
        dynamicSplash.startAnimation(animationFadeOut);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because onResume also follows onCreate, the fade-in is started again on the first launch
        // as well as on every return to the foreground.
        startAnimating();
    }

}
