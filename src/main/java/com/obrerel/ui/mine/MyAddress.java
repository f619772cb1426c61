/*
 * Lists the member's delivery addresses and lets one be picked. Each onResume runs ApiTask 4113.
 * onPostExecute parses the "Results" array into AddressInfo objects, rebuilds one two-line row per
 * address for a SimpleAdapter, and shows the empty view when there are none. addressList and rows
 * are kept in the same order, so a tapped position picks the matching AddressInfo. A tap sends
 * that address back only when the screen was opened with type 1001.
 */
package com.obrerel.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.reflect.TypeToken;
import com.obrerel.R;
import com.obrerel.callback.TaskCallback;
import com.obrerel.pojo.mine.AddressInfo;
import com.obrerel.task.ApiTask;
import com.obrerel.ui.ChildActivity;
import com.obrerel.util.AppUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址: the member's addresses (task 4113). Opened with type 1001, a tapped address goes back
 * as info; the add button opens AddAddress.
 */
public class MyAddress extends ChildActivity implements TaskCallback, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * addressList and rows run in parallel: row i displays addressList entry i.
	 */
	private ArrayList<AddressInfo> addressList = new ArrayList<AddressInfo>();
	private ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_mine_address);
		initTitleBar(R.string.my_address);
		showTitle(false, true, false, false);
		emptyView = findViewById(R.id.nocontent);
		ListView listView = (ListView) findViewById(R.id.address_lv);
		// The adapter keeps a reference to rows, so refilling rows and calling
		// notifyDataSetChanged updates the list.
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "address" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.btn_address_add).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reloaded each time, so an address just added shows
		new ApiTask(this, this, 4113).execute();
	}

	@Override
	public void onClick(View v) {
		// Only the add button has this listener.
		startActivity(new Intent(this, AddAddress.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opened with any other type, a tap does nothing.
		if (getIntent().getIntExtra("type", 0) == 1001) {
			setResult(RESULT_OK, new Intent().putExtra("info", addressList.get(position)));
			finish();
		}
	}

	@Override
	public void onPreExecute(int taskId) {
		loadingDialog.show();
	}

	@Override
	public void onPostExecute(int taskId, String result) {
		loadingDialog.cancel();
		// An empty result means the server could not be reached, and the list keeps its old rows.
		if ("".equals(result)) {
			AppUtils.getMyToast(this, "无法连接到服务器");
			return;
		}
		try {
			ArrayList<AddressInfo> list = gson.fromJson(new JSONObject(result).getString("Results"),
					new TypeToken<ArrayList<AddressInfo>>() {}.getType());
			addressList.clear();
			addressList.addAll(list);
			rows.clear();
			for (AddressInfo info : addressList) {
				Map<String, String> row = new HashMap<String, String>();
				// The first line is the recipient, two spaces and the phone, with "  [默认]"
				// appended only when isdefault is "是".
				row.put("name", info.getRecipients() + "  " + info.getRecipientsphone()
						+ ("是".equals(info.getIsdefault()) ? "  [默认]" : ""));
				// Province, city, area and detail are joined with no separator, then two spaces
				// and the postcode.
				row.put("address", info.getRecip_provice() + info.getRecip_city() + info.getRecip_area()
						+ info.getDetailedaddress() + "  " + info.getPostcode());
				rows.add(row);
			}
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			AppUtils.getMyToast(this, "系统维护中...");
		}
	}

	@Override
	public void onProgressUpdate(int taskId, int percent) {
	}
}
