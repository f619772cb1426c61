package com.obrerel.ui.discover;

import android.support.design.widget.TabLayout;

/**
 * 标签切换时更新标签视图并切换页面
 */
class MainFragmentTabListener implements TabLayout.OnTabSelectedListener{
	final DisCover_MainFragment fragment;
	MainFragmentTabListener(DisCover_MainFragment discover_MainFragment) {
		this.fragment = discover_MainFragment;
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		String text=fragment.tabTitles.get(tab.getPosition());
		// Only the selected tab holds the shared contentView, and onTabUnselected clears it.
		// tabTitles must follow the tab order.
		tab.setCustomView(fragment.contentView);
		fragment.selectTabText.setText(text);
		fragment.viewPager.setCurrentItem(tab.getPosition());
	}
	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		tab.setCustomView(null);
	}

}
