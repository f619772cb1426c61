/*
 * Opens the private-message conversation for a tapped row of the PrivateLetter list by handing
 * that row's letter object to IMActivity.
 */
package com.obrerel.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obrerel.ui.dynamic.IMActivity;

/**
 * 私信列表点击：打开与该用户的私信对话
 */
class PrivateLetterItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * The screen that owns the letters list and starts IMActivity.
	 */
	final PrivateLetter activity;

	PrivateLetterItemClickListener(PrivateLetter privateLetter) {
		activity = privateLetter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position n maps to letters.get(n-1); the pull list's header and footer rows are skipped.
		if (position >= 1 && position <= activity.letters.size()) {
			Intent intent = new Intent(activity, IMActivity.class);
			intent.putExtra("list", activity.letters.get(position - 1));
			activity.startActivity(intent);
		}
	}
}
