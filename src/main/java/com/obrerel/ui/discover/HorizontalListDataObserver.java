/*
 * Reacts to adapter data events for a HorizontalListView. A change sets mDataChanged under the
 * list's lock, an invalidation resets the list, and both then redraw and request a new layout.
 */
package com.obrerel.ui.discover;

import android.database.DataSetObserver;

class HorizontalListDataObserver extends DataSetObserver {
	final HorizontalListView listView;
    HorizontalListDataObserver(HorizontalListView listView) {
		this.listView = listView;
	}

    @Override
    public void onChanged() {
        synchronized(listView){
            listView.mDataChanged = true;
        }
        listView.invalidate();
        listView.requestLayout();
    }

    @Override
    public void onInvalidated() {
    	listView.reset();
    	listView.invalidate();
    	listView.requestLayout();
    }
}
