/*
 * Runs a keyword search over discover items and lists the results in a pull-to-refresh list. The
 * keyword arrives as JSON in the "data" extra and is read under "value". requestSearchResults
 * sends it on every resume and every pull. onResponse replaces the whole list with the reply and
 * switches the footer and empty views to match. Tapping a row passes that row's map, as JSON, to
 * the detail screen.
 */
package com.obrerel.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.PublicBaseActivity;
import com.obrerel.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import org.apache.commons.collections.MapUtils;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DisCover_SearchActivity extends PublicBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RequestCallback, OnLastItemVisibleListener, OnRefreshListener<ListView>{
	private PullToRefreshListView listView;
	private DisCover_OtherTitleAdapter adapter;
	/**
	 * Each successful search reply replaces this list rather than adding to it, and onItemClick
	 * reads rows from it.
	 */
	private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private TextView titleText,emptyText;
	private View footerView;
	private LinearLayout allLayout,loadingLayout;
	private ImageView backButton;
	private LinearLayout emptyLayout;
	private Button emptyButton;
	private int pageIndex = 1;
	/**
	 * A reply with fewer rows than this marks the end of the results and switches the footer to
	 * its all-loaded layout.
	 */
	private int pageSize  = 100;
	private boolean noMoreData = false;
	private HashMap<String, String> requestParams;
	/**
	 * Filled from the launching intent in initSetData; until then the keyword lookup falls back to
	 * an empty string.
	 */
	private Map<String, String> searchParams = new HashMap<>();

	/**
	 * The footer is inflated once and added under the list in initSetData; allLayout and
	 * loadingLayout are its two alternative states.
	 */
	private void initBottomView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_bottom, null);
		allLayout = (LinearLayout) footerView.findViewById(R.id.layout_all);
		loadingLayout = (LinearLayout) footerView.findViewById(R.id.layout_loading);
	}

	/**
	 * Exactly one of the two footer layouts is visible after either call.
	 */
	private void showLoading(boolean isShowLoading) {
		if (isShowLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			allLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			allLayout.setVisibility(View.VISIBLE);
		}
	}

	private void requestSearchResults() {

		requestParams = new HashMap<>();
		requestParams.put("interface", "READDATA");
		requestParams.put("method", "P发现_搜索发现");
		requestParams.put("用户编码", SystemConfigFactory.getInstance(this).getSystemConfig().getMemberSerialNumber());
		requestParams.put("关键字", MapUtils.getString(searchParams, "value", ""));
		// Code 8199 is how onResponse recognises this reply; a null request sends nothing and
		// leaves the list as it is.
		StringRequest request = new RequestFactory(this, 8199, this).getStringRequest(requestParams);
		if (request != null) {
			// Shares its tag with the detail screen's requests.
			request.setTag(DisCover_MainFragment.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue().add(request);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	public void initBindWidget() {
		listView = (PullToRefreshListView) this.findViewById(R.id.listview_othertitle);
		emptyText = (TextView) this.findViewById(R.id.txt_no);
		emptyLayout = (LinearLayout) this.findViewById(R.id.layout_empty);
		emptyButton = (Button) this.findViewById(R.id.btn_empty);
		titleText = (TextView) this.findViewById(R.id.top_titie);
		backButton = (ImageView) this.findViewById(R.id.top_back);
	}

	@Override
	public void initRefreshWidget() {
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.discover_search);
		initBottomView();
	}

	@Override
	public void initSetData() {
		titleText.setText("搜索");
		searchParams = JsonUtils.fromJsonToHashMap(getIntent().getStringExtra("data"));
		listView.getRefreshableView().addFooterView(footerView);
		listView.setEmptyView(emptyText);
		listView.setOnRefreshListener(this);

	}

	@Override
	public void initSetListener() {
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		emptyButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(DisCover_SearchActivity.this);
	}

	@Override
	public void onClick(View v) {
		if (v==backButton) {
			finish();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error,int requestCode) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are one past their dataList index: position 1 opens dataList.get(0), and any
		// position above dataList.size() opens nothing.
		if (position<=dataList.size()) {
			Intent intent = new Intent();
			intent.setClass(this, DisCover_SelectDetailActivity.class);
			intent.putExtra("data", JsonUtils.toJson(dataList.get(position - 1)));
			startActivity(intent);
		}
	}

	@Override
	public void onLastItemVisible() {
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull restarts from the first page, so the empty view can show again if the search now
		// returns nothing.
		noMoreData = false;
		pageIndex = 1;
		requestSearchResults();
	}

	@Override
	public void onResponse(String response,int requestCode) {
		CommonUtils.showLogs(response);
		// Every reply ends the pull: a failure, a refused search and an unreadable reply too.
		listView.onRefreshComplete();
		try {
			JSONObject obj = new JSONObject(response);
			if ("成功".equals(obj.getString("result"))) {
				switch (requestCode) {
				case 8199:
					// Example: 37 rows arrive; 37 < 100, so noMoreData is set and the footer shows
					// allLayout. With 0 rows on page 1, both footer layouts are hidden and
					// emptyLayout shows instead.
					List<HashMap<String, String>> list = gson.fromJson(obj.getString("dataset"), new SearchTypeToken(this).getType());
					dataList = list;
					if (list.size() < pageSize) {
						noMoreData = true;
						showLoading(false);
					}
					if(pageIndex == 1 && list.size() == 0){
						allLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}else{
						emptyLayout.setVisibility(View.GONE);
					}
					// A new adapter is built for every reply because dataList now points to the
					// new list.
					adapter = new DisCover_OtherTitleAdapter(this, dataList);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			} else {
				Toast.makeText(this, obj.getString("errormsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, "解析错误", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the first resume too, so the initial search needs no other trigger; coming back
		// from the detail screen searches again.
		requestSearchResults();
	}
}
