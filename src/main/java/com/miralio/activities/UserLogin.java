/*
 * Hands the first nav item's screen type, numeric id and screen model to UserLoginFragment as
 * arguments, then attaches it. The model comes from the inherited jsonParser and networkHelper,
 * with the same flags that getScreenIntent passes. The nav list needs at least one item, and that
 * item's screen id must parse as an int.
 */
package com.miralio.activities;

import android.os.Bundle;

import com.miralio.fragments.UserLoginFragment;
import com.miralio.models.TableItemsModel;
import com.miralio.preview.R;

/**
 * The app-start login: UserLoginFragment for the first nav item, which shows that item's screen
 * once the user has logged in.
 */
public class UserLogin extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_login);

        TableItemsModel item = navObj.getNavItems().get(0);
        Bundle bundle = new Bundle();
        bundle.putString("screenType", item.getScreenType());
        bundle.putInt("screenId", Integer.parseInt(item.getAccountScreenID()));
        bundle.putSerializable("screenModel", jsonParser.getScreenJSONFromLocalByID(this, item.getAccountScreenID(), true, networkHelper.isConnected(), false));
        UserLoginFragment fragment = new UserLoginFragment();
        fragment.setArguments(bundle);
        setFragment(fragment, "userLoginFragment");
    }
}
