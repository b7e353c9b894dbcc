/*
 * Gallery subclass whose setOnItemClickListener takes its own listener type. It wraps that
 * listener in a platform AdapterView listener that passes this view as the parent, so listeners
 * receive a CoverAdapterView instead of a plain AdapterView.
 */
package com.miralio.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * The cover flow's type: a horizontal gallery of covers that tells its own item click listener
 * which cover was tapped.
 */
public abstract class CoverAdapterView<T extends SpinnerAdapter> extends Gallery {

    public interface OnItemClickListener {
        void onItemClick(CoverAdapterView<?> parent, View view, int position, long id);
    }

    public CoverAdapterView(Context context) {
        super(context);
    }

    public CoverAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier click listener; listener must be non-null, because the wrapper calls it
     * on every click.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(CoverAdapterView.this, view, position, id);
            }
        });
    }
}
