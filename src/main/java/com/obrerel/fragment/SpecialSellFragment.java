/*
 * Shows a pull-to-refresh list of special-sale goods under a row of category buttons built from a
 * server response. onActivityCreated finds the views and starts task 4096. onPostExecute passes
 * that task's types to showCategories, which builds the buttons, sets categoryCode to the first
 * type and at once calls requestGoods. Task 4097 returns a page that onPostExecute merges into
 * goodsList, the list sellAdapter shows, then it updates the footer, the empty view and the
 * back-to-top button. The listener classes built here each receive this fragment, and
 * highlightCategory and requestGoods are package-private.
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
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.obrerel.R;
import com.obrerel.adapter.SpecialSellAdapter;
import com.obrerel.callback.TaskCallback;
import com.obrerel.pojo.spec.Goods;
import com.obrerel.pojo.spec.GoodsType;
import com.obrerel.pojo.spec.ListResult;
import com.obrerel.pojo.spec.TypeResult;
import com.obrerel.pull.lib.PullToRefreshBase.Mode;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.task.SpecialSellTask;
import com.obrerel.ui.shop.ShoppingCart;
import com.obrerel.util.AppUtils;

import java.util.ArrayList;

public class SpecialSellFragment extends BaseFragment implements OnClickListener,
	TaskCallback{
	
	private View rootView;
	private LinearLayout categoryLayout, emptyView;
	private ListView goodsListView;
	private Button cartButton, toTopButton;
	/**
	 * Filled by showCategories, one per goods type. It stays null when no types arrive, so
	 * highlightCategory can only run after buttons were built.
	 */
	private Button[] categoryButtons;
	
	boolean noMoreData = false, dataLoaded = false;
	ArrayList<Goods> goodsList = new ArrayList<Goods>();
	PullToRefreshListView pullRefreshList;
	private SpecialSellAdapter sellAdapter;
	/**
	 * refreshMode 0 marks a first load whose response replaces the list. pageIndex is the page
	 * number requestGoods sends.
	 */
	int refreshMode, pageIndex = 1;
	/**
	 * Sent by requestGoods. showCategories replaces the initial value with the first type's
	 * typename.
	 */
	String categoryCode = "new";
	FragmentActivity activity;
	
	/**
	 * Needs rootView to be set. The cart and back-to-top buttons report to onClick, and the pull
	 * list reports to listener classes given this fragment. The shared footerView is added hidden,
	 * and sellAdapter is bound to goodsList.
	 */
	private void initView(){
		emptyView = (LinearLayout)rootView.findViewById(R.id.nocontent);
		categoryLayout = (LinearLayout)rootView.findViewById(R.id.radiogroup);
		cartButton = (Button)rootView.findViewById(R.id.btn_shopcart);
		toTopButton = (Button)rootView.findViewById(R.id.btn_to_top);
		toTopButton.setOnClickListener(this);
		cartButton.setOnClickListener(this);
		
		pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		pullRefreshList.setOnRefreshListener(new SpecialRefreshListener(this));
		pullRefreshList.setOnLastItemVisibleListener(new SpecialLastItemListener(this));
		pullRefreshList.setMode(Mode.PULL_FROM_START);
		pullRefreshList.setOnItemClickListener(new SpecialItemClickListener(this));
		
		goodsListView = pullRefreshList.getRefreshableView();
		goodsListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		goodsListView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		
		registerForContextMenu(goodsListView);
		sellAdapter = new SpecialSellAdapter(getActivity(), goodsList, imageLoader);
		goodsListView.setAdapter(sellAdapter);
	}
	
	/**
	 * The button whose tag equals typecode gets the checked drawable and white text, and every
	 * other one gets the unchecked drawable and gray text; if no tag matches, all end up gray.
	 * count must not exceed the number of built buttons, and typecode must not be null.
	 */
	final void highlightCategory(String typecode, int count){
		for(int i=0; i<count; i++){
			if(typecode.equals(categoryButtons[i].getTag())){
				categoryButtons[i].setBackgroundResource(R.drawable.radio_piny_check);
				categoryButtons[i].setTextColor(Color.WHITE);
			}else{
				categoryButtons[i].setBackgroundResource(R.drawable.radio_piny_uncheck);
				categoryButtons[i].setTextColor(Color.GRAY);
			}
		}
	}
	
	/**
	 * Builds one button per goods type and loads the goods of the first type.
	 */
	private void showCategories(ArrayList<GoodsType> list){
		final int count = list.size();
		if(count > 0){
			categoryButtons = new Button[count];
			for(int i=0; i<count; i++){
				categoryButtons[i] = new Button(getActivity());
				// Weight 1 makes the buttons share the row's spare width.
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
				params.setMargins(20, 0, 20, 0);
				categoryButtons[i].setLayoutParams(params);
				categoryButtons[i].setPadding(1, 5, 1, 5);
				categoryButtons[i].setGravity(Gravity.CENTER);
				if(i == 0){
					categoryButtons[i].setBackgroundResource(R.drawable.radio_piny_check);
					categoryButtons[i].setTextColor(Color.WHITE);
				}else{
					categoryButtons[i].setBackgroundResource(R.drawable.radio_piny_uncheck);
					categoryButtons[i].setTextColor(Color.GRAY);
				}
				categoryButtons[i].setText(list.get(i).getMenuname());
				// The tag is the typename, the value later sent as categoryCode and matched by
				// highlightCategory; the menu name is only display text.
				categoryButtons[i].setTag(list.get(i).getTypename());
				categoryButtons[i].setOnClickListener(new CategoryClickListener(this, count));
				categoryLayout.addView(categoryButtons[i]);
			}
		}
		// Runs only when at least one type arrived; with none, no goods request is made.
		if(count > 0){
			// refreshMode 0 makes the goods response replace any current list.
			refreshMode = 0;
			pageIndex = 1;
			dataLoaded = true;
			categoryCode = list.get(0).getTypename();
			requestGoods();
		}
	}
	
	/**
	 * Task 4096 is the only task that shows and cancels the loading dialog.
	 */
	final void requestCategories(){
		new SpecialSellTask(activity, this, 4096).execute();
	}
	
	final void requestGoods(){
		// Sends the category code and the page number, both as strings.
		new SpecialSellTask(activity, this, 4097)
			.execute(categoryCode, String.valueOf(pageIndex));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		rootView = getView();
		initView();
		requestCategories();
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
			goodsListView.smoothScrollToPosition(0);
			toTopButton.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState){
		return inflater.inflate(R.layout.f_specialsell, container, false);
	}
	
	@Override
	public void onPostExecute(int taskId, String result) {
		if(taskId == 4096)
			if(null!=loadingDialog && dialogEnabled)
				loadingDialog.cancel();
		
		if(!"".equals(result)){
			AppUtils.showLogs(result);
			switch(taskId){
			case 4096:
				try{
					TypeResult typeResult = gson.fromJson(result, TypeResult.class);
					showCategories(typeResult.getResults());
				}catch(Exception e){ AppUtils.getMyToast(activity, "系统维护中...");}
				break;
			case 4097:
				try{
					ListResult goodsResult = gson.fromJson(result, ListResult.class);
					// On a first load the list is cleared and pageIndex reset to 1 before the
					// new items are added.
					if(refreshMode == 0 && goodsList.size() > 0){
						goodsList.clear();
						pageIndex = 1;			
					}
					
					if(goodsResult.getResults().size() > 0){
						goodsList.addAll(goodsResult.getResults());
						sellAdapter.notifyDataSetChanged();
						pullRefreshList.onRefreshComplete();
						// A page of fewer than 8 goods is treated as the last: its items are still
						// added, noMoreData is set, footerViewAll is called and a toast is shown.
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
							sellAdapter.notifyDataSetChanged();
							pullRefreshList.onRefreshComplete();
							pullRefreshList.setMode(Mode.PULL_FROM_START);
						}
					}
					
					if(refreshMode == 0){
						// setSelection jumps to the first row without animation after a replacing
						// load.
						pullRefreshList.getRefreshableView().setSelection(0);
					}
					// The empty view follows the list size after the merge, so it shows when a
					// replacing or first load returned no goods.
					if(goodsList.size() == 0){
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.GONE);
					}
					
					// The back-to-top button appears only from 16 goods on, for example after two
					// pages of 8.
					if(goodsList.size() < 16){
						toTopButton.setVisibility(View.GONE);
					}else{
						toTopButton.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){ AppUtils.getMyToast(activity, "系统维护中...");}
				break;
			}
		}else{
			AppUtils.getMyToast(activity, "无法连接到服务器");
			pullRefreshList.onRefreshComplete();
		}
	}

	@Override
	public void onPreExecute(int taskId) {
		if(taskId == 4096)
			if(null!=loadingDialog && dialogEnabled)
				loadingDialog.show();
	}

	@Override
	public void onProgressUpdate(int taskId, int percent) {	}
}
