/*
 * Shows every tag name from the server in a grid and hands the clicked position back to the
 * caller. initSetData builds the adapter over the titles list and calls loadTitles, which sends
 * request code 8193. onResponse parses the dataset, appends each tag name to that same list and
 * tells the adapter to redraw. initSetData uses views that initBindWidget looks up, so binding has
 * to come first.
 */
package com.obrerel.ui.discover;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.PublicBaseActivity;
import com.obrerel.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 发现所有标签页面
 */
public class DisCover_TitleMoreActivity extends PublicBaseActivity implements AdapterView.OnItemClickListener, RequestCallback{
	private GridView gridView;
	private TextView titleView;
	private ImageView backView;
	/**
	 * Only onResponse adds to this list; the adapter is built over it, so appended names show
	 * after notifyDataSetChanged.
	 */
	private List<String> titles=new ArrayList<String>();
	private DisCover_TitleMoreAdapter adapter;
	private HashMap<String, String> params;
	//当前页
	private int pageCurrent=1;
	//页大小
	private int pageSize=10;
	@Override
	protected void attachBaseContext(Context newBase) {
		// Calligraphy's wrapper has to wrap the base context here, before any view is inflated,
		// for its fonts to apply.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	@Override
	public void initBindWidget() {
		gridView=(GridView) findViewById(R.id.grid_main);
		titleView=(TextView) findViewById(R.id.top_titie);
		backView=(ImageView)findViewById(R.id.top_back);
	}

	@Override
	public void initRefreshWidget() {

	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.discover_title_more);
	}

	@Override
	public void initSetData() {
		titleView.setText("所有频道");
		backView.setVisibility(View.GONE);
		adapter=new DisCover_TitleMoreAdapter(this, titles);
		gridView.setAdapter(adapter);
		// The adapter is set before the request goes out, since onResponse calls
		// notifyDataSetChanged on it.
		loadTitles();
	}

	@Override
	public void initSetListener() {
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The result code is RESULT_FIRST_USER plus the clicked grid position, so the first tag is
		// told apart from backing out (RESULT_CANCELED, 0).
		setResult(RESULT_FIRST_USER + position);
		finish();
	}

	@Override
	public void onResponse(String response, int requestCode) {
		CommonUtils.showLogs(response);
		try {
			JSONObject object=new JSONObject(response);
			// A result other than 成功 shows the server's errormsg, while a missing result or
			// errormsg key throws JSONException and shows the parse-error toast instead.
			if ("成功".equals(object.getString("result"))) {
				switch (requestCode) {
				// 8193 matches the code passed to RequestFactory in loadTitles, and other codes
				// fall through untouched.
				case 8193:
					List<HashMap<String, String>> list=gson.fromJson(object.getString("dataset"),new TitleMoreTypeToken(this).getType());
					// An empty dataset leaves the grid as it was; each response appends, so names
					// already shown are not cleared.
					if (list.size()>0) {
						for (int i = 0; i < list.size(); i++) {
							String tagName=list.get(i).get("标签名称");
							titles.add(tagName);
						}
						adapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
			}else {
				Toast.makeText(this, object.getString("errormsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, "解析错误", Toast.LENGTH_SHORT).show();
		}
	}
		//获取发现页精品标签列表
		private void loadTitles() {
			params=new HashMap<String, String>();
			params.put("interface", "READDATA");
			params.put("method", "P发现精品标签_获取精品标签");
			params.put("PageSize", 20+"");
			params.put("PageCurrent", pageCurrent+"");
			StringRequest request=new RequestFactory(this, 8193, this).getStringRequest(params);
			// If the factory returns null, nothing is queued and the grid stays empty.
			if (request!=null) {
				//分配标记
				request.setTag(DisCover_MainFragment.class.getSimpleName());
				//发送请求
				RequestQueueManager.getInstance(this).getmRequestQueue().add(request);
			}
		}
}
