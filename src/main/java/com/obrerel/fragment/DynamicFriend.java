/*
 * Shows a pull-to-refresh list of friends' posts, fetched from the server ten at a time, and lets
 * each row open a detail screen or follow or unfollow its author. onActivityCreated builds the
 * footer, then the list, then asks for page 1. Pull refresh, reaching the bottom, returning from a
 * detail screen, resuming and becoming visible all go through initListData. Each reply comes back
 * to onResponse or onErrorResponse with type 4100 for the list or 4102 for a follow change.
 * pageIndex and noMoreData are shared by these callbacks: page 1 replaces the rows, later pages
 * append, and a short page stops further paging.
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

public class DynamicFriend extends BaseFragment implements View.OnClickListener, RequestCallback, OnLastItemVisibleListener, OnRefreshListener<ListView> {

	private PullToRefreshListView listView;
	private DynamicAdapter adapter;
	private LinearLayout emptyLayout;
	private Button emptyButton;

	/**
	 * The same list object is handed to the adapter, so rows are changed here in place and then
	 * shown by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

	/**
	 * Both parameter maps are rebuilt on every request, so no value carries over from an earlier
	 * call.
	 */
	private HashMap<String, String> listRequestParams = null;
	private HashMap<String, String> followRequestParams = null;

	/**
	 * The page last requested, starting at 1. It goes up before each load-more request and is set
	 * back to 1 by every refresh path. onResponse reads it to decide between replacing and
	 * appending the rows.
	 */
	private int pageIndex = 1;
	/**
	 * Set once a page comes back shorter than the page size. It blocks further page requests from
	 * onLastItemVisible until page 1 arrives again.
	 */
	private boolean noMoreData = false;
	private View footerView;
	private LinearLayout footerAllLayout;
	private LinearLayout footerLoadingLayout;

	/**
	 * Must run before initListView, which attaches footerView to the list.
	 */
	private void initFooterView() {
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_bottom, null);
		footerAllLayout = (LinearLayout) footerView.findViewById(R.id.layout_all);
		footerLoadingLayout = (LinearLayout) footerView.findViewById(R.id.layout_loading);
	}

	/**
	 * An operator of "add" picks the follow method and adds a group name. Any other value picks
	 * the removal method. The reply comes back as type 4102.
	 */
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

		// When the factory returns null, nothing is queued.
		StringRequest request = new RequestFactory(getActivity(), 4102, this).getStringRequest(followRequestParams);
		if (request != null) {
			request.setTag(DynamicFriend.class.getSimpleName());
			RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
		}
	}

	/**
	 * Shows exactly one of the two footer layouts: the spinner while a page loads, the other
	 * layout otherwise.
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

	private void initListView() {

		listView = (PullToRefreshListView) getView().findViewById(R.id.listview);
		// Only pulling down from the top refreshes. Further pages come from onLastItemVisible
		// instead.
		listView.setMode(Mode.PULL_FROM_START);

		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);

		// The footer is added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addFooterView(footerView);

		emptyLayout = (LinearLayout) getView().findViewById(R.id.layout_empty);
		emptyButton = (Button) getView().findViewById(R.id.btn_empty);
		emptyButton.setOnClickListener(this);

		// The fragment is the click listener for the row views. Those views carry their row
		// position in their tag, and onClick reads it back.
		adapter = new DynamicAdapter(getActivity(), items, screenWidth, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DynamicFriendItemClickListener(this));
	}

	public void initListData(int page) {
		listRequestParams = new HashMap<String, String>();

		listRequestParams.put("interface", "READDATA");
		listRequestParams.put("method", "P用户消息_获取好友消息");

		listRequestParams.put("经度", SystemConfigFactory.getInstance(getActivity()).getSystemConfig().getLng());
		listRequestParams.put("纬度", SystemConfigFactory.getInstance(getActivity()).getSystemConfig().getLat());
		listRequestParams.put("用户编码", SystemConfigFactory.getInstance(getActivity()).getSystemConfig().getMemberSerialNumber());
		// The page size of 10 must stay in step with the check for fewer than 10 rows in
		// onResponse and with the division by 10 in onErrorResponse.
		listRequestParams.put("pagesize", "10");
		listRequestParams.put("pagecurrent", String.valueOf(page));

		StringRequest request = new RequestFactory(getActivity(), 4100, this).getStringRequest(listRequestParams);
		if (request != null) {
			request.setTag(DynamicFriend.class.getSimpleName());
			RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: initListView attaches footerView, and a reply can only be shown once
		// the adapter exists.
		initFooterView();
		initListView();
		initListData(pageIndex);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onClick uses when it opens the profile and post screens. On
		// success the list reloads from page 1 and the nearby list is flagged to reload as well.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1: {
					pageIndex = 1;
					initListData(pageIndex);
					this.app.setRefresh_nearby(true);
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int position = 0;
		Intent intent = null;
		switch (v.getId()) {
			case R.id.btn_empty: {
				// Starts the pull-refresh animation, which in turn calls onRefresh and reloads
				// page 1.
				listView.setRefreshing(true);
			}
				break;
			case R.id.img_head: {// 进入个人详情
				position = (Integer) v.getTag();

				intent = new Intent(getActivity(), FriendDetail.class);
				intent.putExtra("dynamic_data", items.get(position));
				// Uses request code 1, which onActivityResult handles.
				getRootFragment().startActivityForResult(intent, 1);
			}
				break;
			case R.id.txt_content:// 进入动态详情
			case R.id.btn_praise:
			case R.id.btn_evaluate: {
				position = (Integer) v.getTag();

				intent = new Intent(getActivity(), DynamicDetail.class);
				intent.putExtra("judgeView", "动 态");
				intent.putExtra("dynamic_data", items.get(position));
				getRootFragment().startActivityForResult(intent, 1);
			}
				break;
			case R.id.txt_topic: {// 点击进入活动
				position = (Integer) v.getTag();
				intent = new Intent(getActivity(), ActiveTopicDetail.class);
				// The topic id and topic name are joined with ";" into one extra.
				intent.putExtra("active_address", items.get(position).get("话题id") + ";" + items.get(position).get("话题名称"));
				startActivity(intent);
			}
				break;
			case R.id.btn_state: {// 点击关注好友
				position = (Integer) v.getTag();
				// Any value other than "未关注" counts as already followed and sends a removal
				// request.
				if ("未关注".equals(items.get(position).get("是否关注"))) {
					sendFollowRequest("add", items.get(position).get("用户编码"));
				} else {
					sendFollowRequest("del", items.get(position).get("用户编码"));
				}
			}
				break;
			case R.id.tag_img: {
				// Image views carry two tags: the tapped image's index under R.id.tag_first, and
				// the list of URLs under R.id.tag_second.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_dynamic_friend, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every pending request tagged with this class name, both list and follow
		// requests.
		RequestQueueManager.getInstance(getActivity()).getmRequestQueue().cancelAll(DynamicFriend.class.getSimpleName());
	}

	@Override
	public void onErrorResponse(VolleyError error, int type) {
		// A failed page or pull sets the page number back to the pages shown (10 posts a page) and
		// hides the footer spinner, so reaching the bottom asks for the first page not shown.
		// onResponse("") then shows the message and ends the pull refresh.
		if (type == 4100) {
			// For example, with 20 rows shown, (20 + 9) / 10 = 2, so the next bottom reach asks
			// for page 3. With 25 rows the result is 3.
			pageIndex = (items.size() + 9) / 10;
			footerLoadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Once a short or empty page has arrived, reaching the bottom sends nothing until page 1
		// arrives again.
		if (!noMoreData) {
			showLoading(true);
			pageIndex++;
			initListData(pageIndex);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sets the pull header's "last updated" label to the current date string.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtils.getDataString(getActivity()));
		pageIndex = 1;
		// Clearing the flag lets paging resume after the refresh.
		noMoreData = false;
		initListData(pageIndex);
	}

	@Override
	public void onResponse(String result, int type) {
		CommonUtils.showLogs(result);
		// An empty string is the no-connection case, handled in the final else branch.
		if (!"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String status = object.getString("result");

				if ("成功".equals(status)) {

					switch (type) {
						case 4100: {

							// The "dataset" value is parsed into one map of string fields per
							// post.
							List<HashMap<String, String>> dynamics = gson.fromJson(object.getString("dataset"), new DynamicFriendTypeToken(this)
								.getType());
							// A first-page reply replaces the rows instead of appending to them.
							if (pageIndex == 1) {
								items.clear();
								noMoreData = false;
							}

							if (dynamics.size() > 0) {
								items.addAll(dynamics);
								// For example, a page of 7 posts is kept, but it also sets
								// noMoreData and switches the footer off its spinner.
								if (dynamics.size() < 10) {
									noMoreData = true;
									showLoading(false);
								}
							} else {
								noMoreData = true;
								showLoading(false);
							}
							adapter.notifyDataSetChanged();

							// In this branch the pull refresh only ends on a first-page reply.
							if (pageIndex == 1) {
								listView.onRefreshComplete();
								listView.getRefreshableView().setSelection(0);
							}

							// Shows the empty layout, with its retry button, only when no rows are
							// left.
							if (items.size() == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
							} else {
								emptyLayout.setVisibility(View.GONE);
							}
						}
							break;
						// After a follow change, the whole list reloads from page 1 so every row
						// shows the new state. The nearby and mine lists are flagged to reload
						// too.
						case 4102: {
							pageIndex = 1;
							initListData(pageIndex);
							app.setRefresh_nearby(true);
							app.setRefresh_mine(true);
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
				Toast.makeText(getActivity(), "解析出错", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
			}
		} else {
			Toast.makeText(getActivity(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Other screens set this flag. The list reloads once and then clears it.
		if (app.isRefresh_friend()) {
			pageIndex = 1;
			initListData(pageIndex);
			app.setRefresh_friend(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// app is checked for null because this hint can arrive before the fragment has its app
		// reference.
		if (isVisibleToUser && app != null) {
			if (app.isRefresh_friend()) {
				pageIndex = 1;
				initListData(pageIndex);
				app.setRefresh_friend(false);
			}
		}
	}
}
