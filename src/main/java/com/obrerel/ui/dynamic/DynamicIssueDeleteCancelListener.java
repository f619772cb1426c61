/*
 * Cancel-button handler for the image delete dialog. It only cancels the dialog, leaving the image
 * view and imageCount unchanged.
 */
package com.obrerel.ui.dynamic;

import android.content.DialogInterface;

class DynamicIssueDeleteCancelListener implements DialogInterface.OnClickListener {
    final DynamicIssueImageLongClickListener parent;

    DynamicIssueDeleteCancelListener(DynamicIssueImageLongClickListener longClickListener) {
        super();
        parent = longClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
