/*
 * Gson type token that captures List<HashMap<String, String>> as a subclass type argument, so JSON
 * can be read as a list of string maps despite erasure.
 */
package com.obrerel.ui.discover;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class TitleMoreTypeToken extends TypeToken<List<HashMap<String, String>>> {
    final DisCover_TitleMoreActivity activity;

    TitleMoreTypeToken(DisCover_TitleMoreActivity activity) {
        this.activity = activity;
    }
}
