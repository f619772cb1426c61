/*
 * Fixes ArrayList<HashMap<String, String>> as the Gson target type, so parsed results come back as
 * ArrayLists. It also keeps a DynamicAdapter reference.
 */
package com.obrerel.adapter;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

class DynamicListTypeToken extends TypeToken<ArrayList<HashMap<String, String>>> {
    final DynamicAdapter adapter;
    DynamicListTypeToken(DynamicAdapter adapter) {
        this.adapter = adapter;
    }
}
