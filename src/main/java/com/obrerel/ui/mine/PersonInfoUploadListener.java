/*
 * Handles the server reply to a head-picture upload from PersonInfo. On "成功" it parses the Files
 * array, builds the picture URL into the activity's headUrl and shows it in headImage. Otherwise
 * it toasts the server's errormsg, a parse error, or an upload failure for an empty reply. The
 * loading dialog is cancelled at the end in every branch.
 */
package com.obrerel.ui.mine;

import android.widget.Toast;

import com.android.volley.Response;
import com.obrerel.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PersonInfoUploadListener implements Response.Listener<String> {
    final PersonInfo activity;

    PersonInfoUploadListener(PersonInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        CommonUtils.showLogs(response);
        // An empty reply is treated as an upload failure without parsing.
        if (!"".equals(response)) {

            try {
                JSONObject responseObject = new JSONObject(response);
                if ("成功".equals(responseObject.getString("result"))) {


                    // The Files string is parsed into a list of string maps; a missing Files key
                    // throws JSONException.
                    List<HashMap<String, String>> list = activity.gson
                            .fromJson(responseObject.getString("Files"),
                                    new PersonInfoListType(
                                            this)
                                            .getType());
                    activity.headUrl = "http://files.example/" +
                                 list.get(0).get("FilePath") + "/"
                                    + list.get(0).get("NewFileName");
                      ImageLoader.getInstance().displayImage(activity.headUrl, activity.headImage);
                } else {
                    Toast.makeText(activity.context, responseObject.getString("errormsg"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {

                Toast.makeText(activity.context, "解析出错", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity.context, "上传失败", Toast.LENGTH_SHORT).show();
        }

        // Runs after every branch, so the dialog opened in uploadFile is closed whatever the
        // reply.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
            activity.loadingDialog.cancel();
    }
}
