/*
 * Full-screen photo viewer: onCreate reads a serialized list of string maps ("list") and a start
 * index ("position") from the intent, hands them to a PhotoAlbumView with cached image-loading
 * options, and keeps a "current/total" page label in sync through onPosition. The back key, the
 * back button or a tap on a photo closes it. As a plain Activity it registers with the activity
 * manager and Umeng itself, and on destroy it releases the view, the list and the image loader's
 * memory cache.
 */
package com.obrerel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.R;
import com.obrerel.view.photoview.OnItemChangeListener;
import com.obrerel.view.photoview.OnItemClickListener;
import com.obrerel.view.photoview.PhotoAlbumView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class PhotoAlbumActivity extends Activity implements View.OnClickListener, OnItemChangeListener,
		OnItemClickListener {

	private TextView pageText;

	private List<HashMap<String, String>> photoList = null;
	private PhotoAlbumView photoAlbumView;
	private Context context = this;
	private int position;
	protected DisplayImageOptions displayOptions;
	private ImageView backButton;

	private void initDisplayOptions() {
		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four for ARGB_8888 and has no alpha; failed loads show R.drawable.item.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.item) // 添加图片下载失败的图片
				.cacheInMemory(true)
				// 缓存到内存中
				.cacheOnDisk(true)
				// 缓存到SDcard中
				.considerExifParams(true)
				// 添加判断参数
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
	}

	/** 初始化对象 */
	private void initViews() {

		photoAlbumView = (PhotoAlbumView) findViewById(R.id.network_indicate_view);
		photoAlbumView.setOnItemChangeListener(this);
		photoAlbumView.setOnItemClickListener(this);

		pageText = (TextView) findViewById(R.id.txt_page);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

	}

	/** 展示图片 */
	@SuppressWarnings("unchecked")
	private void showPhotos() {
		Intent intent = getIntent();
		this.photoList = (List<HashMap<String, String>>) intent.getSerializableExtra("list");
		position = intent.getIntExtra("position", 0);
		// With a null or empty list nothing is shown and the page label keeps its layout text.
		if (photoList != null && photoList.size() > 0) {
			// Position is 0-based and the label 1-based: position 2 in a list of 5 reads 3/5.
			pageText.setText(String.valueOf(position + 1) + "/" + photoList.size());
			photoAlbumView.setupLayoutByImageUrl(photoList, displayOptions);
			photoAlbumView.setCurrentItem(position);
			photoAlbumView.show();
		}
	}

	@Override
	public void OnItemClick(View v, int position) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			this.finish();
			break;
		}
		}
	}

	/**
	 * Display options are built before showPhotos, which passes them to the view, and initViews
	 * must run first because showPhotos uses pageText and photoAlbumView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.obrerel.app.AppManager.getActivityManager().addActivity(this);
		this.setContentView(R.layout.photo_album);
		this.initDisplayOptions();
		// 初始化控件
		initViews();
		// 显示图片
		showPhotos();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photoAlbumView != null) {
			photoAlbumView.clearView();
			photoAlbumView = null;
		}
		if (photoList != null) {
			photoList.clear();
			photoList = null;
		}
		com.obrerel.app.AppManager.getActivityManager().removeActivity(this);
		// 清除内存缓存
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			// Consumes the back press after finishing, so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	public void onPosition(int position, int count) {
		// count comes from the view's callback, so the label follows the view's total rather than
		// the list's.
		if (photoList.size() > 0) {
			pageText.setText(String.valueOf(position + 1) + "/" + count);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长

	}

}
