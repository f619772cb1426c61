/*
 * Logs Volley errors from the head-image upload; it shows no message to the user and does not
 * touch the progress dialog.
 */
package com.obrerel.ui.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrerel.util.CommonUtils;

/**
 * 服务或网络错误
 */
class SetHeadErrorListener implements Response.ErrorListener {

	final SetHeadActivity activity;
	
	SetHeadErrorListener(SetHeadActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		CommonUtils.showLogs(error.toString());
	}

}
