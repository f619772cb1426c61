/*
 * TypeToken subclass carrying List<HashMap<String, String>>, so Gson can return JSON arrays as
 * lists of maps.
 */
package com.obrerel.ui.mine;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class FansInfoListType extends TypeToken<List<HashMap<String, String>>> {
    final MyFansInfo fansInfo;

    FansInfoListType(MyFansInfo fansInfo) {
        this.fansInfo = fansInfo;
    }
}
