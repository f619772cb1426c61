package com.obrerel.ui.mine;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrerel.util.CommonUtils;

/**
 * Head upload errors are only logged, and the user sees no message.
 */
class PersonInfoErrorListener implements Response.ErrorListener {
    final PersonInfo activity;

    PersonInfoErrorListener(PersonInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CommonUtils.showLogs(error.toString());
    }
}
