/*
 * Turns gesture callbacks into actions on a HorizontalListView. Down and fling events go straight
 * to the list's own handlers, and scrolls add the horizontal distance to the list's mNextX and
 * request a layout. Taps and long presses are hit-tested against each visible child in on-screen
 * coordinates to fire the list's item listeners. Item positions are worked out as mLeftViewIndex +
 * 1 + child index.
 */
package com.obrerel.ui.discover;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class HorizontalGestureListener extends GestureDetector.SimpleOnGestureListener {
	final HorizontalListView listView;

	HorizontalGestureListener(HorizontalListView listView) {
        this.listView = listView;
    }

    // Checks whether the event's raw screen position lies inside the given child's on-screen bounds
    private boolean isPointInView(MotionEvent ev, View childAt){
            Rect rect = new Rect();
            int childLeft, childTop, childRight, childBottom;
            int[] childXY = new int[2];
            childAt.getLocationOnScreen(childXY);
            childLeft = childXY[0];
            childRight = childLeft + childAt.getWidth();
            childTop = childXY[1];
            childBottom = childTop + childAt.getHeight();
            rect.set(childLeft, childTop, childRight, childBottom);
            // getRawX and getRawY are screen coordinates, the same kind that getLocationOnScreen
            // gives. Rect.contains counts the right and bottom edges as outside.
            return rect.contains((int)ev.getRawX(), (int)ev.getRawY());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return listView.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return listView.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int childcount = listView.getChildCount();
        for (int i=0; i < childcount; i++) {
            View childAt = listView.getChildAt(i);
            if (!isPointInView(e, childAt)) {
                continue;
            }
            if (listView.mOnItemLongClicked != null) {
                // Position is the child's adapter index. With mLeftViewIndex 3, the first child (i
                // = 0) is item 4, and its id comes from getItemId(4).
                listView.mOnItemLongClicked.onItemLongClick(listView, childAt, listView.mLeftViewIndex + 1 + i, listView.mAdapter.getItemId(i + (listView.mLeftViewIndex + 1)));
            }
            // Stops at the first child that contains the point, so only one item gets the callback
            // even if children overlap.
            break;
        }
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        synchronized(listView){
            // distanceX is the movement since the previous scroll event and is positive when the
            // finger moves left. It is added to mNextX under the list's lock, the same lock the
            // data observer takes, and the layout requested next uses the new offset.
            listView.mNextX += (int) distanceX;
        }
        listView.requestLayout();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        for (int i=0; i < listView.getChildCount(); i++) {
            View childAt = listView.getChildAt(i);
            if (!isPointInView(e, childAt)) {
                continue;
            }
            if (listView.mOnItemClicked != null) {
                listView.mOnItemClicked.onItemClick(listView, childAt, listView.mLeftViewIndex + 1 + i, listView.mAdapter.getItemId(listView.mLeftViewIndex + 1 + i));
            }
            if (listView.mOnItemSelected != null) {
                listView.mOnItemSelected.onItemSelected(listView, childAt, listView.mLeftViewIndex + 1 + i, listView.mAdapter.getItemId(listView.mLeftViewIndex + 1 + i));
            }
            break;
        }
        // The tap is reported as consumed even when it hit no child or no listener is set.
        return true;
    }
}
