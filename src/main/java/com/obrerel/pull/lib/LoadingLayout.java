package com.obrerel.pull.lib;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrerel.R;

/** The header or footer of a pull-to-refresh view: a spinner, the state label and the last-updated label. */
class LoadingLayout extends LinearLayout {
	CharSequence pullLabel, releaseLabel, refreshingLabel;
	private final ProgressBar progressBar;
	private final TextView labelText;
	private final TextView subLabelText;

	LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		LayoutInflater.from(context).inflate(R.layout.view_ptr_loading, this);
		progressBar = (ProgressBar) findViewById(R.id.ptr_progress);
		labelText = (TextView) findViewById(R.id.ptr_label);
		subLabelText = (TextView) findViewById(R.id.ptr_sub_label);
		pullLabel = context.getString(R.string.ptr_pull_label);
		releaseLabel = context.getString(R.string.ptr_release_label);
		refreshingLabel = context.getString(R.string.ptr_refreshing_label);
		setVisibility(View.GONE);
	}

	void setLastUpdatedLabel(CharSequence label) {
		subLabelText.setText(label);
		subLabelText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	/** Shows the layout at the pulled height, with the release label once past the refresh distance. */
	void pulled(int height, boolean pastRefreshDistance) {
		progressBar.setVisibility(View.GONE);
		labelText.setText(pastRefreshDistance ? releaseLabel : pullLabel);
		setHeight(height);
	}

	void refreshing() {
		progressBar.setVisibility(View.VISIBLE);
		labelText.setText(refreshingLabel);
		setHeight(LayoutParams.WRAP_CONTENT);
	}

	void reset() {
		getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		setVisibility(View.GONE);
	}

	private void setHeight(int height) {
		setVisibility(View.VISIBLE);
		getLayoutParams().height = height;
		requestLayout();
	}
}
