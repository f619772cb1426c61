/*
 * Holds fourteen view references plus the owning ActiveTopicDetailAdapter, and has no logic. Every
 * field except adapter is package-private and assigned from outside, so any field the creator
 * never sets stays null.
 */
package com.obrerel.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches every view of one row, so a recycled row is rebound without lookups.
 */
final class ActiveTopicDetailViewHolder{
	final ActiveTopicDetailAdapter adapter;
	RelativeLayout contentLayout;
	LinearLayout gridLayout;
	TextView certText;
	TextView timeText;
	TextView nameText;
	TextView contentText;
	TextView topicText;
	Button followButton;
	TextView praiseText;
	TextView replyCountText;
	LinearLayout praiseLayout;
	LinearLayout evaluateLayout;
	ImageView headImage;
	ImageView certImage;

	ActiveTopicDetailViewHolder(ActiveTopicDetailAdapter activeTopicDetailAdapter) {
		this.adapter = activeTopicDetailAdapter;
	}

}
