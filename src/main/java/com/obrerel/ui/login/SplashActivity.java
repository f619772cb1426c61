/*
 * Entry screen for login and registration: a swipeable pager of two full-screen images plus login
 * and register buttons, each of which opens its activity and finishes this one. initSetContentView
 * builds the pager in initGuidePages, whose freshly inflated login_splash layout replaces the one
 * set just before, so initBindWidget finds its buttons in that second layout and must run after
 * it.
 */
package com.obrerel.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioGroup.LayoutParams;

import com.obrerel.R;
import com.obrerel.ui.PublicBaseActivity;

import java.util.ArrayList;

/**
 *
 *         用户登录注册首页
 *
 */
public class SplashActivity extends PublicBaseActivity implements OnClickListener {

	// 底部小点图片
	private ImageView dotView;
	// 按钮
	private Button loginButton;
	private Button registerButton;
	// 定义ViewPager对象
	ViewPager guidePager;
	// 定义ViewPager适配器
	private ImagePageAdapter pagerAdapter;
	private ViewGroup rootView;
	private ArrayList<View> pageViews;
	int currentIndex;
	Handler handler = new SplashHandler(this);

	/**
	 * 首页滑动图片
	 */
	@SuppressWarnings("deprecation")
	private void initGuidePages() {
		// One page is built per drawable ID, each a LinearLayout holding a FIT_XY ImageView that
		// fills it, so two IDs give two pages.
		int[] imagesIds = { R.drawable.dwl, R.drawable.dwl1 };
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<>();
		for (int i = 0; i < imagesIds.length; i++) {
			LinearLayout layout = new LinearLayout(this);
			LayoutParams mParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ImageView view = new ImageView(this);
			view.setScaleType(ScaleType.FIT_XY);
			view.setImageResource(imagesIds[i]);
			layout.addView(view, mParams);
			pageViews.add(layout);
		}
		// Inflated without a parent, then set as the content view below, after guidePager has been
		// found in it.
		rootView = (ViewGroup) inflater.inflate(R.layout.login_splash, null);
		guidePager = (ViewPager) rootView.findViewById(R.id.guidePages);
		for (int i = 0; i < pageViews.size(); i++) {
			dotView = new ImageView(this);
			dotView.setLayoutParams(new LayoutParams(20, 20));
			dotView.setPadding(20, 0, 20, 0);
		}
		setContentView(rootView);
		pagerAdapter = new ImagePageAdapter(pageViews, this);
		guidePager.setAdapter(pagerAdapter);
		// Page changes go to SplashPageChangeListener, which is given this activity.
		guidePager.setOnPageChangeListener(new SplashPageChangeListener(this));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper(newBase));
	}

	@Override
	public void initBindWidget() {
		loginButton = (Button) findViewById(R.id.login_splash_login);
		registerButton = (Button) findViewById(R.id.login_splash_register);
	}

	@Override
	public void initRefreshWidget() {

	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.login_splash);
		initGuidePages();
	}

	@Override
	public void initSetData() {
	}

	@Override
	public void initSetListener() {
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v == registerButton) {
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			// finish() removes this screen, so pressing back from RegisterActivity or
			// LoginActivity does not return here.
			finish();
		}
		if (v == loginButton) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
