/*
 * Keeps the single ImageView of one grid cell together with the
 * ActiveTopicDetailAdapter.GridAdapter that owns the cell.
 */
package com.obrerel.adapter;

import android.widget.ImageView;

public final class ActiveTopicDetailGridViewHolder {
	final ActiveTopicDetailAdapter.GridAdapter adapter;
    ImageView image;
	
	public ActiveTopicDetailGridViewHolder(ActiveTopicDetailAdapter.GridAdapter gridAdapter) {
		this.adapter = gridAdapter;
	}

}
