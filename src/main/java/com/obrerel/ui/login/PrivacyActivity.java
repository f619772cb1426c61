/*
 * Shows the privacy page: sets the layout and title, and closes when the back arrow is tapped.
 */
package com.obrerel.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.R;
import com.obrerel.ui.PublicBaseActivity;

/**
 * Shows the privacy statement (a string resource).
 */
public class PrivacyActivity extends PublicBaseActivity implements View.OnClickListener {
	private TextView titleText;
	private ImageView backButton;

	@Override
	public void initSetContentView() {
		setContentView(R.layout.login_privacy);
	}

	@Override
	public void initBindWidget() {
		backButton = (ImageView) findViewById(R.id.login_title_back);
		titleText = (TextView) findViewById(R.id.login_title_content);
	}

	@Override
	public void initSetListener() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void initSetData() {
		// Only the title is set here; the statement comes from the layout.
		titleText.setText(R.string.privacy_title);
	}

	@Override
	public void initRefreshWidget() {
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow has this listener, so every click here is a back press.
		finish();
	}
}
