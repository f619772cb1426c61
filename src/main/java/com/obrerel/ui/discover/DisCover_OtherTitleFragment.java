/*
 * Shows a paged, pull-to-refresh list of discover rows for one tag, read from the fragment's
 * arguments, and opens a detail screen for a tapped row. Every load goes through requestData,
 * which asks for page pageIndex of 20 rows with action 8195. onResponse parses the "dataset"
 * array, clears the list only for page 1, appends the new rows, and sets noMoreData when a page
 * comes back short. onResume and a pull reset pageIndex to 1, and reaching the last row adds one
 * to it, so these paths share pageIndex, noMoreData and items. initSetData and initSetListener use
 * views that initBindWidget looks up, so they rely on it running first.
 */
package com.obrerel.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.fragment.PublicFragment;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.LoadingDialog;
import com.obrerel.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他标签
 */
public class DisCover_OtherTitleFragment extends PublicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RequestCallback, OnLastItemVisibleListener, OnRefreshListener<ListView> {

    private PullToRefreshListView listView;
    private DisCover_OtherTitleAdapter adapter;
    /**
     * Rows shown by the adapter. The adapter is given this same list object, so it is changed in
     * place and each change is followed by notifyDataSetChanged.
     */
    private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

    private HashMap<String, String> requestParams;
    private TextView emptyText;
    private Button emptyButton;
    private View loadingFooter;
    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;
    /**
     * Set once a page returns fewer than pageSize rows. Only a pull clears it; onResume leaves it
     * as it is.
     */
    private boolean noMoreData = false;
    /**
     * 1-based page number, sent as PageCurrent.
     */
    private int pageIndex = 1;
    /**
     * Each returned page's size is compared with this value, while the request itself sends the
     * literal "20".
     */
    private int pageSize = 20;
    private TextView collectCountText;
    /**
     * Running count written to the collect label and to the row after each collect toggle. It
     * starts at 0.
     */
    private int collectCount;
    private LinearLayout emptyLayout;
    private String tagId = "";
    /**
     * Index into items of the row whose collect state is flipped by the 8197 response.
     */
    private int selectedPosition;

    /**
     * The footer sits under the list rows. showLoading swaps the visibility of its two children,
     * so only one of them shows at a time.
     */
    private void initLoadingFooter() {
        loadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.layout_bottom, null);
        contentLayout = (LinearLayout) loadingFooter.findViewById(R.id.layout_all);
        loadingLayout = (LinearLayout) loadingFooter.findViewById(R.id.layout_loading);
    }

    private void showLoading(boolean isShow) {
        if (isShow) {
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initBindWidget(Bundle savedInstanceState) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview_othertitle);
        emptyText = (TextView) rootView.findViewById(R.id.txt_no);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.layout_empty);
        emptyButton = (Button) rootView.findViewById(R.id.btn_empty);

        // The collect counter label belongs to a separately inflated item layout, and this view is
        // not added to rootView here.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View collectView = inflater.inflate(R.layout.discover_othertitle_item, null);
        collectCountText = (TextView) collectView.findViewById(R.id.num_collect);
    }

    @Override
    public void initGetDataFromParent(Bundle savedInstanceState) {

    }

    @Override
    public void initRefreshWidget() {

    }

    @Override
    public int initSetContentView() {
        return R.layout.discover_othertitle;
    }

    @Override
    public void initSetData() {
        // Throws NullPointerException if the fragment was created without arguments. A missing key
        // leaves tagId null, and that null is then sent as the tag parameter.
        tagId = getArguments().getString("标签ID");
        initLoadingFooter();
        // Only a pull down from the top refreshes. Further pages come from onLastItemVisible, not
        // from pulling up.
        listView.setMode(com.obrerel.pull.lib.PullToRefreshBase.Mode.PULL_FROM_START);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView after an adapter is set.
        listView.getRefreshableView().addFooterView(loadingFooter);
        adapter = new DisCover_OtherTitleAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyText);
        listView.setOnRefreshListener(this);
        adapter.setListView(listView);
    }

    @Override
    public void initSetListener() {
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        emptyButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponse(String response, int action) {
        CommonUtils.showLogs(response);

        try {
            JSONObject obj = new JSONObject(response);
            // Any result other than 成功 shows the server's errormsg. A missing result or errormsg
            // key throws JSONException, which shows the parse-error toast instead. The shared
            // loading dialog is hidden only on success.
            if ("成功".equals(obj.getString("result"))) {
                LoadingDialog.hideLoading();

                switch (action) {
                // 请求标签详细信息
                case 8195:
                    List<HashMap<String, String>> list = gson.fromJson(obj.getString("dataset"),
                            new OtherTitleFragmentTypeToken(this).getType());
                    // 刷新
                    if (list.size() > 0) {
                        // Page 1 replaces the list and later pages append to it. For example, a
                        // pull sets pageIndex to 1, 20 rows arrive, and items is cleared and
                        // refilled with those 20.
                        if (pageIndex == 1) {
                            items.clear();
                        }

                        // 如果没有更多数据
                        if (list.size() < pageSize) {
                            // A page shorter than pageSize, such as 7 rows out of 20, marks the
                            // end. The footer goes back to its content view, and later scrolls
                            // still send requests but no longer show the spinner.
                            noMoreData = true;
                            showLoading(false);
                        }
                    }

                    // 无数据
                    if (pageIndex == 1 && list.size() == 0) {
                        // An empty first page hides the whole footer and shows emptyLayout
                        // instead. An empty later page leaves items unchanged.
                        contentLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }

                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    break;
                // 提交收藏
                case 8197:
                    // Toggles the stored state of the row at selectedPosition. 已收藏 becomes 未收藏 and
                    // the count drops by one; anything else becomes 已收藏 and the count rises by
                    // one. The row's 收藏次数 is set from collectCount, not from the row's own
                    // previous value. A row with no 是否收藏 key throws NullPointerException here.
                    if (items.get(selectedPosition).get("是否收藏").equals("已收藏")) {
                        // 取消收藏
                        collectCount = collectCount - 1;
                        collectCountText.setText("收藏" + collectCount);
                        items.get(selectedPosition).put("是否收藏", "未收藏");
                        items.get(selectedPosition).put("收藏次数", "" + collectCount);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                    } else {
                        // 收藏成功
                        collectCount = collectCount + 1;
                        collectCountText.setText("收藏" + collectCount);
                        items.get(selectedPosition).put("是否收藏", "已收藏");
                        items.get(selectedPosition).put("收藏次数", "" + collectCount);
                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            } else {
                Toast.makeText(getActivity(), obj.getString("errormsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getActivity(), "解析错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A failed request still ends the pull and hides the footer spinner; a failed page or pull sets
     * the page number back to the pages shown (20 rows a page), so the next scroll to the end asks
     * for the first page not shown.
     */
    @Override
    public void onErrorResponse(VolleyError error, int action) {
        listView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
        if (action == 8195) {
            // For example, 45 rows shown gives (45+19)/20 = 3, so the next scroll asks for page 4.
            // With no rows it gives 0, and the next scroll asks for page 1.
            pageIndex = (items.size() + pageSize - 1) / pageSize;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are counted one ahead of items, so position 1 opens items[0]. Positions past
        // items.size(), such as the footer row, are ignored.
        if (position <= items.size()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), DisCover_SelectDetailActivity.class);
            // The row goes to the detail screen as a JSON string. Request code 0 is used, but
            // onActivityResult only passes the result on to super.
            intent.putExtra("data", JsonUtils.toJson(items.get(position - 1)));
            intent.putExtra("judgeView", "发现");
            intent.putExtra("position", position - 1);
            this.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onLastItemVisible() {
        if (!noMoreData) {
            showLoading(true);
        }
        // The page advances and a request is sent even after noMoreData is set. noMoreData only
        // decides whether the footer spinner shows.
        pageIndex = pageIndex + 1;
        requestData();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        noMoreData = false;
        pageIndex = 1;
        requestData();
    }

    /**
     * Every resume requests the list again from page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageIndex = 1;
        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the query for page pageIndex of this tag and queues it with action 8195, the code
     * that onResponse and onErrorResponse switch on. If the factory returns null, nothing is sent
     * and no callback follows.
     */
    private void requestData() {
        // 请求标签详细信息
        requestParams = new HashMap<String, String>();
        requestParams.put("interface", "READDATA");
        requestParams.put("method", "P发现标签_查询发现");
        requestParams.put("用户编码", SystemConfigFactory.getInstance(getActivity()).getSystemConfig()
                .getMemberSerialNumber());
        requestParams.put("标签ID", tagId);
        requestParams.put("PageSize", "20");
        requestParams.put("PageCurrent", "" + pageIndex);
        requestParams.put("version", "2.1");
        StringRequest request = new RequestFactory(getActivity(), 8195, this)
                .getStringRequest(requestParams);

        if (request != null) {
            // Every discover fragment tags its requests with the main fragment's simple name, so
            // they can all be cancelled by that one tag.
            request.setTag(DisCover_MainFragment.class.getSimpleName());
            RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
        }
    }
}
