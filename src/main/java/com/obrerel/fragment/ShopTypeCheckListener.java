/*
 * Works like the sort radios, but for goods types. The checked button turns white, stores its tag
 * as typeCode and resets paging; an unchecked one turns black.
 */
package com.obrerel.fragment;

import android.graphics.Color;
import android.widget.CompoundButton;

/**
 * A goods type button: when checked its tag becomes the type code and goods reload from page 1.
 */
class ShopTypeCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ShopFragment fragment;

	ShopTypeCheckListener(ShopFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (!isChecked) {
			button.setTextColor(Color.BLACK);
			return;
		}
		button.setTextColor(Color.WHITE);
		fragment.typeCode = (String) button.getTag();
		fragment.pageIndex = 1;
		fragment.refreshMode = 0;
		fragment.noMoreData = false;
		// Requests wait until navLoaded is true; until then only typeCode changes.
		if (fragment.navLoaded) {
			fragment.requestGoods();
		}
	}
}
