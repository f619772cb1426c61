// Stand-in for Umeng social's UMQQSsoHandler (QQ sign-in and share).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5658);
	}

	public void setTargetUrl(String targetUrl) {
	}
}
