/*
 * Caches the topic and count TextViews of one row built by DisCover_TopticAdapter, along with a
 * reference to that adapter.
 */
package com.obrerel.ui.discover;

import android.widget.TextView;

public final class TopticViewHolder{
	final DisCover_TopticAdapter adapter;

	TextView topicView;
	TextView countView;

	public TopticViewHolder(DisCover_TopticAdapter adapter) {
		this.adapter = adapter;
	}
}
