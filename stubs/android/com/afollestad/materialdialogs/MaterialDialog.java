// Stand-in for the outside library com.afollestad:material-dialogs: a small working replacement,
// written from this app's callers (Builder with content, positive/negative text and a positive
// callback, shown as an android AlertDialog).
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

/**
 * Unlike the library's MaterialDialog, which is itself a Dialog, this wraps a platform
 * AlertDialog, so ShadowAlertDialog.getLatestAlertDialog finds it.
 */
public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    private final AlertDialog dialog;

    private MaterialDialog(final Builder builder) {
        dialog = new AlertDialog.Builder(builder.context)
                .setMessage(builder.content)
                .setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (builder.onPositive != null)
                            builder.onPositive.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                    }
                })
                .setNegativeButton(builder.negativeText, null)
                .create();
    }

    public static class Builder {
        private final Context context;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog materialDialog = new MaterialDialog(this);
            materialDialog.dialog.show();
            return materialDialog;
        }
    }
}
