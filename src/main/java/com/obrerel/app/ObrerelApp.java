/*
 * Sets up process-wide services in onCreate and carries four tab reload flags as plain fields,
 * which stay false until a setter runs. The location client is created and given a listener here
 * but not started, and each fix reaches whatever handler is set at that moment.
 */
package com.obrerel.app;

import android.os.Handler;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.zalnemex.bulb.androidstandard.armor.AppArmorShell;

/**
 * Application: image loader, the shared location client, and the flags that tell a tab to reload
 * when next shown.
 */
public class ObrerelApp extends AppArmorShell {
	public LocationClient locationClient;
	/** Receives each location fix as what=1, obj=BDLocation; set by WelcomeActivity. */
	public Handler handler;

	private boolean refresh_friend;
	private boolean refresh_nearby;
	private boolean refresh_mine;
	private boolean refresh_topic;

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader must be initialized before any adapter calls
		// ImageLoader.getInstance().displayImage, or that call throws.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Built on the application context, so it holds no activity.
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new AppLocationListener(this));
	}

	public boolean isRefresh_friend() {
		return refresh_friend;
	}

	public void setRefresh_friend(boolean refresh_friend) {
		this.refresh_friend = refresh_friend;
	}

	public boolean isRefresh_nearby() {
		return refresh_nearby;
	}

	public void setRefresh_nearby(boolean refresh_nearby) {
		this.refresh_nearby = refresh_nearby;
	}

	public boolean isRefresh_mine() {
		return refresh_mine;
	}

	public void setRefresh_mine(boolean refresh_mine) {
		this.refresh_mine = refresh_mine;
	}

	public boolean isRefresh_topic() {
		return refresh_topic;
	}

	public void setRefresh_topic(boolean refresh_topic) {
		this.refresh_topic = refresh_topic;
	}
}
