/*
 * Seven view slots for the shared mine_pub_item row. MineNewFansAdapter.getView fills them once
 * per inflation and reads them back from the row tag on reuse.
 */
package com.obrerel.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class MineNewFansViewHolder {
	final MineNewFansAdapter adapter;
	ImageView headImage;
	TextView nameText;
	TextView timeText;
	TextView commentText;
	TextView contentText;
	Button attentButton;
	Button replyButton;

	MineNewFansViewHolder(MineNewFansAdapter mineNewFansAdapter) {
		this.adapter = mineNewFansAdapter;
	}

}
