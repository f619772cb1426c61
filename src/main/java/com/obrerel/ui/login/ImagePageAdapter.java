/*
 * Pages through a fixed list of views: instantiateItem adds a page's view to the pager and returns
 * that view as the page's key, and destroyItem removes it again.
 */
package com.obrerel.ui.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over ready-made page views (guide and splash images).
 */
class ImagePageAdapter extends PagerAdapter {
	/**
	 * The list is held by reference; after it changes, notifyDataSetChanged is needed.
	 */
	private ArrayList<View> pageViews;

	ImagePageAdapter(ArrayList<View> pageViews, Context context) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key is the view itself, so the match is by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}
}
