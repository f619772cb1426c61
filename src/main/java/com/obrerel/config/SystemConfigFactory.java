/*
 * Lazy, synchronized singleton. The first caller's context is reduced to the application context,
 * so no activity is retained, and a null context on that first call throws.
 */
package com.obrerel.config;

import android.content.Context;

/**
 * Holds the one SystemConfig of the app. The context is only read on the first call.
 */
public class SystemConfigFactory {
	private static SystemConfigFactory instance;
	private final SystemConfig systemConfig;

	private SystemConfigFactory(Context context) {
		systemConfig = new SystemConfig(context.getApplicationContext());
	}

	public static synchronized SystemConfigFactory getInstance(Context context) {
		if (instance == null) {
			instance = new SystemConfigFactory(context);
		}
		return instance;
	}

	public SystemConfig getSystemConfig() {
		return systemConfig;
	}
}
