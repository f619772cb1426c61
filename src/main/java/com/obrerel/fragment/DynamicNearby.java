/*
 * Shows a pull-to-refresh list of posts near the stored location, loaded ten at a time, with rows
 * that open detail screens or follow or unfollow their author. Setup, paging and refresh follow
 * the same path as the friends list: initFooterView, then initListView, then initListData, with
 * replies sorted in onResponse by type 4101 for the list and 4103 for a follow change. Unlike the
 * friends list, a follow change is not reloaded from the server. The tapped row is kept in
 * clickPosition, and on success updateFollowState flips the state of every row by the same author.
 * pageIndex and noMoreData decide whether a reply replaces or extends the rows.
 */
package com.obrerel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.adapter.DynamicAdapter;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshBase.Mode;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.PhotoAlbumActivity;
import com.obrerel.ui.active.ActiveTopicDetail;
import com.obrerel.ui.dynamic.DynamicDetail;
import com.obrerel.ui.dynamic.FriendDetail;
import com.obrerel.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicNearby extends BaseFragment implements RequestCallback, OnRefreshListener<ListView>, OnLastItemVisibleListener, View.OnClickListener {

	private PullToRefreshListView listView;
	private DynamicAdapter adapter;
	private LinearLayout emptyLayout;
	private Button emptyButton;

	/**
	 * The row of the last follow tap. The 4103 success branch reads it to know whose state to
	 * flip.
	 */
	private int clickPosition;

	/**
	 * The same list object is shared with the adapter, so changes here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

	private HashMap<String, String> listRequestParams = null;
	private HashMap<String, String> followRequestParams = null;

	/**
	 * The page last requested. Load-more raises it, and every refresh path sets it back to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Set by a short or empty page. It blocks onLastItemVisible until a first-page reply clears
	 * it.
	 */
	private boolean noMoreData = false;
	private View footerView;
	private LinearLayout footerAllLayout;
	private LinearLayout footerLoadingLayout;

	/**
	 * Uses footerView, so initFooterView must run first.
	 */
	private void initListView() {

		listView = (PullToRefreshListView) getView().findViewById(R.id.listview_nearby);
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);

		listView.setOnLastItemVisibleListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addFooterView(footerView);

		// The fragment is the listener for row views, and those views carry their position in
		// their tag.
		adapter = new DynamicAdapter(getActivity(), items, screenWidth, this);
		listView.setAdapter(adapter);

		emptyLayout = (LinearLayout) getView().findViewById(R.id.layout_empty);
		emptyButton = (Button) getView().findViewById(R.id.btn_empty);
		emptyButton.setOnClickListener(this);
	}

	/**
	 * Flips the follow state of every row by the tapped row's author, based on that row's state
	 * before the change. For example, if the same author is at rows 2 and 5, both marked "未关注",
	 * both become "已关注". Any other prior value sets them all to "未关注".
	 */
	private void updateFollowState(int position) {
		int count = items.size();
		String userId = items.get(position).get("用户编码");

		// 之前状态为未关注
		final String FOLLOW = "已关注";
		if ("未关注".equals(items.get(position).get("是否关注"))) {
			for (int i = 0; i < count; i++) {
				if (userId.equals(items.get(i).get("用户编码"))) {
					items.get(i).put("是否关注", FOLLOW);
				}
			}
		} else {// 之前关注
			for (int i = 0; i < count; i++) {
				if (userId.equals(items.get(i).get("用户编码"))) {
					items.get(i).put("是否关注", "未关注");
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void sendFollowRequest(String operator, String userId) {
		followRequestParams = new HashMap<String, String>();
		followRequestParams.put("interface", "WriteData");
		if ("add".equals(operator)) {
			followRequestParams.put("method", "P用户关系_关注用户");
			followRequestParams.put("关系组名", "我的关注");
		} else {
			followRequestParams.put("method", "P用户关系_移除关注用户");
		}
		followRequestParams.put("用户编码", SystemConfigFactory.getInstance(getActivity()).getSystemConfig().getMemberSerialNumber());
		followRequestParams.put("关注用户编码", userId);

		// The reply returns as type 4103. When the factory gives null, nothing is queued.
		StringRequest request = new RequestFactory(getActivity(), 4103, this).getStringRequest(followRequestParams);
		if (request != null) {
			request.setTag(DynamicNearby.class.getSimpleName());
			RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
		}
	}

	/**
	 * Exactly one footer layout is visible: the spinner while loading, the other layout otherwise.
	 */
	private void showLoading(boolean isLoad) {
		if (isLoad) {
			footerLoadingLayout.setVisibility(View.VISIBLE);
			footerAllLayout.setVisibility(View.GONE);
		} else {
			footerLoadingLayout.setVisibility(View.GONE);
			footerAllLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates the footer; this must happen before initListView attaches it to the list.
	 */
	private void initFooterView() {
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_bottom, null);
		footerAllLayout = (LinearLayout) footerView.findViewById(R.id.layout_all);
		footerLoadingLayout = (LinearLayout) footerView.findViewById(R.id.layout_loading);
	}

	public void initListData(int page) {
		listRequestParams = new HashMap<String, String>();

		listRequestParams.put("interface", "READDATA");
		listRequestParams.put("method", "P用户消息_获取附近消息");

		listRequestParams.put("经度", SystemConfigFactory.getInstance(getActivity()).getSystemConfig().getLng());
		listRequestParams.put("纬度", SystemConfigFactory.getInstance(getActivity()).getSystemConfig().getLat());
		listRequestParams.put("用户编码", SystemConfigFactory.getInstance(getActivity()).getSystemConfig().getMemberSerialNumber());
		// The page size of 10 must match the check for fewer than 10 rows in onResponse and the
		// division by 10 in onErrorResponse.
		listRequestParams.put("pagesize", "10");
		listRequestParams.put("pagecurrent", String.valueOf(page));

		StringRequest request = new RequestFactory(getActivity(), 4101, this).getStringRequest(listRequestParams);
		if (request != null) {
			request.setTag(DynamicNearby.class.getSimpleName());
			RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_dynamic_nearby, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The order matters: the list needs footerView, and replies need the adapter.
		initFooterView();
		initListView();

		initListData(pageIndex);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1: {// 查看动态返回，刷新列表
					// Logs the "p" extra, or 0 when no data came back.
					CommonUtils.showLogs("回调---" + (data == null ? 0 : data.getIntExtra("p", 0)));

					pageIndex = 1;
					initListData(pageIndex);
					// After a detail screen returns, the friends list is flagged to reload too.
					this.app.setRefresh_friend(true);
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		int position = 0;
		switch (v.getId()) {
			case R.id.btn_empty: {
				// Starts the pull-refresh animation, which calls onRefresh.
				listView.setRefreshing(true);
			}
				break;
			case R.id.img_head:// 进入个人详情
			{
				position = (Integer) v.getTag();

				intent = new Intent(getActivity(), FriendDetail.class);
				// The row position also travels to the detail screen as "p".
				intent.putExtra("p", position);
				intent.putExtra("dynamic_data", items.get(position));
				getRootFragment().startActivityForResult(intent, 1);
			}
				break;
			case R.id.txt_content:// 进入动态详情
			case R.id.btn_praise:
			case R.id.btn_evaluate: {
				position = (Integer) v.getTag();

				intent = new Intent(getActivity(), DynamicDetail.class);
				intent.putExtra("p", position);
				intent.putExtra("judgeView", "动 态");
				intent.putExtra("dynamic_data", items.get(position));
				getRootFragment().startActivityForResult(intent, 1);
			}
				break;
			case R.id.txt_topic: {// 点击进入活动
				position = (Integer) v.getTag();
				intent = new Intent(getActivity(), ActiveTopicDetail.class);
				intent.putExtra("p", position);
				// The topic id and name are joined with ";" into one extra.
				intent.putExtra("active_address", items.get(position).get("话题id") + ";" + items.get(position).get("话题名称"));
				startActivity(intent);

			}
				break;
			case R.id.btn_state: {// 点击关注好友
				// Stored in a field rather than a local, because the reply that needs it arrives
				// later in onResponse.
				clickPosition = (Integer) v.getTag();
				// Any state other than "未关注" sends a removal request.
				if ("未关注".equals(items.get(clickPosition).get("是否关注"))) {
					sendFollowRequest("add", items.get(clickPosition).get("用户编码"));
				} else {
					sendFollowRequest("del", items.get(clickPosition).get("用户编码"));
				}
			}
				break;
			case R.id.tag_img: {
				// The tapped image's index and its URL list come from the two tag keys.
				int index = (Integer) v.getTag(R.id.tag_first);
				ArrayList<String> tagUrls = (ArrayList<String>) v.getTag(R.id.tag_second);
				intent = new Intent(getActivity(), PhotoAlbumActivity.class);
				intent.putStringArrayListExtra("list", tagUrls);
				intent.putExtra("position", index);
				startActivity(intent);
			}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels all pending requests tagged with this class name.
		RequestQueueManager.getInstance(getActivity()).getmRequestQueue().cancelAll(DynamicNearby.class.getSimpleName());
	}

	@Override
	public void onErrorResponse(VolleyError error, int type) {
		// A failed page or pull sets the page number back to the pages shown (10 posts a page) and
		// hides the footer spinner, so reaching the bottom asks for the first page not shown.
		// onResponse("") then shows the message and ends the pull refresh.
		if (type == 4101) {
			// For example, with 30 rows shown, (30 + 9) / 10 = 3, so the next bottom reach asks
			// for page 4. With no rows the result is 0, and a pull sets it back to 1.
			pageIndex = (items.size() + 9) / 10;
			footerLoadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Once a short or empty page has arrived, reaching the bottom requests nothing more until
		// page 1 arrives again.
		if (!noMoreData) {

			showLoading(true);
			pageIndex++;
			initListData(pageIndex);
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sets the "last updated" label to the current date string.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtils.getDataString(getActivity()));
		pageIndex = 1;
		// Re-enables paging for the new first page.
		noMoreData = false;
		initListData(pageIndex);
	}

	@Override
	public void onResponse(String result, int type) {
		CommonUtils.showLogs(result);
		// An empty result is the no-connection case, handled in the last else branch.
		if (!"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String status = object.getString("result");

				if ("成功".equals(status)) {

					switch (type) {
						case 4101: {

							List<HashMap<String, String>> dynamics = gson.fromJson(object.getString("dataset"), new DynamicNearbyTypeToken(this)
								.getType());
							// A first-page reply replaces the rows and allows paging again.
							if (pageIndex == 1) {
								items.clear();
								noMoreData = false;
							}

							if (dynamics.size() > 0) {
								items.addAll(dynamics);
								// For example, a page of 4 posts is appended, ends paging and
								// takes the footer off its spinner.
								if (dynamics.size() < 10) {
									noMoreData = true;
									showLoading(false);
								}
							} else {
								noMoreData = true;
								showLoading(false);
							}
							adapter.notifyDataSetChanged();

							// Unlike the friends list, every list reply ends the pull refresh, not
							// only first-page replies.
							listView.onRefreshComplete();
							if (pageIndex == 1) {
								// Only a first-page reply scrolls back to the top, so appended
								// pages keep the scroll position.
								listView.getRefreshableView().setSelection(0);
							}

							if (items.size() == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
							} else {
								emptyLayout.setVisibility(View.GONE);
							}
						}
							break;
						case 4103: {
							// Updates the rows in place instead of reloading them, then flags the
							// friend and mine lists to reload.
							updateFollowState(clickPosition);
							this.app.setRefresh_friend(true);
							this.app.setRefresh_mine(true);
							Toast.makeText(getActivity().getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
						}
							break;
						default:
							break;
					}
				} else {
					// When the status is not "成功", the server's "errormsg" is shown and any pull
					// in progress ends.
					Toast.makeText(getActivity().getApplicationContext(), object.getString("errormsg"), Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
				}
			} catch (JSONException e) {
				Toast.makeText(getActivity().getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
			}
		} else {
			Toast.makeText(getActivity().getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 once when another screen has flagged this list, then clears the flag.
		if (app.isRefresh_nearby()) {
			pageIndex = 1;
			initListData(pageIndex);
			app.setRefresh_nearby(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The null check covers a visibility hint that arrives before app is set.
		if (isVisibleToUser && app != null) {
			if (app.isRefresh_nearby()) {
				pageIndex = 1;
				initListData(pageIndex);
				app.setRefresh_nearby(false);
			}
		}
	}
}
