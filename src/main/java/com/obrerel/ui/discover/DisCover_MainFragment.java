/*
 * Shows the discover page: a search box, a tab strip and a ViewPager whose page titles come from
 * the server. initSetData sends the tag request with code 8193. onResponse parses its dataset into
 * dataList, rebuilds tabTitles, notifies the pager adapter and adds one tab per title. The more
 * button opens DisCover_TitleMoreActivity for a result, and the returned result code selects a
 * pager page. The search button sends the trimmed query to DisCover_SearchActivity as a JSON
 * object in the "data" extra.
 */
package com.obrerel.ui.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.fragment.PublicFragment;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现首页
 */
public class DisCover_MainFragment extends PublicFragment implements View.OnClickListener,RequestCallback{

	ViewPager viewPager;
	private TabLayout tabLayout;
	/**适配器*/
	private PagerAdapter pagerAdapter;

    /**
     * 搜索按钮
     */
    private ImageView searchButton;
    /**
     * 搜索编辑框
     */
    private EditText searchEdit; 

	/**展开*/
	private ImageView moreButton;

	/**
	 * Passed to MainPagerAdapter when it is built. Titles are put into this same list, so the
	 * adapter must be notified after each change.
	 */
	List<String> tabTitles=new ArrayList<String>();

	/**
	 * 请求参数
	 */
	private HashMap<String, String> requestParams;
	
	/**
	 * This is sent as PageCurrent in the tag request.
	 */
	private int pageNumber=1;
	
	private int pageSize=10;
	
	/**
	 * Replaced wholesale by each successful tag response, not appended to.
	 */
	List<HashMap<String, String>> dataList=new ArrayList<HashMap<String, String>>();
	
	/**选中标签的文字*/
	TextView selectTabText;

	View contentView;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is reported as handled without doing anything, and every other item
		// goes to the superclass.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public int initSetContentView() {
		return R.layout.f_discover;
	}

	@Override
	public void initSetListener() {
		// Both buttons are dereferenced here, so this relies on initBindWidget having assigned
		// them first.
		moreButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
	}

	@Override
	public void initBindWidget(Bundle savedInstanceState) {
        searchButton = (ImageView)rootView.findViewById(R.id.btn_search);
        searchEdit = (EditText)rootView.findViewById(R.id.edt_search); 

		// The view is inflated with no parent, so it is not attached to any layout by this code.
		contentView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.select_tab, null);
		selectTabText = (TextView)contentView.findViewById(R.id.select_tab_tv);
		
		tabLayout=(TabLayout)rootView.findViewById(R.id.tabLayout);
		viewPager=(ViewPager)rootView.findViewById(R.id.viewpager);
		moreButton=(ImageView)rootView.findViewById(R.id.img_more);
		
		// The adapter gets tabTitles by reference, which is why onResponse edits that list in
		// place instead of replacing it.
		pagerAdapter=new MainPagerAdapter(DisCover_MainFragment.this, getFragmentManager(), tabTitles);
		viewPager.setAdapter(pagerAdapter);
		// This keeps the tabs in step with paging. Tab taps reach the pager through
		// MainFragmentTabListener.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		
		tabLayout.setOnTabSelectedListener(new MainFragmentTabListener(DisCover_MainFragment.this));
	}

	@Override
	public void initSetData() {
		loadTags();
	}

	@Override
	public void initGetDataFromParent(Bundle bundle) {
	}

	@Override
	public void initRefreshWidget() {

	}
	
	private void loadTags(){
		// A fresh map is built on each call, so no parameters carry over from an earlier request.
		requestParams=new HashMap<String, String>();
		requestParams.put("interface", "READDATA");
		requestParams.put("method", "P发现精品标签_获取精品标签");
		requestParams.put("PageSize", "20");
		requestParams.put("PageCurrent", pageNumber+"");
		// Request code 8193 here is the value onResponse switches on. A null request from the
		// factory means nothing is queued.
		StringRequest request=new RequestFactory(getActivity(), 8193, DisCover_MainFragment.this).getStringRequest(requestParams);
		if(null!=request){
			// Tagging by the class's simple name lets queued requests from this screen be found
			// and cancelled together through Volley's tag-based cancel.
			request.setTag(DisCover_MainFragment.class.getSimpleName());
			RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {

	}

	@Override
	public void onResponse(String response, int requestCode) {
		CommonUtils.showLogs(response);
		JSONObject json;
		// A response that is not JSON, or lacks "result", "errormsg" or "dataset", throws
		// JSONException and ends in the parse-error toast.
		try {
			json = new JSONObject(response);
		    if("成功".equals(json.getString("result"))){
				switch (requestCode) {
				// 标签列表请求
				case 8193:
					// dataList, tabTitles and the tabs are all replaced, so a second response shows
					// each tag once and the pager's titles stay in step with dataList.
					List<HashMap<String, String>> cacheList=gson.fromJson(json.getString("dataset"),new MainFragmentTypeToken(this).getType());
					dataList=cacheList;
					// When the dataset is empty, dataList becomes empty but the old titles and
					// tabs are left in place.
					if(dataList.size()>0){
						tabTitles.clear();
						tabLayout.removeAllTabs();
						for (int i = 0; i < cacheList.size(); i++) {
							String title=cacheList.get(i).get("标签名称");
							tabTitles.add(title);
						}
						// The adapter is notified after the titles are rebuilt and before tabs are
						// added, so the pager's count matches tabTitles when the tab strip is
						// refilled.
						pagerAdapter.notifyDataSetChanged();
						for (int i = 0; i < tabTitles.size(); i++) {
							tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
						}
					}
					break;

				default:
					break;
				}
		    }else{
		    	 Toast.makeText(getActivity(), json.getString("errormsg"), Toast.LENGTH_SHORT).show();
		    }
		} catch (JSONException e) {
			Toast.makeText(getActivity(), "解析错误", Toast.LENGTH_SHORT).show();
		}
	}

  
    /**
     * 打开更多活动
     */
    @Override
    public void onClick(View view) {
        // Views are compared by identity, so only these two exact buttons trigger navigation.
        if(view==moreButton){
            Intent intent=new Intent();
            intent.setClass(getActivity(), DisCover_TitleMoreActivity.class);
            // Request code 0. The result code carries the picked tag's page index.
            startActivityForResult(intent, 0);
        }
        /**
         * 启动搜索界面，传递搜索关键字
         */
        if(view==searchButton){
        	// The check uses trimmed text, so a query of only spaces is refused with a toast.
        	if(StringUtils.isEmpty(searchEdit.getText().toString().trim())){
        		Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_LONG).show();
        	}else{
        		 Map map = new HashMap();
                 // For example, an input of "  abc " is sent as {"value":"abc"}.
                 map.put("value", searchEdit.getText().toString().trim());
                 Intent intent = new Intent();
                 intent.setClass(getActivity(), DisCover_SearchActivity.class);
                 intent.putExtra("data", JsonUtils.toJson(map));
                 startActivity(intent);
        	}
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked tag comes back as RESULT_FIRST_USER plus its index, for every request code.
		// Backing out (RESULT_CANCELED) keeps the current tab.
		if (resultCode >= Activity.RESULT_FIRST_USER) {
			// RESULT_FIRST_USER is 1, so a result code of 3 selects page 2.
			viewPager.setCurrentItem(resultCode - Activity.RESULT_FIRST_USER);
		}
	}
}
