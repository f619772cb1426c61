/*
 * Lets Gson read a JSON array into List<HashMap<String, String>> through this TypeToken's
 * getType().
 */
package com.obrerel.ui.mine;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class FansListType extends TypeToken<List<HashMap<String, String>>> {
    final MyFans fans;

    FansListType(MyFans fans) {
        this.fans = fans;
    }
}
