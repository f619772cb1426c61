package com.obrerel.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches every view of one row, including two image slots and an image container, so a recycled
 * row is rebound without lookups.
 */
final class ActiveTopicDetailViewHolder{
	final ActiveTopicDetailAdapter adapter;
	RelativeLayout bottomLayout;
	LinearLayout headerLayout;
	TextView titleText;
	TextView timeText;
	TextView nameText;
	TextView countText;
	TextView contentText;
	Button followButton;
	TextView praiseText;
	TextView replyCountText;
	LinearLayout imageLayout;
	LinearLayout imageContainer;
	ImageView imageOne;
	ImageView imageTwo;

	ActiveTopicDetailViewHolder(ActiveTopicDetailAdapter activeTopicDetailAdapter) {
		this.adapter = activeTopicDetailAdapter;
	}

}
