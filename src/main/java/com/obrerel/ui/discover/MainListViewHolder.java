package com.obrerel.ui.discover;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项控件缓存
 *
 * The fields are filled once when a row is inflated and reused when the row is recycled.
 */
public final class MainListViewHolder {
	final DisCoverMainListViewAdapter adapter;
	TextView collectCountView;
	TextView commentCountView;
	TextView readCountView;
	TextView contentView;
	ImageView iconView;

	public MainListViewHolder(DisCoverMainListViewAdapter adapter) {
		this.adapter = adapter;
	}
}
