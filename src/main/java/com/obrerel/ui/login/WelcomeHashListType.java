package com.obrerel.ui.login;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 解析json
 * Type token for parsing a JSON array of string-to-string maps with Gson.
 */
class WelcomeHashListType extends TypeToken<List<HashMap<String, String>>> {

	final WelcomeActivity activity;
	
	WelcomeHashListType(WelcomeActivity activity)
	{
		this.activity=activity;
	}
	
}
