/*
 * Lists either the discoveries under one tag (when the "judgeView" extra is "发现") or the user's
 * own collection, 20 rows per page, in a pull-to-refresh list. Pulling down, resuming, or
 * returning from the detail screen reloads from page 1, and reaching the last row asks for the
 * next page. Each request is built by RequestFactory with a numeric code, and onResponse
 * dispatches on that code. The codes are 8195 for a discover page, 16384 for a collection page,
 * 8196 for toggling praise and 8197 for toggling collect. A row click stores clickedPosition and
 * the counts; the later response reads them to update that row in dataList before the adapter
 * redraws.
 */
package com.obrerel.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.obrerel.pull.lib.LoadingLayoutProxy;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshBase.Mode;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.LoadingDialog;
import com.obrerel.ui.PublicBaseActivity;
import com.obrerel.ui.dynamic.DynamicEvaluate;
import com.obrerel.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import org.apache.commons.collections.MapUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 发现广告页
 */
public class DisCover_AdverActivity extends PublicBaseActivity implements
		View.OnClickListener, RequestCallback, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {
	private ImageView backView;
	private TextView titleView, emptyTextView, commentCountView,
			praiseCountView, collectCountView;
	private ImageView 	 commentIcon,praiseIcon,collectIcon;
	private String judgeType;
	/**
	 * One-based page number sent as "PageCurrent".
	 */
	private int pageIndex = 1;
	/**
	 * Must agree with the "PageSize" string sent in the requests, because a page shorter than this
	 * is taken as the last one.
	 */
	private int pageSize = 20;
	/**
	 * Set by a click and read again when the praise or collect response arrives, so that response
	 * is applied to the row clicked most recently.
	 */
	private int clickedPosition;
	/**
	 * Copied from the row at click time and adjusted by the matching response.
	 */
	private int praiseCount, collectCount;
	private String tagId;
	List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private PullToRefreshListView listView;
	private HashMap<String, String> requestParams;
	private DisCover_AdvertAdapter adapter;
	private LinearLayout emptyLayout;
	private Button emptyButton;

	private View footerView;// listview的页脚
	private LinearLayout contentLayout, loadingLayout;
	/**
	 * Set by a short page and cleared by a pull. It only decides whether the footer spinner is
	 * shown; paging requests continue either way.
	 */
	private boolean noMoreData = false;
	Map<String, String> detailData;

	@Override
	public void initBindWidget() {
		titleView = (TextView) findViewById(R.id.top_titie);
		backView = (ImageView) findViewById(R.id.top_back);
		emptyTextView = (TextView) findViewById(R.id.txt_no);
		listView = (PullToRefreshListView) findViewById(R.id.discover_adverlist_list);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This row layout is inflated on its own, so the count views and icons taken from it are
		// separate from the rows the adapter draws.
		View view = inflater.inflate(R.layout.discover_advertlist_item, null);
		commentCountView = (TextView) view
				.findViewById(R.id.discover_advertlist_item_tv_comment);
		praiseCountView = (TextView) view
				.findViewById(R.id.discover_advertlist_item_tv_praise);
		collectCountView = (TextView) view
				.findViewById(R.id.discover_advertlist_item_tv_collection);
		commentIcon = (ImageView) view.findViewById(R.id.discover_advertlist_item_img_comment);
		praiseIcon = (ImageView) view.findViewById(R.id.discover_advertlist_item_img_praise);
		collectIcon = (ImageView) view.findViewById(R.id.discover_advertlist_item_img_collection);
		
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyButton = (Button) findViewById(R.id.btn_empty);
	}

	@Override
	public void initRefreshWidget() {

	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.discover_advertlist);
		initFooterView();
	}

	@Override
	public void initSetData() {
		titleView.setText(getIntent().getStringExtra("title"));
		judgeType = getIntent().getStringExtra("judgeView");
		if ("发现".equals(judgeType)) {
			// The "data" extra is the JSON of the discover item; its "标签id" is the tag sent with
			// every discover page request.
			detailData = JsonUtils.fromJsonToHashMap(getIntent()
					.getStringExtra("data"));
			tagId = MapUtils.getString(detailData, "标签id");

		} else {
			titleView.setText("我的收藏");

		}
		// Only pull-down refresh is enabled; further pages come through onLastItemVisible and the
		// footer instead.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The footer is added before setAdapter; older ListView versions reject a footer added
		// after the adapter is set.
		listView.getRefreshableView().addFooterView(footerView);
		LoadingLayoutProxy loadingLayoutProxy = listView.getLoadingLayoutProxy(
				false, true);
		loadingLayoutProxy.setPullLabel("上拉刷新...");
		loadingLayoutProxy.setRefreshingLabel("加载中...");
		loadingLayoutProxy.setReleaseLabel("释放更新...");

		// The adapter shares dataList, so every change to dataList is followed by
		// notifyDataSetChanged.
		adapter = new DisCover_AdvertAdapter(this, dataList);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyTextView);
		listView.setOnRefreshListener(this);

	}

	@Override
	public void initSetListener() {
		backView.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		emptyButton.setOnClickListener(this);
	}

	// / 返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 reloads discoveries, 1 reloads collections, whatever the detail screen
		// returned.
		pageIndex = 1;
		switch (requestCode) {
		case 0:
			requestDiscoverList();
			break;
		case 1:
			requestCollectList();
			break;
		}

	}

	// 监听
	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		}
		switch (v.getId()) {
		case R.id.discover_advertlist_item_layout_comment:
			// The tag is expected to be the row position as an Integer; a tag of another type
			// would throw ClassCastException.
			if (v.getTag() != null) {
				clickedPosition = ((Integer) v.getTag()).intValue();
				Map<String, String> subData = new HashMap<String, String>();// 本地Map
				subData.put("judgeView", "发现");
				subData.put(
						"discoverId",
						MapUtils.getString(dataList.get(clickedPosition),
								"发现id", ""));
				Intent intent = new Intent();
				intent.setClass(this, DynamicEvaluate.class);
				intent.putExtra("intentData", JsonUtils.toJson(subData));
				startActivity(intent);
			}
			
			
			break;
		case R.id.discover_advertlist_item_layout_praise:
			// 点赞
			if (v.getTag() != null) {
				clickedPosition = ((Integer) v.getTag()).intValue();
				// MapUtils.getIntValue gives 0 when the key is missing or its value cannot be
				// parsed as a number.
				praiseCount = MapUtils.getIntValue(
						dataList.get(clickedPosition), "点赞次数", 0);
				savePraise(clickedPosition);
			}
			break;
		case R.id.discover_advertlist_item_layout_collection:
			// 收藏,
			if (v.getTag() != null) {
				clickedPosition = ((Integer) v.getTag()).intValue();
				collectCount = MapUtils.getIntValue(
						dataList.get(clickedPosition), "收藏次数", 0);
				saveCollect(clickedPosition);
			}
			break;
		case R.id.btn_empty://添加一下刷新的操作
			// Puts the list into its refreshing state, from the empty-state button.
			listView.setRefreshing(true);
			break;
		case R.id.discover_advertlist_item_layout_message:
		case R.id.discover_advertlist_item_img:
		case R.id.discover_advertlist_item_tv_content:
			
			// A view without a tag leaves clickedPosition as it was, so the last clicked row (row
			// 0 before any click) is opened.
			if (v.getTag() != null) {
				clickedPosition = ((Integer) v.getTag()).intValue();
			}
			Intent intent = new Intent();
			intent.setClass(this, DisCover_SelectDetailActivity.class);
			intent.putExtra("data",
					JsonUtils.toJson(dataList.get(clickedPosition)));
			intent.putExtra("judgeView", judgeType);
			// The request code tells onActivityResult which list to reload.
			if (judgeType.equals("发现")) {

				startActivityForResult(intent, 0);
			} else {
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}

	}

	// 切换页脚的加载状态
	private void showLoading(boolean isShow) {
		// The footer shows either the spinner or its content layout, never both.
		if (isShow) {
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A failed request still ends the pull and hides the footer spinner; a failed page or pull
	 * sets the page number back to the pages shown (20 rows a page), so the next scroll to the end
	 * asks for the first page not shown.
	 */
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		listView.onRefreshComplete();
		loadingLayout.setVisibility(View.GONE);
		// Only the two page requests rewind. For example, with 40 rows shown the page becomes 2,
		// and the next scroll to the end asks for page 3.
		if (requestCode == 8195 || requestCode == 16384) {
			pageIndex = (dataList.size() + pageSize - 1) / pageSize;
		}
	}

	@Override
	public void onLastItemVisible() {
		// Past the last page, pageIndex still grows and a request is still sent; the discover
		// branch then adds nothing.
		if (!noMoreData) {
			showLoading(true);
		}
		pageIndex++;

		if ("发现".equals(judgeType)) {
			requestDiscoverList();
		} else {
			requestCollectList();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull starts over, so the end-of-data flag is cleared with the page number.
		noMoreData = false;
		pageIndex = 1;
		if ("发现".equals(judgeType)) {
			requestDiscoverList();
		} else {
			requestCollectList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the first, from page 1.
		pageIndex = 1;
		if ("发现".equals(judgeType)) {
			requestDiscoverList();
		} else {
			requestCollectList();
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if (DisCover_AdverActivity.this != null) {
			CommonUtils.showLogs(response);
			try {
				JSONObject json = new JSONObject(response);
				// Any result other than "成功" shows the server's "errormsg". A malformed body or a
				// missing key lands in the catch and shows a parse-error toast instead.
				String result = json.getString("result");
				if ("成功".equals(result)) {
					LoadingDialog.hideLoading();
					switch (requestCode) {
					// Discover list page. With 45 items the pages hold 20, 20 and 5, and the 5
					// sets noMoreData; with 40 items the empty third page sets it. An empty later
					// page leaves dataList unchanged.
					case 8195:
						
						List<HashMap<String, String>> discoverList = gson.fromJson(
										json.getString("dataset"),
										new AdverTypeToken(this)
												.getType());
						
						// A full page leaves the spinner as it is, because more rows may follow.
						if (discoverList.size() < pageSize) {
							noMoreData = true;
							showLoading(false);
						}
						if (discoverList.size() > 0) {
							// The old rows are cleared only when the new first page has rows, so
							// an empty reload keeps the previous rows in dataList.
							if (pageIndex == 1) {
								dataList.clear();
							}
							dataList.addAll(discoverList);
							adapter.notifyDataSetChanged();
						}
						// An empty first page hides the whole footer and shows the empty layout
						// with its retry button.
						if (pageIndex == 1 && discoverList.size() == 0) {// 代表没有数据
							contentLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);

						} else {
							emptyLayout.setVisibility(View.GONE);

						}
						listView.onRefreshComplete();
						break;
					
					case 8196://点赞
						// The server toggles the praise, and the row's current "是否点赞" decides
						// which way the local state flips. For example, a praised row with 3
						// becomes unpraised with 2, and the count never goes below 0. Both the
						// flag and the count are written back to the row so the adapter redraws
						// them.
						if (dataList.get(clickedPosition).get("是否点赞")
								.equals("已点赞")) {
							praiseCountView
									.setTextColor(getResources().getColor(
											R.color.praise_txt));
							praiseIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_praise_normal));
							praiseCount--;
							if (praiseCount<0) {
								praiseCount = 0;
							}
							praiseCountView.setText("赞" + praiseCount);
							dataList.get(clickedPosition).put("是否点赞", "未点赞");
							dataList.get(clickedPosition).put("点赞次数",praiseCount+"");
							Toast.makeText(DisCover_AdverActivity.this, "操作成功", Toast.LENGTH_LONG).show();
							
						} else {
							praiseCountView.setTextColor(getResources()
									.getColor(R.color.red));
							praiseIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_parise_hover));
							praiseCount++;
							praiseCountView.setText("赞" + praiseCount);
							dataList.get(clickedPosition).put("是否点赞", "已点赞");
							dataList.get(clickedPosition).put("点赞次数",praiseCount+"");
							Toast.makeText(DisCover_AdverActivity.this, "操作成功", Toast.LENGTH_LONG).show();
							
						}
						adapter.notifyDataSetChanged();
						
						break;
					// This mirrors the praise branch without the floor at zero. A collected row
					// with 5 becomes 4 and "未收藏"; an uncollected one becomes "已收藏" with one more.
					case 8197://收藏
						if (dataList.get(clickedPosition).get("是否收藏")
								.equals("已收藏")) {
							collectCount--;
							collectCountView.setText("收藏" + collectCount);
							dataList.get(clickedPosition).put("是否收藏", "未收藏");
							collectCountView.setTextColor(getResources()
									.getColor(R.color.praise_txt));
							collectIcon.setImageDrawable
							(getResources().getDrawable(R.drawable.sc));
							dataList.get(clickedPosition).put("收藏次数",collectCount+"");
							Toast.makeText(DisCover_AdverActivity.this, "操作成功", Toast.LENGTH_LONG).show();
							
						} else {
							collectCount++;
							collectCountView.setText("收藏" + collectCount);
							dataList.get(clickedPosition).put("是否收藏", "已收藏");
							collectCountView.setTextColor(getResources()
									.getColor(R.color.red));
							collectIcon.setImageDrawable
							(getResources().getDrawable(R.drawable.sc1));
							dataList.get(clickedPosition).put("收藏次数",collectCount+"");
							Toast.makeText(DisCover_AdverActivity.this, "操作成功", Toast.LENGTH_LONG).show();
							
						}
						adapter.notifyDataSetChanged();
						
						break;
					case 16384:// 查询收藏
						List<HashMap<String, String>> queryCollectList = gson
								.fromJson(
										json.getString("dataset"),
										new AdverListTypeToken(this)
												.getType());
						// Unlike the discover branch, page 1 clears the list before the size
						// check. An empty first collection page therefore empties dataList, and
						// empty later pages are appended as nothing.
						if (pageIndex == 1) {
							dataList.clear();
						}
						if (queryCollectList.size() < pageSize) {
							noMoreData = true;
							showLoading(false);
						}
						dataList.addAll(queryCollectList);
						adapter.notifyDataSetChanged();

						listView.onRefreshComplete();
						if (pageIndex == 1 && queryCollectList.size() == 0) {// 代表没有数据
							contentLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);

						} else {
							emptyLayout.setVisibility(View.GONE);

						}
						break;
					}

				} else {
					Toast toast = Toast.makeText(
							DisCover_AdverActivity.this,
							json.getString("errormsg"), Toast.LENGTH_SHORT);
					toast.show();
				}
			} catch (JSONException e) {
				Toast toast = Toast.makeText(DisCover_AdverActivity.this,
						"解析错误", Toast.LENGTH_SHORT);
				toast.show();
			}
		}

	}

	private void initFooterView() {
		// Inflated without a parent and added as the list footer in initSetData; showLoading
		// switches its two inner layouts.
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_bottom,
				null);
		contentLayout = (LinearLayout) footerView
				.findViewById(R.id.layout_all);
		loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.layout_loading);
	}

	/**
	 * 功能：发现点赞操作 
	 * */

	private void savePraise(int clickedPosition) {
		// requestParams is a shared field that is rebuilt before each request.
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "WRITEDATA");
		requestParams.put("method", "P发现点赞_保存点赞");
		// The member serial number from the stored system configuration identifies the user in
		// every request.
		requestParams.put("用户编码", SystemConfigFactory.getInstance(this)
				.getSystemConfig().getMemberSerialNumber());
		requestParams.put("发现ID",
				MapUtils.getString(dataList.get(clickedPosition), "发现id", ""));
		requestParams.put("version", "2.1");

		// Code 8196 routes the reply to the praise branch of onResponse. When the factory returns
		// null, nothing is queued and no callback follows.
		StringRequest request = new RequestFactory(this,
				8196, this)
				.getStringRequest(requestParams);
		if (request != null) {
			// All four requests carry this same tag, so cancelling that tag on the Volley queue
			// would cancel them all.
			request.setTag(DisCover_MainFragment.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue()
					.add(request);
		}
	}

	/**
	 * 功能：发现收藏 
	 * */

	private void saveCollect(int clickedPosition) {
		// Same parameters as savePraise except the method and code 8197, whose reply goes to the
		// collect branch.
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "WRITEDATA");
		requestParams.put("method", "P发现收藏_保存收藏");
		requestParams.put("用户编码", SystemConfigFactory.getInstance(this)
				.getSystemConfig().getMemberSerialNumber());
		requestParams.put("发现ID",
				MapUtils.getString(dataList.get(clickedPosition), "发现id", ""));
		requestParams.put("version", "2.1");

		StringRequest request = new RequestFactory(this,
				8197, this)
				.getStringRequest(requestParams);
		if (request != null) {
			request.setTag(DisCover_MainFragment.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue()
					.add(request);
		}
	}

	
	/**
	 * 功能：发现列表接口（每页显示20条） 
	 * */
	private void requestDiscoverList() {
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "READDATA");
		requestParams.put("method", "P发现标签_查询发现");
		requestParams.put("用户编码", SystemConfigFactory.getInstance(this)
				.getSystemConfig().getMemberSerialNumber());
		// tagId is set only in discover mode, which is the only mode that sends this request.
		requestParams.put("标签ID", tagId);
		requestParams.put("PageSize", "20");
		// pageIndex is sent as text, so page 1 is requested first after any reset.
		requestParams.put("PageCurrent", pageIndex + "");
		requestParams.put("version", "2.1");

		StringRequest request = new RequestFactory(this,
				8195, this)
				.getStringRequest(requestParams);
		if (request != null) {
			request.setTag(DisCover_MainFragment.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue()
					.add(request);
		}

	}

	/**
	 * 功能：用户收藏列表 
	 * */
	private void requestCollectList() {
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "READDATA");
		requestParams.put("method", "P发现收藏_用户查询收藏");
		requestParams.put("用户编码", SystemConfigFactory.getInstance(this)
				.getSystemConfig().getMemberSerialNumber());
		// Unlike the discover request, no tag ID is sent; the list is selected by the user code
		// alone.
		requestParams.put("PageSize", "20");
		requestParams.put("PageCurrent", pageIndex + "");
		requestParams.put("version", "2.1");

		StringRequest request = new RequestFactory(this,
				16384, this)
				.getStringRequest(requestParams);
		if (request != null) {
			request.setTag(DisCover_MainFragment.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue()
					.add(request);
		}

	}
	

}
