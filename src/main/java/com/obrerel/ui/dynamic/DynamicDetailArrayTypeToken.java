/*
 * Gson type token for an ArrayList of HashMap<String, String>, so Gson builds a concrete
 * ArrayList; it keeps the given DynamicDetail.
 */
package com.obrerel.ui.dynamic;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

class DynamicDetailArrayTypeToken extends TypeToken<ArrayList<HashMap<String, String>>> {
    final DynamicDetail detail;

    DynamicDetailArrayTypeToken(DynamicDetail dynamicDetail) {
        super();
        detail = dynamicDetail;
    }
}
