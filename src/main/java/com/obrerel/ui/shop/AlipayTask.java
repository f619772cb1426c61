/*
 * Runs an Alipay payment off the UI thread and delivers the SDK's result string to OrderConfirm's
 * handler, where ConfirmHandler picks it up because what is 1.
 */
package com.obrerel.ui.shop;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Runs the Alipay payment (blocking, so on its own thread) and posts its result string to the
 * screen's handler as message 1.
 */
class AlipayTask implements Runnable {
	final OrderConfirm activity;
	final String payInfo;

	AlipayTask(OrderConfirm activity, String payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		String result = new PayTask(activity).pay(payInfo, true);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		activity.handler.sendMessage(msg);
	}
}
