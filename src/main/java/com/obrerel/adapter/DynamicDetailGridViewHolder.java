/*
 * Holds one grid cell's ImageView, paired with the DynamicDetailGridAdapter it belongs to.
 */
package com.obrerel.adapter;

import android.widget.ImageView;

public final class DynamicDetailGridViewHolder {
	final DynamicDetailGridAdapter adapter;
    ImageView image;
	
	public DynamicDetailGridViewHolder(DynamicDetailGridAdapter gridAdapter) {
		this.adapter = gridAdapter;
	}

}
