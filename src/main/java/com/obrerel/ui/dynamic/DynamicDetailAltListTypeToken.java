/*
 * Gson type token whose captured type is a List of HashMap<String, String>; it also stores the
 * DynamicDetail passed in.
 */
package com.obrerel.ui.dynamic;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class DynamicDetailAltListTypeToken extends TypeToken<List<HashMap<String, String>>> {
    final DynamicDetail detail;

    DynamicDetailAltListTypeToken(DynamicDetail dynamicDetail) {
        super();
        detail = dynamicDetail;
    }
}
