/*
 * Shows the signed-in member's own posts in a pull-to-refresh list, ten rows a page, and lets the
 * member delete one. loadData sends a paged read with request code 4098 and deleteMessage sends a
 * write with code 4099; onResponse handles both replies and tells them apart by that code. A
 * pull-down restarts at page 1 and reaching the last row asks for pageIndex+1, with pageIndex,
 * isLoadedAll and waitingForPage deciding whether another page may be requested. A successful
 * delete reloads page 1 and sets resultCode to RESULT_OK, and both back paths pass that code to
 * setResult.
 */
package com.obrerel.ui.mine;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.adapter.FriendDetailAdapter;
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
 * 说明:我的动态Activity
 * 
 */
public class MyDynamicInfo extends ChildActivity implements View.OnClickListener,
		RequestCallback, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {

	/**
	 * 动态列表
	 * 
	 * @uml.property name="pullListView"
	 */
	private PullToRefreshListView pullListView;
	/**
	 * 适配器
	 * 
	 * @uml.property name="adapter"
	 */
	private FriendDetailAdapter adapter;
	/**
	 * 上下文
	 * 
	 * @uml.property name="context"
	 */
	private Context context = this;
	/**
	 * 消息数据集合
	 * 
	 * @uml.property name="dataList"
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * 网络请求参数
	 * 
	 * @uml.property name="requestParams"
	 */
	private HashMap<String, String> requestParams;
	/**
	 * 删除动态网络请求参数
	 * 
	 * @uml.property name="deleteParams"
	 */
	private HashMap<String, String> deleteParams;
	/**
	 * 当前页数
	 * 
	 * @uml.property name="pageIndex"
	 */
	private int pageIndex = 1;
	/**
	 * 是否加载到最后
	 * 
	 * @uml.property name="isLoadedAll"
	 */
	private boolean isLoadedAll = false;
	/**
	 * True while a page request is on its way, so the last-item callback asks for no further page.
	 */
	private boolean waitingForPage = false;
	/**
	 * listView底部视图
	 * 
	 * @uml.property name="footerView"
	 */
	private View footerView;
	/**
	 * 内容布局
	 * 
	 * @uml.property name="contentLayout"
	 */
	private LinearLayout contentLayout;
	/**
	 * 加载中布局
	 * 
	 * @uml.property name="loadingLayout"
	 */
	private LinearLayout loadingLayout;
	/**
	 * 删除Popup
	 * 
	 * @uml.property name="deletePopup"
	 */
	private PopupWindow deletePopup;
	/**
	 * 父视图
	 * 
	 * @uml.property name="parentView"
	 */
	private View parentView;
	/**
	 * 选中项编号
	 * 
	 * @uml.property name="selectedPosition"
	 */
	private int selectedPosition;
	/**
	 * 空布局
	 * 
	 * @uml.property name="emptyLayout"
	 */
	private LinearLayout emptyLayout;
	/**
	 * 加载按钮
	 * 
	 * @uml.property name="emptyButton"
	 */
	private Button emptyButton;
	/**
	 * 结果
	 * 
	 * @uml.property name="resultCode"
	 */
	private int resultCode = RESULT_CANCELED;

	/**
	 * 方法名：initFooterView
	 * 功能描述:初始化底部布局
	 * 输入参数:
	 * 返回类型：void
	 * 异常是否捕获：否
	 */
	private void initFooterView() {
		// Inflated with no parent so it can be added as a list footer. It holds the loading and
		// content panels, so it must exist before initBindWidget adds it and before showLoading
		// runs.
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
		// Set before the request is queued so onLastItemVisible asks for no second page while this
		// one is pending; onResponse clears it only for code 4098.
		waitingForPage = true;
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "READDATA");
		requestParams.put("method", "P用户消息_获取我的消息");

		// The member's own serial number fills both the asking user and the viewed user, so the
		// request asks for this member's own messages.
		requestParams.put(
				"用户编码",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		requestParams.put(
				"被查看用户编码",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		// The page size of 10 must stay equal to the 10 in onResponse's last-page test and in
		// onErrorResponse's page arithmetic.
		requestParams.put("pagesize", "10");
		requestParams.put("pagecurrent", String.valueOf(page));

		// 4098 is the request code that comes back to onResponse and onErrorResponse to mark the
		// reply as a page read.
		StringRequest stringRequest = new RequestFactory(
				context, 4098, this
		).getStringRequest(requestParams);
		if (stringRequest != null) {
			// Each request is tagged with this class's simple name so onDestroy can cancel all of
			// this screen's pending requests with one call.
			stringRequest.setTag(MyDynamicInfo.class
					.getSimpleName());
			RequestQueueManager.getInstance(context)
					.getmRequestQueue().add(stringRequest);
		}
	}

	/**
	 * 方法名：deleteMessage
	 * 功能描述:删除消息
	 * 输入参数:@param messageId 消息编码
	 * 返回类型：void
	 * 异常是否捕获：否
	 */
	private void deleteMessage(String messageId) {

		// A new map is built on each call; the request code 4099 below marks the reply as a delete
		// in onResponse.
		deleteParams = new HashMap<String, String>();
		deleteParams.put("interface", "WRITEDATA");
		deleteParams.put("method", "P用户消息_删除消息");
		deleteParams.put(
				"用户编码",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		deleteParams.put("消息ID", messageId);
		CommonUtils.showLogs(messageId);
		// The reply to 4099 is handled in onResponse, where success reloads page 1;
		// onErrorResponse ignores this code.
		StringRequest stringRequest = new RequestFactory(
				context, 4099, this
		).getStringRequest(deleteParams);
		if (stringRequest != null) {
			stringRequest.setTag(MyDynamicInfo.class
					.getSimpleName());
			RequestQueueManager.getInstance(context)
					.getmRequestQueue().add(stringRequest);
		}
	}

	/**
	 * 方法名：showLoading
	 * 功能描述:显示加载中
	 * 输入参数:@param flag 标识
	 * 返回类型：void
	 * 异常是否捕获：否
	 */
	private void showLoading(boolean flag) {
		// Switches the footer between its two panels: the spinner while a page loads, otherwise
		// the normal footer content.
		if (flag) {
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 方法名：initPopup
	 * 功能描述:初始化Popup
	 * 输入参数:
	 * 返回类型：void
	 * 异常是否捕获：否
	 */
	private void initPopup() {
		// parentView anchors the delete popup at the bottom of the screen. The popup is built with
		// this activity passed in, and onClick handles its btn_cancel and btn_delete buttons.
		parentView = findViewById(R.id.parent);
		deletePopup = CommonUtils.getDeletePopup(context, this);
	}

	@Override
	public void initBindWidget() {
		backButton = (ImageView) findViewById(R.id.top_back);

		pullListView = (PullToRefreshListView) findViewById(R.id.lv_dynamic);
		// Only a pull from the top refreshes; further pages come from onLastItemVisible, not from
		// a pull at the bottom.
		pullListView.setMode(Mode.PULL_FROM_START);
		pullListView.setOnRefreshListener(this);
		pullListView.setOnLastItemVisibleListener(this);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		pullListView.getRefreshableView().addFooterView(footerView);
		// The adapter is given dataList itself, so onResponse edits that list and calls
		// notifyDataSetChanged instead of building a new adapter. This activity is passed in as
		// well, and onClick reads the row position from btn_down's tag.
		adapter = new FriendDetailAdapter(context, dataList, this,
				screenWidth, "mine");
		pullListView.setAdapter(adapter);
		initPopup();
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
		setContentView(R.layout.mine_dynamic);
		// The footer is inflated right after setContentView so footerView exists when
		// initBindWidget adds it to the list.
		initFooterView();
		initTitleBar("我的动态");
	}

	@Override
	public void initSetData() {
	}

	@Override
	public void initSetListener() {
		backButton.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// resultCode is RESULT_CANCELED unless a delete has succeeded, which sets it to RESULT_OK.
			setResult(resultCode);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.btn_down:
			// The row position was stored as the button's tag; it is kept for the btn_delete case,
			// which runs after the popup is shown.
			selectedPosition = (Integer) v.getTag();
			deletePopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_cancel:
			deletePopup.dismiss();
			break;
		case R.id.btn_delete:

			// The message id is read from the selected row's map under the key 消息id. The row is
			// not removed from dataList here; it disappears when the delete succeeds and page 1 is
			// reloaded.
			deleteMessage(dataList.get(selectedPosition).get("消息id"));
			deletePopup.dismiss();
			break;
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
		// Clears and drops the lists and parameter maps, then cancels every queued request tagged
		// with this class's simple name, so Volley delivers no further reply for those requests.
		super.onDestroy();
		if (dataList != null) {
			dataList.clear();
			dataList = null;
		}
		if (requestParams != null) {
			requestParams.clear();
			requestParams = null;
		}
		if (deleteParams != null) {
			deleteParams.clear();
			deleteParams = null;
		}
		context = null;
		RequestQueueManager.getInstance(this).getmRequestQueue()
				.cancelAll(MyDynamicInfo.class.getSimpleName());
	}

	/* (non-Javadoc)
	 * @see com.obrerel.net.RequestCallback#onErrorResponse(com.android.volley.VolleyError, int)
	 */
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// A failed page: pageIndex goes back to the last page shown (10 rows a page), so the next
		// scroll asks for it again. The "" reply that follows shows the toast.
		if (requestCode == 4098) {
			// Example: with 20 rows shown and page 3 failing, (20+9)/10 gives 2, and the next
			// onLastItemVisible turns it back into 3. With no rows it gives 0, which the next
			// increment makes 1.
			pageIndex = (dataList.size() + 9) / 10;
			// Hides the footer spinner and stops the pull animation; a failed delete (4099) skips
			// this whole block.
			loadingLayout.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The hardware back key passes the same resultCode as the title-bar back, so the
			// caller learns of a delete either way.
			setResult(resultCode);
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
		// isLoadedAll blocks loads after a short page, and waitingForPage blocks them while a page
		// request is still pending.
		if (!isLoadedAll && !waitingForPage) {
			showLoading(true);
			// pageIndex is advanced before the reply arrives; onErrorResponse winds it back if the
			// request fails.
			pageIndex++;
			loadData(pageIndex);
		}
	}

	/* (non-Javadoc)
	 * @see com.obrerel.pull.lib.OnRefreshListener#onRefresh(com.obrerel.pull.lib.PullToRefreshBase)
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 1 makes the reply handler clear dataList before adding the new rows.
		pageIndex = 1;
		isLoadedAll = false;
		loadData(pageIndex);
	}

	/* (non-Javadoc)
	 * @see com.obrerel.net.RequestCallback#onResponse(java.lang.String, int)
	 */
	@Override
	public void onResponse(String response, int requestCode) {
		// Replies that arrive while the activity is finishing are dropped, since onDestroy nulls
		// dataList.
		if (!isFinishing()) {
			if (requestCode == 4098) {
				// Only a page reply frees the page guard; a delete reply leaves it unchanged.
				waitingForPage = false;
			}
			CommonUtils.showLogs(response);
			// An empty reply string gets the cannot-connect toast instead of being parsed as JSON.
			if (!"".equals(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					// Any result value other than the success string falls to the else branch,
					// which stops the refresh animation and shows the server's errormsg.
					if ("成功".equals(obj.getString("result"))) {
						switch (requestCode) {
						case 4098:
							// Gson turns the dataset string into a list of string maps, using the
							// Type that DynamicInfoListType returns.
							java.util.List<HashMap<String, String>> list = gson
									.fromJson(
											obj.getString("dataset"),
											new DynamicInfoListType(
													MyDynamicInfo.this)
													.getType());

							// Page 1 replaces the list, after a pull refresh or a reload following
							// a delete; later pages are appended.
							if (pageIndex == 1) {
								dataList.clear();
							}
							if (list.size() > 0) {
								dataList.addAll(list);
							}
							// Fewer than 10 rows marks the last page. For example, 7 rows on page
							// 3 stops further loads, while an exact multiple of 10 needs one more,
							// empty page before isLoadedAll is set.
							if (list.size() < 10) {
								isLoadedAll = true;
								showLoading(false);
							}
							adapter.notifyDataSetChanged();
							pullListView.onRefreshComplete();

							// Checked after the adapter update: with no rows at all, both footer
							// panels are hidden and emptyLayout offers the retry button.
							if (dataList.size() == 0) {
								contentLayout.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
							} else {
								emptyLayout.setVisibility(View.GONE);
							}
							break;
						case 4099:
							Toast.makeText(getApplicationContext(), "删除成功",
									Toast.LENGTH_SHORT).show();
							// Reloads from page 1 so the deleted row leaves the list and paging
							// starts over.
							pageIndex = 1;
							isLoadedAll = false;
							loadData(pageIndex);
							// Sets the refresh flags on app for the friend, nearby and mine lists.
							app.setRefresh_friend(true);
							app.setRefresh_nearby(true);
							app.setRefresh_mine(true);
							// Handed to setResult when the user leaves this screen.
							resultCode = RESULT_OK;
							break;
						default:
							break;
						}
					} else {
						// Stops the pull animation whichever request failed on the server side.
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(),
								obj.getString("errormsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing field ends here. For a page reply,
					// waitingForPage has already been cleared above.
					Toast.makeText(getApplicationContext(), "解析出错",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "无法连接到服务器",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
