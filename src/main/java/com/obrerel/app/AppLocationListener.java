/*
 * Runs on every fix from the location client. The message reaches the handler's own thread, and a
 * fix that arrives while handler is null is lost.
 */
package com.obrerel.app;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Passes each location fix to the application's handler as what=1.
 */
class AppLocationListener implements BDLocationListener {
	private final ObrerelApp app;

	AppLocationListener(ObrerelApp app) {
		this.app = app;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (app.handler != null) {
			app.handler.obtainMessage(1, location).sendToTarget();
		}
	}
}
