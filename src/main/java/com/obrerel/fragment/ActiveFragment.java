/*
 * Builds a two-page pager of ActiveNearby and ActiveTopic, with titles copied from the two
 * buttons, and keeps buttons and pager in step both ways. Taps go through ActiveTabClickListener
 * with the page index, and swipes call that same listener.
 */
package com.obrerel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obrerel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动: tab host with offline activities nearby (同城, page 0) and online activities (圈子, page 1).
 */
public class ActiveFragment extends Fragment implements ViewPager.OnPageChangeListener {
	ViewPager viewPager;
	Button cityButton, circleButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_active_main, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.active_pager);
		cityButton = (Button) view.findViewById(R.id.btn_city);
		circleButton = (Button) view.findViewById(R.id.btn_circle);

		// Fragments and titles share one order, so index 0 is the city button and index 1 the
		// circle button; the listeners below use the same indices.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new ActiveNearby());
		fragments.add(new ActiveTopic());
		List<String> titles = new ArrayList<String>();
		titles.add(cityButton.getText().toString());
		titles.add(circleButton.getText().toString());
		// The child fragment manager is needed because the pages live inside this fragment.
		viewPager.setAdapter(new ActiveTabPagerAdapter(this, getChildFragmentManager(), fragments, titles));
		cityButton.setOnClickListener(new ActiveTabClickListener(this, 0));
		circleButton.setOnClickListener(new ActiveTabClickListener(this, 1));
		viewPager.addOnPageChangeListener(this);
		return view;
	}

	@Override
	public void onPageSelected(int position) {
		// A swipe restyles the buttons the way a tap does.
		new ActiveTabClickListener(this, position).onClick(position == 0 ? cityButton : circleButton);
	}

	/**
	 * Empty; required by the listener interface.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
