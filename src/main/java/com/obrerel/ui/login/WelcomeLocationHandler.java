/*
 * Turns a located position into a reverse-geocode request. A message with what 1 carries a
 * BDLocation in obj; it is stored on the activity and, when not null, sent to the activity's
 * geoCoder.
 */
package com.obrerel.ui.login;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;

class WelcomeLocationHandler extends Handler {

	final WelcomeActivity activity;
	
	WelcomeLocationHandler(WelcomeActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			activity.location = (BDLocation) msg.obj;
			if (activity.location != null) {
				double longitude = activity.location.getLongitude();
				double latitude = activity.location.getLatitude();
				// LatLng takes latitude first, the reverse of the getter order above.
				LatLng point = new LatLng(latitude, longitude);
				activity.geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
			}
			break;
		// Any other message code is ignored.
		default:
			break;
		}
	}

}
