/*
 * Gson type token for a list of string-to-string maps; subclassing fixes the generic type that
 * getType returns.
 */
package com.obrerel.ui.active;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class ActiveDetailDataType extends TypeToken<List<HashMap<String, String>>> {
	final ActiveDetail detail;

	ActiveDetailDataType(ActiveDetail detail) {
		this.detail = detail;
	}
}
