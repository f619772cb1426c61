/*
 * Fills the route screen from its intent: the store's name, address and phone, the start as
 * lat,lon when both are non-empty, and the store's own coordinates as the end. When the start is
 * known it adds the great-circle distance in kilometres, to one decimal place.
 */
package com.obrerel.ui.store;

import android.os.Bundle;
import android.widget.TextView;

import com.obrerel.R;
import com.obrerel.pojo.active.StoreInfo;
import com.obrerel.ui.ChildActivity;

/**
 * 门店路线: the chosen store (store_data) and the route's two ends, from lat/lon (the member's fix,
 * "" when unknown) to the store. The map area names both ends in text, with the straight-line
 * distance when the member's fix is known.
 */
public class StoreRoute extends ChildActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_store_route);
		initTitleBar(R.string.store_route);
		showTitle(false, true, false, false);
		StoreInfo store = (StoreInfo) getIntent().getSerializableExtra("store_data");
		String lat = getIntent().getStringExtra("lat");
		String lon = getIntent().getStringExtra("lon");
		// Null and "" both count as unknown; StoreActivity sends "" for both, so from that screen
		// the start always reads unknown.
		boolean located = lat != null && !"".equals(lat) && lon != null && !"".equals(lon);
		((TextView) findViewById(R.id.store_name)).setText(store.getStorename());
		((TextView) findViewById(R.id.store_address)).setText(store.getAddress());
		((TextView) findViewById(R.id.store_phone)).setText(store.getPhone());
		((TextView) findViewById(R.id.route_start)).setText("起点：" + (located ? lat + "," + lon : "当前位置未知"));
		((TextView) findViewById(R.id.route_end)).setText("终点：" + store.getLat() + "," + store.getLon());
		String map = "我的位置 → " + store.getStorename();
		if (located) {
			map += String.format("\n直线距离 %.1f 公里", distance(Double.parseDouble(lat), Double.parseDouble(lon),
					Double.parseDouble(store.getLat()), Double.parseDouble(store.getLon())));
		}
		((TextView) findViewById(R.id.route_map)).setText(map);
	}

	/** Great-circle distance in km. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		// Haversine formula with an Earth radius of 6371 km; example: from 0,0 to 0,1, a ≈ 7.6e-5
		// and the result is about 111.2 km.
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
