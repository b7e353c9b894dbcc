/*
 * Filters a menu down to the items this app can open. Each item's screen type is looked up as a
 * class in the activities package, and items with no such class are removed from the menu's own
 * list before the same navigation object is returned.
 */
package com.miralio.helpers;

import android.content.Context;

import com.miralio.models.NavigationModel;
import com.miralio.models.TableItemsModel;
import com.miralio.util.Constants;

import java.util.Iterator;

/**
 * Checks a menu against the screens this app can show.
 */
public class MenuHelper {

    // the navigation with only the items whose screen type has an activity here
    public static NavigationModel checkNavItems(NavigationModel navigation, Context context) {
        Iterator<TableItemsModel> items = navigation.getNavItems().iterator();
        while (items.hasNext()) {
            try {
                // Class.forName also runs the static initialisers of a class it finds. Only
                // ClassNotFoundException drops an item, so an item with type "Foo" and no class
                // Foo is removed.
                Class.forName(Constants.Miralio_Preferences_PackageName_Activities + "." + items.next().getScreenType());
            } catch (ClassNotFoundException e) {
                // Removing through the iterator rather than the list avoids a
                // ConcurrentModificationException partway through the loop.
                items.remove();
            }
        }
        return navigation;
    }
}
