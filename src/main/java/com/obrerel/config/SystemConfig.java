/*
 * Wraps the private system_config preferences file. Every string getter returns an empty string
 * when its key was never written, installation defaults to 0, and each setter writes one key and
 * commits synchronously. Keys such as member type or card number are only written here, never
 * read.
 */
package com.obrerel.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in member, the first-run flag and the last location, kept in SharedPreferences.
 * Setters commit at once, since the app ends with System.exit.
 */
public class SystemConfig {
	private final SharedPreferences preferences;

	/**
	 * Package-private, so only code in this package, such as SystemConfigFactory, constructs it.
	 */
	SystemConfig(Context context) {
		preferences = context.getSharedPreferences("system_config", Context.MODE_PRIVATE);
	}

	private void put(String key, String value) {
		// commit writes to disk on the calling thread before returning, and its success flag is
		// ignored.
		preferences.edit().putString(key, value).commit();
	}

	public String getMemberSerialNumber() {
		return preferences.getString("memberSerialNumber", "");
	}

	public void setMemberSerialNumber(String memberSerialNumber) {
		put("memberSerialNumber", memberSerialNumber);
	}

	public void setMemberType(String memberType) {
		put("memberType", memberType);
	}

	public void setMemberCardNumber(String memberCardNumber) {
		put("memberCardNumber", memberCardNumber);
	}

	public void setMemberName(String memberName) {
		put("memberName", memberName);
	}

	public void setMemberPhone(String memberPhone) {
		put("memberPhone", memberPhone);
	}

	public String getToken() {
		return preferences.getString("token", "");
	}

	public void setToken(String token) {
		put("token", token);
	}

	public String getHead() {
		return preferences.getString("head", "");
	}

	public void setHead(String head) {
		put("head", head);
	}

	public int getInstallation() {
		return preferences.getInt("installation", 0);
	}

	public void setInstallation(int installation) {
		// Written directly rather than through put, which stores strings only.
		preferences.edit().putInt("installation", installation).commit();
	}

	public String getLat() {
		return preferences.getString("lat", "");
	}

	public void setLat(String lat) {
		put("lat", lat);
	}

	public String getLng() {
		return preferences.getString("lng", "");
	}

	public void setLng(String lng) {
		put("lng", lng);
	}

	public void setAddressDetail(String addressDetail) {
		put("addressDetail", addressDetail);
	}
}
