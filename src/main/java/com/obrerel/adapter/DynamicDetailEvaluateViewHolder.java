package com.obrerel.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches head image, name, time, content and reply views, found once per inflated row.
 */
final class DynamicDetailEvaluateViewHolder{
	final DynamicDetailEvaluateAdapter adapter;
	ImageView headImage;
	TextView nameText;
	TextView timeText;
	TextView contentText;
	TextView replyText;

	DynamicDetailEvaluateViewHolder(DynamicDetailEvaluateAdapter dynamicDetailEvaluateAdapter) {
		this.adapter = dynamicDetailEvaluateAdapter;
	}


}
