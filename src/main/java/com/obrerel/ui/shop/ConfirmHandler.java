/*
 * Turns the Alipay result message into a toast and closes the order screen only when the payment
 * is complete; messages whose what is not 1 are ignored.
 */
package com.obrerel.ui.shop;

import android.os.Handler;
import android.os.Message;

import com.obrerel.util.AppUtils;

/**
 * Shows the Alipay result (message 1, "resultStatus={code};memo={..};result={..}"): 9000 paid,
 * 8000 waiting for confirmation, anything else failed.
 */
class ConfirmHandler extends Handler {
	final OrderConfirm activity;

	ConfirmHandler(OrderConfirm activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1) {
			return;
		}
		String result = String.valueOf(msg.obj);
		String status = "";
		// Example: "resultStatus={9000};memo={};result={...}" puts start just past the marker, and
		// the text up to the next '}' is "9000"; with no marker, status stays "" and the payment
		// is reported as failed.
		int start = result.indexOf("resultStatus={");
		if (start >= 0) {
			start += "resultStatus={".length();
			status = result.substring(start, result.indexOf('}', start));
		}
		if ("9000".equals(status)) {
			AppUtils.getMyToast(activity, "支付成功");
			// Only a completed payment leaves OrderConfirm; on 8000 and on failure the screen
			// stays open.
			activity.finish();
		} else if ("8000".equals(status)) {
			AppUtils.getMyToast(activity, "支付结果确认中");
		} else {
			AppUtils.getMyToast(activity, "支付失败");
		}
	}
}
