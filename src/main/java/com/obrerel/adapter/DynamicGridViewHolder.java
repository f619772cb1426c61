/*
 * Caches one grid cell's ImageView and records the DynamicAdapter.GridAdapter that created it.
 */
package com.obrerel.adapter;

import android.widget.ImageView;

public final class DynamicGridViewHolder {
	final DynamicAdapter.GridAdapter adapter;
    ImageView image;
	
	public DynamicGridViewHolder(DynamicAdapter.GridAdapter gridAdapter) {
		this.adapter = gridAdapter;
	}

}
