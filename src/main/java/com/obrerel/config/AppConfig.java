/*
 * Static holder of the endpoint lookup and of orderCode, a mutable value shared process-wide
 * between payment start and result.
 */
package com.obrerel.config;

public class AppConfig {
	/** The API endpoint, unless the system property "obrerel.server" names another. */
	public static final String DEFAULT_SERVER = "http://api.obrerel.example/Api.ashx";

	/** Kept before WeChat Pay starts, for the pay result screen. */
	public static String orderCode;

	public static String getServerUrl() {
		return System.getProperty("obrerel.server", DEFAULT_SERVER);
	}
}
