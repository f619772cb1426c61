/*
 * Worker job that compresses each path into issue.uploadFiles, then sends message 0 to
 * issue.handler to start the uploads.
 */
package com.obrerel.ui.dynamic;

import java.util.ArrayList;

/**
 * 图片上传任务
 */
class DynamicIssueUploadTask implements Runnable {
    private ArrayList<String> paths;

    final DynamicIssue issue;

    public DynamicIssueUploadTask(DynamicIssue dynamicIssue,
                                  ArrayList<String> imagePaths) {
        super();
        issue = dynamicIssue;
        paths = imagePaths;
        // Cleared in the constructor so files from an earlier run are not uploaded again.
        issue.uploadFiles.clear();
    }

    public void run() {
        for (String p : paths) {
            issue.uploadFiles.add(issue.compressImage(p));
        }
        issue.handler.sendEmptyMessage(0);
    }
}
