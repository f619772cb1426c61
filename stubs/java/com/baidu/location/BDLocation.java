// Stand-in for the Baidu location SDK's BDLocation (a device location service): one fix as
// reported by the stand-in LocationClient.
package com.baidu.location;

public class BDLocation {
	/** Fix from the network locator (the stand-in reports the configured location this way). */
	public static final int TypeNetWorkLocation = 161;

	double latitude;
	double longitude;
	String addrStr;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Always 161 in this stub, whatever the fields hold; the SDK's BDLocation reports the kind of
	 * fix it carries, including GPS fixes and error codes.
	 */
	public int getLocType() {
		return TypeNetWorkLocation;
	}
}
