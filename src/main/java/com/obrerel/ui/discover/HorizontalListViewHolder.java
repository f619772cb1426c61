/*
 * Caches one row's TextView for the horizontal list, together with the HorizontalListViewAdapter
 * that created the holder.
 */
package com.obrerel.ui.discover;

import android.widget.TextView;

public final class HorizontalListViewHolder{
    final HorizontalListViewAdapter adapter;

    public HorizontalListViewHolder(HorizontalListViewAdapter adapter) {
        this.adapter = adapter;
    }
    TextView textView;
}
