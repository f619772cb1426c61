/*
 * Opens StoreRoute for a tapped activity row, passing the row's store and the member's last known
 * coordinates.
 */
package com.obrerel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obrerel.pojo.active.ActiveRes.ActiveInfo;
import com.obrerel.ui.store.StoreRoute;

/**
 * An activity row: shows the route to the activity's store.
 */
class StoreItemClickListener implements AdapterView.OnItemClickListener {
	final StoreFragment fragment;

	StoreItemClickListener(StoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list's header and footer give null
		ActiveInfo info = (ActiveInfo) parent.getItemAtPosition(position);
		// Rows without a store are skipped as well, so StoreRoute always receives a store_data
		// extra.
		if (info == null || info.getStore() == null) {
			return;
		}
		Intent intent = new Intent(fragment.activity, StoreRoute.class);
		// StoreInfo is Serializable, which lets it travel as an extra.
		intent.putExtra("store_data", info.getStore());
		intent.putExtra("type", "single");
		// lat and lon are the strings StoreLocationListener stores on each location fix.
		intent.putExtra("lat", fragment.lat);
		intent.putExtra("lon", fragment.lon);
		fragment.startActivity(intent);
	}
}
