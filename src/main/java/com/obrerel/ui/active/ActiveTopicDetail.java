/*
 * Shows a topic screen: a header built from the topic's activity info above a paged,
 * pull-to-refresh list of posts. On start, two requests go out together: code 4132 for the
 * activity info and code 4131 for page 1 of posts. Responses come back through onResponse and
 * onErrorResponse, which switch on those codes. Pages of 10 posts accumulate in dataList, the list
 * the adapter shows, while pageNumber and noMoreData steer paging. Taps on rows open detail,
 * profile or album screens, or send a follow or unfollow request (code 4102) whose success reloads
 * page 1.
 */
package com.obrerel.ui.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.adapter.ActiveTopicDetailAdapter;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.ChildActivity;
import com.obrerel.ui.PhotoAlbumActivity;
import com.obrerel.ui.dynamic.DynamicDetail;
import com.obrerel.ui.dynamic.DynamicIssue;
import com.obrerel.ui.dynamic.FriendDetail;
import com.obrerel.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动话题详情页面
 */
public class ActiveTopicDetail extends ChildActivity implements
		View.OnClickListener, RequestCallback, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {

	/**
	 * This activity itself, used for inflating, config lookups and requests; onDestroy sets it to
	 * null.
	 */
	private Context context = this;

	// 发表评论按钮
	private ImageView topComment;
	// 加载布局
	private LinearLayout loadingLayout, contentLayout;

	// 活动标题
	private String activeTitle = "";

	// 话题ID
	private String topicId = "";

	// 列表
	private PullToRefreshListView listView;
	// Adapter
	private ActiveTopicDetailAdapter adapter;

	// 话题动态数据
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	// 详情列表
	private List<HashMap<String, String>> topicDetailList = null;

	// 请求参数
	private HashMap<String, String> topicListParams = null,
			activityParams = null, followParams = null;

	// 页数
	private int pageNumber = 1;
	/**
	 * Set once a page comes back empty, which stops onLastItemVisible from requesting more pages
	 * until page 1 arrives again.
	 */
	private boolean noMoreData = false;

	// 头部View
	private View headView;
	/**
	 * headLayout receives one inflated row per activity detail entry; the other view fields point
	 * at the row built last, since fillHeadView reassigns them on each loop pass.
	 */
	private LinearLayout headLayout, topicLayout;
	private TextView topicTitle, topicPerson, topicTime, title;
	private ImageView topicImage, joinIn;
	// 底部布局
	private View bottomView;

	/**
	 * readIntentData runs before initTitleBar because the title comes from the intent extra;
	 * bottomView is inflated here so it already exists when initBindWidget adds it as the list
	 * footer.
	 */
	@Override
	public void initSetContentView() {
		setContentView(R.layout.active_topic_detail);

		initBottomView();
		readIntentData();
		initTitleBar(activeTitle);
	}

	/**
	 * The footer holds two children that showLoading swaps: a loading row and a content row.
	 */
	private void initBottomView() {
		bottomView = LayoutInflater.from(this).inflate(R.layout.layout_bottom,
				null);
		contentLayout = (LinearLayout) bottomView
				.findViewById(R.id.layout_all);
		loadingLayout = (LinearLayout) bottomView
				.findViewById(R.id.layout_loading);
	}

	@Override
	public void initSetData() {
	}

	/**
	 * Only the comment button is wired here; the list's refresh and last-item callbacks are set in
	 * initBindWidget, and the adapter receives this activity as a constructor argument.
	 */
	@Override
	public void initSetListener() {
		// 点击事件监听
		topComment.setOnClickListener(this);
	}

	/**
	 * Rebuilds the parameter map on each call and queues a request with code 4131, which
	 * onResponse treats as one page of posts; PageSize 10 matches the 10-per-page arithmetic in
	 * onErrorResponse. If RequestFactory returns null, nothing is queued.
	 */
	private void requestTopicList(int pageIndex) {
		topicListParams = new HashMap<String, String>();
		topicListParams.put("interface", "READDATA");
		topicListParams.put("method", "P话题_查询话题动态");
		topicListParams.put("话题ID", topicId);
		topicListParams.put("用户编码",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		topicListParams.put("PageSize", "10");
		topicListParams.put("PageCurrent", String.valueOf(pageIndex));
		// 请求数据列表
		StringRequest stringRequest = new RequestFactory(
				context, 4131, this)
				.getStringRequest(topicListParams);
		if (null != stringRequest) {
			// Every request from this screen carries this tag, the same one onDestroy passes to
			// cancelAll.
			stringRequest.setTag(ActiveTopicDetail.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue()
					.add(stringRequest);
		}
	}

	/**
	 * Any operation other than "add" sends the remove call, and only the add call names a relation
	 * group; the request goes out as code 4102, whose success reloads page 1.
	 */
	private void requestFollowUser(String operation, String objectId) {
		followParams = new HashMap<String, String>();
		followParams.put("interface", "WriteData");
		if ("add".equals(operation)) {
			followParams.put("method", "P用户关系_关注用户");
			followParams.put("关系组名", "我的关注");
		} else {
			followParams.put("method", "P用户关系_移除关注用户");
		}
		followParams.put("用户编码",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		followParams.put("关注用户编码", objectId);
		// 请求状态
		StringRequest stringRequest = new RequestFactory(context,
				4102, this)
				.getStringRequest(followParams);
		if (null != stringRequest) {
			stringRequest.setTag(ActiveTopicDetail.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue()
					.add(stringRequest);
		}
	}

	/**
	 * Called with true before each next-page request and with false once an empty page arrives.
	 */
	private void showLoading(boolean flag) {
		if (flag) {
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_comment:
			// 话题活动信息尚未加载时不跳转
			if (null == topicDetailList || topicDetailList.isEmpty()) {
				break;
			}
			// The comment screen is started with request code 1, which onActivityResult answers on
			// RESULT_OK by reloading page 1.
			Intent commentIntent = new Intent(this, DynamicIssue.class);
			commentIntent.putExtra("title", "发表评论");
			commentIntent.putExtra("activeid",
					topicDetailList.get(0).get("活动id"));
			commentIntent.putExtra("topicid",
					topicDetailList.get(0).get("话题id"));
			startActivityForResult(commentIntent, 1);
			break;
		// These three row views share one action: each view's tag holds its Integer row index into
		// dataList, and that row's map goes to the detail screen as an extra.
		case R.id.btn_evaluate:
		case R.id.btn_praise:
		case R.id.txt_content:
			int position = (Integer) v.getTag();
			Intent intent = new Intent(this, DynamicDetail.class);
			intent.putExtra("judgeView", "活 动");
			intent.putExtra("dynamic_data", dataList.get(position));
			startActivityForResult(intent, 2002);
			break;
		case R.id.img_head:
			int pos = (Integer) v.getTag();
			intent = new Intent(this, FriendDetail.class);
			intent.putExtra("dynamic_data", dataList.get(pos));
			startActivity(intent);
			break;
		case R.id.btn_state:
			int positionState = (Integer) v.getTag();
			// Exactly 未关注 sends a follow; any other value, including a missing key, sends an
			// unfollow.
			if ("未关注".equals(dataList.get(positionState).get("是否关注"))) {
				requestFollowUser("add",
						dataList.get(positionState).get("用户编码"));
			} else {
				requestFollowUser("del",
						dataList.get(positionState).get("用户编码"));
			}
			break;
		case R.id.tag_img:
            // Image views carry two tags: tag_first holds the tapped image index and tag_second
            // the URL list; both are passed to the album screen.
            position = (Integer) v.getTag(R.id.tag_first);
            @SuppressWarnings("unchecked")
            ArrayList<String> imageUrls = (ArrayList<String>) v.getTag(R.id.tag_second);
            // 跳转到查看相册页面
            Intent photoIntent = new Intent(this, PhotoAlbumActivity.class);
            photoIntent.putStringArrayListExtra("list", imageUrls);
            photoIntent.putExtra("position", position);
            this.startActivity(photoIntent);
            break;
		default:
			break;
		}
	}

	/**
	 * 主要是为了判断请求是否成功的接口
	 * 
	 * @param response
	 * @param requestCode
	 */
	@Override
	public void onResponse(String response, int requestCode) {
		// 是否关闭Activity
		if (isFinishing()) {
			return;
		}
		// Callbacks can still arrive while the activity is finishing; the early return keeps the
		// handlers below from touching its views.
		CommonUtils.showLogs(response);
		// An empty body counts as no connection. Otherwise the body must be a JSON object with a
		// result field; any result other than 成功 ends the pull animation and shows the server's
		// errormsg.
		if (!"".equals(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String result = jsonObject.getString("result");
				if ("成功".equals(result)) {
					switch (requestCode) {
					case 4132:
						// dataset arrives as a JSON string holding the rows, which Gson parses
						// into a list of string maps.
						topicDetailList = gson.fromJson(jsonObject
								.getString("dataset"),
								new TopicDetailListType(ActiveTopicDetail.this).getType());
						// The header comes from the first row of the activity info; without a row the
						// list gets its adapter alone.
						if(topicDetailList.size() > 0){
							fillHeadView(topicDetailList.get(0));
						} else {
							listView.setAdapter(adapter);
						}
						break;
					case 4131:
						List<HashMap<String, String>> dataSet = gson
								.fromJson(
										jsonObject
												.getString("dataset"),
										new ActiveTopicListType(ActiveTopicDetail.this)
												.getType());
						// Page 1 replaces the list and re-enables paging, while later pages
						// append. An empty page stops paging and hides the spinner: for example,
						// after 23 posts on pages 1 to 3, page 4 comes back empty and sets
						// noMoreData.
						if (pageNumber == 1) {
							dataList.clear();
							noMoreData = false;
						}
						if (dataSet.size() > 0) {
							dataList.addAll(dataSet);
						} else {
							noMoreData = true;
							showLoading(false);
						}
						adapter.notifyDataSetChanged();
						// A pull always requests page 1, so the pull animation is ended only when
						// page 1 arrives.
						if (pageNumber == 1) {
							listView.onRefreshComplete();
						}
						break;
					case 4102:
						// 成功后重新请求数据（刷新好友页面）
						pageNumber = 1;
						requestTopicList(pageNumber);
						// 将全部刷新标志置为true
						app.setRefresh_friend(true);
						app.setRefresh_nearby(true);
						app.setRefresh_mine(true);
						break;
					default:
						break;
					}
				} else {
					listView.onRefreshComplete();
					Toast.makeText(getApplicationContext(),
							jsonObject.getString("errormsg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A body that isn't a JSON object, or one missing result, errormsg or dataset,
				// ends here, because org.json getString throws on a missing key.
				Toast.makeText(getApplicationContext(), "解析出错",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "无法连接到服务器",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int reqCode) {
		// onResponse("") shows the toast; a failed page or pull sets the page number back to the
		// pages shown (10 posts a page), so the next scroll asks for the first page not shown, and
		// the list still gets its adapter when the header info fails.
		if (4131 == reqCode) {
			// For example, 25 posts shown gives (25+9)/10 = 3, so the next scroll asks for page 4;
			// 20 posts gives 2, so it asks for page 3; an empty list gives 0, so it asks for page
			// 1.
			pageNumber = (dataList.size() + 9) / 10;
			// Hides the spinner directly, without showing the content row the way
			// showLoading(false) would.
			loadingLayout.setVisibility(View.GONE);
			listView.onRefreshComplete();
		} else if (4132 == reqCode) {
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 获取意图数据
	 */
	private void readIntentData() {
		// active_address must hold at least two parts separated by ";": the topic ID, then the
		// title. For example, "12;Hiking" gives topicId "12" and the title "Hiking"; any further
		// parts are ignored.
		Intent intent = this.getIntent();
		String activeAddress = intent.getStringExtra("active_address");
		String[] array = TextUtils.split(activeAddress, ";");
		topicId = array[0];
		activeTitle = array[1];
	}

	@Override
	public void initRefreshWidget() {
		// Header info and the first page are requested together. The list only gets its adapter
		// once the header info arrives, with or without a row, or fails.
		requestActiveInfo();
		// Page 1 is requested here, so pageNumber starts at 1 and onLastItemVisible moves on to
		// page 2.
		requestTopicList(pageNumber);
	}

	@Override
	public void initBindWidget() {
		topComment = (ImageView) findViewById(R.id.top_comment);
		topComment.setVisibility(View.VISIBLE);
		// 获取并设置刷新ListView
		listView = (PullToRefreshListView) findViewById(R.id.lv_topic);
		// PULL_FROM_START allows pull-down refresh only; further pages come from onLastItemVisible
		// rather than a pull at the end.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		// The footer is added before any adapter is set, because ListView on older Android
		// releases rejects header and footer views added after setAdapter; the adapter is set
		// later, in fillHeadView or its fallbacks.
		listView.getRefreshableView().addFooterView(bottomView);
		// 实例化Adatper
		adapter = new ActiveTopicDetailAdapter(context, dataList, screenWidth,
				this);
	}

	/**
	 * 下拉刷新UI
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNumber = 1;
		// Clearing noMoreData here lets the next scroll request more pages even before page 1
		// arrives.
		noMoreData = false;
		requestTopicList(pageNumber);
	}

	/**
	 * 加载更多UI
	 */
	@Override
	public void onLastItemVisible() {
		if (!noMoreData) {
			showLoading(true);
			// pageNumber advances before the request is sent; if the request fails,
			// onErrorResponse rebuilds it from the number of rows shown.
			pageNumber++;
			requestTopicList(pageNumber);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		//判断是否请求数据
		if (app.isRefresh_topic()) {
			pageNumber = 1;
			requestTopicList(pageNumber);
			// The flag is lowered right after the page-1 request is queued, so each raise gives
			// one reload.
			app.setRefresh_topic(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		 // Request code 1 is the comment screen started from onClick; a posted comment reloads
		 // page 1.
		 if (resultCode == Activity.RESULT_OK && requestCode == 1) {  //判断是否成功
			 CommonUtils.showLogs("回调");
			 pageNumber = 1;
			 requestTopicList(pageNumber);
		 }
	}
	
	/**
	 * 填充头部视图
	 */
	private void fillHeadView(HashMap<String, String> map){
		headView = LayoutInflater.from(context).inflate(
				R.layout.active_topic_head, null);
		headLayout = (LinearLayout) headView
				.findViewById(R.id.layout_head);
		
		// 活动详情 is a JSON array string nested inside the row, parsed into one map per detail entry.
		String message = map.get("活动详情");
		try {
			List<HashMap<String, String>> details = gson.fromJson(message,
					new ActiveTopicInfoType(ActiveTopicDetail.this).getType());
			if(null != details && details.size() > 0){
				int size = details.size();
				for (int i = 0; i < size; i++) {
					View view = LayoutInflater.from(context).inflate(
							R.layout.active_detail_head_item, null);
					topicLayout = (LinearLayout)view.findViewById(R.id.layout_topic);
					topicTitle = (TextView)view.findViewById(R.id.topic_title);
					topicPerson = (TextView)view.findViewById(R.id.topic_person);
					topicTime = (TextView)view.findViewById(R.id.topic_time);
					title = (TextView)view.findViewById(R.id.title);
					topicImage = (ImageView)view.findViewById(R.id.topic_image);
					joinIn = (ImageView)view.findViewById(R.id.join_in);
					
					topicTitle.setText(map.get("活动标题"));
					topicPerson.setText(map.get("用户昵称"));
					topicTime.setText("发布于 " + map.get("创建时间"));
					// With 3 entries, row 0 shows the title block, row 2 shows the join icon and
					// row 1 shows neither; with one entry, both appear on the same row.
					if (0 == i) {
						topicLayout.setVisibility(View.VISIBLE);
					} else {
						topicLayout.setVisibility(View.GONE);
					}
					if (size-1 == i) {
						joinIn.setVisibility(View.VISIBLE);
					} else {
						joinIn.setVisibility(View.GONE);
					}
					// Description and image are applied only for non-empty values; for an image,
					// wrap_content params replace the layout's own size before loading starts.
					if(!"".equals(details.get(i).get("描述"))){
						title.setText(details.get(i).get("描述"));
					}
					if(!"".equals(details.get(i).get("原图"))){
						LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						topicImage.setLayoutParams(vp);
						ImageLoader.getInstance().displayImage(
								details.get(i).get("原图"), topicImage);
					}
					headLayout.addView(view);
				}
			}
		} catch (Exception e) {
			// Any failure while parsing or building rows is only reported here: the header, with
			// whatever rows were added, is still attached and the adapter set below.
			Toast.makeText(getApplicationContext(), "初始化头部数据错误",
					Toast.LENGTH_SHORT).show();
		}
		
		// The header goes in before setAdapter, for the same ListView ordering rule as the footer
		// in initBindWidget.
		listView.getRefreshableView().addHeaderView(headView);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != dataList) {
			dataList.clear();
			dataList = null;
		}
		if( null != topicDetailList ){
			topicDetailList.clear();
			topicDetailList = null;
		}
		if( null != topicListParams ){
			topicListParams.clear();
			topicListParams = null;
		}
		if( null != followParams ){
			followParams.clear();
			followParams = null;
		}
		if( null != activityParams ){
			activityParams.clear();
			activityParams = null;
		}
		context = null;
		RequestQueueManager.getInstance(context).getmRequestQueue().cancelAll(ActiveTopicDetail.class.getSimpleName());
	}
	
	/**
	 * 获取话题活动信息
	 */
	private void requestActiveInfo(){
		// Sends the stored longitude and latitude along with the topic ID; the request goes out as
		// code 4132, whose answer builds the header and sets the adapter.
		activityParams = new HashMap<String, String>();
		activityParams.put("interface", "READDATA");
		activityParams.put("method", "P活动信息_查询话题活动");
		activityParams.put("话题ID", topicId);
		activityParams.put("用户编码", SystemConfigFactory
				.getInstance(context).getSystemConfig().getMemberSerialNumber());
		activityParams.put(
				"经度",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getLng());
		activityParams.put(
				"纬度",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getLat());
		
		StringRequest stringRequest = new RequestFactory(context,
				4132, this)
				.getStringRequest(activityParams);
		if (null != stringRequest) {
			stringRequest.setTag(ActiveTopicDetail.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue()
					.add(stringRequest);
		}
	}
	
}
