/*
 * Gson type token used to parse the upload reply's Files array as a List of string-to-string
 * HashMaps.
 */
package com.obrerel.ui.dynamic;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class DynamicIssueUploadTypeToken extends TypeToken<List<HashMap<String, String>>> {
    final DynamicIssueUploadCallback callback;

    DynamicIssueUploadTypeToken(DynamicIssueUploadCallback uploadCallback) {
        super();
        callback = uploadCallback;
    }
}
