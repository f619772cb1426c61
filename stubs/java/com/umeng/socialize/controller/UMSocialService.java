// Stand-in for Umeng social's UMSocialService (third-party sign-in and share). Sign-in reports the
// identity a test sets with setTestIdentity, else it is cancelled. Share posts nowhere: it tells
// the user and its listener that it succeeded. Answers arrive on the main looper.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private static final int SUCCESS = 200;
	private static final int CANCELLED = 40000;
	private static String testId;
	private static String testName;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The platform account sign-in reports (its id and name); null id makes sign-in cancelled. */
	public static void setTestIdentity(String id, String name) {
		testId = id;
		testName = name;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		// In this stub only completion or cancellation ever follows onStart, and either one comes
		// on a later main-looper turn; the Umeng SDK can also report onError.
		listener.onStart(platform);
		final String id = testId;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (id == null) {
					listener.onCancel(platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", id);
				value.putString("openid", id);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final UMDataListener listener) {
		listener.onStart();
		final String id = testId;
		final String name = testName;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (id == null) {
					listener.onComplete(CANCELLED, null);
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", id);
				info.put("openid", id);
				info.put("unionid", id);
				info.put("screen_name", name);
				info.put("nickname", name);
				listener.onComplete(SUCCESS, info);
			}
		});
	}

	/**
	 * This stub ignores the content, while the Umeng service keeps it as what later shares post.
	 */
	public void setShareMedia(BaseShareContent content) {
	}

	public void directShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		share(activity, platform, listener);
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		share(context, platform, listener);
	}

	/** The share panel: the configured platforms in a list; picking one shares to it. */
	public void openShare(final Activity activity, boolean directShare) {
		final SHARE_MEDIA[] platforms = getConfig().getPlatforms();
		String[] labels = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			labels[i] = platforms[i].getLabel();
		}
		new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(activity, platforms[which], null);
			}
		}).show();
	}

	private void share(final Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "分享到" + platform.getLabel() + "成功", Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.onComplete(platform, SUCCESS);
				}
			}
		});
	}
}
