/*
 * Caches the title TextView of one row built by DisCover_TitleMoreAdapter, along with a reference
 * to that adapter.
 */
package com.obrerel.ui.discover;

import android.widget.TextView;

public final class TitleMoreViewHolder {
	final DisCover_TitleMoreAdapter adapter;

	TextView titleView;

	public TitleMoreViewHolder(DisCover_TitleMoreAdapter adapter) {
		this.adapter = adapter;
	}
}
