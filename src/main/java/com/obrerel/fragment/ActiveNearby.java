/*
 * Fills the paging hooks for nearby activities: an adapter over the shared items list sized by
 * screenWidth, the row click listener, and a POST to the configured server for one page, with this
 * fragment as both response and error listener. It also supplies the gson type for rows.
 */
package com.obrerel.fragment;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.adapter.ActiveNearbyAdapter;
import com.obrerel.config.AppConfig;

import java.lang.reflect.Type;

/**
 * 同城: paged list of offline activities near the user; a row opens ActiveDetail.
 */
public class ActiveNearby extends ActiveListFragment {

	@Override
	BaseAdapter newAdapter() {
		return new ActiveNearbyAdapter(getActivity(), items, screenWidth);
	}

	@Override
	AdapterView.OnItemClickListener newClickListener() {
		return new ActiveNearbyItemClickListener(this);
	}

	@Override
	StringRequest newRequest(int page) {
		return new ActiveNearbyRequest(this, Request.Method.POST, AppConfig.getServerUrl(), this, this, page);
	}

	@Override
	Type rowsType() {
		return new ActiveNearbyTypeToken(this).getType();
	}
}
