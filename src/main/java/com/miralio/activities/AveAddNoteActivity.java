/*
 * Note editor. onCreate reads the intent extras, fills the fields and thumbnail strip, and wires
 * the add-image and save buttons. A picked image comes back in onActivityResult, which appends its
 * content URI string to imagePaths and shows a thumbnail. saveNote reads the screen's whole note
 * list through NoteUtil, adds or replaces one entry, writes the list back and finishes. imagePaths
 * is the one list used for display, picking and saving alike.
 */
package com.miralio.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miralio.models.NoteModel;
import com.miralio.preview.R;
import com.miralio.util.NoteUtil;

import java.util.ArrayList;

/**
 * Edits the note given in "NoteModel" (at "NoteModelPosition", images in "NoteModelImages"), or a
 * new note of screen "screenId"; Save stores it through NoteUtil and closes.
 */
public class AveAddNoteActivity extends AveActivity {

    /**
     * Request code that onActivityResult checks to recognise the image picker's result.
     */
    private static final int PICK_IMAGE = 1;

    private EditText titleEdit;
    private EditText textEdit;
    private LinearLayout imagesLayout;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private NoteModel note;
    /**
     * Index of the edited note in the screen's stored list; it is used only when note is non-null.
     */
    private int position;
    /**
     * Selects which screen's note list is read and written; it is 0 when the extra is absent.
     */
    private int screenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_note);
        setToolbar((Toolbar) findViewById(R.id.toolbar_top));
        screenId = getIntent().getIntExtra("screenId", 0);
        note = (NoteModel) getIntent().getSerializableExtra("NoteModel");
        position = getIntent().getIntExtra("NoteModelPosition", 0);
        // Without the extra the empty list stays, so a new note starts with no images.
        if (getIntent().hasExtra("NoteModelImages"))
            imagePaths = getIntent().getStringArrayListExtra("NoteModelImages");

        titleEdit = (EditText) findViewById(R.id.note_title_edit);
        textEdit = (EditText) findViewById(R.id.note_text_edit);
        imagesLayout = (LinearLayout) findViewById(R.id.note_images);
        if (note != null) {
            titleEdit.setText(note.getTitle());
            textEdit.setText(note.getText());
        }
        for (String path : imagePaths)
            showImage(path);

        findViewById(R.id.note_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), PICK_IMAGE);
            }
        });
        findViewById(R.id.note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });
    }

    private void showImage(String path) {
        ImageView imageView = new ImageView(this);
        // 96 dp converted to pixels, e.g. on a screen with density 2.0 the thumbnail is 192 by 192
        // px.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // path holds a URI string, as stored by onActivityResult, not a file path.
        imageView.setImageURI(Uri.parse(path));
        imagesLayout.addView(imageView);
    }

    private void saveNote() {
        // The full list is read, changed and written back whole: a new note is appended at the
        // end, and an edited one replaces the entry at position.
        ArrayList<NoteModel> notes = NoteUtil.getDb(this, screenId);
        String title = titleEdit.getText().toString();
        String text = textEdit.getText().toString();
        if (note == null) {
            notes.add(new NoteModel(title, text, imagePaths));
        } else {
            note.setTitle(title);
            note.setText(text);
            note.setImagePaths(imagePaths);
            // position must be a valid index in the list just read, or set throws.
            notes.set(position, note);
        }
        NoteUtil.updateDb(notes, this, screenId);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imagePaths.add(data.getData().toString());
            showImage(data.getData().toString());
        }
    }
}
