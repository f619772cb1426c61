/*
 * Lists returned or after-sale order goods in a pull-to-refresh list. onCreate inflates a footer,
 * wires the list to RebackAdapter over the shared items list, and requests page pageNo with
 * ApiTask 4131. onPostExecute parses the reply with gson into RebackRes and appends its results.
 * loadMode 0 means the next reply replaces the list instead of adding to it. Refresh and last-item
 * events go to listener classes that receive this activity; reloadData repeats the request for the
 * current pageNo.
 */
package com.obrerel.ui.mine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrerel.R;
import com.obrerel.adapter.RebackAdapter;
import com.obrerel.task.ApiTask;
import com.obrerel.callback.TaskCallback;
import com.obrerel.util.AppUtils;
import com.obrerel.pojo.mine.RebackRes;
import com.obrerel.pojo.mine.RebackRes.RebackOrderGoods;
import com.obrerel.pull.lib.PullToRefreshBase.Mode;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.ChildActivity;

import java.util.ArrayList;

/**
 * 退货/售后
 *
 */
public class AfterSall extends ChildActivity implements TaskCallback {

	private Context context = this;

	private PullToRefreshListView listView;
	
	private ListView refreshableListView;

	private RebackAdapter adapter;

	/**
	 * Shared with the adapter; it is filled and cleared in place so notifyDataSetChanged sees the
	 * changes.
	 */
	private ArrayList<RebackOrderGoods> items = new ArrayList<RebackOrderGoods>();

	private int selectedIndex = -1;

	private LinearLayout emptyView;

	/**
	 * pageNo, loadMode and noMoreData have package visibility, so other classes in this package
	 * can reach them.
	 */
	int pageNo = 1;

	int loadMode;

	boolean noMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_mine_aftersall);
		initTitleBar(R.string.aftersall);
		showTitle(false, true, false, false);
		initFooterView();
		initViews();
		loadFirstPage();
	}

	private void initFooterView() {
		// footerView is inherited and must exist before initViews adds it to the list.
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_bottom, null);
	}

	private void initViews(){
		emptyView = (LinearLayout)findViewById(R.id.nocontent);
		listView = (PullToRefreshListView)findViewById(R.id.test_listview);
		listView.setOnRefreshListener(new AfterSallRefreshListener(this));
		listView.setOnLastItemVisibleListener(new AfterSallLastItemListener(this));
		listView.setMode(Mode.PULL_FROM_START);
		refreshableListView = listView.getRefreshableView();
		refreshableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The footer is added before setAdapter; older ListView versions only accept footers added
		// before an adapter is set. It stays hidden until a page arrives.
		refreshableListView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		registerForContextMenu(refreshableListView);
		adapter = new RebackAdapter(context, items,imageOptions);
		listView.setAdapter(adapter);
	}

	private void loadFirstPage(){
		loadMode = 0;
		new ApiTask(context,this, 4131).execute(String.valueOf(pageNo));
	}

	/**
	 * Does not touch loadMode, so the reply is merged or replaced according to whatever loadMode
	 * was last set.
	 */
	final void reloadData() {
		new ApiTask(context,this, 4131).execute(String.valueOf(pageNo));
	}

	@Override
	protected void onDestroy() {
		if(items != null){
			items.clear();
			items = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPreExecute(int taskId) {
		// The dialog shows only when the inherited dialogEnabled flag allows it.
		if(progressDialog != null && dialogEnabled){
			progressDialog.show();
		}
	}

	@Override
	public void onPostExecute(int taskId, String result) {
		AppUtils.showLogs(result);
		if(progressDialog != null && dialogEnabled )
			progressDialog.cancel();
		if(!"".equals(result)){
			try {
				RebackRes rebackRes = gson.fromJson(result, RebackRes.class);
				ArrayList<RebackOrderGoods> tmpItems = rebackRes.getResults();
				// In replace mode an existing list is cleared and pageNo reset to 1 before new
				// rows are added. For example, 16 rows from two pages become just the refreshed
				// page.
				if(loadMode == 0 && items.size() > 0){
					items.clear();
					pageNo = 1;
				}
				if(tmpItems != null && tmpItems.size() > 0){
					items.addAll(tmpItems);
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					// A page shorter than 8 rows is taken as the last one. For example, 5 rows
					// sets noMoreData and switches the footer to its all-loaded state.
					if(tmpItems.size() < 8){
						noMoreData = true;
						footerViewAll();
					}
					footerView.setVisibility(View.VISIBLE);
				}else{
					// For an empty page, the toast, refresh completion and mode reset happen only
					// when noMoreData is still false; later empty pages only update the footer.
					footerViewAll();
					if (!noMoreData) {
						AppUtils.getMyToast(context, "没有内容了哦");
						noMoreData = true;
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						listView.setMode(Mode.PULL_FROM_START);
					}
				}
				// The empty view is shown exactly when no rows remain after merging.
				if(items.size() == 0){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				AppUtils.getMyToast(context, "系统维护中...");
			}
		}else{
			AppUtils.getMyToast(context, "无法连接到服务器");
			listView.onRefreshComplete();
		}	
	}

	@Override
	public void onProgressUpdate(int taskId, int progress) {

	}

}
