// Stand-in for the Alipay SDK's PayTask (Alipay, a billing service). Every payment is answered
// unpaid (resultStatus 6001, cancelled by the user) unless a test calls setTestPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean testPaid;

	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	/**
	 * The activity is ignored here; the real SDK uses it to open Alipay's payment screens.
	 */
	public PayTask(Activity activity) {
	}

	/** Runs on the caller's thread, like the SDK's (callers use a worker thread). */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (testPaid) {
			// The SDK returns Alipay's actual outcome, whereas this stub only echoes orderInfo
			// with a success flag.
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
