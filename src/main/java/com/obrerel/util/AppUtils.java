/*
 * Static shortcuts: the toast and log calls pass through to CommonUtils, and checknetstate asks
 * the ConnectivityManager whether a network is connected.
 */
package com.obrerel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

	public static void getMyToast(Context context, String msg) {
		CommonUtils.showMyToast(context, msg);
	}

	public static void showLogs(String msg) {
		CommonUtils.showLogs(msg);
	}

	/** Whether a network connection is up. */
	public static boolean checknetstate(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which yields false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
