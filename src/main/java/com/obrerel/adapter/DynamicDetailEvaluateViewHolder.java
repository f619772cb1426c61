package com.obrerel.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches head image, name, time, content and praise views, found once per inflated row.
 */
final class DynamicDetailEvaluateViewHolder{
	final DynamicDetailEvaluateAdapter adapter;
	ImageView headImage;
	TextView nameText;
	TextView timeText;
	TextView contentText;
	TextView praiseText;

	DynamicDetailEvaluateViewHolder(DynamicDetailEvaluateAdapter dynamicDetailEvaluateAdapter) {
		this.adapter = dynamicDetailEvaluateAdapter;
	}


}
