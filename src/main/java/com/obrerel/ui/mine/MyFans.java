/*
 * Lists the users who follow the signed-in member in a pull-to-refresh list, ten rows a page, and
 * lets the member follow or unfollow one of them from a popup. loadData sends a paged read with
 * request code 4128, changeFollow sends a write with code 4096, and onResponse handles both by
 * that code. A row's state button sets selectedPosition and the popup button's label, and the
 * popup's action button passes that label to changeFollow. A successful change reloads page 1 and
 * sets resultCode to RESULT_OK, which both back paths pass to setResult.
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
import com.obrerel.adapter.AttentFansAdapter;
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
 * 说明:我的粉丝Activity
 * 
 */
public class MyFans extends ChildActivity implements View.OnClickListener,
		RequestCallback, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {

	/**
	 * 粉丝列表
	 * 
	 * @uml.property name="pullListView"
	 */
	private PullToRefreshListView pullListView;
	/**
	 * 适配器
	 * 
	 * @uml.property name="adapter"
	 */
	private AttentFansAdapter adapter;
	/**
	 * 上下文
	 * 
	 * @uml.property name="context"
	 */
	private Context context = this;
	/**
	 * 数据集合
	 * 
	 * @uml.property name="dataList"
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * 网络请求参数
	 * 
	 * @uml.property name="requestParams"
	 */
	private HashMap<String, String> requestParams = null;
	/**
	 * 关注/取消关注 网络请求参数
	 * 
	 * @uml.property name="writeParams"
	 */
	private HashMap<String, String> writeParams = null;
	/**
	 * 关注/取消关注 Popup
	 * 
	 * @uml.property name="attentPopup"
	 */
	private PopupWindow attentPopup;
	/**
	 * 当前页数
	 * 
	 * @uml.property name="pageIndex"
	 */
	private int pageIndex = 1;
	/**
	 * 是否全部加载完毕
	 * 
	 * @uml.property name="isLoadedAll"
	 */
	private boolean isLoadedAll = false;
	/**
	 * True while a page request is on its way, so the last-item callback asks for no further page.
	 */
	private boolean waitingForPage = false;
	/**
	 * 底部视图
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
	 * 关注/取消关注的按钮
	 * 
	 * @uml.property name="attentButton"
	 */
	private Button attentButton;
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
		// Set before queuing so onLastItemVisible asks for no further page while this one is
		// pending; onResponse clears it only for code 4128.
		waitingForPage = true;
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "READDATA");
		requestParams.put("method", "P用户关系_互相关系");

		requestParams.put(
				"用户编码",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		// The member's own serial number fills both the user and the third-party field; the
		// relation type below then selects who is listed.
		requestParams.put(
				"第三人编码",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		requestParams.put("关系类型", "关注我");
		// Must stay equal to the 10 in onResponse's last-page test and in onErrorResponse's page
		// arithmetic.
		requestParams.put("pagesize", "10");
		requestParams.put("pagecurrent", String.valueOf(page));
		requestParams.put("version", "2.1");

		// 4128 marks this reply as a page read in onResponse and onErrorResponse.
		StringRequest stringRequest = new RequestFactory(
				context, 4128, this
		).getStringRequest(requestParams);

		if (stringRequest != null) {
			// The class-name tag lets onDestroy cancel all of this screen's pending requests in
			// one call.
			stringRequest.setTag(MyFans.class
					.getSimpleName());
			RequestQueueManager.getInstance(context)
					.getmRequestQueue().add(stringRequest);
		}
	}

	/**
	 * 方法名：changeFollow
	 * 功能描述:关注/取消关注
	 * 输入参数:@param userId 用户ID
	 * 输入参数:@param state 当前状态
	 * 返回类型：void
	 * 异常是否捕获：否
	 */
	private void changeFollow(String userId, String state) {
		writeParams = new HashMap<String, String>();
		writeParams.put("interface", "WRITEDATA");
		// state is the popup button's label. Exactly "关注" picks the follow method and adds the
		// relation group name; any other label picks the remove method. For example, a row tagged
		// "互相关注" shows "取消关注" and so is sent to the remove method.
		if ("关注".equals(state)) {
			writeParams.put("method", "P用户关系_关注用户");

			writeParams.put("关系组名", "我的关注");
		} else {
			writeParams.put("method", "P用户关系_移除关注用户");
		}
		writeParams.put(
				"用户编码",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		// userId is the 用户编码 value taken from the selected row's map in onClick.
		writeParams.put("关注用户编码", userId);
		writeParams.put("version", "2.1");

		// The reply to code 4096 is handled in onResponse, which reloads page 1 on success;
		// onErrorResponse ignores this code.
		StringRequest stringRequest = new RequestFactory(
				context, 4096, this
		).getStringRequest(writeParams);

		if (stringRequest != null) {
			stringRequest.setTag(MyFans.class
					.getSimpleName());
			RequestQueueManager.getInstance(context)
					.getmRequestQueue().add(stringRequest);
		}
	}

	/**
	 * 方法名：showLoading
	 * 功能描述:显示加载中
	 * 输入参数:@param isLoading 标识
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

	/**
	 * 方法名：initPopup
	 * 功能描述:初始化Popup
	 * 输入参数:
	 * 返回类型：void
	 * 异常是否捕获：否
	 */
	private void initPopup() {
		// parentView anchors the popup at the bottom of the screen. The popup is built with this
		// activity passed in, and onClick handles its btn_cancel and btn_attent_cancel buttons.
		parentView = findViewById(R.id.parent);
		attentPopup = CommonUtils.getAttentPopup(context, this);
	}

	@Override
	public void initBindWidget() {
		backButton = (ImageView) findViewById(R.id.top_back);

		pullListView = (PullToRefreshListView) findViewById(R.id.lv_fans);
		// Only a pull from the top refreshes; further pages come from onLastItemVisible.
		pullListView.setMode(Mode.PULL_FROM_START);
		pullListView.setOnRefreshListener(this);
		pullListView.setOnLastItemVisibleListener(this);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		pullListView.getRefreshableView().addFooterView(footerView);
		// The adapter is given dataList itself plus this activity; onClick reads the row position
		// and relation from btn_state's tags.
		adapter = new AttentFansAdapter(context, dataList, "fans", this);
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
		setContentView(R.layout.mine_fans);
		// The footer is inflated right after setContentView so footerView exists when
		// initBindWidget adds it.
		initFooterView();
		initTitleBar("粉 丝");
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
			// Passes RESULT_OK only after a follow change has succeeded. The slide animation runs
			// only on this path, not on the hardware back key.
			setResult(resultCode);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.btn_state:
			// tag_first holds the row position and tag_second the relation text; both are read
			// from the pressed row button.
			selectedPosition = (Integer) v.getTag(R.id.tag_first);
			// attentButton is looked up only here, so btn_attent_cancel can be handled only after
			// a btn_state press has opened the popup.
			attentButton = (Button) attentPopup.getContentView().findViewById(
					R.id.btn_attent_cancel);
			// A mutual-follow row gets the unfollow label; any other relation gets the follow
			// label, and that label later decides the request.
			if ("互相关注".equals(v.getTag(R.id.tag_second))) {
				attentButton.setText("取消关注");
			} else {
				attentButton.setText("关注");
			}
			attentPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_cancel:
			attentPopup.dismiss();
			break;
		case R.id.btn_attent_cancel:
			// The button's current label decides follow or unfollow in changeFollow; the user is
			// found again in dataList by selectedPosition.
			changeFollow(dataList.get(selectedPosition).get("用户编码"),
					attentButton.getText().toString());
			attentPopup.dismiss();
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
		// Clears and drops the list and both parameter maps, then cancels this screen's tagged
		// requests so Volley delivers no further reply for them.
		super.onDestroy();
		if (dataList != null) {
			dataList.clear();
			dataList = null;
		}
		if (writeParams != null) {
			writeParams.clear();
			writeParams = null;
		}
		if (requestParams != null) {
			requestParams.clear();
			requestParams = null;
		}

		context = null;
		RequestQueueManager.getInstance(this).getmRequestQueue()
				.cancelAll(MyFans.class.getSimpleName());

	}

	/* (non-Javadoc)
	 * @see com.obrerel.net.RequestCallback#onErrorResponse(com.android.volley.VolleyError, int)
	 */
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// A failed page: pageIndex goes back to the last page shown (10 rows a page), so the next
		// scroll asks for it again. The "" reply that follows shows the toast.
		if (requestCode == 4128) {
			// Example: with 10 rows shown and page 2 failing, (10+9)/10 gives 1, so the next
			// scroll asks for page 2 again. A failed follow change (4096) leaves paging alone.
			pageIndex = (dataList.size() + 9) / 10;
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
			// caller learns of a follow change either way.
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
			if (requestCode == 4128) {
				// Only a page reply frees the page guard; a follow-change reply leaves it
				// unchanged.
				waitingForPage = false;
			}
			CommonUtils.showLogs(response);
			try {
				// An empty reply string is not checked separately; it fails JSON parsing and ends
				// at the parse-error toast.
				JSONObject obj = new JSONObject(response);
				if ("成功".equals(obj.getString("result"))) {
					switch (requestCode) {
					case 4128:
						// Gson turns the dataset string into a list of string maps, using the Type
						// that FansListType returns.
						java.util.List<HashMap<String, String>> list = gson
								.fromJson(obj.getString("dataset"),
										new FansListType(MyFans.this).getType());

						// Page 1 replaces the list, after a pull refresh or a reload following a
						// follow change; later pages are appended.
						if (pageIndex == 1) {
							dataList.clear();
						}
						if (list.size() > 0) {
							dataList.addAll(list);
						}
						// Fewer than 10 rows marks the last page. For example, 3 rows on page 2
						// stops further loads, while exactly 20 rows needs a third, empty page.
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
					case 4096:
						// Reloads from page 1 so each row shows its relation state after the
						// change, and paging starts over.
						pageIndex = 1;
						isLoadedAll = false;
						loadData(pageIndex);
						// Handed to setResult when the user leaves this screen.
						resultCode = RESULT_OK;
						// Sets the refresh flags on app for the friend and nearby lists.
						app.setRefresh_friend(true);
						app.setRefresh_nearby(true);
						Toast.makeText(getApplicationContext(), "操作完成",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} else {
					// Any result value other than the success string stops the pull animation and
					// shows the server's errormsg, for either request code.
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
