/*
 * Shows a pull-to-refresh grid of shop goods under a row of type radio buttons built from a server
 * response, with sort radios and cart and back-to-top buttons. onActivityCreated finds the views,
 * then starts task 4104. onPostExecute hands that result to showNavTypes, which sets typeCode and
 * sortField and checks the first type and the count sort. Task 4112, sent by requestGoods, returns
 * goods that onPostExecute merges into goodsList, the list goodsAdapter shows. The listener
 * classes built in initView each receive this fragment, and the paging and loading fields are left
 * package-private.
 */
package com.obrerel.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonIOException;
import com.obrerel.R;
import com.obrerel.adapter.ShopGoodsAdapter;
import com.obrerel.callback.TaskCallback;
import com.obrerel.pojo.shop.StoreGoods;
import com.obrerel.pojo.shop.StoreGoodsRes;
import com.obrerel.pojo.shop.StoreNavResult;
import com.obrerel.pojo.shop.StoreNavType;
import com.obrerel.pull.lib.PullToRefreshBase.Mode;
import com.obrerel.pull.lib.PullToRefreshGridViewFooter;
import com.obrerel.task.HttpTask;
import com.obrerel.ui.shop.ShoppingCart;
import com.obrerel.util.AppUtils;
import com.obrerel.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class ShopFragment extends BaseFragment implements OnClickListener,
	TaskCallback{
	
	private View rootView;
	private Button cartButton, toTopButton;
	private GridViewWithHeaderAndFooter gridView;
	
	private RadioGroup typeRadioGroup;
	private RadioButton byCountRadio, byPriceRadio, byEvaluateRadio;
	private RadioButton[] typeButtons;
	
	private ImageView rightImage;
	private ShopGoodsAdapter goodsAdapter;
	/**
	 * goodsAdapter holds this same list, so it is only cleared or appended to here, and each
	 * change is followed by notifyDataSetChanged.
	 */
	ArrayList<StoreGoods> goodsList = new ArrayList<StoreGoods>();
	private HorizontalScrollView scrollView;
	
	PullToRefreshGridViewFooter pullRefreshGrid;
	/**
	 * Read by onPostExecute: 0 makes a goods response clear goodsList first and scroll back to the
	 * top. This class never assigns it, so it stays 0 unless another class sets it.
	 */
	int refreshMode;
	int pageIndex = 1;
	/**
	 * typeCode stays empty until showNavTypes copies the first type button's tag; sortField starts
	 * as salesvolume and is then replaced by byCountRadio's tag.
	 */
	String typeCode = "", sortField = "salesvolume";
	/**
	 * noMoreData is set once a page comes back short or empty, and it stops a second toast for
	 * later empty pages. navLoaded becomes true only when at least one nav type arrived.
	 */
	boolean noMoreData = false, dataLoaded = false, navLoaded = false;
	FragmentActivity activity;
	
	/**
	 * Needs rootView to be set. It sets the grid to pull only from the start, adds the shared
	 * footerView hidden until goods arrive, and binds goodsAdapter to goodsList.
	 */
	private void initView(){
		scrollView = (HorizontalScrollView)rootView.findViewById(R.id.layout_scroll);
		typeRadioGroup = (RadioGroup)rootView.findViewById(R.id.radiogroup);
		cartButton = (Button)rootView.findViewById(R.id.btn_shopcart);
		toTopButton = (Button)rootView.findViewById(R.id.btn_to_top);
		toTopButton.setOnClickListener(this);
		cartButton.setOnClickListener(this);
		rightImage = (ImageView)rootView.findViewById(R.id.img_right);
		
		byCountRadio = (RadioButton)rootView.findViewById(R.id.rbtn_bycount);
		byPriceRadio = (RadioButton)rootView.findViewById(R.id.rbtn_byprice);
		byEvaluateRadio = (RadioButton)rootView.findViewById(R.id.rbtn_byevaluate);
		byCountRadio.setOnCheckedChangeListener(new ShopSortListener(this));
		byPriceRadio.setOnCheckedChangeListener(new ShopSortListener(this));
		byEvaluateRadio.setOnCheckedChangeListener(new ShopSortListener(this));
		
		pullRefreshGrid = (PullToRefreshGridViewFooter) rootView.findViewById(R.id.pull_refresh_grid);
		pullRefreshGrid.setOnLastItemVisibleListener(new ShopLastItemListener(this));
		pullRefreshGrid.setOnRefreshListener(new ShopRefreshListener(this));
		pullRefreshGrid.setMode(Mode.PULL_FROM_START);
		
		gridView = pullRefreshGrid.getRefreshableView();
		gridView.setOnItemClickListener(new ShopItemClickListener(this));
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		
		registerForContextMenu(gridView);
		goodsAdapter = new ShopGoodsAdapter(getActivity(), goodsList, imageLoader);
		gridView.setAdapter(goodsAdapter);
	}
	
	/**
	 * Each nav type gets a styled radio button with its name as text and its code as tag; the
	 * first starts with white text, the rest black. With an empty list nothing is built, typeCode
	 * stays empty and navLoaded stays false.
	 */
	private void showNavTypes(ArrayList<StoreNavType> list){
		final int count = list.size();
		if(count > 0){
			typeButtons = new RadioButton[count];
			for(int i=0; i<count; i++){
				typeButtons[i] = new RadioButton(getActivity());
				typeButtons[i].setPadding(25, 6, 25, 6);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(30, 3, 30, 3);
				typeButtons[i].setLayoutParams(params);
				typeButtons[i].setGravity(Gravity.CENTER);
				typeButtons[i].setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				typeButtons[i].setTextSize(14);
				typeButtons[i].setBackgroundResource(R.drawable.radio_piny_selector);
				if(i == 0){
					typeButtons[i].setTextColor(Color.WHITE);
				}else{
					typeButtons[i].setTextColor(Color.BLACK);
				}
				typeButtons[i].setText(list.get(i).getTypename());
				typeButtons[i].setTag(list.get(i).getTypecode());
				typeButtons[i].setOnCheckedChangeListener(new ShopTypeCheckListener(this));
				typeRadioGroup.addView(typeButtons[i]);
			}
			scrollView.setOnTouchListener(new ShopTypeTouchListener(this));
		}
		
		// typeCode, sortField and navLoaded are set before the setChecked calls, so any check
		// listener those calls fire already sees the first type and the count sort.
		if(count > 0){
			typeCode = (String) typeButtons[0].getTag();
			sortField = (String) byCountRadio.getTag();
			navLoaded = true;
			typeButtons[0].setChecked(true);
			byCountRadio.setChecked(true);
			byCountRadio.setTextColor(getResources().getColor(R.color.main_red));
		}
	}
	
	final void requestNavTypes(){
		new HttpTask(activity, this, 4104)
			.execute();
	}
	
	/**
	 * Arguments go as strings in the order sortField, typeCode, page. onPostExecute resets
	 * pageIndex to 1 only when a response replaces the list.
	 */
	final void requestGoods(){
		new HttpTask(getActivity(), this, 4112)
			.execute(sortField, typeCode, String.valueOf(pageIndex));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// initView reads every view from rootView, so it is set first. Nav types are requested
		// last because their callback adds buttons to typeRadioGroup.
		rootView = getView();
		initView();
		requestNavTypes();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_shopcart:
			if(!isLogin() || !AppUtils.checknetstate(activity)){
				AppUtils.getMyToast(activity, "请先登录");
				return;
			}
			startActivity(new Intent(getActivity(), ShoppingCart.class));
			break;
		case R.id.btn_to_top:
			gridView.smoothScrollToPosition(0);
			toTopButton.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState){
		return inflater.inflate(R.layout.f_store, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPostExecute(int taskId, String result) {
		AppUtils.showLogs(result);
		if(taskId != 4104){
			if(null!=loadingDialog && dialogEnabled){
				loadingDialog.cancel();
			}
		}
		
		if(!"".equals(result)){
			switch(taskId){
			case 4104:
				try{
					// Any parse failure, a null results list included, ends in the maintenance
					// toast and leaves the type row empty.
					StoreNavResult navResult = gson.fromJson(result, StoreNavResult.class);
					showNavTypes(navResult.getResults());
				}catch(Exception e){ AppUtils.getMyToast(activity, "系统维护中...");}
				break;
			case 4112:
				try{
					StoreGoodsRes goodsResult = gson.fromJson(result, StoreGoodsRes.class);
					// Example: with refreshMode 0 and 16 goods shown, the list is cleared and
					// pageIndex set to 1 before the new page is added.
					if(refreshMode == 0 && goodsList.size() > 0){
						goodsList.clear();
						pageIndex = 1;			
					}
					
					if(goodsResult.getResults().size() > 0){
						goodsList.addAll(goodsResult.getResults());
						goodsAdapter.notifyDataSetChanged();
						pullRefreshGrid.onRefreshComplete();
						// A page under 8 items is taken as the last: 5 goods are still added, then
						// noMoreData is set, footerViewAll is called and a toast is shown.
						if(goodsResult.getResults().size() < 8){
							noMoreData = true;
							footerViewAll();
							AppUtils.getMyToast(activity, "没有内容了");
						}
						footerView.setVisibility(View.VISIBLE);
					}else{
						footerViewAll();
						if(!noMoreData){
							AppUtils.getMyToast(activity, "没有内容了");
							noMoreData = true;
							goodsAdapter.notifyDataSetChanged();
							pullRefreshGrid.onRefreshComplete();
							pullRefreshGrid.setMode(Mode.PULL_FROM_START);
						}
					}
					
					if(refreshMode == 0){
						pullRefreshGrid.getRefreshableView().smoothScrollToPosition(0);
					}
					// The back-to-top button appears only from 16 goods on, for example after two
					// pages of 8.
					if(goodsList.size() < 16){
						toTopButton.setVisibility(View.GONE);
					}else{
						toTopButton.setVisibility(View.VISIBLE);
					}
					dataLoaded = true;
				}catch(JsonIOException e){ AppUtils.getMyToast(activity, "系统维护中..."); pullRefreshGrid.onRefreshComplete();
				}catch(Exception e){ AppUtils.getMyToast(activity, "系统维护中..."); pullRefreshGrid.onRefreshComplete();}
				break;
			}
		}else{
			AppUtils.getMyToast(activity, "无法连接到服务器");
			pullRefreshGrid.onRefreshComplete();
		}
	}

	@Override
	public void onPreExecute(int taskId) {
		// Only tasks other than 4104 show the dialog, so the nav types load without it.
		if(taskId != 4104)
			if(null!=loadingDialog && dialogEnabled){
				loadingDialog.show();
			}
	}

	@Override
	public void onProgressUpdate(int taskId, int percent) {
		
	}

}
