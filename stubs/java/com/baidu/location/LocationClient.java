// Stand-in for the Baidu location SDK's LocationClient (a device location service). It reports the
// location the settings give: system properties obrerel.lat, obrerel.lng, obrerel.addr and
// obrerel.city (defaults below). Fixes reach the listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation(option.isNeedAddress);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is not used here, while the SDK's client needs it to run its location service.
	 */
	public LocationClient(Context context) {
	}

	/** The location the settings give. */
	private static BDLocation currentLocation(boolean withAddress) {
		BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(System.getProperty("obrerel.lat", "31.2304"));
		location.longitude = Double.parseDouble(System.getProperty("obrerel.lng", "121.4737"));
		if (withAddress) {
			location.addrStr = System.getProperty("obrerel.addr", "上海市黄浦区人民大道");
			location.city = System.getProperty("obrerel.city", "上海市");
		}
		return location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.removeCallbacks(deliver);
			handler.post(deliver);
		}
	}
}
