/*
 * Fourteen package-private view fields plus a final DynamicAdapter link. The fields match
 * FriendDetailViewHolder except that there is no downButton, and any field the adapter does not
 * assign stays null.
 */
package com.obrerel.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches every view of one row, so a recycled row skips lookups.
 */
final class DynamicViewHolder{
	final DynamicAdapter adapter;
	RelativeLayout contentLayout;
	LinearLayout gridLayout;
	TextView distanceText;
	TextView timeText;
	TextView nameText;
	TextView contentText;
	TextView topicText;
	Button followButton;
	TextView praiseText;
	TextView replyCountText;
	LinearLayout praiseLayout;
	LinearLayout replyLayout;
	ImageView headImage;
	ImageView badgeImage;

	DynamicViewHolder(DynamicAdapter dynamicAdapter) {
		this.adapter = dynamicAdapter;
	}

}
