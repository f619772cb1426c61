package com.obrerel.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obrerel.ui.dynamic.IMActivity;

/**
 * 私信列表点击：打开与该用户的私信对话
 */
class PrivateLetterItemClickListener implements AdapterView.OnItemClickListener {
	final PrivateLetter letter;

	PrivateLetterItemClickListener(PrivateLetter privateLetter) {
		letter = privateLetter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position n maps to letters.get(n-1); the pull list's header and footer rows are skipped.
		if (position >= 1 && position <= letter.letters.size()) {
			Intent intent = new Intent(letter, IMActivity.class);
			intent.putExtra("list", letter.letters.get(position - 1));
			letter.startActivity(intent);
		}
	}
}
