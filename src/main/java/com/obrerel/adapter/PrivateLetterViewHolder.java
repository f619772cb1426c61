package com.obrerel.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches row views found once at inflation, including the extra downButton view, so recycled
 * rows skip lookups.
 */
final class PrivateLetterViewHolder {
	final PrivateLetterAdapter adapter;
	ImageView headImage;
	TextView nameText;
	TextView timeText;
	TextView commentText;
	TextView contentText;
	Button attentButton;
	Button replyButton;
	ImageView downButton;

	PrivateLetterViewHolder(PrivateLetterAdapter privateLetterAdapter) {
		this.adapter = privateLetterAdapter;
	}

}
