/*
 * Shows the member's praise messages as a pull-to-refresh list, 10 rows a page, with every page
 * sent under request code 4114. initRefreshWidget and onRefresh ask for page 1, and
 * onLastItemVisible asks for the next one. onResponse and onErrorResponse settle each outcome,
 * with pageNumber, noMoreData and waitingForPage as the shared state. A page-1 reply replaces the
 * rows, later pages are appended, and a reply with fewer than 10 rows stops paging until the next
 * refresh. Queued requests are tagged with the class name so onDestroy can cancel them.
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
import com.obrerel.adapter.MinePraiseAdapter;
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

public class MyPraise extends ChildActivity implements View.OnClickListener,
		RequestCallback, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {
	/**
	 * The activity itself, set to null in onDestroy.
	 */
	private Context context = this;
	private PullToRefreshListView listView;
	private LinearLayout emptyLayout;
	private Button emptyButton;
	private MinePraiseAdapter praiseAdapter;
	/**
	 * Rows shown by praiseAdapter. They are only cleared or appended in place, never replaced by
	 * another list.
	 */
	private ArrayList<HashMap<String, String>> praiseList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> requestParams = null;
	private View footerView;
	private LinearLayout allLayout;
	private LinearLayout loadingLayout;
	/**
	 * Page last asked for, from 1 up. Replies are judged against its value when they arrive.
	 */
	private int pageNumber = 1;
	private boolean noMoreData = false;
	/**
	 * True while a page request is on its way, so the last-item callback asks for no further page.
	 */
	private boolean waitingForPage = false;

	/**
	 * Inflates the footer whose parts showLoading swaps. It must run before initBindWidget adds
	 * footerView.
	 */
	private void initFooterView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_bottom,
				null);
		allLayout = (LinearLayout) footerView.findViewById(R.id.layout_all);
		loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.layout_loading);
	}

	/**
	 * Queues one page of praise messages; the escaped category value is the only parameter that
	 * differs from the other two screens. waitingForPage goes up before queueing, so scrolling
	 * during the request sends nothing.
	 */
	private void requestPraises(int pagecurrent) {
		waitingForPage = true;
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "READDATA");
		requestParams.put("method",
				"P\u7cfb\u7edf\u6d88\u606f_\u83b7\u53d6\u7cfb\u7edf\u6d88\u606f");
		requestParams.put(
				"\u7528\u6237\u7f16\u7801",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		requestParams.put("\u6d88\u606f\u7c7b\u522b",
				"\u70b9\u8d5e\u6d88\u606f");
		// Size 10 must stay in step with the "< 10" check in onResponse and the "/ 10" rollback in
		// onErrorResponse.
		requestParams.put("pagesize", "10");
		requestParams.put("pagecurrent",
				String.valueOf(pagecurrent));
		requestParams.put("version", "2.1");
		StringRequest request = new RequestFactory(
				context,
				4114, this)
				.getStringRequest(requestParams);
		// A null request is neither tagged nor queued. The tag is what onDestroy cancels.
		if (request != null) {
			request.setTag(MyPraise.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue()
					.add(request);
		}
	}

	/**
	 * true shows the footer's loading part and hides layout_all; false does the opposite.
	 */
	private void showLoading(boolean isShow) {
		if (isShow == true) {
			loadingLayout.setVisibility(View.VISIBLE);
			allLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			allLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.mine_parise);
		initFooterView();
		initTitleBar("\u8d5e");
	}

	@Override
	public void initBindWidget() {
		listView = (PullToRefreshListView) findViewById(R.id.lv_praise);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addFooterView(footerView);
		praiseAdapter = new MinePraiseAdapter(context, praiseList);
		listView.setAdapter(praiseAdapter);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyButton = (Button) findViewById(R.id.btn_empty);
		emptyButton.setOnClickListener(this);
	}

	@Override
	public void initSetListener() {

	}

	@Override
	public void initSetData() {

	}

	@Override
	public void initRefreshWidget() {
		requestPraises(pageNumber);
	}

	@Override
	public void onLastItemVisible() {
		// pageNumber is incremented before the request, so onErrorResponse has to undo it when the
		// page fails.
		if (noMoreData == false && waitingForPage == false) {
			showLoading(true);
			pageNumber++;
			requestPraises(pageNumber);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull goes back to page 1 and clears noMoreData, letting paging resume afterwards.
		pageNumber = 1;
		noMoreData = false;
		requestPraises(pageNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_empty:
			// The empty-state button puts the list into its refreshing state.
			listView.setRefreshing(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// Late replies are dropped while finishing, because onDestroy nulls praiseList and
		// context.
		if (!isFinishing()) {
			// Cleared on any reply, since 4114 is the only code this screen sends.
			waitingForPage = false;
			CommonUtils.showLogs(response);
			try {
				JSONObject json = new JSONObject(response);
				if ("\u6210\u529f".equals(json.getString("result"))) {
					switch (requestCode) {
					case 4114:
						List<HashMap<String, String>> tmpList = gson.fromJson(
								json.getString("dataset"),
								new PraiseListType(this).getType());
						// Example: after a refresh with 40 rows shown, a 10-row page-1 reply
						// leaves 10 rows.
						if (pageNumber == 1) {
							praiseList.clear();
						}
						if (tmpList.size() > 0) {
							praiseList.addAll(tmpList);
						}
						// Example: a 0-row or 9-row reply sets noMoreData, and the footer goes
						// back to layout_all.
						if (tmpList.size() < 10) {
							noMoreData = true;
							showLoading(false);
						}
						praiseAdapter.notifyDataSetChanged();
						// The refresh indicator is ended after each page reply, whether from a
						// pull or a scroll.
						listView.onRefreshComplete();
						// An empty list hides both footer parts and shows emptyLayout.
						if (praiseList.size() == 0) {
							allLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							emptyLayout.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
				} else {
					// A non-success result ends the refresh indicator and shows the server's
					// errormsg.
					listView.onRefreshComplete();
					Toast.makeText(getApplicationContext(),
							json.getString("errormsg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Non-JSON text, or a missing result, dataset or errormsg key, throws in org.json
				// and lands here with a fixed toast.
				Toast.makeText(getApplicationContext(),
						"\u89e3\u6790\u9519\u8bef", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// pageNumber goes back to the last page shown (10 rows a page), so the next scroll asks for
		// the failed page again. The "" reply that follows shows the toast.
		pageNumber = (praiseList.size() + 9) / 10;
		loadingLayout.setVisibility(View.GONE);
		listView.onRefreshComplete();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list and the parameter map are emptied and released after super.onDestroy.
		if (praiseList != null) {
			praiseList.clear();
			praiseList = null;
		}
		if (requestParams != null) {
			requestParams.clear();
			requestParams = null;
		}
		context = null;
		// MyPraise.this stands in for context, which was nulled just above. cancelAll with the
		// class-name tag drops this screen's pending requests.
		RequestQueueManager.getInstance(MyPraise.this).getmRequestQueue()
				.cancelAll(MyPraise.class.getSimpleName());
	}
}
