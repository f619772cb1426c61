/*
 * Hosts two feed fragments in a ViewPager, titled with the text of the two tab TextViews. Tapping
 * tab i goes through DynamicTabClickListener, and every page change recolours the tabs through
 * onPageSelected. The feeds are children of this fragment, so activity results that reach it are
 * passed on to each child.
 */
package com.obrerel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrerel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态: tab host with the friends feed (page 0) and the nearby feed (page 1).
 */
public class DynamicFragment extends Fragment implements ViewPager.OnPageChangeListener {
	ViewPager viewPager;
	private TextView[] tabViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_dynamic_main, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.dynamic_pager);
		// Tab order must match the fragments list, because index i stands for page i in both.
		tabViews = new TextView[] { (TextView) view.findViewById(R.id.tab_friend), (TextView) view.findViewById(R.id.tab_nearby) };

		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new DynamicFriend());
		fragments.add(new DynamicNearby());
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabViews.length; i++) {
			// Titles are read from the layout's tab text, so the adapter and the tabs always show
			// the same labels.
			titles.add(tabViews[i].getText().toString());
			tabViews[i].setOnClickListener(new DynamicTabClickListener(this, i));
		}
		// Child manager: the feeds are nested fragments.
		viewPager.setAdapter(new DynamicTabPagerAdapter(this, getChildFragmentManager(), fragments, titles));
		viewPager.addOnPageChangeListener(this);
		// Called by hand because ViewPager does not report the initial page 0, so without it no
		// tab would start highlighted.
		onPageSelected(0);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The feeds start screens through getRootFragment(), so their results arrive here.
		for (Fragment child : getChildFragmentManager().getFragments()) {
			// Every child receives every result, so each one must ignore request codes it did not
			// start.
			child.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabViews.length; i++) {
			// The selected tab takes main_title and every other tab takes gray; for position 1,
			// tab 0 turns gray and tab 1 is highlighted.
			tabViews[i].setTextColor(getResources().getColor(i == position ? R.color.main_title : R.color.gray));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
