/*
 * Carries ArrayList<HashMap<String, String>> as a runtime type for Gson, alongside the
 * FriendDetailAdapter passed to its constructor.
 */
package com.obrerel.adapter;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

class FriendDetailListTypeToken extends TypeToken<ArrayList<HashMap<String, String>>> {
    final FriendDetailAdapter adapter;
    FriendDetailListTypeToken(FriendDetailAdapter adapter) {
        this.adapter = adapter;
    }
}
