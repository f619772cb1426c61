/*
 * Holds a head image, a name text view and a follow Button for one row, together with the
 * AttentFansAdapter that made it.
 */
package com.obrerel.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class AttentFansViewHolder {
	final AttentFansAdapter adapter;
	ImageView headImage;
	TextView nameText;
	Button followButton;
	
	AttentFansViewHolder(AttentFansAdapter adapter) {
		this.adapter = adapter;
	}

}
