/*
 * Drives paging for a subclass that supplies the adapter, item click listener, page request and
 * gson row type. onActivityCreated wires up the list and requests page 1. Each successful response
 * replaces items on page 1 or appends to it otherwise, and a short page stops further loads.
 * Pull-down resets to page 1, reaching the last item asks for the next page, and every request
 * carries the subclass name as its tag so onDestroy can cancel them.
 */
package com.obrerel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.util.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The active tab's paged lists: 10 a page, pull to refresh, more at the end.
 */
public abstract class ActiveListFragment extends BaseFragment implements Response.Listener<String>, Response.ErrorListener,
		OnRefreshListener<ListView>, OnLastItemVisibleListener {
	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	/**
	 * Shared with the subclass adapter, which reads this same list, so every change to it must be
	 * followed by notifyDataSetChanged.
	 */
	List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	/**
	 * Number of the page last requested. It starts at 1, and only page 1 clears items.
	 */
	private int pageIndex = 1;
	private boolean noMoreData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_active_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (PullToRefreshListView) getView().findViewById(R.id.listview_active);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addFooterView(footerView);
		adapter = newAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(newClickListener());
		requestPage(pageIndex);
	}

	abstract BaseAdapter newAdapter();

	abstract AdapterView.OnItemClickListener newClickListener();

	/** The page's request, posted to the API address with this fragment as its listener. */
	abstract StringRequest newRequest(int page);

	abstract Type rowsType();

	private void requestPage(int page) {
		StringRequest request = newRequest(page);
		// The tag is the subclass name, e.g. ActiveNearby, so cancelling one page's requests
		// leaves the other page's alone.
		request.setTag(getClass().getSimpleName());
		RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
	}

	@Override
	public void onResponse(String response) {
		CommonUtils.showLogs(response);
		// Stops the pull spinner before parsing, so it stops on errors too.
		listView.onRefreshComplete();
		try {
			JSONObject object = new JSONObject(response);
			if ("成功".equals(object.getString("result"))) {
				List<HashMap<String, String>> page = gson.fromJson(object.getString("dataset"), rowsType());
				if (pageIndex == 1) {
					items.clear();
				}
				items.addAll(page);
				// A page shorter than 10 is the last one.
				if (page.size() < 10) {
					// For example, pages of 10, 10 and 7 rows load 27 items and stop. When the
					// total is a multiple of 10, one extra request returns fewer than 10 rows and
					// ends paging.
					noMoreData = true;
					footerViewAll();
				}
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity().getApplicationContext(), object.getString("errormsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(getActivity().getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		listView.onRefreshComplete();
		Toast.makeText(getActivity().getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		// Clearing noMoreData lets paging resume after an earlier last page.
		noMoreData = false;
		requestPage(pageIndex);
	}

	@Override
	public void onLastItemVisible() {
		if (!noMoreData) {
			footerView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.layout_all).setVisibility(View.GONE);
			// Incremented before sending, so onResponse sees the new page number and appends
			// rather than clears.
			pageIndex++;
			requestPage(pageIndex);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RequestQueueManager.getInstance(getActivity()).getmRequestQueue().cancelAll(getClass().getSimpleName());
	}
}
