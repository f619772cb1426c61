/*
 * Shows one post passed in through the intent as a map of named fields: author, text, image grid,
 * follow state and praise state, plus two paged lists of comments and praisers loaded from the
 * server. Each request is built by RequestFactory with a code (0 comment page, 1 praise page, 2
 * praise save, 4096 follow toggle), and onResponse dispatches on that code to update the shared
 * lists, counters and flags. Page numbers, end flags and loading flags are shared between the
 * refresh, response and error handlers. resultCode becomes RESULT_OK after any change and is
 * handed back on exit so the caller can refresh. On scroll, the tab bar is moved between the page
 * body and a floating layout once the header is passed.
 */
package com.obrerel.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.adapter.DynamicDetailEvaluateAdapter;
import com.obrerel.adapter.DynamicDetailGridAdapter;
import com.obrerel.adapter.DynamicDetailPraiseAdapter;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshHeadScrollView;
import com.obrerel.pull.lib.OnScrollListener;
import com.obrerel.ui.ChildActivity;
import com.obrerel.ui.active.ActiveTopicDetail;
import com.obrerel.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetail extends ChildActivity implements View.OnClickListener, RequestCallback, OnRefreshListener,
		OnScrollListener {
	
	/**
	 * Passed to every request and adapter; set to null in onDestroy, after which no request method
	 * may be called.
	 */
	Context context = this;
	private ImageView headImage;
	private TextView nameText;
	private TextView topicText;
	private TextView contentText;
	private RelativeLayout topContentLayout;
	private TextView timeView;
	private TextView distanceView;
	private ImageView authIcon;//认证图标
	private Button followButton;
	private LinearLayout evaluateLayout;
	private LinearLayout praiseLayout;
	private LinearLayout evaluateTab;
	private LinearLayout praiseTab;
	private TextView evaluateCount;
	private TextView praiseCount;
	private ImageView evaluateIcon;
	private ImageView praiseIcon;
	private ImageView praiseAlreadyIcon;
	private TextView praiseAlreadyText;
	private LinearLayout imageGridLayout;
	private GridView imageGrid;
	ListView evaluateList;
	ListView praiseList;
	private TextView noEvaluateText;
	private PullToRefreshHeadScrollView scrollView;
	private DynamicDetailEvaluateAdapter evaluateAdapter;
	private DynamicDetailPraiseAdapter praiseAdapter;
	private ArrayList<HashMap<String,String>> evaluateData = new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String,String>> praiseData = new ArrayList<HashMap<String,String>>();
	/**
	 * Request maps are kept as fields only so onDestroy can clear them; dynamicData is the map
	 * from the "dynamic_data" extra, and every request reads its "消息id" from it.
	 */
	private HashMap<String,String> praiseQueryParams = null, evaluateQueryParams = null, praiseSaveParams = null, dynamicData = null, followParams = null;
	/**
	 * Local praise state; the praise save response flips it instead of reading it from the server.
	 */
	private boolean praised = false;//判断是否点赞
	/**
	 * Kept as ints so a praise toggle or a returned comment can adjust the shown count by one
	 * without a new query.
	 */
	private int evaluateTotal = 0, praiseTotal = 0;
	/**
	 * Starts at 0 and is set to RESULT_OK after a praise, a follow change or a new comment;
	 * returned to the caller by the back button and back key.
	 */
	private int resultCode = 0;
	/**
	 * Page 1 means "replace the list": onResponse clears the data and resets the total only when
	 * the page is 1.
	 */
	int evaluatePage = 1;
	/**
	 * Set when a page comes back empty; reset by onRefresh.
	 */
	boolean evaluateEnd = false;
	int praisePage = 1;
	boolean praiseEnd = false;
	/**
	 * Checked in onErrorResponse to tell a failed next page from a failed first load.
	 */
	boolean evaluateLoading = false, praiseLoading = false;
	LinearLayout mainHolder;
	LinearLayout floatLayout;
	LinearLayout headLayout;
	LinearLayout contentLayout;
	/**
	 * position is the "p" extra, echoed back to the caller; headBottom is the header's bottom
	 * edge, filled in onWindowFocusChanged.
	 */
	private int position, headBottom;
	private String judgeView = "";
	private ImageView moveView;
	/**
	 * Distance in pixels the tab indicator slides between the two tabs.
	 */
	private int tabOffset;
	/**
	 * Parsed from the "图片信息" field; also handed whole to the big-image screen on a grid click.
	 */
	ArrayList<HashMap<String,String>> imageInfos;
	
	
	
	/**
	 * 绑定组件
	 */
	private void bindViews(){
		// Assigned here so initSetListener can attach the click handler that returns position and
		// resultCode.
		backButton = (ImageView) findViewById(R.id.top_back);
		headImage = (ImageView) findViewById(R.id.img_head);
		nameText = (TextView) findViewById(R.id.txt_name);
		topicText = (TextView) findViewById(R.id.txt_topic);
		contentText = (TextView) findViewById(R.id.txt_content);
		topContentLayout = (RelativeLayout) findViewById(R.id.layout_top_content);
		timeView = (TextView) findViewById(R.id.txt_time);
		distanceView = (TextView) findViewById(R.id.txt_distance);
		authIcon = (ImageView) findViewById(R.id.img_rz);
		followButton = (Button) findViewById(R.id.btn_state);
		imageGridLayout = (LinearLayout) findViewById(R.id.grid_layout);
		imageGrid = (GridView) findViewById(R.id.gridview);
	}
	
	
	/**
	 * 设置评论数量
	 * @param size 评论数量
	 */
	private void setEvaluateCount(String size){
		// The count must be a decimal integer string; Integer.parseInt throws
		// NumberFormatException on null or other text. evaluateCount must already be bound by
		// initListViews.
		evaluateTotal = Integer.parseInt(size);
		evaluateCount.setText(" 评论 " + size);
	}
	
	
	
	/**
	 * 设置点赞状态
	 * @param isPraise 是否已点赞
	 */
	private void setPraiseState(boolean isPraise){
		// The praise icon and text are bound in initListViews, so this must run after it.
		if (isPraise) {
			praiseAlreadyIcon.setImageResource(R.drawable.img_parise_hover);
			praiseAlreadyText.setTextColor(getResources().getColor(R.color.main_title));
		}else {
			praiseAlreadyIcon.setImageResource(R.drawable.img_praise_normal);
			praiseAlreadyText.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	
	/**
	 * 设置点赞次数
	 * @param size 点赞次数
	 */
	private void setPraiseCount(String size){
		// Same parsing rule as setEvaluateCount; the parsed value is what the praise toggle later
		// increments or decrements.
		praiseTotal = Integer.parseInt(size);
		praiseCount.setText(" 赞 " + size);
	}
	
	
	
	/**
	 * 请求动态评论信息
	 * @param pageNum 页数
	 */
	void requestEvaluates(int pageNum){
		// A new map on each call, asking for ten comments per page; request code 0 routes the
		// reply to the comment branch of onResponse.
		evaluateQueryParams = new HashMap<String, String>(); 
		evaluateQueryParams.put("interface", "READDATA");
		evaluateQueryParams.put("method", "P"+"动态评论"+"_查询");
		evaluateQueryParams.put("消息ID", dynamicData.get("消息id"));
		evaluateQueryParams.put("pagesize", "10");
		evaluateQueryParams.put("pagecurrent", String.valueOf(pageNum));
		
		// When the factory returns null, nothing is queued and no callback will arrive. The tag
		// lets onDestroy cancel every request of this screen at once.
		StringRequest stringRequest = new RequestFactory(context, 0, this).getStringRequest(evaluateQueryParams);
		if (stringRequest != null) {
			stringRequest.setTag(DynamicDetail.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue().add(stringRequest);
		}
	}
	
	
	
	/**
	 * 请求动态点赞信息
	 * @param pageNum 页数
	 */
	void requestPraises(int pageNum){
		// Same shape as requestEvaluates, but request code 1 routes the reply to the praise
		// branch.
		praiseQueryParams = new HashMap<String, String>(); 
		praiseQueryParams.put("interface", "READDATA");
		praiseQueryParams.put("method", "P"+"消息点赞"+"_查询");
		praiseQueryParams.put("消息ID", dynamicData.get("消息id"));
		praiseQueryParams.put("pagesize", "10");
		praiseQueryParams.put("pagecurrent", String.valueOf(pageNum));
		
		StringRequest stringRequest = new RequestFactory(context, 1, this).getStringRequest(praiseQueryParams);
		if (stringRequest != null) {
			stringRequest.setTag(DynamicDetail.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue().add(stringRequest);
		}
	}
	
	
	/**
	 * 请求动态点赞保存
	 */
	private void submitPraise(){
		// The request carries no praise or unpraise flag; on success, case 2 of onResponse flips
		// the local state whatever it was.
		praiseSaveParams = new HashMap<String, String>(); 
		praiseSaveParams.put("interface", "WRITEDATA");
		praiseSaveParams.put("method", "P"+"消息点赞"+"_保存");
		praiseSaveParams.put("消息ID", dynamicData.get("消息id"));
		praiseSaveParams.put("用户编码", SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber());
		
		StringRequest stringRequest = new RequestFactory(context, 2, this).getStringRequest(praiseSaveParams);
		if (stringRequest != null) {
			// The dialog is shown only when a request is really queued; it is closed in case 2 of
			// onResponse, on a non-success result or on a network error.
			if (progressDialog != null) { progressDialog.show(); }
			stringRequest.setTag(DynamicDetail.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue().add(stringRequest);
		}
	}
	
	
	/**
	 * 读取传入的动态数据并显示
	 */
	private void loadDynamicData(){
		Intent intent = getIntent();
		// Echoed back unchanged to the caller in the top_back branch of onClick.
		position = intent.getIntExtra("p", 0);
		judgeView = intent.getStringExtra("judgeView");
		// Unchecked cast: the extra must be a HashMap of strings, and every later step reads
		// fields from it.
		dynamicData = (HashMap<String,String>) intent.getSerializableExtra("dynamic_data");
		//设置头像
		ImageLoader.getInstance().displayImage(dynamicData.get("用户头像"), headImage);
		//设置用户名
		nameText.setText(dynamicData.get("用户昵称"));
		//没有消息内容时隐藏内容区域
		if ("".equals(dynamicData.get("消息内容"))) {
			// Only an exact empty string hides the block; a missing key leaves it visible.
			topContentLayout.setVisibility(View.GONE);
		}else {
			topContentLayout.setVisibility(View.VISIBLE);
		}
		//设置话题名称
		topicText.setText(dynamicData.get("话题名称"));
		// The body text is the topic name immediately followed by the message text.
		contentText.setText(dynamicData.get("话题名称") + dynamicData.get("消息内容"));
		//设置时间
		timeView.setText(dynamicData.get("发表时间"));
		//设置认证图标
		if (!"".equals(dynamicData.get("认证名称"))) {
			// The certification name goes into distanceView, and the icon is only made visible
			// here, so a post with an empty name keeps the layout's default icon state.
			distanceView.setText(dynamicData.get("认证名称"));
			authIcon.setVisibility(View.VISIBLE);
		}
		//关注状态
		if ("已关注".equals(dynamicData.get("是否关注"))) {
			// The button text doubles as follow state: toggleFollow and case 4096 of onResponse
			// both decide by comparing it. "自己" hides the button, and any other value keeps the
			// layout's defaults.
			followButton.setText("已关注");
			followButton.setTextColor(getResources().getColor(R.color.main_title));
			followButton.setBackgroundResource(R.drawable.btn_normal_red);
		}else if ("自己".equals(dynamicData.get("是否关注"))) {
			followButton.setVisibility(View.GONE);
		}
		//点赞状态
		if ("已点赞".equals(dynamicData.get("是否点赞"))) {
			// Stored as well as shown, because case 2 of onResponse flips this flag.
			praised = true;
			setPraiseState(praised);
		}else {
			praised = false;
			setPraiseState(praised);
		}
		//初始化评论数量
		setEvaluateCount(dynamicData.get("评论次数"));
		//初始化点赞数量
		setPraiseCount(dynamicData.get("点赞次数"));
		//初始化图片
		if(!"".equals(dynamicData.get("图片信息"))) {
			// Columns and block height depend on the image count. With screenWidth 900, two images
			// give one row 450 high, and four give a 2x2 block 900 high.
			imageInfos = gson.fromJson(dynamicData.get("图片信息"), new DynamicDetailArrayTypeToken(DynamicDetail.this).getType());
			if (imageInfos != null && imageInfos.size() > 0) {
				LayoutParams params;
				// One image uses a single wrap-content column. Three images use one row
				// screenWidth/3 high, for example 300 on a 900-wide screen.
				switch (imageInfos.size()) {
				case 1:
					imageGrid.setNumColumns(1);
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					break;
				case 2:
					imageGrid.setNumColumns(2);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth / 2);
					break;
				case 3:
					imageGrid.setNumColumns(3);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth / 3);
					break;
				case 4:
					imageGrid.setNumColumns(2);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth);
					break;
				case 5:
				case 6:
					imageGrid.setNumColumns(3);
					// Integer division happens before doubling: screenWidth 1000 gives 333 * 2 =
					// 666.
					params = new LayoutParams(LayoutParams.MATCH_PARENT, (screenWidth / 3) * 2);
					break;
				// Seven to nine images, and any larger count through default, use three columns in
				// a square block screenWidth high.
				case 7:
				case 8:
				case 9:
					imageGrid.setNumColumns(3);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth);
					break;
				default:
					imageGrid.setNumColumns(3);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth);
					break;
				}
				// The height goes on the wrapping layout, not the grid itself; the adapter also
				// gets screenWidth to size its cells.
				imageGridLayout.setLayoutParams(params);
				imageGrid.setAdapter(new DynamicDetailGridAdapter(context, imageInfos, screenWidth));
			}
		}
	}
	
	/**
	 * 初始化页面列表数据
	 */
	private void initListViews(){
		scrollView = (PullToRefreshHeadScrollView) findViewById(R.id.pull_refresh_scrollview);
		// A pull reloads the first page of both lists through onRefresh.
		scrollView.setOnRefreshListener(this);
		// Scrolling to the bottom loads the next page of the list on screen.
		scrollView.getRefreshableView().setOnTouchListener(new DynamicDetailScrollListener(this));
		
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		mainHolder = (LinearLayout) findViewById(R.id.layout);
		floatLayout = (LinearLayout) findViewById(R.id.layout_float);
		headLayout = (LinearLayout) findViewById(R.id.layout_head);
		evaluateList = (ListView) findViewById(R.id.listview_evaluate);
		praiseList = (ListView) findViewById(R.id.listview_praise);
		noEvaluateText = (TextView) findViewById(R.id.no_evaluate);
		
		//评论列表
		evaluateAdapter = new DynamicDetailEvaluateAdapter(context,evaluateData, this);
		evaluateList.setAdapter(evaluateAdapter);
		// Called again in onResponse after each page is appended, once the list has rows.
		CommonUtils.setListViewHeightBasedOnChildren(evaluateList);
		//点赞列表
		praiseAdapter = new DynamicDetailPraiseAdapter(context, praiseData, this);
		praiseList.setAdapter(praiseAdapter);
		CommonUtils.setListViewHeightBasedOnChildren(praiseList);
		
		//评论和点赞切换组件
		evaluateLayout = (LinearLayout) findViewById(R.id.layout_evaluate);
		praiseLayout = (LinearLayout) findViewById(R.id.layout_praise);
		evaluateTab = (LinearLayout) findViewById(R.id.tab_evaluate);
		praiseTab = (LinearLayout) findViewById(R.id.tab_praise);
		evaluateCount = (TextView) findViewById(R.id.num_evaluate);
		praiseCount = (TextView) findViewById(R.id.num_praise);
		evaluateIcon = (ImageView) findViewById(R.id.img_evaluate);
		praiseIcon = (ImageView) findViewById(R.id.img_praise);
		
		praiseAlreadyIcon = (ImageView) findViewById(R.id.img_praise_already);
		praiseAlreadyText = (TextView) findViewById(R.id.txt_praise_already);
		
		// After this, the tab bar's views, count views and praise views all exist, which
		// loadDynamicData needs.
		initTabIndicator();
	}
	
	
	/**
	 * 初始化切换评论和点赞需要的图片组件
	 */
	private void initTabIndicator() {
		moveView = (ImageView) findViewById(R.id.move_view);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// 80dp to pixels, rounded: density 2.0 gives 160.5, truncated to 160.
		tabOffset = (int) ((80 * getResources().getDisplayMetrics().density) + 0.5f);
		Matrix matrix = new Matrix();
		// An identity translation; position 0 is where the evaluate tab's animation ends.
		matrix.postTranslate(0, 0);
		moveView.setImageMatrix(matrix);
	}
	
	
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Both lists restart at page 1, so their replies clear the old rows and re-read the
		// totals.
		evaluatePage = 1;
		praisePage = 1;
		
		evaluateEnd = false;
		praiseEnd = false;
		requestEvaluates(evaluatePage);
		requestPraises(praisePage);
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// Replies arriving after the screen is finishing are dropped.
		if (!isFinishing()) {
			CommonUtils.showLogs(response);
			try {
				JSONObject object = new JSONObject(response);
				String status = object.getString("result");
				// Only a "成功" result is handled; any other result just ends the refresh and closes
				// the dialog.
				if ("成功".equals(status)) {
					switch (requestCode) {
					//查询评论
					case 0:
						// This local list hides the ListView field of the same name, which is why
						// the view is reached through this.evaluateList below.
						List<HashMap<String,String>> evaluateList = gson.fromJson(object.getString("dataset"), new DynamicDetailListTypeToken(DynamicDetail.this).getType());
						if (evaluatePage == 1) {
							evaluateData.clear();
							setEvaluateCount(object.getString("dataSetCount"));
						}
						// An empty page marks the end of the comments; the adapter is still
						// notified so a cleared page 1 shows as empty.
						if (evaluateList.size() > 0) {
							evaluateData.addAll(evaluateList);
							CommonUtils.setListViewHeightBasedOnChildren(this.evaluateList);
						}else {
							evaluateEnd = true;
						}
						evaluateAdapter.notifyDataSetChanged();
						// Ends the pull animation whichever of the two lists answers first; the
						// later reply calls it again.
						scrollView.onRefreshComplete();
						evaluateLoading = false;
						break;
					//查询点赞用户
					case 1:
						List<HashMap<String,String>> praises = gson.fromJson(object.getString("dataset"), new DynamicDetailAltListTypeToken(DynamicDetail.this).getType());
						if (praisePage == 1) {
							praiseData.clear();
							setPraiseCount(object.getString("dataSetCount"));
						}
						if (praises.size() > 0) {
							praiseData.addAll(praises);
							CommonUtils.setListViewHeightBasedOnChildren(praiseList);
						}else {
							praiseEnd = true;
						}
						praiseAdapter.notifyDataSetChanged();
						scrollView.onRefreshComplete();
						praiseLoading = false;
						break;
					//点赞保存
					case 2:
						// Flips the local state: with 3 praises and not yet praised, the count
						// becomes 4 and the icon turns highlighted.
						if (praised) {
							praised = false;
							praiseTotal--;
						}else {
							praised = true;
							praiseTotal++;
						}
						setPraiseState(praised);
						praiseCount.setText(" 赞 " + String.valueOf(praiseTotal));
						resultCode = RESULT_OK;
						
						// The application-level flag tells the topic screens to reload when shown.
						app.setRefresh_topic(true);
						
						// Reloads the praise list from page 1 so the user's own entry appears or
						// disappears.
						praisePage = 1;
						requestPraises(praisePage);
						
						if(progressDialog!=null) {progressDialog.cancel();}
						break;
					// Follow toggle reply: the button's current text decides the new state, so the
					// text must match the strings toggleFollow sends on.
					case 4096:
						if ("已关注".equals(followButton.getText())) {
							followButton.setText("关注");
							followButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
							followButton.setBackgroundResource(R.drawable.btn_normal);
						}else {
							followButton.setText("已关注");
							followButton.setTextColor(getResources().getColor(R.color.main_title));
							followButton.setBackgroundResource(R.drawable.btn_normal_red);
						}
						resultCode = RESULT_OK;
						app.setRefresh_mine(true);//刷新好友部分
						app.setRefresh_topic(true);//刷新动态
						Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
						break;
					}
				}else {
					// Loading flags are left as they were on this path.
					scrollView.onRefreshComplete();
					if(progressDialog!=null&&progressDialog.isShowing()) {progressDialog.cancel();}
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or lacks "result", "dataset" or "dataSetCount",
				// ends up here with only a toast.
				Toast.makeText(getApplicationContext(), "解析错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// A failure ends the pull refresh and closes the praise dialog. A failed next page is
		// stepped back and its loading flag cleared, so reaching the bottom asks for it again.
		scrollView.onRefreshComplete();
		if(progressDialog!=null&&progressDialog.isShowing()) {progressDialog.cancel();}
		if (requestCode == 0 && evaluateLoading) {
			evaluatePage--;
			evaluateLoading = false;
		} else if (requestCode == 1 && praiseLoading) {
			praisePage--;
			praiseLoading = false;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the comment screen opened from layout_evaluate; a RESULT_OK return
		// means a comment was added.
		if (resultCode == RESULT_OK && requestCode == 0) {
			this.resultCode = RESULT_OK;
			app.setRefresh_topic(true);
			// Shows the new count at once; the page 1 reload that follows resets it from
			// dataSetCount.
			evaluateTotal++;
			evaluateCount.setText(" 评论 " + String.valueOf(evaluateTotal));
			evaluatePage = 1;
			requestEvaluates(evaluatePage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// The caller gets back the list position it passed in and whether anything changed.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("p", position);
			setResult(resultCode,resultIntent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		//跳转到评论界面
		case R.id.layout_evaluate:
			Intent intent = new Intent(DynamicDetail.this,DynamicEvaluate.class);
			// Unlike the callers of this screen, only the message id string is sent under
			// "dynamic_data".
			intent.putExtra("dynamic_data", dynamicData.get("消息id"));
			startActivityForResult(intent, 0);
			break;
		//点赞
		case R.id.layout_praise:
			submitPraise();
			break;
		case R.id.tab_evaluate:
			// If the tab bar is floating, it is put back into the page body before switching, but
			// only when the body is on screen.
			if (contentLayout.getParent() != mainHolder && mainHolder.isShown()) {
				floatLayout.removeView(contentLayout);
				mainHolder.addView(contentLayout);
			}
			evaluateIcon.setImageResource(R.drawable.img_evaluate_hover);
			praiseIcon.setImageResource(R.drawable.img_praise_normal);
			
			evaluateCount.setTextColor(getResources().getColor(R.color.main_title));
			praiseCount.setTextColor(getResources().getColor(android.R.color.darker_gray));
			
			evaluateList.setVisibility(View.VISIBLE);
			praiseList.setVisibility(View.GONE);
			
			// Slides the indicator from the praise tab back to the evaluate tab; setFillAfter
			// keeps it at the end position.
			android.view.animation.Animation animation = new TranslateAnimation(tabOffset, 0, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			moveView.startAnimation(animation);
			break;
		case R.id.tab_praise:
			if (contentLayout.getParent() != mainHolder && mainHolder.isShown()) {
				floatLayout.removeView(contentLayout);
				mainHolder.addView(contentLayout);
			}
			evaluateIcon.setImageResource(R.drawable.img_evaluate_normal);
			praiseIcon.setImageResource(R.drawable.img_parise_hover);
			
			evaluateCount.setTextColor(getResources().getColor(android.R.color.darker_gray));
			praiseCount.setTextColor(getResources().getColor(R.color.main_title));
			
			evaluateList.setVisibility(View.GONE);
			praiseList.setVisibility(View.VISIBLE);
			
			// The reverse slide, from 0 to tabOffset, over the same 300 ms.
			android.view.animation.Animation praiseAnimation = new TranslateAnimation(0, tabOffset, 0, 0);
			praiseAnimation.setFillAfter(true);
			praiseAnimation.setDuration(300);
			moveView.startAnimation(praiseAnimation);
			break;
		//关注
		case R.id.btn_state:
			toggleFollow();
			break;
		//进入话题
		case R.id.txt_topic:
			// Opening the topic is only allowed when the caller passed "动 态" as judgeView; the
			// topic is sent as "id;name".
			if ("动 态".equals(judgeView)) {
				Intent topicIntent = new Intent(context, ActiveTopicDetail.class);
				topicIntent.putExtra("active_address", dynamicData.get("话题id") + ";" + dynamicData.get("话题名称"));
				startActivity(topicIntent);
			}
			break;
		//进入评论者和点赞者详情
		case R.id.item_image: {
			// The tag is read as an Integer row index into evaluateData, so the adapter must set
			// it on each row image.
			int position = (Integer) v.getTag();
			Intent friendIntent = new Intent(this, FriendDetail.class);
			friendIntent.putExtra("dynamic_data", evaluateData.get(position));
			startActivity(friendIntent);
		}
			
			break;
		case R.id.item_img_praise: {
			// Same pattern for praiser rows, indexing praiseData.
			int position = (Integer) v.getTag();
			Intent friendIntent = new Intent(this, FriendDetail.class);
			friendIntent.putExtra("dynamic_data", praiseData.get(position));
			startActivity(friendIntent);
		}
		
		break;
		
		}
	}



	/**
	 * 关注或者取消关注
	 */
	private void toggleFollow() {
		followParams = new HashMap<String, String>();
		followParams.put("interface", "WRITEDATA");
		// Button text "关注" sends a follow into the "我的关注" group; any other text sends the remove
		// method.
		if ("关注".equals(followButton.getText())) {
			followParams.put("method", "P"+"用户关系"+"_关注用户");
			followParams.put("关系组名", "我的关注");
		}else {
			followParams.put("method", "P"+"用户关系"+"_移除关注用户");
		}
		followParams.put("用户编码", SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber());
		followParams.put("关注用户编码", dynamicData.get("用户编码"));
		// Request code 4096 routes the reply to the follow branch of onResponse.
		StringRequest request = new RequestFactory(context, 4096, this).getStringRequest(followParams);
		if(request!=null) {
			request.setTag(DynamicDetail.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue().add(request);
		}
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key like the top back button, but returns no "p" extra and plays no
		// exit animation.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			setResult(resultCode);
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
		
	}

	@Override
	public void initBindWidget() {
		// Order matters: loadDynamicData writes to views bound in bindViews and initListViews, and
		// it fills dynamicData, which the first requests need.
		bindViews();
		initListViews();
		loadDynamicData();
	}


	@Override
	public void initRefreshWidget() {
		
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.dynamic_detail);
		initTitleBar("动态详情");
	}

	@Override
	public void initSetData() {
		// Both lists start at page 1, so their first replies also set the counts from the server.
		requestEvaluates(evaluatePage);
		requestPraises(praisePage);
	}

	@Override
	public void initSetListener() {
		// Tab bar floating is driven by onScroll through this listener.
		scrollView.setOnScrollListener(this);
		evaluateLayout.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		evaluateTab.setOnClickListener(this);
		praiseTab.setOnClickListener(this);
		followButton.setOnClickListener(this);
		topicText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		imageGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				// The clicked cell index is passed so the viewer opens on that image.
				Intent intent = new Intent(DynamicDetail.this, ShowBigImageActivity.class);
				intent.putExtra("image_infos", imageInfos);
				intent.putExtra("position", itemPosition);
				startActivity(intent);
			}
			
		});
	}

	@Override
	public void onDestroy() {
		// Drops the lists, maps and context, then cancels every queued request tagged with this
		// class so no reply reaches the torn-down screen.
		super.onDestroy();
		if (evaluateData != null) {
			evaluateData.clear();
			evaluateData = null;
		}
		if (praiseData != null) {
			praiseData.clear();
			praiseData = null;
		}
		if (praiseQueryParams != null) {
			praiseQueryParams.clear();
			praiseQueryParams = null;
		}
		if (evaluateQueryParams != null) {
			evaluateQueryParams.clear();
			evaluateQueryParams = null;
		}
		if (praiseSaveParams != null) {
			praiseSaveParams.clear();
			praiseSaveParams = null;
		}
		if (dynamicData != null) {
			dynamicData.clear();
			dynamicData = null;
		}
		if (followParams != null) {
			followParams.clear();
			followParams = null;
		}
		context = null;
		// Uses DynamicDetail.this because context was set to null just above.
		RequestQueueManager.getInstance(DynamicDetail.this).getmRequestQueue().cancelAll(DynamicDetail.class.getSimpleName());
	}

	@Override
	public void onScroll(int scrollY) {
		// 滚动超过头部时将切换栏移到悬浮布局中
		if (scrollY >= headBottom) {
			// The parent checks keep contentLayout from being added to a layout it already sits
			// in, since addView rejects a child that still has a parent.
			if (contentLayout.getParent() != floatLayout) {
				mainHolder.removeView(contentLayout);
				floatLayout.addView(contentLayout);
			}
		}else {
			if (contentLayout.getParent() != mainHolder) {
				floatLayout.removeView(contentLayout);
				mainHolder.addView(contentLayout);
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Read once the window has focus, when layout has run and the header's bottom is
			// known; used as the floating threshold in onScroll.
			headBottom = headLayout.getBottom();
		}
	}
}
