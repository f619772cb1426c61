/*
 * Gson type token for a list of string-to-string maps; the subclass fixes the generic type getType
 * returns.
 */
package com.obrerel.ui.active;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class ActiveDetailItemsType extends TypeToken<List<HashMap<String, String>>> {
	final ActiveDetail detail;

	ActiveDetailItemsType(ActiveDetail activeDetail) {
		this.detail = activeDetail;
	}
}
