/*
 * Handles a tap on a category button of the special-sell screen: the view's tag becomes the
 * category code, and goods reload from page 1.
 */
package com.obrerel.fragment;

import android.view.View;

/**
 * A category button: highlights it and loads page 1 of its goods in place of the list.
 */
class CategoryClickListener implements View.OnClickListener {
	final SpecialSellFragment fragment;
	final int count;

	CategoryClickListener(SpecialSellFragment fragment, int count) {
		this.fragment = fragment;
		this.count = count;
	}

	@Override
	public void onClick(View v) {
		fragment.categoryCode = (String) v.getTag();
		fragment.highlightCategory(fragment.categoryCode, count);
		fragment.refreshMode = 0;
		fragment.pageIndex = 1;
		// Resets paging so the end-of-list listener can append pages again for the new category.
		fragment.noMoreData = false;
		fragment.requestGoods();
	}
}
