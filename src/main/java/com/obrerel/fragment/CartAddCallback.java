/*
 * Turns the reply of the add-to-cart task into a toast. An empty reply means no connection, and
 * RstBoot 成功 means the goods were added. Any other RstBoot shows the server's RstMsg, and a reply
 * that is not JSON shows the maintenance text.
 */
package com.obrerel.fragment;

import android.content.Context;

import com.obrerel.callback.TaskCallback;
import com.obrerel.util.AppUtils;

import org.json.JSONObject;

/**
 * Tells how putting goods into the cart (task 4115) went.
 */
class CartAddCallback implements TaskCallback {
	final Context context;

	CartAddCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onPreExecute(int taskId) {
	}

	@Override
	public void onPostExecute(int taskId, String result) {
		if ("".equals(result)) {
			AppUtils.getMyToast(context, "无法连接到服务器");
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// A failure reply with no RstMsg throws here and falls through to the maintenance
			// toast.
			AppUtils.getMyToast(context, "成功".equals(json.getString("RstBoot")) ? "已加入购物车" : json.getString("RstMsg"));
		} catch (Exception e) {
			AppUtils.getMyToast(context, "系统维护中...");
		}
	}

	@Override
	public void onProgressUpdate(int taskId, int percent) {
	}
}
