/*
 * Supplies the paging hooks for topics: an adapter on the shared items list and screenWidth, a row
 * click listener, and each page's POST request to getServerUrl. Success and error both come back
 * to this fragment, and the gson row type is given too.
 */
package com.obrerel.fragment;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.adapter.ActiveTopicAdapter;
import com.obrerel.config.AppConfig;

import java.lang.reflect.Type;

/**
 * 圈子: paged list of online activities; a row opens the topic page (ActiveTopicDetail).
 */
public class ActiveTopic extends ActiveListFragment {

	@Override
	BaseAdapter newAdapter() {
		return new ActiveTopicAdapter(getActivity(), items, screenWidth);
	}

	@Override
	AdapterView.OnItemClickListener newClickListener() {
		return new ActiveTopicItemClickListener(this);
	}

	@Override
	StringRequest newRequest(int page) {
		return new ActiveTopicRequest(this, Request.Method.POST, AppConfig.getServerUrl(), this, this, page);
	}

	@Override
	Type rowsType() {
		return new ActiveTopicTypeToken(this).getType();
	}
}
