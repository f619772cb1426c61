package com.obrerel.ui.mine;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrerel.util.CommonUtils;

/**
 * A failed head upload is logged, shown as "上传失败", and closes the dialog opened in uploadFile.
 */
class PersonInfoErrorListener implements Response.ErrorListener {
    final PersonInfo activity;

    PersonInfoErrorListener(PersonInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CommonUtils.showLogs(error.toString());
        Toast.makeText(activity.context, "上传失败", Toast.LENGTH_SHORT).show();
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
            activity.loadingDialog.cancel();
    }
}
