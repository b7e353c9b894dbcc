/*
 * RecyclerView adapter over the caller's note list. onCreateViewHolder inflates note_row, and
 * onBindViewHolder fills the title and text and marks the foreground activated when
 * SelectableAdapter has that position selected. removeItem deletes from that same list and
 * notifies the view of just that removal. getList returns the list, so the caller can store the
 * result.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralio.models.NoteModel;
import com.miralio.preview.R;

import java.util.ArrayList;

/**
 * A row per note (title and text) over its delete option. Works on the given list itself;
 * selected rows are shown activated.
 */
public class NoteAdapter extends SelectableAdapter<NoteAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<NoteModel> noteList;

    public NoteAdapter(Activity activity, ArrayList<NoteModel> noteList) {
        this.activity = activity;
        this.noteList = noteList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Front layer of the row, which carries the activated state for selection.
         */
        View foregroundView;
        TextView title;
        TextView text;

        ViewHolder(View view) {
            super(view);
            foregroundView = view.findViewById(R.id.foregroundView);
            title = (TextView) view.findViewById(R.id.note_row_title);
            text = (TextView) view.findViewById(R.id.note_row_text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.note_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NoteModel note = noteList.get(position);
        holder.title.setText(note.getTitle());
        holder.text.setText(note.getText());
        // Set on every bind, so a recycled row never keeps another position's selection state.
        holder.foregroundView.setActivated(isSelected(position));
    }

    @Override
    public int getItemCount() {
        return noteList.size();
    }

    /**
     * Later notes shift down one position; notifyItemRemoved updates only that row, not the whole
     * list.
     */
    public void removeItem(int position) {
        noteList.remove(position);
        notifyItemRemoved(position);
    }

    public ArrayList<NoteModel> getList() {
        return noteList;
    }
}
