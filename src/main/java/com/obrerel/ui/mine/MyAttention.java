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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the users the member follows in a pull-to-refresh list that loads 10 rows a page and lets
 * a row be unfollowed. Page requests and unfollow requests share onResponse and are told apart by
 * request code (4121 for pages, 4096 for unfollow). pageIndex, noMoreData and waitingForPage
 * together decide when onLastItemVisible may ask for the next page. A successful unfollow reloads
 * from page 1 and switches the returned result to RESULT_OK.
 */
public class MyAttention extends ChildActivity implements View.OnClickListener,
		RequestCallback, OnLastItemVisibleListener, OnRefreshListener<ListView> {

	private PullToRefreshListView attentListView;// 关注列表
	private AttentFansAdapter adapter;// 关注列表适配器
	private PopupWindow popupWindow;// 取消关注
	private View parentView;// 本窗口父布局
	/**
	 * Row index taken from the tapped state button; the confirm button in the popup uses it to
	 * pick whom to unfollow.
	 */
	private int clickedPosition;// 点击的index
	private LinearLayout emptyLayout;// 无数据页面
	private Button emptyButton;// 空布局上的按钮
	private View loadingFooter;// 加载更多
	private LinearLayout contentLayout, loadingLayout;

	private Context context = this;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> requestParams = null;// 请求参数
	private HashMap<String, String> cancelParams = null;// 取消关注参数
	/**
	 * One-based page number; pull-to-refresh and a successful unfollow reset it to 1.
	 */
	private int pageIndex = 1;// 请求页页数
	/**
	 * Set when a page returns fewer than 10 rows.
	 */
	private boolean noMoreData = false;// 判断没有更多数据
	private boolean waitingForPage = false;// a page request is on its way
	private int resultCode = RESULT_CANCELED;// 返回值

	@Override
	public void initBindWidget() {
		backButton = (ImageView) findViewById(R.id.top_back);

		attentListView = (PullToRefreshListView) findViewById(R.id.lv_attent);
		attentListView.setMode(Mode.PULL_FROM_START);
		attentListView.setOnRefreshListener(this);
		attentListView.setOnLastItemVisibleListener(this);
		// loadingFooter must already be inflated by initFooterView in initSetContentView;
		// otherwise a null footer would be added here.
		attentListView.getRefreshableView().addFooterView(loadingFooter);
		// The adapter shares dataList, so rows change only after notifyDataSetChanged. onClick
		// expects btn_state views to carry their row index under tag_first.
		adapter = new AttentFansAdapter(context, dataList, "attent", this);
		attentListView.setAdapter(adapter);
		initPopupWindow();

		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyButton = (Button) findViewById(R.id.btn_empty);
		emptyButton.setOnClickListener(this);
	}

	@Override
	public void initRefreshWidget() {
		// Loads the first page when the screen opens.
		loadAttentionPage(pageIndex);
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.mine_attention);
		initFooterView();
		initTitleBar("关 注");
	}

	/**
	 * 初始化尾部
	 */
	private void initFooterView() {
		loadingFooter = LayoutInflater.from(this).inflate(
				R.layout.layout_bottom, null);
		contentLayout = (LinearLayout) loadingFooter
				.findViewById(R.id.layout_all);
		loadingLayout = (LinearLayout) loadingFooter
				.findViewById(R.id.layout_loading);
	}

	@Override
	public void initSetData() {

	}

	@Override
	public void initSetListener() {
		backButton.setOnClickListener(this);
	}

	/**
	 * 获取关注列表
	 * 
	 * @param page
	 *            请求页数
	 */
	private void loadAttentionPage(int page) {
		// Cleared only when a page reply (code 4121) reaches onResponse, so scrolling cannot start
		// a second page request meanwhile.
		waitingForPage = true;
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "READDATA");
		requestParams.put("method", "P用户关系_互相关系");
		requestParams.put("用户编码", SystemConfigFactory.getInstance(context)
				.getSystemConfig().getMemberSerialNumber());
		// Both the user and third-party fields carry the current member's serial number.
		requestParams.put("第三人编码", SystemConfigFactory.getInstance(context)
				.getSystemConfig().getMemberSerialNumber());
		requestParams.put("关系类型", "我关注");
		// This size must match the 10 used in onResponse and onErrorResponse to detect the last
		// page and to roll back pageIndex.
		requestParams.put("pagesize", "10");
		requestParams.put("pagecurrent", String.valueOf(page));
		requestParams.put("version", "2.1");
		StringRequest request = new RequestFactory(context,
				4121, this).getStringRequest(requestParams);
		if (request != null) {
			// The tag lets onDestroy cancel every pending request from this screen in one call.
			request.setTag(MyAttention.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue()
					.add(request);
		}
	}

	/**
	 * 取消关注
	 */
	private void cancelAttention(String mid) {
		cancelParams = new HashMap<String, String>();
		cancelParams.put("interface", "WRITEDATA");
		cancelParams.put("method", "P用户关系_移除关注用户");
		cancelParams.put("用户编码", SystemConfigFactory.getInstance(context)
				.getSystemConfig().getMemberSerialNumber());
		cancelParams.put("关注用户编码", mid);
		cancelParams.put("version", "2.1");
		// Code 4096 sends the reply to the unfollow branch of onResponse.
		StringRequest request = new RequestFactory(context,
				4096, this).getStringRequest(cancelParams);
		if (request != null) {
			request.setTag(MyAttention.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue()
					.add(request);
		}
	}

	/**
	 * 显示加载进度
	 * 
	 * @param isloading
	 *            是否正在加载
	 */
	private void showLoading(boolean isloading) {
		if (isloading) {
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 取消关注弹出框
	 */
	private void initPopupWindow() {
		parentView = findViewById(R.id.parent);
		// onClick handles the popup's btn_attent_cancel and btn_cancel buttons.
		popupWindow = CommonUtils.getAttentPopup(context, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// resultCode is RESULT_OK once an unfollow succeeded, otherwise RESULT_CANCELED.
			setResult(resultCode);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.btn_attent_cancel:// 取消关注
			// Unfollows the row chosen by the last btn_state click, identified by its "用户编码"
			// value.
			cancelAttention(dataList.get(clickedPosition).get("用户编码"));
			popupWindow.dismiss();
			break;
		case R.id.btn_cancel:// 取消按钮
			popupWindow.dismiss();
			break;
		case R.id.btn_state:// 关注按钮
			// The tag holds the row index as an Integer.
			clickedPosition = (Integer) v.getTag(R.id.tag_first);
			popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_empty:
			attentListView.setRefreshing(true);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResponse(String response, int requestCode) {
		// onDestroy nulls dataList, so replies that arrive while the screen is finishing are
		// dropped before anything touches it.
		if (isFinishing()) {
			return;
		}
		// Cleared before parsing, so a failed or unparsable page reply does not block later
		// scrolls.
		if (requestCode == 4121) {
			waitingForPage = false;
		}
		CommonUtils.showLogs(response);
		try {
			JSONObject json = new JSONObject(response);
			if ("成功".equals(json.getString("result"))) {// 请求成功
				switch (requestCode) {
				case 4121:
					List<HashMap<String, String>> list = gson.fromJson(
							json.getString("dataset"),
							new AttentionListType(this).getType());
					// Page 1 replaces the list; later pages append to it.
					if (pageIndex == 1) {
						dataList.clear();
					}
					if (list.size() > 0) {
						dataList.addAll(list);
					}
					// A short page ends paging: with 25 follows, page 3 returns 5 rows, which sets
					// noMoreData and hides the loading footer.
					if (list.size() < 10) {
						noMoreData = true;
						showLoading(false);
					}
					adapter.notifyDataSetChanged();
					attentListView.onRefreshComplete();
					// With no rows, both parts of the footer are hidden and the empty layout with
					// its retry button is shown.
					if (dataList.size() == 0) {
						loadingLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						emptyLayout.setVisibility(View.GONE);
					}
					break;
				case 4096:
					// Reloads from page 1 so the removed user drops out of the list.
					pageIndex = 1;
					noMoreData = false;
					loadAttentionPage(pageIndex);
					resultCode = RESULT_OK;
					app.setRefresh_friend(true);
					app.setRefresh_nearby(true);
					Toast.makeText(this.getApplicationContext(), "已取消关注", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			} else {
				// A server-side failure stops the refresh spinner and shows the server's errormsg.
				attentListView.onRefreshComplete();
				Toast.makeText(this.getApplicationContext(),
						json.getString("errormsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// Also reached when the reply is empty, because an empty string is not valid JSON.
			Toast.makeText(this.getApplicationContext(), "解析错误", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// A failed page: pageIndex goes back to the last page shown (10 rows a page), so the next
		// scroll asks for it again. The "" reply that follows shows the toast.
		if (requestCode == 4121) {
			// Worked numbers: with 20 rows shown and page 3 failing, (20 + 9) / 10 gives 2, so the
			// next scroll increments it to 3 and asks again; with 0 rows it gives 0.
			pageIndex = (dataList.size() + 9) / 10;
			loadingLayout.setVisibility(View.GONE);
			attentListView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataList != null) {
			dataList.clear();
			dataList = null;
		}
		if (cancelParams != null) {
			cancelParams.clear();
			cancelParams = null;
		}
		if (requestParams != null) {
			requestParams.clear();
			requestParams = null;
		}
		context = null;
		// Cancels any request still pending under this screen's tag, so no callback runs after the
		// screen is destroyed.
		RequestQueueManager.getInstance(this).getmRequestQueue()
				.cancelAll(MyAttention.class.getSimpleName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same result as the top back button, but without the slide-out transition.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 按返回键时
			setResult(resultCode);
			finish();
			return true;// 使这个方法返回true，这样就会屏蔽系统按返回键的处理方法
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLastItemVisible() {
		// noMoreData blocks further pages until page 1 is asked for again, and waitingForPage
		// while a page is on its way.
		if (!noMoreData && !waitingForPage) {
			showLoading(true);
			// pageIndex is raised before sending; onErrorResponse rolls it back if the request
			// fails.
			pageIndex++;
			loadAttentionPage(pageIndex);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Starts paging over from page 1 and allows further pages again.
		pageIndex = 1;
		noMoreData = false;
		loadAttentionPage(pageIndex);
	}

}
