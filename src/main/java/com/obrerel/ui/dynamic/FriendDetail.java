/*
 * Shows another user's profile header above a pull-to-refresh list of that user's posts, 10 per
 * page, with buttons to follow or unfollow the user, open IMActivity or open InformPage. The user
 * map comes from the launching intent's "dynamic_data" extra, and its "用户编码" keys three server
 * calls: 4096 toggles the follow, 4097 reads profile counts and 4098 reads a page of posts.
 * onResponse routes each reply by that code. pageIndex and noMoreData are shared by onRefresh,
 * onLastItemVisible, onErrorResponse and onResponse to drive paging, and dataList is the adapter's
 * backing list. On the top back button, resultCode and the "p" extra go back to the caller.
 */
package com.obrerel.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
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
import com.obrerel.adapter.FriendDetailAdapter;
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
import com.obrerel.ui.active.ActiveTopicDetail;
import com.obrerel.util.CommonUtils;
import com.obrerel.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetail extends ChildActivity implements View.OnClickListener, RequestCallback, OnLastItemVisibleListener, OnRefreshListener<ListView>{
	/**
	 * The activity itself, used for inflation and requests; onDestroy sets it to null.
	 */
	private Context context = FriendDetail.this;
	private LinearLayout bottomLayout;
	private Button attentButton;
	private Button imButton;
	private Button informButton;
	private CircleImageView headImage;
	private TextView nameText;
	private TextView attentText;
	private TextView fansText;
	private LinearLayout certLayout;
	private TextView certText;
	private PullToRefreshListView listView;
	private LinearLayout footerContentLayout;
	private LinearLayout loadingLayout;
	private View footerView;
	private View headerView;
	private FriendDetailAdapter adapter;
	/**
	 * Backing list handed to the adapter: a page 1 reply replaces its contents, later pages are
	 * appended, and the adapter is notified after each 4098 reply.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * 1-based page number sent as "pagecurrent": onLastItemVisible raises it, a pull or an edit
	 * returned from DynamicDetail resets it to 1, and a failed 4098 recomputes it.
	 */
	private int pageIndex = 1;
	/**
	 * Set once a page comes back shorter than the page size. While set, onLastItemVisible requests
	 * nothing more, until page 1 arrives again.
	 */
	private boolean noMoreData = false;
	/**
	 * User map from the intent; its "用户编码", "用户昵称", "用户头像" and "是否关注" entries are read here, and
	 * the whole map is passed to IMActivity and InformPage.
	 */
	private HashMap<String, String> userData;
	private HashMap<String, String> userInfoParams;
	private HashMap<String, String> listParams;
	private HashMap<String, String> followParams;
	/**
	 * Read from the "p" extra and returned unchanged in the top back button's result intent.
	 */
	private int position;
	/**
	 * Starts at 0, the value of RESULT_CANCELED; it becomes RESULT_OK after a successful follow
	 * toggle or when DynamicDetail returns RESULT_OK.
	 */
	private int resultCode = 0;

	//加载脚标视图
	private void initFooterView(){
		// The footer holds a loading layout and a content layout, and showLoading shows exactly
		// one of them.
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_bottom, null);
		footerContentLayout = (LinearLayout)footerView.findViewById(R.id.layout_all);
		loadingLayout = (LinearLayout)footerView.findViewById(R.id.layout_loading);
	}

	// 加载用户动态详情
	private void loadDynamicPage(int pageIndex){
		// A new map is built on each call; onDestroy clears whichever map was built last.
		listParams = new HashMap<String, String>();
		listParams.put("interface", "READDATA");
		listParams.put("method", "P用户消息_获取我的消息");
		listParams.put("用户编码", SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber());
		listParams.put("被查看用户编码", userData.get("用户编码"));
		// Page size 10 has to match the 10 in onResponse's end-of-data check and in
		// onErrorResponse's page arithmetic.
		listParams.put("pagesize", "10");
		listParams.put("pagecurrent", String.valueOf(pageIndex));
		// Code 4098 is how onResponse and onErrorResponse tell this reply apart from the other two
		// calls.
		StringRequest stringRequest = new RequestFactory(context, 4098, this).getStringRequest(listParams);
		if(stringRequest!= null){
			// The class-name tag lets onDestroy cancel every pending request from this screen at
			// once.
			stringRequest.setTag(FriendDetail.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue().add(stringRequest);
		}
	}

	// 控制脚标加载状态显示
	private void showLoading(boolean show){
		if(show){
			loadingLayout.setVisibility(View.VISIBLE);
			footerContentLayout.setVisibility(View.GONE);
		}else{
			loadingLayout.setVisibility(View.GONE);
			footerContentLayout.setVisibility(View.VISIBLE);
		}
	}

	// 初始化关注状态
	private void initFollowState(){
		Intent intent = getIntent();
		position = intent.getIntExtra("p", 0);
		// The extra must be present: a null map throws on the next line.
		userData = (HashMap<String, String>) intent.getSerializableExtra("dynamic_data");
		// "自己" hides the whole button bar. "已关注" labels the button for unfollow, and any other
		// value, null included, labels it for follow. toggleFollow later reads that label to
		// choose its action.
		if("自己".equals(userData.get("是否关注"))){
			// 是自己
			bottomLayout.setVisibility(View.GONE);
		}else{
			if("已关注".equals(userData.get("是否关注"))){
				attentButton.setText("取消关注");
			}else{
				attentButton.setText("关注");
			}
		}
	}

	//初始化ListView头部视图
	private void initHeaderView(){
		headerView = LayoutInflater.from(context).inflate(R.layout.dynamic_detail_friend_head, null);
		headImage = (CircleImageView)headerView.findViewById(R.id.head);
		nameText = (TextView)headerView.findViewById(R.id.name);
		attentText = (TextView)headerView.findViewById(R.id.attent);
		fansText = (TextView)headerView.findViewById(R.id.fans);
		certLayout = (LinearLayout)headerView.findViewById(R.id.rz_layout);
		certText = (TextView)headerView.findViewById(R.id.rz_name);
	}

	//初始化ListView
	private void initListView(){
		// Needs headerView and footerView to exist already, so initHeaderView and
		// initSetContentView's initFooterView must run first.
		backButton = (ImageView)findViewById(R.id.top_back);
		bottomLayout = (LinearLayout)findViewById(R.id.bottom);
		attentButton = (Button)findViewById(R.id.btn_attent);
		imButton = (Button)findViewById(R.id.btn_im);
		informButton = (Button)findViewById(R.id.btn_inform);
		listView = (PullToRefreshListView)findViewById(R.id.friend_listview);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		listView.getRefreshableView().addFooterView(footerView);
		// The activity is passed in as a listener. The ids tag_img, txt_content, btn_evaluate,
		// btn_praise and txt_topic handled in onClick are not registered in initSetListener.
		adapter = new FriendDetailAdapter(context, dataList, this, screenWidth, "friend");
		// Header and footer are both added before setAdapter, which older ListView versions
		// require.
		listView.getRefreshableView().addHeaderView(headerView);
		listView.setAdapter(adapter);
	}

	// 加载用户资料
	private void loadUserInfo(){
		// Avatar and nickname are shown at once from the intent data, while the follow and fan
		// counts and the certification text wait for the 4097 reply.
		ImageLoader.getInstance().displayImage(userData.get("用户头像"), headImage);
		nameText.setText(userData.get("用户昵称"));
		String userCode = userData.get("用户编码");
		userInfoParams = new HashMap<String, String>();
		userInfoParams.put("interface", "READDATA");
		userInfoParams.put("method", "P用户信息_获取用户信息");
		userInfoParams.put("用户编码", userCode);
		StringRequest stringRequest = new RequestFactory(context, 4097, this).getStringRequest(userInfoParams);
		if(stringRequest!= null){
			stringRequest.setTag(FriendDetail.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue().add(stringRequest);
		}
	}

	// 关注或取消关注
	private void toggleFollow(){
		followParams = new HashMap<String, String>();
		followParams.put("interface", "WRITEDATA");

		// The button's current label picks the call. "关注" follows the user into the group "我的关注",
		// and any other label removes the follow. The label is only changed on a successful 4096
		// reply.
		if("关注".equals(attentButton.getText())){
			followParams.put("method", "P用户关系_关注用户");
			followParams.put("关系组名", "我的关注");
		}else{
			followParams.put("method", "P用户关系_移除关注用户");
		}

		followParams.put("用户编码", SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber());
		followParams.put("关注用户编码", userData.get("用户编码"));
		StringRequest stringRequest = new RequestFactory(context, 4096, this).getStringRequest(followParams);
		if(stringRequest!= null){
			stringRequest.setTag(FriendDetail.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue().add(stringRequest);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tag_img:
			// tag_first holds the index of the tapped image and tag_second its image list. This
			// local shadows the position field, so the back case uses this.position.
			int position = (Integer)v.getTag(R.id.tag_first);
			ArrayList<String> list = (ArrayList<String>)v.getTag(R.id.tag_second);
			Intent photoIntent = new Intent(context, PhotoAlbumActivity.class);
			photoIntent.putStringArrayListExtra("list", list);
			photoIntent.putExtra("position", position);
			startActivity(photoIntent);
			break;
		case R.id.top_back:
			Intent intent = new Intent();
			intent.putExtra("p", this.position);
			this.setResult(resultCode, intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.txt_content:
		case R.id.btn_evaluate:
		case R.id.btn_praise:
			// The plain tag holds a dataList index. Request code 0 matches the case in
			// onActivityResult.
			int itemPosition = (Integer)v.getTag();
			Intent detailIntent = new Intent(this, DynamicDetail.class);
			detailIntent.putExtra("judgeView", "动 态");
			detailIntent.putExtra("dynamic_data", dataList.get(itemPosition));
			this.startActivityForResult(detailIntent, 0);
			break;
		case R.id.txt_topic:
			int pos = (Integer)v.getTag();
			Intent activeIntent = new Intent(context, ActiveTopicDetail.class);
			// The extra joins the topic id and topic name with a semicolon, for example "12;name".
			activeIntent.putExtra("active_address", dataList.get(pos).get("话题id")+";"+dataList.get(pos).get("话题名称"));
			startActivity(activeIntent);
			break;
		case R.id.btn_attent:
			toggleFollow();
			break;
		case R.id.btn_im:
			Intent imIntent = new Intent();
			imIntent.setClass(this, IMActivity.class);
			imIntent.putExtra("list", userData);
			startActivity(imIntent);
			break;
		case R.id.btn_inform:
			Intent inIntent = new Intent();
			inIntent.setClass(this, InformPage.class);
			inIntent.putExtra("list", userData);
			startActivity(inIntent);
			break;
		}
	}

	@Override
	public void initBindWidget() {
		initHeaderView();
		initListView();
	}

	@Override
	public void initRefreshWidget() {

	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.dynamic_detail_friend);
		// The footer is inflated here, before initBindWidget, because initListView adds it to the
		// list.
		initFooterView();
		initTitleBar("好友详情");
	}

	@Override
	public void initSetData() {
		// Runs first because it sets userData, which both loaders read, and it needs bottomLayout
		// and attentButton already bound.
		initFollowState();
		loadUserInfo();
		loadDynamicPage(pageIndex);
	}

	@Override
	public void initSetListener() {
		attentButton.setOnClickListener(this);
		imButton.setOnClickListener(this);
		informButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from request 0 reloads page 1. It also sets RESULT_OK for this
		// screen's own back result.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 0:
				//从动态详情返回,刷新数据
				pageIndex = 1;
				loadDynamicPage(pageIndex);
				this.resultCode = RESULT_OK;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(dataList != null){
			dataList.clear();
			dataList = null;
		}
		if(userData != null){
			userData.clear();
			userData = null;
		}
		if(userInfoParams != null){
			userInfoParams.clear();
			userInfoParams = null;
		}
		if(listParams != null){
			listParams.clear();
			listParams = null;
		}
		if(followParams != null){
			followParams.clear();
			followParams = null;
		}
		headImage = null;
		context = null;
		// Pending tagged requests are cancelled. Replies that still arrive are dropped by
		// onResponse's isFinishing check.
		RequestQueueManager.getInstance(this).getmRequestQueue().cancelAll(FriendDetail.class.getSimpleName());
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// A failure ends the pull refresh. A failed page or pull sets the page number back to the
		// pages shown (10 posts a page) and hides the footer spinner, so reaching the bottom asks
		// for the first page not shown.
		listView.onRefreshComplete();
		if(requestCode == 4098){
			// With 20 posts shown, (20 + 9) / 10 = 2, so the next bottom reach asks for page 3.
			// With none shown it gives 0, and the next request is page 1.
			pageIndex = (dataList.size() + 9) / 10;
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// Unlike the top back button, only the result code is returned here, with no intent
			// carrying "p".
			setResult(resultCode);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLastItemVisible() {
		// Each bottom reach while more data may exist shows the spinner and requests the next
		// page.
		if(!noMoreData){
			showLoading(true);
			pageIndex++;
			loadDynamicPage(pageIndex);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> view) {
		// A pull restarts paging: a page 1 reply clears dataList before adding.
		pageIndex = 1;
		noMoreData = false;
		loadDynamicPage(pageIndex);
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if(!isFinishing()){
			CommonUtils.showLogs(response);
			// An empty response body is treated as no server connection.
			if(!"".equals(response)){
				try {
					JSONObject jsonObject = new JSONObject(response);
					if("成功".equals(jsonObject.getString("result"))){
						switch (requestCode) {
						case 4097:
							// 加载用户资料
							List<HashMap<String, String>> userList = gson.fromJson(jsonObject.getString("dataset"), new FriendDetailTypeToken(FriendDetail.this).getType());
							// Only the first row is used. An empty "认证描述" hides the certification
							// row, and any other value shows it.
							if(userList.size() > 0){
								attentText.setText("关注 " + userList.get(0).get("关注人数"));
								fansText.setText("粉丝 " + userList.get(0).get("被关注人数"));
								if("".equals(userList.get(0).get("认证描述"))){
									certLayout.setVisibility(View.GONE);
								}else{
									certLayout.setVisibility(View.VISIBLE);
									certText.setText(userList.get(0).get("认证描述"));
								}
							}
							break;
						case 4098:
							// 加载用户消息
							List<HashMap<String, String>> msgList = gson.fromJson(jsonObject.getString("dataset"), new FriendDetailAltTypeToken(FriendDetail.this).getType());
							// pageIndex is read when the reply arrives, so page 1 here means the
							// list is replaced, not appended.
							if(pageIndex == 1){
								dataList.clear();
								noMoreData = false;
							}
							if(msgList.size() > 0){
								dataList.addAll(msgList);
							}
							// A short page ends paging. For example, 7 posts set noMoreData and
							// show the footer content; 0 posts then hide both footer parts.
							if(msgList.size() < 10){
								noMoreData = true;
								showLoading(false);
							}
							if(msgList.size() == 0){
								footerContentLayout.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							break;
						case 4096:
							// The label flips only after the server confirms. RESULT_OK then tells
							// the caller the relation changed.
							if("关注".equals(attentButton.getText())){
								attentButton.setText("取消关注");
							}else{
								attentButton.setText("关注");
							}
							resultCode = RESULT_OK;
							Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
							break;
						}
					}else{
						// A non-success result ends any pull in progress and shows the server's
						// "errormsg".
						listView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), jsonObject.getString("errormsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
