/*
 * Handles the server reply for one image in a sequential upload chain. A success reply's first
 * file record becomes a map of original, thumbnail and compressed-image URLs, which is appended to
 * issue.uploadResults. Then the next file is uploaded, or after the last file all results are
 * serialized with Gson and published with issue.content. Each failure path shows a Toast, cancels
 * progressDialog if it is showing, and starts no further upload.
 */
package com.obrerel.ui.dynamic;

import android.widget.Toast;

import com.obrerel.util.CommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传回调
 */
class DynamicIssueUploadCallback extends RequestCallBack<String> {
    final DynamicIssue issue;
    /**
     * Zero-based position of this callback's file in files; count is the total number of files in
     * the chain.
     */
    final int index;
    final int count;
    final List<File> files;

    DynamicIssueUploadCallback(DynamicIssue dynamicIssue,
                               int fileIndex,
                               int fileCount,
                               List<File> fileList) {
        super();
        issue = dynamicIssue;
        index = fileIndex;
        count = fileCount;
        files = fileList;
    }

    /**
     * A transport failure ends the chain, so nothing further is uploaded or published.
     */
    public void onFailure(HttpException error, String msg) {
        CommonUtils.showLogs(msg);
        Toast.makeText(issue.getApplicationContext(), "网络超时", Toast.LENGTH_SHORT).show();

        if (issue.progressDialog != null && issue.progressDialog.isShowing()) {
            issue.progressDialog.cancel();
        }
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onStart() {
    }

    public void onSuccess(ResponseInfo<String> responseInfo) {
        CommonUtils.showLogs(responseInfo.result);
        // An empty body counts as a failed upload.
        if (!"".equals(responseInfo.result)) {
            try {
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                if ("成功".equals(jsonObject.getString("result"))) {
                    // Only the first record of the Files array is read.
                    List<HashMap<String, String>> filesList = issue.gson.fromJson(jsonObject.getString("Files"), new DynamicIssueUploadTypeToken(this).getType());
                    HashMap<String, String> paths = new HashMap<String, String>();
                    // The original URL joins FilePath and NewFileName under the file host, so
                    // FilePath a/b with NewFileName x.jpg gives host/a/b/x.jpg.
                    paths.put("原图", "http://files.example/" + filesList.get(0).get("FilePath") + "/" + filesList.get(0).get("NewFileName"));
                    paths.put("缩略图", "http://files.example/" + filesList.get(0).get("ThumbnailFilePath"));
                    paths.put("压缩图", "http://files.example/" + filesList.get(0).get("CompressFilePath"));
                    issue.uploadResults.add(paths);
                    // More files remain while index < count - 1. With count 3, indexes 0 and 1
                    // start the next upload and index 2 publishes.
                    if (index < count - 1) {
                        issue.uploadImage(files, index + 1, count);
                    } else {
                        // uploadResults now holds one URL map per file in upload order, sent as a
                        // JSON array.
                        String results = issue.gson.toJson(issue.uploadResults);
                        CommonUtils.showLogs(results);
                        issue.publishContent(issue.content, results);
                    }
                } else {
                    Toast.makeText(issue.getApplicationContext(), jsonObject.getString("errormsg"), Toast.LENGTH_SHORT).show();
                    if (issue.progressDialog != null && issue.progressDialog.isShowing()) {
                        issue.progressDialog.cancel();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(issue.getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
                if (issue.progressDialog != null && issue.progressDialog.isShowing()) {
                    issue.progressDialog.cancel();
                }
            }
        } else {
            Toast.makeText(issue.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
            if (issue.progressDialog != null && issue.progressDialog.isShowing()) {
                issue.progressDialog.cancel();
            }
        }
    }
}
