/*
 * Carries the app-wide settings that ApiRequestManager.getMainJSON parses. These are the logo,
 * splash and tab bar images, the bar and progress colours as text still to be parsed into colour
 * ints, the default language and locale codes, an animation type, and two flags. Gson fills fields
 * by name, so missing JSON fields leave objects and strings null, the animation type 0 and the
 * flags false.
 */
package com.miralio.models;

import java.io.Serializable;

/**
 * An app's main settings: images, colours, languages and its trial state.
 */
public class MainModel implements Serializable {

    private ImageModel logoImage;
    private ImageModel splashImage;
    private ImageModel tabBarBackgroundImageName;
    private String navBarTintColor;
    private String progressAnimationColor;
    private String defaultLanguage;
    private String localeCodes;
    private int progressAnimationType;
    private boolean askBeforeExit;
    private boolean trialExpired;

    public ImageModel getLogoImage() {
        return logoImage;
    }

    public ImageModel getSplashImage() {
        return splashImage;
    }

    public ImageModel getTabBarBackgroundImageName() {
        return tabBarBackgroundImageName;
    }

    public String getNavBarTintColor() {
        return navBarTintColor;
    }

    public String getProgressAnimationColor() {
        return progressAnimationColor;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getLocaleCodes() {
        return localeCodes;
    }

    public int getProgressAnimationType() {
        return progressAnimationType;
    }

    public boolean isAskBeforeExit() {
        return askBeforeExit;
    }

    public boolean isTrialExpired() {
        return trialExpired;
    }
}
