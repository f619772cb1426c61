/*
 * Shows a pull-to-refresh list of activities, a child map fragment switched in by a second radio
 * button, and a button that starts a location client. onActivityCreated finds the views and looks
 * up the map fragment. It then checks the activity radio and sends task 4130 for page pageIndex.
 * onPostExecute merges that page into activeList, which activeAdapter shows. Task 4129 returns
 * nearby stores, and the first store is passed with lat and lon to the route screen.
 * locationListener is registered on each location client the nearby button creates.
 */
package com.obrerel.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obrerel.R;
import com.obrerel.adapter.ActiveAdapter;
import com.obrerel.callback.TaskCallback;
import com.obrerel.pojo.active.ActiveRes;
import com.obrerel.pojo.active.ActiveRes.ActiveInfo;
import com.obrerel.pojo.active.StoreInfo;
import com.obrerel.pojo.active.StoreRusult;
import com.obrerel.pull.lib.PullToRefreshBase.Mode;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.task.StoreActiveTask;
import com.obrerel.ui.store.StoreActivity;
import com.obrerel.ui.store.StoreRoute;
import com.obrerel.util.AppUtils;

import java.util.ArrayList;

public class StoreFragment extends BaseFragment implements 
	OnClickListener, OnCheckedChangeListener, TaskCallback{
	
	private View rootView;
	private RelativeLayout mapLayout;
	private Button checkAllButton, nearbyButton;
	private RadioButton activeRadio, motherRadio;
	private LinearLayout emptyView;
	
	private ActiveAdapter activeAdapter;
	ArrayList<ActiveInfo> activeList = new ArrayList<ActiveInfo>();
	PullToRefreshListView pullRefreshList;
	/**
	 * 0 makes the next 4130 response replace activeList; requestActives sets it just before
	 * sending.
	 */
	private int refreshMode;
	public Fragment mapFragment;
	FragmentActivity activity;
	
	BDLocation location;
	public LocationClient locationClient;
	
	int pageIndex = 1;
	private String refreshModeValue = "new";
	boolean noMoreData = false;
	
	StoreLocationListener locationListener = new StoreLocationListener(this);
	/**
	 * Both start empty and are only read here, as extras for the route screen opened after task
	 * 4129.
	 */
	String lat = "", lon = "";
	
	/**
	 * Needs rootView to be set. Both radios report to onCheckedChanged and both buttons to
	 * onClick; list refreshes and item taps go to listener classes given this fragment. No footer
	 * view or last-item listener is attached.
	 */
	private void initView(){
		emptyView = (LinearLayout)rootView.findViewById(R.id.nocontent);
		mapLayout = (RelativeLayout)rootView.findViewById(R.id.layout_store);
		
		activeRadio = (RadioButton)rootView.findViewById(R.id.radio_active);
		motherRadio = (RadioButton)rootView.findViewById(R.id.radio_motherq);
		checkAllButton = (Button)rootView.findViewById(R.id.btn_check_all);
		nearbyButton = (Button)rootView.findViewById(R.id.loc_nearby);
		checkAllButton.setOnClickListener(this);
		nearbyButton.setOnClickListener(this);
		
		activeRadio.setOnCheckedChangeListener(this);
		motherRadio.setOnCheckedChangeListener(this);
		
		pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		pullRefreshList.setOnRefreshListener(new StoreRefreshListener(this));
		pullRefreshList.setMode(Mode.PULL_FROM_START);
		pullRefreshList.setOnItemClickListener(new StoreItemClickListener(this));
		
		ListView activeListView = pullRefreshList.getRefreshableView();
		activeListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		registerForContextMenu(activeListView);
		activeAdapter = new ActiveAdapter(getActivity(), activeList, imageLoader);
		activeListView.setAdapter(activeAdapter);
	}
	
	/**
	 * If the layout holds no fragment with this id, mapFragment ends up null.
	 */
	private void initMap(){
		mapFragment = new Fragment();
		// The <fragment> in this fragment's layout belongs to the child fragment manager.
		mapFragment = getChildFragmentManager()
				.findFragmentById(R.id.fragment_web);
	}
	
	private void requestActives(){
		// setChecked can fire onCheckedChanged, which uses mapFragment, so initMap must run first.
		// refreshMode 0 makes the response replace the list.
		activeRadio.setChecked(true);
		refreshMode = 0;
		// Only the page number is sent, as a string.
		new StoreActiveTask(activity, this, 4130)
			.execute(String.valueOf(pageIndex));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		rootView = getView();
		initView();
		initMap();
		requestActives();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if(checked){
			button.setTextColor(getResources().getColor(R.color.white));
		}else{
			button.setTextColor(getResources().getColor(R.color.gray));
		}
		if(activeRadio.isChecked()){
			mapLayout.setVisibility(View.VISIBLE);
			getChildFragmentManager().beginTransaction().hide(mapFragment).commit();
		}else if(motherRadio.isChecked()){
			mapLayout.setVisibility(View.GONE);
			getChildFragmentManager().beginTransaction().show(mapFragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_check_all:
			startActivity(new Intent(getActivity(), StoreActivity.class));
			break;
		case R.id.loc_nearby:
			// Each tap stops the last client, then builds and starts a new one that reports to the
			// shared locationListener.
			if(null != locationClient){
				locationClient.stop();
			}
			locationClient = new LocationClient(getActivity());
			locationClient.registerLocationListener(locationListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// The scan span is 1000; the client keeps running until the next tap or onDestroy
			// stops it.
			option.setScanSpan(1000);
			locationClient.setLocOption(option);
			locationClient.start(); 
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState){
		return inflater.inflate(R.layout.f_active, container, false);
	}
	
	@Override
	public void onDestroy(){
		// Stops only a client that exists and is still running; without a nearby tap there is
		// none.
		if(null != locationClient && locationClient.isStarted()){
			locationClient.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPostExecute(int taskId, String result) {
		if(taskId == 4130)
			if(null!=loadingDialog && dialogEnabled)
				loadingDialog.cancel();
		
		if(!"".equals(result)){
			AppUtils.showLogs(result);
			switch(taskId){
			case 4130:
				try{
					ActiveRes activeResult = gson.fromJson(result, ActiveRes.class);
					// With refreshMode 0 the page replaces the list and pageIndex returns to 1.
					if(refreshMode == 0 && activeList.size() > 0){
						activeList.clear();
						pageIndex = 1;			
					}
					
					if(activeResult.getResults().size() > 0){
						activeList.addAll(activeResult.getResults());
						activeAdapter.notifyDataSetChanged();
						pullRefreshList.onRefreshComplete();
					}else{
						if(!noMoreData){
							AppUtils.getMyToast(activity, "没有新内容了哦");
							noMoreData = true;
							activeAdapter.notifyDataSetChanged();
							pullRefreshList.onRefreshComplete();					
						}
					}
					
					// The empty view shows exactly when activeList has no items after the merge.
					if(activeList.size() == 0){
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.GONE);
					}
				}catch(Exception e){ AppUtils.getMyToast(activity, "服务器维护中");}
				break;
			case 4129:
				try{
					ArrayList<StoreInfo> stores = gson.fromJson(result, StoreRusult.class).getResults();
					if(stores != null && stores.size() > 0){
						Intent routeIntent = new Intent(getActivity(), StoreRoute.class);
						routeIntent.putExtra("store_data", stores.get(0));
						routeIntent.putExtra("type", "single");
						routeIntent.putExtra("lat", lat);
						routeIntent.putExtra("lon", lon);
						startActivity(routeIntent);
					}else{
						AppUtils.getMyToast(activity, "附近没有门店哦");
					}
				}catch(Exception e){ AppUtils.getMyToast(activity, "系统维护中...");}
				break;
			}
		}else{
			// An empty result string counts as a failed connection for either task: a toast is
			// shown and the spinner is stopped.
			AppUtils.getMyToast(activity, "无法连接到服务器");
			pullRefreshList.onRefreshComplete();
		}
	}

	@Override
	public void onPreExecute(int taskId) {
		if(taskId == 4130)
			if(null!=loadingDialog && dialogEnabled)
				loadingDialog.show();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onProgressUpdate(int taskId, int percent) {	}
}
