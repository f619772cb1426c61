/*
 * Fetches the WeChat prepay parameters for one order. The request runs in doInBackground; then, on
 * the UI thread, onPostExecute either closes the progress dialog and reports failure, or stores
 * the parameters on OrderConfirm and calls its genPayReq. The dialog opened in onPreExecute stays
 * open on the success path.
 */
package com.obrerel.ui.shop;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrerel.pojo.WXInfo;
import com.obrerel.task.HttpTask;
import com.obrerel.util.AppUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the server for the WeChat prepay order of the order (task 16402), then has the screen sign
 * and send the pay request.
 */
class WxPayTask extends AsyncTask<Void, Void, Map<String, String>> {
	final OrderConfirm activity;
	final WXInfo info;

	WxPayTask(OrderConfirm activity, WXInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	protected void onPreExecute() {
		activity.progressDialog.setMessage("正在获取预支付订单...");
		activity.progressDialog.show();
	}

	@Override
	protected Map<String, String> doInBackground(Void... params) {
		try {
			// Any failure here, whether a thrown exception or an RstBoot other than "成功", ends in
			// a null result.
			JSONObject json = new JSONObject(HttpTask.request(activity, 16402, info.getOrdercode()));
			if ("成功".equals(json.getString("RstBoot"))) {
				return new Gson().fromJson(json.getString("Results"), new TypeToken<Map<String, String>>() {}.getType());
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
		// A reply that lacks prepay_id counts as a failure too.
		if (result == null || result.get("prepay_id") == null) {
			activity.progressDialog.cancel();
			AppUtils.getMyToast(activity, "获取预支付订单失败");
			return;
		}
		activity.prepayResult = result;
		activity.genPayReq();
	}
}
