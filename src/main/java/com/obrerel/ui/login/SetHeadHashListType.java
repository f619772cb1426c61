package com.obrerel.ui.login;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 用于序列化Json
 * Type token for parsing a JSON array of string-to-string maps with Gson.
 */
class SetHeadHashListType extends
		TypeToken<List<HashMap<String, String>>> {

	final SetHeadResponseListener listener;
	
	SetHeadHashListType(SetHeadResponseListener listener)
	{
		this.listener=listener;
	}
	
}
