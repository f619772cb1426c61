/*
 * Writes the newly selected page index into the activity's currentIndex on every page selection,
 * whether from a swipe or from setCurrentItem; the scroll callbacks are left empty.
 */
package com.obrerel.ui.login;

import android.support.v4.view.ViewPager;

/**
 * Keeps SplashActivity.currentIndex on the page shown, which SplashHandler reads.
 */
class SplashPageChangeListener implements ViewPager.OnPageChangeListener {

	final SplashActivity activity;

	SplashPageChangeListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
