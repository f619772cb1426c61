/*
 * Moves the guide pager to the activity's currentIndex whenever any message arrives. The message
 * itself is ignored, so currentIndex must be set before sending.
 */
package com.obrerel.ui.login;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {

	final SplashActivity activity;
	
	SplashHandler(SplashActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		activity.guidePager.setCurrentItem(activity.currentIndex);// 切换到handler选择的index
	}
	
}
