/*
 * Plain holder for a comment row: its adapter, avatar, nickname, time, content and reply texts,
 * and the attent and reply buttons. All are package-private and stay null until assigned.
 */
package com.obrerel.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one comment row, found once per inflated row.
 */
final class MineCommentViewHolder {
	final MineCommentAdapter adapter;
	ImageView avatar;
	TextView nicknameText;
	TextView timeText;
	TextView contentText;
	TextView replyText;
	Button attentButton;
	Button replyButton;

	MineCommentViewHolder(MineCommentAdapter mineCommentAdapter) {
		this.adapter = mineCommentAdapter;
	}
}
