/*
 * Opens SplashActivity on click and finishes StartActivity, so Back from the splash screen does
 * not come back here.
 */
package com.obrerel.ui.login;

import android.content.Intent;
import android.view.View;

class StartClickListener implements View.OnClickListener {

	final StartActivity activity;
	
	StartClickListener(StartActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity,SplashActivity.class));
		activity.finish();
	}

}
