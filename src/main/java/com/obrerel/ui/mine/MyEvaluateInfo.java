/*
 * Shows the member's comment messages in a pull-to-refresh list, ten rows a page, with no actions
 * on the rows. loadData sends a paged read with request code 4116, and onResponse adds the rows to
 * dataList, which the adapter displays. A pull-down restarts at page 1 and reaching the last row
 * asks for the next page, with pageIndex, isLoadedAll and waitingForPage deciding whether that is
 * allowed. A failed request rolls pageIndex back so the same page is asked for again.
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
import com.obrerel.adapter.MineCommentAdapter;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshBase.Mode;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.ChildActivity;
import com.obrerel.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 说明:我的评论Activity
 * 
 */
public class MyEvaluateInfo extends ChildActivity implements View.OnClickListener,
		RequestCallback, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {

	private PullToRefreshListView pullListView;
	private MineCommentAdapter adapter;
	private Context context = this;
	/**
	 * Shared with the adapter, which reads it directly; page replies edit this same list and then
	 * call notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> requestParams = null;
	/**
	 * The 1-based page last requested. onLastItemVisible advances it before the reply comes, and
	 * onErrorResponse can wind it back.
	 */
	private int pageIndex = 1;
	/**
	 * Set when a page returns fewer than 10 rows; only a pull refresh clears it.
	 */
	private boolean isLoadedAll = false;
	/**
	 * True while a page request is on its way, so the last-item callback asks for no further page.
	 */
	private boolean waitingForPage = false;
	private View footerView;
	private LinearLayout contentLayout;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private Button emptyButton;

	/**
	 * 方法名：initFooterView
	 * 功能描述:初始化底部布局
	 * 输入参数:
	 * 返回类型：void
	 * 异常是否捕获：否
	 */
	private void initFooterView() {
		// Inflated without a parent for use as a list footer. It must exist before initBindWidget
		// adds it and before showLoading touches its panels.
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_bottom,
				null);
		contentLayout = (LinearLayout) footerView.findViewById(R.id.layout_all);
		loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.layout_loading);

	}

	/**
	 * 方法名：loadData
	 * 功能描述:加载数据
	 * 输入参数:@param page 当前页数
	 * 返回类型：void
	 * 异常是否捕获：否
	 */
	private void loadData(int page) {
		// Set before queuing so onLastItemVisible asks for no further page until onResponse clears
		// it.
		waitingForPage = true;
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "READDATA");
		requestParams.put("method", "P系统消息_获取系统消息");

		requestParams.put(
				"用户编码",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		// Limits the system messages to the comment category.
		requestParams.put("消息类别", "评论消息");
		// Must stay equal to the 10 in onResponse's last-page test and in onErrorResponse's page
		// arithmetic.
		requestParams.put("pagesize", "10");
		requestParams.put("pagecurrent", String.valueOf(page));
		requestParams.put("version", "2.1");
		// 4116 is the request code matched in onResponse; it is the only request this screen
		// sends.
		StringRequest stringRequest = new RequestFactory(
				context, 4116, this)
				.getStringRequest(requestParams);

		if (stringRequest != null) {
			// The class-name tag lets onDestroy cancel this screen's pending requests in one call.
			stringRequest.setTag(MyEvaluateInfo.class
					.getSimpleName());
			RequestQueueManager.getInstance(context)
					.getmRequestQueue().add(stringRequest);
		}
	}

	/**
	 * 方法名：showLoading
	 * 功能描述:显示加载中
	 * 输入参数:@param isLoading 是否加载中
	 * 返回类型：void
	 * 异常是否捕获：否
	 */
	private void showLoading(boolean isLoading) {
		if (isLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initBindWidget() {
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_comment);
		pullListView.setMode(Mode.PULL_FROM_START);
		pullListView.setOnRefreshListener(this);
		pullListView.setOnLastItemVisibleListener(this);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		pullListView.getRefreshableView().addFooterView(footerView);
		// The adapter is given dataList itself, so later edits to the list show after
		// notifyDataSetChanged.
		adapter = new MineCommentAdapter(context, dataList);
		pullListView.setAdapter(adapter);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyButton = (Button) findViewById(R.id.btn_empty);
		emptyButton.setOnClickListener(this);
	}

	@Override
	public void initRefreshWidget() {
		// The first load uses pageIndex, which is still 1 here.
		loadData(pageIndex);
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.mine_evaluate);
		// The footer is inflated right after setContentView so footerView exists when
		// initBindWidget adds it.
		initFooterView();
		initTitleBar("评 论");
	}

	@Override
	public void initSetData() {
	}

	@Override
	public void initSetListener() {

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_empty:
			// Puts the list into its refreshing state from code; this is the retry action of the
			// empty layout.
			pullListView.setRefreshing(true);
			break;

		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Clears and drops the list and parameter map, then cancels this screen's tagged requests
		// so Volley delivers no further reply for them.
		super.onDestroy();
		if (dataList != null) {
			dataList.clear();
			dataList = null;
		}
		if (requestParams != null) {
			requestParams.clear();
			requestParams = null;
		}
		context = null;
		RequestQueueManager.getInstance(this).getmRequestQueue()
				.cancelAll(MyEvaluateInfo.class.getSimpleName());
	}

	/* (non-Javadoc)
	 * @see com.obrerel.net.RequestCallback#onErrorResponse(com.android.volley.VolleyError, int)
	 */
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// pageIndex goes back to the last page shown (10 rows a page), so the next scroll asks for
		// the failed page again. The "" reply that follows shows the toast.
		pageIndex = (dataList.size() + 9) / 10;
		// There is no request-code check because 4116 is the only request sent here. Example: with
		// 30 rows shown and page 4 failing, (30+9)/10 gives 3, and the next scroll asks for page 4
		// again.
		loadingLayout.setVisibility(View.GONE);
		pullListView.onRefreshComplete();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Finishes without setResult; this class calls setResult nowhere.
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/* (non-Javadoc)
	 * @see com.obrerel.pull.lib.OnLastItemVisibleListener#onLastItemVisible()
	 */
	@Override
	public void onLastItemVisible() {
		// isLoadedAll blocks loads after a short page, and waitingForPage blocks them while a
		// request is pending.
		if (!isLoadedAll && !waitingForPage) {
			showLoading(true);
			// Advanced before the reply arrives; onErrorResponse winds it back on failure.
			pageIndex++;
			loadData(pageIndex);
		}
	}

	/* (non-Javadoc)
	 * @see com.obrerel.pull.lib.OnRefreshListener#onRefresh(com.obrerel.pull.lib.PullToRefreshBase)
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 1 makes the reply handler replace dataList rather than append to it.
		pageIndex = 1;
		isLoadedAll = false;
		loadData(pageIndex);
	}

	/* (non-Javadoc)
	 * @see com.obrerel.net.RequestCallback#onResponse(java.lang.String, int)
	 */
	@Override
	public void onResponse(String response, int requestCode) {
		// Replies that arrive while finishing are dropped, since onDestroy nulls dataList.
		if (!isFinishing()) {
			// Cleared for every reply, since page reads are the only requests sent here.
			waitingForPage = false;
			CommonUtils.showLogs(response);
			try {
				// An empty reply string is not checked separately; it fails JSON parsing and ends
				// at the parse-error toast.
				JSONObject obj = new JSONObject(response);
				if ("成功".equals(obj.getString("result"))) {
					switch (requestCode) {
					case 4116:
						// Gson turns the dataset string into a list of string maps, using the Type
						// that EvaluateListType returns.
						java.util.List<HashMap<String, String>> list = gson
								.fromJson(
										obj.getString("dataset"),
										new EvaluateListType(
												MyEvaluateInfo.this).getType());
						// Page 1 replaces the list; later pages are appended.
						if (pageIndex == 1) {
							dataList.clear();
						}
						if (list.size() > 0) {
							dataList.addAll(list);
						}
						// Fewer than 10 rows marks the last page. For example, 4 rows on page 2
						// stops further loads, while exactly 10 rows needs one more request.
						if (list.size() < 10) {
							isLoadedAll = true;
							showLoading(false);
						}
						adapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();

						// With no rows at all, both footer panels are hidden and emptyLayout
						// offers the retry button.
						if (dataList.size() == 0) {
							contentLayout.setVisibility(View.GONE);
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
					// Any result value other than the success string stops the pull animation and
					// shows the server's errormsg.
					pullListView.onRefreshComplete();
					Toast.makeText(getApplicationContext(),
							obj.getString("errormsg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), "解析错误",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
