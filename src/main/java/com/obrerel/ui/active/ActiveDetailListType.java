/*
 * Gson type token for a list of string-to-string maps, holding an ActiveDetail reference
 * alongside.
 */
package com.obrerel.ui.active;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class ActiveDetailListType extends TypeToken<List<HashMap<String, String>>> {
	final ActiveDetail detail;

	ActiveDetailListType(ActiveDetail activeDetail) {
		this.detail = activeDetail;
	}
}
