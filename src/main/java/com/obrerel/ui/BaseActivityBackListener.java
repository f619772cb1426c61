/*
 * Back-button handler for the title bar: it finishes the activity, drops it from the activity
 * manager and plays the right-side exit animation.
 */
package com.obrerel.ui;

import android.view.View;

import com.obrerel.R;

class BaseActivityBackListener implements View.OnClickListener{
	final BaseActivity activity;
	
	BaseActivityBackListener(BaseActivity act){
		activity=act;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		com.obrerel.app.AppManager.getActivityManager().removeActivity(activity);
		activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

}
