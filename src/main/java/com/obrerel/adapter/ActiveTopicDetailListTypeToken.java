/*
 * A Gson TypeToken subclass that fixes the type List<HashMap<String, String>>, so deserialization
 * keeps the element types. It also holds an ActiveTopicDetailAdapter reference.
 */
package com.obrerel.adapter;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class ActiveTopicDetailListTypeToken extends TypeToken<List<HashMap<String, String>>> {
    final ActiveTopicDetailAdapter adapter;
    ActiveTopicDetailListTypeToken(ActiveTopicDetailAdapter adapter) {
        this.adapter = adapter;
    }
}
