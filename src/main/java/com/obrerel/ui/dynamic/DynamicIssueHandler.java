/*
 * Main-thread handler for DynamicIssue. Message 0, sent once images are compressed, starts the
 * chained upload at index 0, or publishes the text alone when there are no files.
 */
package com.obrerel.ui.dynamic;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 页面处理类
 */
class DynamicIssueHandler extends Handler {
    final DynamicIssue issue;

    DynamicIssueHandler(DynamicIssue dynamicIssue) {
        // Handler() binds to the Looper of the thread that constructs it, so it must be built on
        // the main thread for the Toast to work.
        super();
        issue = dynamicIssue;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0: {
                int count = issue.uploadFiles.size();
                if (count > 0) {
                    issue.uploadImage(issue.uploadFiles, 0, count);
                } else {
                    Toast.makeText(issue.getApplicationContext(), "正在发布...", Toast.LENGTH_SHORT).show();
                    issue.publishContent(issue.content, "");
                }
                break;
            }
            default:
                break;
        }
    }
}
