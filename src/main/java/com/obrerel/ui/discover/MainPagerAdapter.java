/*
 * Builds the discover pages, one per title. Position 0 gets the recommend fragment and every other
 * position a DisCover_OtherTitleFragment, each given the tag id found at the same index of
 * fragment.dataList. titles and dataList must line up by index.
 */
package com.obrerel.ui.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import org.apache.commons.collections.MapUtils;

/**
 * 发现首页viewPager的适配器
 */
class MainPagerAdapter extends FragmentPagerAdapter {
	/**
	 * currentFragment is the last page created, not necessarily the visible one, because
	 * FragmentPagerAdapter creates each page only once.
	 */
	//最近创建的Fragment
	Fragment currentFragment;
	//标签集合
	List<String> titles=null;
	final DisCover_MainFragment fragment;
	public MainPagerAdapter(DisCover_MainFragment discover_MainFragment, FragmentManager fm,List titles) {
		super(fm);
		this.fragment = discover_MainFragment;
		this.titles=titles;
	}
	@Override
	public int getCount() {
		// A null title list gives zero pages.
		return titles!=null?titles.size():0;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle=new Bundle();
		// A missing 标签id key yields an empty string, and a dataList shorter than titles throws
		// IndexOutOfBoundsException here.
		String tag_id= MapUtils.getString(fragment.dataList.get(position), "标签id","");
		bundle.putString("标签ID", tag_id);
		if (position==0) {
			currentFragment=new DisCover_RecommendFragment();		
		}else {
			currentFragment=new DisCover_OtherTitleFragment();
		}
		currentFragment.setArguments(bundle);
		return currentFragment;
	}
}
