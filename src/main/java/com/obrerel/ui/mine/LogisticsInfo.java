/*
 * Shows tracking for one ordered item. The item's picture, name, prices and quantity come from the
 * Intent's "info" parcelable. The courier name, waybill number, logo and list of tracking steps
 * come from ApiTask 4133, called with the "orderid" extra. The reply's Results string is parsed by
 * gson into LogisInfo, whose steps fill the items list shared with LogisAdapter. onDestroy cancels
 * the task and empties that list.
 */
package com.obrerel.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrerel.R;
import com.obrerel.adapter.LogisAdapter;
import com.obrerel.callback.TaskCallback;
import com.obrerel.task.ApiTask;
import com.obrerel.util.AppUtils;
import com.obrerel.pojo.mine.LogisInfo;
import com.obrerel.pojo.mine.LogisInfo.SingleInfo;
import com.obrerel.pojo.mine.OrderGoods;
import com.obrerel.ui.ChildActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息
 *
 */
public class LogisticsInfo extends ChildActivity implements TaskCallback {
	
	private Context context = this;
	
	private ImageView ivGoods;
	
	private ImageView ivExpressLogo;
	
	private TextView tvExpressName;
	
	private TextView tvLogisticsNum;
	
	private TextView tvGoodsName;
	
	private TextView tvNewPrice;
	
	private TextView tvOldPrice;
	
	private TextView tvGoodsNum;
	
	private ListView listView;
	
	/**
	 * Item passed in by the caller; it only fills the header views and is not sent to the server.
	 */
	private OrderGoods orderGoods;
	
	private LogisAdapter adapter;
	
	/**
	 * Shared with LogisAdapter; it is refilled in place so notifyDataSetChanged shows the new
	 * steps.
	 */
	private ArrayList<SingleInfo> items = new ArrayList<SingleInfo>();
	
	private String orderId = "";
	
	/**
	 * Kept so onDestroy can cancel the request.
	 */
	private ApiTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_mine_logistics);
		initTitleBar(R.string.logisticsinfo);
		showTitle(false, true, false, false);
		// initViews must run first, because loadIntentData writes into the views and can start the
		// task whose reply uses the adapter.
		initViews();
		loadIntentData();
	}
	
	private void initViews(){
		listView = (ListView)findViewById(R.id.logis_lv);
		ivGoods = (ImageView)findViewById(R.id.goods_img);
		ivExpressLogo = (ImageView)findViewById(R.id.kdid);
		tvExpressName = (TextView)findViewById(R.id.logis_name);
		tvLogisticsNum = (TextView)findViewById(R.id.logis_num);
		tvGoodsName = (TextView)findViewById(R.id.goodsname);
		tvNewPrice = (TextView)findViewById(R.id.newprice);
		tvOldPrice = (TextView)findViewById(R.id.oldprice);
		tvGoodsNum = (TextView)findViewById(R.id.goodsnum);
		adapter = new LogisAdapter(context, items, imageOptions);
		listView.setAdapter(adapter);
	}
	
	private void loadIntentData(){
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		orderGoods = intent.getParcelableExtra("info");
		if(orderGoods != null){
			ImageLoader.getInstance().displayImage(orderGoods.getPhotoaddress(), ivGoods, imageOptions);
			tvGoodsName.setText(orderGoods.getGoodsname());
			// Prices are shown as a ¥ prefix plus the raw value, so a new price of 39.9 shows as
			// ¥39.9.
			tvNewPrice.setText("¥" + orderGoods.getNewprice());
			tvOldPrice.setText("¥" + orderGoods.getOriginalprice());
			// The original price is drawn struck through.
			tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//添加删除线
			tvGoodsNum.setText("x" + orderGoods.getQty());
		}
		// Only an empty order id skips the request; otherwise it runs with the id as its single
		// argument.
		if(!"".equals(orderId)){
			task = new ApiTask(context,this, 4133);
			task.execute(orderId);
		}
	}
	
	@Override
	protected void onDestroy() {
		// A cancelled task no longer calls onPostExecute, which reads items.
		if(task != null)
			task.cancel(true);
		if(items != null){
			items.clear();
			items = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPreExecute(int taskId) {
		if(progressDialog != null){
			progressDialog.show();
		}
	}

	@Override
	public void onPostExecute(int taskId, String result) {
		if(progressDialog != null)
			progressDialog.cancel();
		// An empty result is ignored without a message, and any RstBoot other than 成功 shows
		// nothing.
		AppUtils.showLogs(result);
		if(!"".equals(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				String rst = jsonObject.getString("RstBoot");
				if("成功".equals(rst)){
					String infoStr = jsonObject.getString("Results");
					LogisInfo logisInfo = gson.fromJson(infoStr, LogisInfo.class);
					// Old steps are cleared before refilling, so a second reply does not stack on
					// the first.
					if(items.size() > 0){
						items.clear();
					}
					if(logisInfo != null){
						tvExpressName.setText(logisInfo.getExpressagename());
						tvLogisticsNum.setText("运单编号："+logisInfo.getLogisticssingle());
						ImageLoader.getInstance().displayImage(logisInfo.getExpressagelogo(), ivExpressLogo, imageOptions);
						// With no step list, or an empty one, the courier header is still filled
						// but a toast says there is no tracking info.
						if(logisInfo.getLogisticssingleinfo() != null && logisInfo.getLogisticssingleinfo().size() > 0){
							items.addAll(logisInfo.getLogisticssingleinfo());
							adapter.notifyDataSetChanged();
						}else{
							AppUtils.getMyToast(context, "暂无物流信息");
						}
					}
				}
			} catch (JSONException e) {
				AppUtils.getMyToast(context, "系统维护中...");
			}
		}
	}

	@Override
	public void onProgressUpdate(int taskId, int progress) {
		
	}
	
	
}
