package com.obrerel.ui.dynamic;

import android.content.DialogInterface;

class DynamicIssueDeleteCancelListener implements DialogInterface.OnClickListener {
    final DynamicIssueImageLongClickListener parent;

    DynamicIssueDeleteCancelListener(DynamicIssueImageLongClickListener dynamicissueimagelongclicklistener) {
        super();
        parent = dynamicissueimagelongclicklistener;
    }

    /**
     * Only closes the dialog. The image and imageCount stay as they were.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
