/*
 * A Gson type token that MineFragment uses to parse the profile dataset into a list of string
 * maps.
 */
package com.obrerel.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class MineTypeToken extends
	TypeToken<List<HashMap<String, String>>> {
	final MineFragment fragment;

	MineTypeToken(MineFragment mineFragment) {
		fragment = mineFragment;
	}
}
