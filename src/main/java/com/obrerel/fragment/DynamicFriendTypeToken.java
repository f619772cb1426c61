/*
 * A Gson type token for parsing a JSON array of objects into a list of string-to-string maps.
 */
package com.obrerel.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class DynamicFriendTypeToken extends
		TypeToken<List<HashMap<String, String>>> {
	final DynamicFriend friend;

	DynamicFriendTypeToken(DynamicFriend dynamicFriend) {
		friend = dynamicFriend;
	}
}
