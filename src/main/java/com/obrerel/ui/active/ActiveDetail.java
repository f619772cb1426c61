package com.obrerel.ui.active;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrerel.R;
import com.obrerel.adapter.ActivePersonAdapter;
import com.obrerel.config.AppConfig;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.ChildActivity;
import com.obrerel.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情: the activity row passed by ActiveNearby (extra active_address) as a header, then the
 * paged list of members who signed up.
 */
public class ActiveDetail extends ChildActivity implements Response.Listener<String>, Response.ErrorListener,
		OnRefreshListener<ListView>, OnLastItemVisibleListener {
	Context context = this;
	HashMap<String, String> activeInfo;
	private PullToRefreshListView listView;
	private ActivePersonAdapter adapter;
	private ArrayList<HashMap<String, String>> persons = new ArrayList<HashMap<String, String>>();
	private View headView;
	private int pageIndex = 1;
	private boolean noMoreData = false;

	@SuppressWarnings("unchecked")
	@Override
	public void initSetContentView() {
		setContentView(R.layout.active_detail);
		initTitleBar("活动详情");
		activeInfo = (HashMap<String, String>) getIntent().getSerializableExtra("active_address");
	}

	@Override
	public void initBindWidget() {
		headView = LayoutInflater.from(this).inflate(R.layout.active_detail_head, null);
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_bottom, null);
		listView = (PullToRefreshListView) findViewById(R.id.lv_person);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		listView.getRefreshableView().addHeaderView(headView);
		listView.getRefreshableView().addFooterView(footerView);
		adapter = new ActivePersonAdapter(this, persons);
		listView.setAdapter(adapter);
	}

	@Override
	public void initSetData() {
		((TextView) headView.findViewById(R.id.active_title)).setText(activeInfo.get("活动标题"));
		((TextView) headView.findViewById(R.id.active_time)).setText(activeInfo.get("开始时间"));
		((TextView) headView.findViewById(R.id.active_place)).setText(activeInfo.get("活动地址"));
		if (activeInfo.get("活动描述") != null) {
			((TextView) headView.findViewById(R.id.active_describe)).setText(Html.fromHtml(activeInfo.get("活动描述")));
		}
		// 活动图片: JSON list of {原图, 缩略图, 压缩图}; the first picture heads the page.
		List<HashMap<String, String>> images = gson.fromJson(activeInfo.get("活动图片"), new ActiveDetailDataType(this).getType());
		if (images != null && images.size() > 0) {
			ImageView image = (ImageView) headView.findViewById(R.id.active_img);
			image.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 5 / 9));
			ImageLoader.getInstance().displayImage(images.get(0).get("原图"), image, imageOptions);
		}
		// 活动详情: JSON list of {描述, 原图}, one block each.
		List<HashMap<String, String>> details = gson.fromJson(activeInfo.get("活动详情"), new ActiveDetailItemsType(this).getType());
		if (details != null) {
			LinearLayout detailLayout = (LinearLayout) headView.findViewById(R.id.layout_detail);
			for (HashMap<String, String> detail : details) {
				View item = LayoutInflater.from(this).inflate(R.layout.active_detail_head_item, null);
				item.findViewById(R.id.layout_topic).setVisibility(View.GONE);
				item.findViewById(R.id.join_in).setVisibility(View.GONE);
				((TextView) item.findViewById(R.id.title)).setText(detail.get("描述"));
				if (!TextUtils.isEmpty(detail.get("原图"))) {
					ImageView detailImage = (ImageView) item.findViewById(R.id.topic_image);
					detailImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					ImageLoader.getInstance().displayImage(detail.get("原图"), detailImage);
				}
				detailLayout.addView(item);
			}
		}
		requestSignUps(pageIndex);
	}

	// 查询报名信息
	private void requestSignUps(int page) {
		ActiveSignUpRequest request = new ActiveSignUpRequest(this, Request.Method.POST, AppConfig.getServerUrl(), this, this, page);
		request.setTag(ActiveDetail.class.getSimpleName());
		RequestQueueManager.getInstance(this).getmRequestQueue().add(request);
	}

	@Override
	public void onResponse(String response) {
		CommonUtils.showLogs(response);
		listView.onRefreshComplete();
		try {
			JSONObject object = new JSONObject(response);
			if ("成功".equals(object.getString("result"))) {
				List<HashMap<String, String>> page = gson.fromJson(object.getString("dataset"), new ActiveDetailListType(this).getType());
				if (pageIndex == 1) {
					persons.clear();
				}
				persons.addAll(page);
				if (page.size() < 10) {
					noMoreData = true;
					footerViewAll();
				}
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), object.getString("errormsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		listView.onRefreshComplete();
		Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		noMoreData = false;
		requestSignUps(pageIndex);
	}

	@Override
	public void onLastItemVisible() {
		if (!noMoreData) {
			footerView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.layout_all).setVisibility(View.GONE);
			pageIndex++;
			requestSignUps(pageIndex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestQueueManager.getInstance(this).getmRequestQueue().cancelAll(ActiveDetail.class.getSimpleName());
	}
}
