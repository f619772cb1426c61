/*
 * Holds one row's rounded head image and its name, describe and state text views, alongside the
 * ActiveTopicAdapter given to the constructor.
 */
package com.obrerel.adapter;

import android.widget.TextView;

import com.obrerel.view.RoundedImageView.RoundedImageView;

public final class ActiveTopicViewHolder {
	final ActiveTopicAdapter adapter;
	RoundedImageView headImage;
	TextView nameText;
	TextView describeText;
	TextView stateText;

	public ActiveTopicViewHolder(ActiveTopicAdapter adapter) {
		this.adapter = adapter;
	}

}
