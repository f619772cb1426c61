/*
 * Receives third-party login authorization callbacks for LoginActivity: on completion it stores
 * the platform user id in activity.openId and, if one was returned, asks the activity to fetch
 * platform info; an empty id shows "授权失败...".
 */
package com.obrerel.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrerel.util.CommonUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

class ShareAuthListener implements
        com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener {
    final LoginActivity activity;

    ShareAuthListener( LoginActivity loginActivity) {
        activity = loginActivity;
        
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {

    }

    @Override
    public void onComplete(Bundle value, SHARE_MEDIA platform) {
        activity.openId = value.getString("openid");
        // For login type "微博" the id comes from the "uid" key instead, overwriting the "openid"
        // value read just above.
        if (activity.loginType.equals("微博")) {
            activity.openId = value.getString("uid");
        }

        CommonUtils.showLogs("openid::::::" + activity.openId);
        if (!TextUtils.isEmpty(activity.openId)) {

            activity.fetchPlatformInfo(platform);
        } else {

            Toast.makeText(activity, "授权失败...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(SocializeException e, SHARE_MEDIA platform) {
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Toast.makeText(activity, "开始授权", Toast.LENGTH_LONG).show();
    }
}
