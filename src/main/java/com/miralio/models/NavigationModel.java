/*
 * Carries the menu that ApiRequestManager.getNavigationJSON parses. MenuHelper.checkNavItems
 * removes entries from the very list getNavItems returns, so that filtering changes this model
 * itself. checkNavItems needs the list to be non-null, but JSON without items leaves it null.
 */
package com.miralio.models;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * An app's menu: its type, login settings, background and items.
 */
public class NavigationModel implements Serializable {

    private int type;
    private boolean appStartLogin;
    private boolean registrationActive;
    private ImageModel backgroundImage;
    private ArrayList<TableItemsModel> navItems;

    public int getType() {
        return type;
    }

    public boolean isAppStartLogin() {
        return appStartLogin;
    }

    public boolean isRegistrationActive() {
        return registrationActive;
    }

    public ImageModel getBackgroundImage() {
        return backgroundImage;
    }

    public ArrayList<TableItemsModel> getNavItems() {
        return navItems;
    }
}
