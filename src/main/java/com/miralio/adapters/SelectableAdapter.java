/*
 * Adds position-based selection to any RecyclerView adapter. Subclasses read isSelected while
 * binding a row. Callers toggle, count, list and clear the selection, and each of those calls
 * refreshes the affected rows.
 */
package com.miralio.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows can be selected by position.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Holds only selected positions; an unselected position is absent, and get returns false for
     * it.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    protected boolean isSelected(int position) {
        return selectedItems.get(position);
    }

    /**
     * Deleting the key rather than storing false keeps size() equal to the number of selected
     * rows.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position))
            selectedItems.delete(position);
        else
            selectedItems.put(position, true);
        notifyItemChanged(position);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /** The selected positions, ascending. */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>();
        // SparseBooleanArray keeps its keys sorted, so walking the indexes with keyAt gives the
        // positions in ascending order.
        for (int i = 0; i < selectedItems.size(); i++)
            items.add(selectedItems.keyAt(i));
        return items;
    }

    public void clearSelections() {
        selectedItems.clear();
        // Every row may have been selected, so all of them are rebound to drop the activated look.
        notifyDataSetChanged();
    }
}
