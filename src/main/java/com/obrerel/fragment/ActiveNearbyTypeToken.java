/*
 * A Gson type token for parsing a JSON array of objects into a list of string maps.
 */
package com.obrerel.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class ActiveNearbyTypeToken extends
		TypeToken<List<HashMap<String, String>>> {
	final ActiveNearby nearby;

	ActiveNearbyTypeToken(ActiveNearby nearby) {
		this.nearby = nearby;
	}
}
