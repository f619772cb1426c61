/*
 * Keeps the head image, name and time views for one row with its DynamicDetailPraiseAdapter.
 * Unlike the evaluate holder, it has no content or praise text view.
 */
package com.obrerel.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class DynamicDetailPraiseViewHolder{
	final DynamicDetailPraiseAdapter adapter;
	ImageView headImage;
	TextView nameText;
	TextView timeText;

	DynamicDetailPraiseViewHolder(DynamicDetailPraiseAdapter dynamicDetailPraiseAdapter) {
		this.adapter = dynamicDetailPraiseAdapter;
	}


}
