/*
 * Holds only title and content text views, plus the MineNotifyAdapter that constructed it.
 */
package com.obrerel.adapter;

import android.widget.TextView;

final class MineNotifyViewHolder {
	final MineNotifyAdapter adapter;
	TextView titleText;
	TextView contentText;

	MineNotifyViewHolder(MineNotifyAdapter mineNotifyAdapter) {
		this.adapter = mineNotifyAdapter;
	}

}
