package com.obrerel.ui.dynamic;

import android.content.DialogInterface;
import android.view.View;

class DynamicIssueDeleteConfirmListener implements DialogInterface.OnClickListener {
    final DynamicIssueImageLongClickListener parent;
    final View view;

    DynamicIssueDeleteConfirmListener(DynamicIssueImageLongClickListener longClickListener,
                                      View view) {
        super();
        parent = longClickListener;
        this.view = view;
    }

    /**
     * Removes the pressed image view and lowers imageCount by one. The add button becomes visible
     * again.
     */
    public void onClick(DialogInterface dialog, int which) {
        parent.issue.imageContainer.removeView(view);
        parent.issue.imageCount--;
        parent.issue.addImageButton.setVisibility(View.VISIBLE);
    }
}
