/*
 * Reacts to a sort radio being checked or unchecked. The checked radio turns red, stores its tag
 * as sortField and resets paging to a fresh page 1; an unchecked radio only turns black.
 */
package com.obrerel.fragment;

import android.graphics.Color;
import android.widget.CompoundButton;

import com.obrerel.R;

/**
 * A sort radio: when checked its tag becomes the sort field and goods reload from page 1.
 */
class ShopSortListener implements CompoundButton.OnCheckedChangeListener {
	final ShopFragment fragment;

	ShopSortListener(ShopFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (!isChecked) {
			button.setTextColor(Color.BLACK);
			return;
		}
		button.setTextColor(fragment.getResources().getColor(R.color.main_red));
		fragment.sortField = (String) button.getTag();
		fragment.pageIndex = 1;
		fragment.refreshMode = 0;
		fragment.noMoreData = false;
		// Until navLoaded is true the choice is only stored and no request is sent.
		if (fragment.navLoaded) {
			fragment.requestGoods();
		}
	}
}
