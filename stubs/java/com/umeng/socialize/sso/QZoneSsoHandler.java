// Stand-in for Umeng social's QZoneSsoHandler (QQ Zone sign-in and share).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(5657);
	}
}
