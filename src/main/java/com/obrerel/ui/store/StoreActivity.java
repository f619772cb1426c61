/*
 * Lists all stores. onCreate starts task 4128, and onPostExecute turns the StoreRusult into
 * StoreInfo objects in stores and into one two-line row per store in rows. A tapped row opens
 * StoreRoute for the store at the same index.
 */
package com.obrerel.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obrerel.R;
import com.obrerel.callback.TaskCallback;
import com.obrerel.pojo.active.StoreInfo;
import com.obrerel.pojo.active.StoreRusult;
import com.obrerel.task.StoreActiveTask;
import com.obrerel.ui.ChildActivity;
import com.obrerel.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 全部门店: every store (task 4128); a tapped store opens its route.
 */
public class StoreActivity extends ChildActivity implements TaskCallback, AdapterView.OnItemClickListener {
	private ArrayList<StoreInfo> stores = new ArrayList<StoreInfo>();
	/**
	 * Backing list of the SimpleAdapter; each map holds the "name" and "address" keys, which are
	 * bound to text1 and text2 below.
	 */
	private ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_store_list);
		initTitleBar(R.string.store_all);
		showTitle(false, true, false, false);
		ListView listView = (ListView) findViewById(R.id.store_lv);
		// The adapter keeps a reference to rows, so changes to that list show once
		// notifyDataSetChanged is called.
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "address" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		new StoreActiveTask(this, this, 4128).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header rows, so position indexes stores directly.
		Intent intent = new Intent(this, StoreRoute.class);
		intent.putExtra("store_data", stores.get(position));
		intent.putExtra("type", "single");
		// Empty lat and lon tell StoreRoute that the member's position is unknown, so it shows no
		// distance.
		intent.putExtra("lat", "");
		intent.putExtra("lon", "");
		startActivity(intent);
	}

	@Override
	public void onPreExecute(int taskId) {
		loadingDialog.show();
	}

	@Override
	public void onPostExecute(int taskId, String result) {
		loadingDialog.cancel();
		// An empty result means the server could not be reached.
		if ("".equals(result)) {
			AppUtils.getMyToast(this, "无法连接到服务器");
			return;
		}
		try {
			stores.clear();
			stores.addAll(gson.fromJson(result, StoreRusult.class).getResults());
			for (StoreInfo store : stores) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", store.getStorename());
				// The second line joins the address and the phone with two spaces.
				row.put("address", store.getAddress() + "  " + store.getPhone());
				rows.add(row);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			AppUtils.getMyToast(this, "系统维护中...");
		}
	}

	@Override
	public void onProgressUpdate(int taskId, int percent) {
	}
}
