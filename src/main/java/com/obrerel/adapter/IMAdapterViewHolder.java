/*
 * Plain holder for a chat row: the adapter it belongs to, paired in and out avatars, texts and
 * layouts, and a date text. All are package-private and stay null until assigned.
 */
package com.obrerel.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the views of one im_item row, found once per inflated row.
 */
final class IMAdapterViewHolder {
	final IMAdapter adapter;
	ImageView inAvatar;
	ImageView outAvatar;
	TextView dateText;
	TextView inText;
	TextView outText;
	LinearLayout leftLayout;
	LinearLayout rightLayout;

	IMAdapterViewHolder(IMAdapter imAdapter) {
		this.adapter = imAdapter;
	}
}
