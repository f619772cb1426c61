/*
 * Bundles a head ImageView and the name and time text views with the ActivePersonAdapter passed in
 * at construction. The view fields are assigned from outside.
 */
package com.obrerel.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ActivePersonViewHolder {
	final ActivePersonAdapter adapter;
	ImageView headImage;
	TextView nameText;
	TextView timeText;
	
	ActivePersonViewHolder(ActivePersonAdapter activePersonAdapter) {
		this.adapter = activePersonAdapter;
	}

}
