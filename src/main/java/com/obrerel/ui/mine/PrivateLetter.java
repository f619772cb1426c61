/*
 * Shows the member's private letters in a pull-to-refresh list, ten per page. Pull-down refresh
 * reloads page 1. Scrolling to the last item asks for the next page while no request is pending
 * and the last page was full. Each reply of request type 4129 replaces the rows on page 1 or
 * appends them otherwise, marks the end when fewer than ten rows arrive, and toggles the footer
 * rows and the empty layout. Requests are tagged with the class name so onDestroy cancels them.
 */
package com.obrerel.ui.mine;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.adapter.PrivateLetterAdapter;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.ChildActivity;
import com.obrerel.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateLetter extends ChildActivity implements  View.OnClickListener,
        OnLastItemVisibleListener,OnRefreshListener<ListView>,RequestCallback {

	private PullToRefreshListView pullListView;
	/**
	 * Rows handed to the adapter in initBindWidget; onResponse fills this list and then calls
	 * notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> letters = new ArrayList<HashMap<String,String>>();
	private PrivateLetterAdapter adapter;
	private LinearLayout emptyLayout;
	private Button emptyButton;
	private LinearLayout allLayout,loadingLayout;
	private HashMap<String, String> params = null;
	private View footerView;
	/**
	 * Page last requested, starting at 1; onLastItemVisible increments it before each request.
	 */
	private int page = 1;
	/**
	 * Set once a page returns fewer than ten rows; only onRefresh clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * True while a page request is on its way, so the last-item callback asks for no further page.
	 */
	private boolean waitingForPage = false;
	private Context context = this;
	
	/**
	 * initBindWidget adds footerView to the list, so this must run first; initSetContentView calls
	 * it.
	 */
	private void initFooter(){
		footerView = LayoutInflater.from(this).inflate(
				R.layout.layout_bottom, null);
		allLayout = (LinearLayout) footerView.findViewById(R.id.layout_all);
		loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.layout_loading);
	}
	
	
	 /**
	  * 请求数据
	  */
	private void requestPage(int page) {
		// Cleared in onResponse; until then onLastItemVisible requests nothing.
		waitingForPage = true;
		params = new HashMap<String, String>();
		params.put("interface","READDATA");
		params.put("method","P私信_查询私信列表");
		params.put("用户编码", SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber());
		// Ten rows per page; the same 10 decides the end of data in onResponse and the page math
		// in onErrorResponse.
		params.put("pagesize", "10");
		params.put("pagecurrent", String.valueOf(page));
		params.put("version", "2.1");
		// 4129 is the request type that onResponse matches for the letter list.
		StringRequest request = new RequestFactory(context,
				4129,
				this).getStringRequest(params);
		if (null != request) {

			request.setTag(PrivateLetter.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue()
					.add(request);
		}
	}
	
	
	/**
	 * Shows the footer's loading row or, when isShow is false, the layout_all row instead.
	 */
	private void showLoading(boolean isShow) {
		if (isShow) {
			loadingLayout.setVisibility(View.VISIBLE);
			allLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			allLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void initBindWidget() {
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_letter);
		// Only pull-down refresh is enabled; further pages come from the last-item callback.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView.setOnRefreshListener(this);
		pullListView.setOnLastItemVisibleListener(this);
		pullListView.getRefreshableView().addFooterView(footerView);
		
		adapter = new PrivateLetterAdapter(context,letters);
		pullListView.setAdapter(adapter);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyButton = (Button) findViewById(R.id.btn_empty);
		emptyButton.setOnClickListener(this);
	}

	@Override
	public void initRefreshWidget() {
		// First load, of page 1.
		requestPage(page);
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.mine_letter);
		this.initFooter();
		super.initTitleBar("私 信");
	}

	@Override
	public void initSetData() {
		
		
	}

	@Override
	public void initSetListener() {
		pullListView.setOnItemClickListener(new PrivateLetterItemClickListener(this));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_empty:
			// Puts the list into its refreshing state from the empty view.
			pullListView.setRefreshing(true);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * After super, letters and params are dropped and all requests tagged with this class are
	 * cancelled, so no reply arrives later.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (letters != null) {
			letters.clear();
			letters = null;
		}
		if (params != null) {
			params.clear();
			params = null;
		}
		
		context = null;
		
		RequestQueueManager.getInstance(this).getmRequestQueue()
		.cancelAll(PrivateLetter.class.getSimpleName());
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * With 20 letters shown, (20 + 9) / 10 = 2, so the next scroll asks for page 3 again; with
	 * none shown, page becomes 0 and the next scroll asks for page 1.
	 */
	@Override
	public void onErrorResponse(VolleyError error, int requestType) {
		// page goes back to the last page shown (10 rows a page), so the next scroll asks for the
		// failed page again. The "" reply that follows shows the toast.
		page = (letters.size() + 9) / 10;
		loadingLayout.setVisibility(View.GONE);
		pullListView.onRefreshComplete();
	}
	
	@Override
	public void onLastItemVisible() {
		// Skips while a request is pending or after a short page, so reaching the end sends at
		// most one request at a time.
		if (!noMoreData && !waitingForPage) {
			showLoading(true);
			page++;
			requestPage(page);
		}
		
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The rows are cleared only when the page-1 reply arrives, so old rows stay visible during
		// the refresh.
		page =1;
		noMoreData = false;
		requestPage(page);
		
	}
	
	@Override
	public void onResponse(String response, int requestType) {
		if (!isFinishing()) {
			// Cleared before parsing, so even an error or malformed reply lets the next page be
			// requested.
			waitingForPage = false;

			CommonUtils.showLogs(response);

			try {

				List<HashMap<String, String>> list = null;

				JSONObject responseOj = new JSONObject(response);

				if ("成功".equals(responseOj.getString("result"))) {

					switch (requestType) {

					case 4129:// 私信列表

						list = gson
								.fromJson(responseOj.getString("dataset"),
										new PrivateLetterListType(PrivateLetter.this).getType());

						// Page 1 replaces the rows; later pages append to them.
						if (page == 1) {
							letters.clear();
						}

						if (list.size() > 0) {
							letters.addAll(list);
						}

						// Fewer than ten rows marks the end: 7 rows on page 3 set noMoreData and
						// show the layout_all row. A last page of exactly ten rows keeps paging
						// on, and the empty page that follows ends it.
						if (list.size() < 10) {
							noMoreData = true;
							showLoading(false);
						}

						adapter.notifyDataSetChanged();

						// Called for refresh and paging replies alike, to end the pull indicator.
						pullListView.onRefreshComplete();

						// With no rows at all, both footer rows are hidden and the empty layout
						// with its button is shown.
						if (letters.size() == 0){
							this.allLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							this.emptyLayout.setVisibility(View.VISIBLE);
						}else{
							this.emptyLayout.setVisibility(View.GONE);
						}
						break;
					}

				} else {
					pullListView.onRefreshComplete();
					Toast.makeText(context,
							responseOj.getString("errormsg"),
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				Toast.makeText(context, "解析错误",
						Toast.LENGTH_SHORT).show();
			}
		}

		
	}
	
}
