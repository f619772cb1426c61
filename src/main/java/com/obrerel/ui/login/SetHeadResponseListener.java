/*
 * Handles the head-image upload reply. On "成功" it parses the Files array with Gson, builds the
 * image address from the first entry's FilePath and NewFileName, stores it in headUrl and shows it
 * in headImage. Otherwise it toasts the server's errormsg, a parse error or an upload failure.
 */
package com.obrerel.ui.login;

import android.widget.Toast;

import com.android.volley.Response;
import com.obrerel.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器响应成功
 */
class SetHeadResponseListener implements
		Response.Listener<String> {

	final SetHeadActivity activity;
	
	SetHeadResponseListener(SetHeadActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void onResponse(String response) {
		CommonUtils.showLogs(response);
		if (!"".equals(response)) {// 返回值不为空
			try {
				JSONObject json = new JSONObject(response);// 解析

				if ("成功".equals(json.getString("result"))) {// 上传成功
					// Files holds a JSON array as a string; it is parsed into a list of string
					// maps through the type token.
					List<HashMap<String, String>> dataList = activity.gson
							.fromJson(json.getString("Files"),
									new SetHeadHashListType(this).getType());
					activity.headUrl = "http://file.app-server.example/"
							+ dataList.get(0).get("FilePath")
							+ "/" + dataList.get(0).get("NewFileName");
					ImageLoader.getInstance().displayImage(activity.headUrl,
							activity.headImage);
				} else {
					Toast.makeText(activity.context,
							json.getString("errormsg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(activity.context, "解析出错", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(activity.context, "上传失败", Toast.LENGTH_SHORT)
					.show();
		}
		// Runs after every branch, so the upload dialog closes whether the reply succeeded, failed
		// or could not be parsed.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.cancel();
		}
	}
}
