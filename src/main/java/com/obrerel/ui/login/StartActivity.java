/*
 * First-run guide: a pager of four full-size images followed by a fifth page inflated from
 * start_pager_last, whose start_pager_last view gets a StartClickListener. initSetContentView sets
 * login_start, then initSetData calls initPages, which inflates a new login_start and sets it as
 * content, so the pager lives in that second layout.
 */
package com.obrerel.ui.login;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrerel.R;
import com.obrerel.ui.PublicBaseActivity;

import java.util.ArrayList;

/**
 * 
 * 欢迎引导页
 * 
 */
public class StartActivity extends PublicBaseActivity implements
		OnClickListener {

	private ViewPager guidePager;
	private ImagePageAdapter pagerAdapter;
	private ViewGroup rootView;
	private ArrayList<View> pageViews;

	@SuppressLint("InflateParams")
	private void initPages() {
		pageViews = new ArrayList<View>();
		// Images are set as backgrounds, so each stretches to fill its view.
		ImageView imageView1 = new ImageView(this);
		imageView1.setBackgroundResource(R.drawable.start1);
		ImageView imageView2 = new ImageView(this);
		imageView2.setBackgroundResource(R.drawable.start2);
		ImageView imageView3 = new ImageView(this);
		imageView3.setBackgroundResource(R.drawable.start3);
		ImageView imageView4 = new ImageView(this);
		imageView4.setBackgroundResource(R.drawable.start4);
		View layout = getLayoutInflater().inflate(R.layout.start_pager_last,
				null);
		// The click handler is attached to a view inside the last page, not to the page itself.
		layout.findViewById(R.id.start_pager_last).setOnClickListener(
				new StartClickListener(this));
		pageViews.add(imageView1);
		pageViews.add(imageView2);
		pageViews.add(imageView3);
		pageViews.add(imageView4);
		pageViews.add(layout);
		rootView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.login_start, null);
		setContentView(rootView);
		guidePager = (ViewPager) rootView.findViewById(R.id.start_guidePages);
		pagerAdapter = new ImagePageAdapter(pageViews, this);
		guidePager.setAdapter(pagerAdapter);

	}

	@Override
	public void initBindWidget() {

	}

	@Override
	public void initRefreshWidget() {
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.login_start);
	}

	@Override
	public void initSetData() {
		initPages();
	}

	@Override
	public void initSetListener() {
	}

	@Override
	public void onClick(View v) {
	}

}
