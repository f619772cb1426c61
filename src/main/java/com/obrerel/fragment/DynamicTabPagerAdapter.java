/*
 * A FragmentPagerAdapter backing the DynamicFragment tabs from two parallel lists: one fragment
 * per page and its matching title by position.
 */
package com.obrerel.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

class DynamicTabPagerAdapter extends FragmentPagerAdapter {
	final DynamicFragment fragment;
	/**
	 * 碎片管理
	 */
	private List<Fragment> fragments; 
	/**
	 * 标题管理
	 */
	private List<String> titles;
	 
	public DynamicTabPagerAdapter(DynamicFragment dynamicFragment, FragmentManager fragmentManager,List<Fragment> fragments, List<String> titles) {
		super(fragmentManager);
		fragment = dynamicFragment;
		this.fragments = fragments;
	    this.titles = titles;
	}
	
	@Override
    public int getCount(){
        // A null fragment list yields zero pages, so the pager shows nothing.
        return (fragments==null?0:fragments.size());
    }

    @Override
    public Fragment getItem(int position) {
        return((fragments ==null||fragments.size()==0)?null:fragments.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list may be shorter than the fragments list; a position without a title gets
        // an empty string, e.g. one title and position 1 give "".
        return(titles.size()>position)?titles.get(position):"";
    }
}
