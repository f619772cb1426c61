/*
 * Long-pressing an image in DynamicIssue opens a confirm dialog. Its positive button removes that
 * view through DynamicIssueDeleteConfirmListener, and its negative one only cancels.
 */
package com.obrerel.ui.dynamic;

import android.app.AlertDialog;
import android.view.View;

class DynamicIssueImageLongClickListener implements View.OnLongClickListener {
    final DynamicIssue issue;

    DynamicIssueImageLongClickListener(DynamicIssue dynamicIssue) {
        super();
        issue = dynamicIssue;
    }

    public boolean onLongClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(issue, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("\u786E\u5B9A\u8981\u5220\u9664\u8FD9\u5F20\u56FE\u7247\u5417\uFF1F");
        builder.setPositiveButton("\u786E\u5B9A", new DynamicIssueDeleteConfirmListener(this, view));
        builder.setNegativeButton("\u53D6\u6D88", new DynamicIssueDeleteCancelListener(this));
        builder.create().show();

        // Returning false leaves the long press unconsumed, so a click listener on the view also
        // fires on release.
        return false;
    }
}
