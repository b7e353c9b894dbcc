package com.miralio.views;

import android.app.Fragment;

/**
 * A blank fragment: the screen shown for a screen type that has no fragment.
 */
public class EmptyFragment extends Fragment {
}
