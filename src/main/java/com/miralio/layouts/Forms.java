/*
 * Lays the form out top to bottom in one vertical LinearLayout. Labels and input fields are kept
 * in two arrays indexed by table item, and the send button's listener reads those arrays when
 * clicked. The activity passed in must be an AveActivity, because its title localizer and screen
 * helper are used.
 */
package com.miralio.layouts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralio.activities.AveActivity;
import com.miralio.models.ScreenModel;
import com.miralio.models.TableItemsModel;
import com.miralio.preview.R;

import java.util.ArrayList;

/**
 * Builds a form screen's widgets: a labelled input per table item and a send button that opens the
 * mail composer addressed to the screen's URL (the form's e-mail address), with the screen's title
 * as subject and one "label: value" line per field as text.
 */
public class Forms {
    private Context context;
    private Activity activity;

    public Forms(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public View generateForm(ArrayList<TableItemsModel> tableItems, final ScreenModel screenModel) {
        // Any other activity type throws ClassCastException here.
        final AveActivity aveActivity = (AveActivity) activity;
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);

        // labels[i] and fields[i] belong to the same item i, and the click handler relies on that
        // pairing to write each field's line.
        final String[] labels = new String[tableItems.size()];
        final EditText[] fields = new EditText[tableItems.size()];
        for (int i = 0; i < tableItems.size(); i++) {
            labels[i] = aveActivity.getLocalizedTitle(context, tableItems.get(i).getTitle());
            TextView label = new TextView(context);
            label.setText(labels[i]);
            // With no table text colour, a label keeps the default text colour. A colour string
            // the parser cannot read throws.
            if (screenModel.getTableTextColor() != null) {
                label.setTextColor(aveActivity.screenHelper.setColorUnselected(screenModel.getTableTextColor()));
            }
            form.addView(label);
            fields[i] = new EditText(context);
            form.addView(fields[i]);
        }

        Button send = new Button(context);
        send.setText(R.string.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For two items "Name" and "Age" filled with "Ann" and "30", the text becomes
                // "Name: Ann\nAge: 30\n". Field values are read at click time, so later edits are
                // included.
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < fields.length; i++) {
                    text.append(labels[i]).append(": ").append(fields[i].getText()).append("\n");
                }
                // ACTION_SENDTO with a mailto URI limits the choice to mail apps. The address is
                // the screen URL exactly as stored.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + screenModel.getURL()));
                // The subject is localized when the button is pressed, while the labels were
                // localized when the form was built.
                mail.putExtra(Intent.EXTRA_SUBJECT, aveActivity.getLocalizedTitle(context, screenModel.getTitle()));
                mail.putExtra(Intent.EXTRA_TEXT, text.toString());
                activity.startActivity(mail);
            }
        });
        form.addView(send);
        return form;
    }
}
