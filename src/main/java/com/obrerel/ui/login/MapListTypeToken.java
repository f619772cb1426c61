/*
 * Captures the generic type List<HashMap<String, String>> for Gson, so JSON arrays of string maps
 * can be parsed.
 */
package com.obrerel.ui.login;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class MapListTypeToken extends TypeToken<List<HashMap<String, String>>> {
    final ForgetPwdActivity activity;

    MapListTypeToken( ForgetPwdActivity forgetPwdActivity) {
        activity = forgetPwdActivity;
        
    }
}
