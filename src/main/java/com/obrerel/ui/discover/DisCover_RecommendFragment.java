/*
 * Builds the recommend page of the discover screen from three requests: a banner of discover
 * entries (action 8192), a short hot-topic list inside the list header (8200), and a paged,
 * pull-to-refresh list of tag rows (8194). onResume sends all three for page 1. A pull resends the
 * banner and page 1 of the tag rows, and reaching the last row asks for the next tag page.
 * onResponse switches on the action code to fill newItems, topicItems or mainItems, which are
 * shared with the banner pager or an adapter, and then updates the matching view. All three
 * requests share pageIndex, so each one sends whatever page the tag list is on.
 */
package com.obrerel.ui.discover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.obrerel.pull.lib.LoadingLayoutProxy;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.MainActivity;
import com.obrerel.ui.active.ActiveTopicDetail;
import com.obrerel.util.CommonUtils;
import com.obrerel.view.cycleviewpager.CycleViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import org.apache.commons.collections.MapUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现主页面推荐界面
 */
public class DisCover_RecommendFragment extends PublicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RequestCallback, OnLastItemVisibleListener, OnRefreshListener<ListView> {

    /**
     * Banner pager fragment, found in the activity's fragment manager rather than among this
     * fragment's views.
     */
    private CycleViewPager cycleViewPager;
    /**
     * Each createBannerView call overwrites this, so it holds only the most recently built
     * banner's image.
     */
    private ImageView cycleImage;

    /**
     * Null until the first non-empty 8192 response. Each such response replaces the list rather
     * than clearing it.
     */
    private List<String> bannerUrls;
    private List<View> bannerViews = new ArrayList<View>();
    private List<String> bannerTitles = new ArrayList<String>();

    private TextView moreTopicText;
    private ListView hotTopicList;
    private PullToRefreshListView pullListView;
    private TextView noDataText;

    private DisCoverMainListViewAdapter mainAdapter;
    private DisCover_TopticAdapter topicAdapter;

    private HashMap<String, String> requestParams;

    private int pageIndex = 1;
    /**
     * Each tag page's size is compared with this value in onResponse, while every request sends
     * the literal "20".
     */
    private int pageSize = 10;
    private View footerView;

    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;
    private View headerView;
    /**
     * Tag rows backing mainAdapter. They sit below the pull header and the banner header in the
     * list.
     */
    List<HashMap<String, String>> mainItems = new ArrayList<HashMap<String, String>>();
    /**
     * Discover entries handed to the banner pager. Their first five rows supply the banner titles.
     */
    List<HashMap<String, String>> newItems = new ArrayList<HashMap<String, String>>();
    /**
     * Hot topics backing topicAdapter. Each 8200 response replaces them whole.
     */
    List<HashMap<String, String>> topicItems = new ArrayList<HashMap<String, String>>();
    /**
     * Set once a tag page has at most pageSize rows. Only a pull clears it.
     */
    private boolean noMoreData = false;
    private String tagId = "";

    /**
     * builder（构造器）：定义DisplayImageOptions是为了使用displayImage(String,
     * ImageView,DisplayImageOptions
     * defaultOptions)方法，其实和方法displayImage(String, ImageView)殊途同归，只不过是多了一个DisplayImageOptions参数
     * 
     * showImageOnLoading 在图片加载过程中显示图片
     * showImageForEmptyUri 图片Uri为空的情况下显示的图片
     * showImageOnFail 图片加载失败显示的图片
     * cacheInMemory 是否缓存到内存
     * cacheOnDisk 是否缓存到硬盘
     * considerExifParams 是否考虑JPEG图像EXIF参数（旋转，翻转）
     * ImageScaleType 图片缩放方式
     * bitmapConfig 设置图片的解码配置
     */
    protected DisplayImageOptions imageOptions;

    /**
     * Inflates one banner page and starts an asynchronous load of bannerUrls[pos] using
     * imageOptions. A failed load or an empty URL shows bg_gray. pos must be a valid index into
     * bannerUrls.
     */
    private View createBannerView(int pos) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cycle_image, null);
        cycleImage = (ImageView) view.findViewById(R.id.cycle_img);
        ImageLoader.getInstance().displayImage(bannerUrls.get(pos), cycleImage, imageOptions);

        return view;
    }

    /**
     * Footer under the tag rows. showLoading makes exactly one of its two children visible.
     */
    private void initLoadingFooter() {
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_bottom, null);
        contentLayout = (LinearLayout) footerView.findViewById(R.id.layout_all);
        loadingLayout = (LinearLayout) footerView.findViewById(R.id.layout_loading);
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
        // This header holds the hot-topic list and the more-topics link. initSetData adds it above
        // the tag rows.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.f_discover_head, null);

        // Looked up in the activity, so the activity layout must contain R.id.cycleViewPager. A
        // null result fails on the next call.
        cycleViewPager = (CycleViewPager) getActivity().getSupportFragmentManager().findFragmentById(
                R.id.cycleViewPager);
        // The banner is as wide as the screen with a 5:9 height ratio. For example, a 1080 px
        // width gives 1080*5/9 = 600 px of height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 5 / 9);
        cycleViewPager.getViewPager().setLayoutParams(layoutParams);

        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.listview_discover);
        noDataText = (TextView) rootView.findViewById(R.id.txt_no);

        hotTopicList = (ListView) headerView.findViewById(R.id.discover_hottopic);
        moreTopicText = (TextView) headerView.findViewById(R.id.hottopic_more);
    }

    @Override
    public void initGetDataFromParent(Bundle savedInstanceState) {

    }

    @Override
    public void initRefreshWidget() {

    }

    @Override
    public int initSetContentView() {
        return R.layout.discover_recommend;
    }

    @Override
    public void initSetData() {
        // Throws NullPointerException when the fragment has no arguments. A missing key sends a
        // null tag ID.
        tagId = getArguments().getString("标签ID");
        initLoadingFooter();
        pullListView.setMode(com.obrerel.pull.lib.PullToRefreshBase.Mode.PULL_FROM_START);

        LoadingLayoutProxy startLabels = pullListView.getLoadingLayoutProxy(false, true);
        startLabels.setPullLabel("上拉刷新...");
        startLabels.setRefreshingLabel("加载中...");
        startLabels.setReleaseLabel("释放更新...");

        // The footer and header are added before setAdapter because older ListView versions reject
        // them once an adapter is set.
        pullListView.getRefreshableView().addFooterView(footerView);
        mainAdapter = new DisCoverMainListViewAdapter(this, mainItems);
        pullListView.getRefreshableView().addHeaderView(headerView);
        pullListView.setAdapter(mainAdapter);

        pullListView.setOnRefreshListener(this);

        topicAdapter = new DisCover_TopticAdapter(this, topicItems);
        hotTopicList.setAdapter(topicAdapter);

        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and has no alpha channel. EXACTLY
        // scales each image to the target view's size.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_gray)
                .showImageForEmptyUri(R.drawable.bg_gray).showImageOnFail(R.drawable.bg_gray).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public void initSetListener() {
        pullListView.setOnItemClickListener(this);
        hotTopicList.setOnItemClickListener(this);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnLastItemVisibleListener(this);
        moreTopicText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens MainActivity on page 2 and finishes the host activity, so the current screen is
        // replaced rather than stacked.
        if (v == moreTopicText) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MainActivity.class);
            intent.putExtra("page", 2);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResponse(String response, int action) {
        CommonUtils.showLogs(response);
        try {
            JSONObject obj = new JSONObject(response);
            // Any other result shows the server's errormsg. A missing key throws JSONException,
            // which shows the parse-error toast instead.
            if ("成功".equals(obj.getString("result"))) {

                switch (action) {
                // 标签详细信息
                case 8194:
                    List<HashMap<String, String>> tagDetailList = gson.fromJson(obj.getString("dataset"),
                            new RecommendItemTypeToken(this).getType());
                    if (pageIndex == 1) {
                        mainItems.clear();
                    }

                    // 如果没有更多数据
                    if (tagDetailList.size() <= pageSize) {
                        noMoreData = true;
                        showLoading(false);
                    }

                    // Empty pages are appended as well. This list has no empty view, so an empty
                    // first page just shows no tag rows.
                    mainItems.addAll(tagDetailList);
                    mainAdapter.notifyDataSetChanged();
                    pullListView.onRefreshComplete();
                    CommonUtils.showLogs("刷新第三部分");
                    break;
                // 获取话题
                case 8200:
                    List<HashMap<String, String>> topicList = gson.fromJson(obj.getString("dataset"),
                            new RecommendTabTypeToken(this).getType());
                    // Topics are not paged: each response replaces the list, and the nested list
                    // is then resized.
                    topicItems.clear();
                    topicItems.addAll(topicList);
                    topicAdapter.notifyDataSetChanged();
                    CommonUtils.setListViewHeightBasedOnChildren(hotTopicList);
                    break;
                // 获取发现
                case 8192:
                    List<HashMap<String, String>> list = gson.fromJson(obj.getString("dataset"),
                            new RecommendListTypeToken(this).getType());

                    // An empty discover page leaves newItems and the banner as they were.
                    if (list.size() > 0) {
                        if (pageIndex == 1) {
                            this.newItems.clear();
                        }

                        newItems.addAll(list);
                        // URLs come only from this response's rows, while setupBanner takes titles
                        // from newItems.
                        bannerUrls = new ArrayList<String>();

                        // 取前5条的图片地址
                        for (int i = 0; i < 5 && i < list.size(); i++) {
                            HashMap<String, String> map = list.get(i);
                            List<HashMap<String, String>> items = gson.fromJson(map.get("发现图片"),
                                    new RecommendDataTypeToken(this).getType());

                            if (items != null && items.size() > 0) {
                                HashMap<String, String> item = items.get(0);
                                bannerUrls.add(item.get("原图"));
                            }
                        }

                        // 配置图片
                        setupBanner();

                        CommonUtils.showLogs("刷新第一部分");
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
     * A failed request still ends the pull and hides the footer spinner; a failed page or pull of
     * the tag list sets the page number back to the pages shown (20 rows a page, as sent), so the
     * next scroll to the end asks for the first page not shown.
     */
    @Override
    public void onErrorResponse(VolleyError error, int action) {
        pullListView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
        if (action == 8194) {
            // For example, 47 rows shown gives (47+19)/20 = 3, so the next scroll asks for page 4.
            // With no rows it gives 0, so the next scroll asks for page 1.
            pageIndex = (mainItems.size() + 19) / 20;
        }
    }

    /**
     * The banner views and titles are rebuilt from bannerUrls and newItems on every call. Each title
     * is the row's "发现标题", or "" when that key is absent.
     */
    private void setupBanner() {
        bannerViews.clear();
        bannerTitles.clear();
        // Each banner view starts its own image load as it is built.
        for (int i = 0; i < bannerUrls.size(); i++) {
            bannerViews.add(createBannerView(i));
        }

        // Titles are counted from newItems, independently of the URLs. Five titles can therefore
        // go with fewer than five banner views, as in the missing-picture case above.
        for (int i = 0; i < 5 && i < newItems.size(); i++) {
            HashMap<String, String> item = newItems.get(i);
            bannerTitles.add(MapUtils.getString(item, "发现标题", ""));
        }

        // The pager receives the banner views and titles, plus all of newItems through setAllData,
        // every time the banner is rebuilt.
        cycleViewPager.setCycle(true);
        cycleViewPager.setData(bannerViews, bannerTitles);
        cycleViewPager.setAllData(newItems, getActivity());
        cycleViewPager.setWheel(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The topic list has no header rows, so position indexes topicItems directly. The extra is
        // the topic id and name joined as "id;name".
        if (parent == hotTopicList) {
            Intent intent = new Intent(getActivity(), ActiveTopicDetail.class);
            CommonUtils.showLogs(String.valueOf(position));
            intent.putExtra("active_address", topicItems.get(position).get("话题id") + ";"
                    + topicItems.get(position).get("话题名称"));
            startActivity(intent);
        } else {
            // Positions are treated as two ahead of mainItems: position 2 opens mainItems[0]. The
            // bounds skip the pull header and the banner header (0 and 1) and the footer row.
            if (position >= 2 && position <= mainItems.size() + 1) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DisCover_SelectDetailActivity.class);
                intent.putExtra("data", JsonUtils.toJson(mainItems.get(position - 2)));
                intent.putExtra("judgeView", "发现");
                this.startActivity(intent);
            }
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
        requestTagDetail();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull does not request topics again. Only onResume does that.
        pageIndex = 1;
        noMoreData = false;
        requestDiscover();
        requestTagDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // noMoreData keeps its value across resumes. The three requests are in flight together,
        // and onResponse handles each by its own action code in whatever order the replies arrive.
        pageIndex = 1;
        requestDiscover();
        requestTopics();
        requestTagDetail();
    }

    /**
     * Builds the query for page pageIndex of this tag and queues it with action 8194. If the
     * factory returns null, nothing is sent and no callback follows.
     */
    private void requestTagDetail() {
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
        StringRequest request = new RequestFactory(getActivity(), 8194, this)
                .getStringRequest(requestParams);

        if (request != null) {
            // Shares the main fragment's tag with the other discover requests, so they can all be
            // cancelled together.
            request.setTag(DisCover_MainFragment.class.getSimpleName());
            RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
        }
    }

    /**
     * Asks for discover entries with an empty keyword using the shared pageIndex. It is only
     * called after a pull or resume has set pageIndex to 1, so it always asks for page 1.
     */
    private void requestDiscover() {
        // 获取发现
        requestParams = new HashMap<String, String>();
        requestParams.put("interface", "READDATA");
        requestParams.put("method", "P发现_获取发现");

        requestParams.put("用户编码", SystemConfigFactory.getInstance(getActivity()).getSystemConfig()
                .getMemberSerialNumber());
        requestParams.put("关键字", "");
        requestParams.put("PageSize", "20");
        requestParams.put("PageCurrent", "" + pageIndex);
        requestParams.put("version", "2.1");
        StringRequest request = new RequestFactory(getActivity(), 8192, this)
                .getStringRequest(requestParams);

        if (request != null) {
            request.setTag(DisCover_MainFragment.class.getSimpleName());
            RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
        }
    }

    /**
     * Asks for 3 topics for the current pageIndex. It runs only from onResume, right after
     * pageIndex is set to 1, so it always fetches the first three. Unlike the other two requests,
     * it sends no version or member code.
     */
    private void requestTopics() {
        // 话题
        requestParams = new HashMap<String, String>();
        requestParams.put("interface", "READDATA");
        requestParams.put("method", "P话题_查询话题列表");
        requestParams.put("关键字", "");
        requestParams.put("PageSize", "3");
        requestParams.put("PageCurrent", "" + pageIndex);
        StringRequest request = new RequestFactory(getActivity(), 8200, this)
                .getStringRequest(requestParams);

        if (request != null) {
            request.setTag(DisCover_MainFragment.class.getSimpleName());
            RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
        }
    }

}
