/*
 * Application subclass whose onCreate installs the crash handler for the whole process, passing it
 * the application context.
 */
package net.zalnemex.bulb.androidstandard.armor;

import android.app.Application;
import android.util.Log;

/**
 * 收集崩溃信息，方便调试
 */
public class AppArmorShell extends Application {

	private final static String TAG = AppArmorShell.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().register(this.getApplicationContext());
		Log.d(TAG, "put on armor");
	}

}
