package com.obrerel.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obrerel.R;
import com.obrerel.view.MyProgressDialog;

/**
 * Base of the inner screens. The hooks are optional: some screens set their content in onCreate
 * after super.onCreate instead.
 */
public abstract class ChildActivity extends BaseActivity {
	public Dialog loadingDialog;
	/** Whether the screen shows its dialog while a task runs. */
	public boolean dialogEnabled = true;
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_gray).showImageForEmptyUri(R.drawable.bg_gray)
			.showImageOnFail(R.drawable.bg_gray).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	/** List footer (layout_bottom), inflated by the screen. */
	public View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Made before super.onCreate, which runs the hooks.
		loadingDialog = new MyProgressDialog(this, R.style.DialogStyle);
		loadingDialog.setCancelable(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initSetContentView() {
	}

	@Override
	public void initBindWidget() {
	}

	@Override
	public void initSetListener() {
	}

	@Override
	public void initSetData() {
	}

	@Override
	public void initRefreshWidget() {
	}

	public void initTitleBar(int titleResId) {
		initTitleBar(getString(titleResId));
	}

	/** Shows or hides the title-bar views: the first flag hides back; the others show title, share, comment. */
	public void showTitle(boolean hideBack, boolean title, boolean share, boolean comment) {
		findViewById(R.id.top_back).setVisibility(hideBack ? View.GONE : View.VISIBLE);
		findViewById(R.id.top_titie).setVisibility(title ? View.VISIBLE : View.GONE);
		findViewById(R.id.top_share).setVisibility(share ? View.VISIBLE : View.GONE);
		findViewById(R.id.top_comment).setVisibility(comment ? View.VISIBLE : View.GONE);
	}

	/** Switches the footer to its "all loaded" state. */
	public void footerViewAll() {
		footerView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
		footerView.findViewById(R.id.layout_all).setVisibility(View.VISIBLE);
	}
}
