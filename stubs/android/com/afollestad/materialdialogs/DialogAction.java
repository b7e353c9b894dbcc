// Stand-in for the outside library com.afollestad:material-dialogs: a small working replacement,
// written from this app's callers (the button a MaterialDialog callback hears).
package com.afollestad.materialdialogs;

/**
 * The library also defines NEUTRAL and NEGATIVE.
 */
public enum DialogAction {
    POSITIVE
}
