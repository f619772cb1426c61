/*
 * Groups one row's rounded head image and its name, time and address text views with the
 * ActiveNearbyAdapter that created the holder. It has no logic of its own.
 */
package com.obrerel.adapter;

import android.widget.TextView;

import com.obrerel.view.RoundedImageView.RoundedImageView;

public final class ActiveNearbyViewHolder {
	final ActiveNearbyAdapter adapter;
	RoundedImageView headImage;
	TextView nameText;
	TextView timeText;
	TextView addressText;
	
	public ActiveNearbyViewHolder(ActiveNearbyAdapter adapter) {
		this.adapter = adapter;
	}

}
