/*
 * Base for the app's screens: onCreate registers the activity with the app-wide activity manager,
 * sets up shared helpers (Gson, the application object, screen size in pixels, a progress dialog)
 * and only then calls the PageInitializer hooks in a fixed order, so subclasses can use those
 * helpers while building their pages. onDestroy unregisters it, and onResume and onPause report
 * session time to Umeng.
 */
package com.obrerel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrerel.R;
import com.obrerel.app.ObrerelApp;
import com.obrerel.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements PageInitializer {
	public MyProgressDialog progressDialog;
	public int screenWidth;
	public int screenHeight;
	public ObrerelApp app;
	public Gson gson;
	protected TextView titleText;
	protected ImageView backButton;

	// / <summary>
	// / 初始化进度条对话框
	// / </summary>
	private void initProgressDialog() {
		// Neither the back key nor an outside tap dismisses it, so callers must dismiss it
		// themselves.
		this.progressDialog = new MyProgressDialog(this, R.style.DialogStyle);
		this.progressDialog.setCancelable(false);
		this.progressDialog.setCanceledOnTouchOutside(false);
	}

	private void initScreenSize() {

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

	}

	/**
	 * Call only after the content view is set, because that layout must contain top_titie and
	 * top_back or the lookups return null.
	 */
	public void initTitleBar(String title) {
		titleText = (TextView) findViewById(R.id.top_titie);
		titleText.setText(title);
		backButton = (ImageView) findViewById(R.id.top_back);
		backButton.setOnClickListener(new BaseActivityBackListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		super.onCreate(savedInstanceState);
		com.obrerel.app.AppManager.getActivityManager().addActivity(this);
		gson = new Gson();
		// The cast requires the manifest's application class to be ObrerelApp.
		app = (ObrerelApp) this.getApplicationContext();
		initScreenSize();
		initProgressDialog();
		this.initSetContentView();
		this.initBindWidget();
		this.initSetListener();
		this.initSetData();
		this.initRefreshWidget();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		com.obrerel.app.AppManager.getActivityManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

}
