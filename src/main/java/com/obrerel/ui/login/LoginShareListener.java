/*
 * Receives the third-party login profile and hands control back to LoginActivity. For WeChat
 * logins it first stores the profile's unionid as the activity's openId, then asks the activity to
 * send its social login request.
 */
package com.obrerel.ui.login;

import com.obrerel.util.CommonUtils;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 第三方登录授权
 */
class LoginShareListener implements UMDataListener {

	final LoginActivity activity;

	LoginShareListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(int status, Map<String, Object> info) {
		CommonUtils.showLogs(info + "=========");
		// A null profile ends here, so no login request is sent. loginType must be non-null below
		// because equals is called on it.
		if (info != null) {// 不为空
			if (activity.loginType.equals("微信")) {// 第三方登录，微信
				activity.openId = MapUtils.getString(info, "unionid");
			}
			CommonUtils.showLogs(info.toString());
			activity.requestSocialLogin();
		}
	}

}
