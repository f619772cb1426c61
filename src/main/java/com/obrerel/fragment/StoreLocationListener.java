/*
 * Takes one location fix, stops the client and records the fix and its coordinates on the
 * fragment. It then requests the stores near that point with task 4129.
 */
package com.obrerel.fragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.obrerel.task.StoreActiveTask;

/**
 * The "nearby" fix: kept in the fragment, the client stopped (one fix per tap), then the stores
 * near it asked for (task 4129).
 */
class StoreLocationListener implements BDLocationListener {
	final StoreFragment fragment;

	StoreLocationListener(StoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopped first so the client sends no further fixes until it is started again.
		fragment.locationClient.stop();
		fragment.location = location;
		fragment.lat = String.valueOf(location.getLatitude());
		fragment.lon = String.valueOf(location.getLongitude());
		// The coordinates go out as the decimal strings just stored, latitude first.
		new StoreActiveTask(fragment.activity, fragment, 4129).execute(fragment.lat, fragment.lon);
	}
}
