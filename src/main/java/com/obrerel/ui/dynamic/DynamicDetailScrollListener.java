/*
 * Touch listener for the detail ScrollView that asks for the next comment or praise page when a
 * drag reaches the bottom. The visible list picks the feed, and each feed's end and loading flags
 * on DynamicDetail block repeat requests.
 */
package com.obrerel.ui.dynamic;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.obrerel.util.CommonUtils;

class DynamicDetailScrollListener implements android.view.View.OnTouchListener {
    final DynamicDetail detail;

    DynamicDetailScrollListener(DynamicDetail dynamicDetail) {
        super();
        detail = dynamicDetail;
    }

    /**
     * Checks on every move event whether the content's bottom edge is in view.
     */
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            default:
                break;
            // Only drag moves are checked. The bottom test compares the child's measured height
            // with scrollY plus view height, so with 2000 <= 1200 + 800 it fires.
            case MotionEvent.ACTION_MOVE:
                // scrolled to the bottom: load the next page of the visible list
                if (((ScrollView) view).getChildAt(0).getMeasuredHeight() <= view.getScrollY() + view.getHeight()) {
                    if (detail.evaluateList.isShown() && !detail.evaluateEnd && !detail.evaluateLoading) {
                        CommonUtils.showLogs("评论底部");
                        // Set before the request so later move events skip this branch while the
                        // page is pending.
                        detail.evaluateLoading = true;
                        detail.evaluatePage++;
                        detail.requestEvaluates(detail.evaluatePage);
                    } else if (detail.praiseList.isShown() && !detail.praiseEnd && !detail.praiseLoading) {
                        CommonUtils.showLogs("赞底部");
                        detail.praiseLoading = true;
                        detail.praisePage++;
                        detail.requestPraises(detail.praisePage);
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
        return false;
    }
}
