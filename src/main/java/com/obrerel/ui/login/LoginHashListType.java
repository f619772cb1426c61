package com.obrerel.ui.login;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 获取json数据
 * Type token for parsing a JSON array of string-to-string maps with Gson.
 */
class LoginHashListType extends TypeToken<List<HashMap<String, String>>> {

	final LoginActivity activity;

	LoginHashListType(LoginActivity activity) {
		this.activity = activity;
	}

}
