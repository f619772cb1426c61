/*
 * Shows the signed-in user's profile page: avatar, nickname, status line, and counts of posts,
 * followings and followers, plus menu rows that open related screens. Once the activity exists it
 * binds widgets, builds the photo popup and requests the profile. The request is resent on
 * pull-to-refresh, on RESULT_OK from screens started with code 1001, and on resume or re-show when
 * app's refresh_mine flag is set. Replies come to onResponse with type 4099, and the first parsed
 * map fills the header. Requests share the class's simple name as tag so onDestroy can cancel
 * them.
 */
package com.obrerel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshScrollView;
import com.obrerel.ui.discover.DisCover_AdverActivity;
import com.obrerel.ui.mine.MyAttention;
import com.obrerel.ui.mine.MyDynamicInfo;
import com.obrerel.ui.mine.MyEvaluateInfo;
import com.obrerel.ui.mine.MyFans;
import com.obrerel.ui.mine.MyFansInfo;
import com.obrerel.ui.mine.MyNotify;
import com.obrerel.ui.mine.MyPraise;
import com.obrerel.ui.mine.PersonInfo;
import com.obrerel.ui.mine.PrivateLetter;
import com.obrerel.ui.mine.UpdatePwdActivity;
import com.obrerel.util.CommonUtils;
import com.obrerel.view.OnHeaderRefreshListener;
import com.obrerel.view.PullScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, request, pull-refresh and header-refresh listener, so each
 * registration in initViews passes this.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,
        RequestCallback, OnRefreshListener<ScrollView>, OnHeaderRefreshListener {
    private View parentView;// 主页面

    private ImageView backgroundImage = null;// 背景图

    private PullToRefreshScrollView refreshScrollView = null;

    private ImageView headImage; // 头像
    private TextView myDynamicView;// 我的动态
    private TextView myAttentView;// 我的关注
    private TextView myFansView;// 我的粉丝
    private TextView nameView; // 名字
    private TextView addressView;// 住址

    private LinearLayout dynamicLayout;// 我的动态
    private LinearLayout attentionLayout;// 我的关注
    private LinearLayout fansLayout;// 我的粉丝

    private TextView notifyItem;// 我的消息
    private TextView praiseItem;// 赞过我的
    private TextView evaluateItem;// 我的评论
    private TextView fansItem;// 粉丝申请
    private TextView personItem;// 个人信息
    private TextView pwdItem;// 修改密码
    private TextView collectItem; // 我的收藏
    private Button exitButton; // 退出

    private ImageView privateLetterView; // 私信

    /**
     * Built in initPopup by CommonUtils, which is handed this fragment along with the activity.
     */
    private PopupWindow popupWindow;// 图片添加

    /**
     * Holds the parameters of the profile lookup and is replaced by a new map on each
     * requestUserInfo call.
     */
    private HashMap<String, String> userInfoMap = null;

    /*
     * 初始化画面
     */
    private void initViews() {

        // This runs from onActivityCreated, after onCreateView has returned the f_mine layout, so
        // getView() is not null here.
        headImage = (ImageView) getView().findViewById(R.id.head);
        privateLetterView = (ImageView) getView().findViewById(R.id.private_letter);
        myDynamicView = (TextView) getView().findViewById(R.id.my_dynamic);
        myAttentView = (TextView) getView().findViewById(R.id.my_attent);
        myFansView = (TextView) getView().findViewById(R.id.my_fans);
        nameView = (TextView) getView().findViewById(R.id.name);
        addressView = (TextView) getView().findViewById(R.id.address);
        exitButton = (Button) getView().findViewById(R.id.btn_exit);

        dynamicLayout = (LinearLayout) getView().findViewById(R.id.layout_dynamic);
        attentionLayout = (LinearLayout) getView().findViewById(R.id.layout_attention);
        fansLayout = (LinearLayout) getView().findViewById(R.id.layout_fans);

        notifyItem = (TextView) getView().findViewById(R.id.item_notify);
        praiseItem = (TextView) getView().findViewById(R.id.item_praise);
        evaluateItem = (TextView) getView().findViewById(R.id.item_evaluate);
        fansItem = (TextView) getView().findViewById(R.id.item_fans);
        personItem = (TextView) getView().findViewById(R.id.item_person);
        pwdItem = (TextView) getView().findViewById(R.id.item_pwd);
        collectItem = (TextView) getView().findViewById(R.id.item_collect);

        backgroundImage = (ImageView) getView().findViewById(
                R.id.personal_background_image);
        // The pull-to-refresh scroll view calls onRefresh on this fragment, which resends the
        // profile request; each onResponse path then calls onRefreshComplete on it.
        refreshScrollView = (PullToRefreshScrollView) getView().findViewById(
                R.id.personal_scrollView);
        refreshScrollView.setOnRefreshListener(this);

        // Every clickable here routes to onClick, which switches on the view id. A new clickable
        // needs both this registration and a case there.
        headImage.setOnClickListener(this);// 头像
        dynamicLayout.setOnClickListener(this);// 我的动态
        attentionLayout.setOnClickListener(this);// 我的关注
        fansLayout.setOnClickListener(this);// 我的粉丝

        notifyItem.setOnClickListener(this);// 我的消息
        praiseItem.setOnClickListener(this);// 赞过我的
        evaluateItem.setOnClickListener(this);// 我的评论
        fansItem.setOnClickListener(this);// 粉丝申请
        personItem.setOnClickListener(this);// 个人信息
        pwdItem.setOnClickListener(this);// 修改密码
        collectItem.setOnClickListener(this);// 我的收藏

        privateLetterView.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    /*
     * 初始化控件
     */
    private void initPopup() {
        parentView = getView().findViewById(R.id.parent);

        // The popup is created once per onActivityCreated, with this fragment passed in alongside
        // the activity.
        popupWindow = CommonUtils.getPhotoPopup(getActivity(), this);
    }

    /*
     * 获取用户信息
     */
    private void requestUserInfo() {
        // Only the member code varies between calls; it is read from the shared config at call
        // time, so a changed login is picked up.
        userInfoMap = new HashMap<String, String>();
        userInfoMap.put("interface", "READDATA");
        userInfoMap.put("method", "P用户信息_获取用户信息");
        userInfoMap.put("用户编码", SystemConfigFactory.getInstance(getActivity()).getSystemConfig().getMemberSerialNumber());
        // 4099 is the same type value that onResponse switches on for the profile branch.
        StringRequest request = new RequestFactory(getActivity(), 4099, this).getStringRequest(userInfoMap);
        // 设置标签
        if (request != null) {
            // The tag is the class's simple name, which onDestroy passes to cancelAll to drop any
            // request still pending.
            request.setTag(MineFragment.class.getSimpleName());
            RequestQueueManager.getInstance(getActivity()).getmRequestQueue().add(request);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: views and refreshScrollView must be bound before the request goes out,
        // because onResponse writes into them.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initPopup();
        requestUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1001 triggers a reload. That code is used by the
        // avatar, personal info, posts, followings, followers and fan-request screens, so an OK
        // return from any of the six refreshes the header.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1001:
                        requestUserInfo();
                        break;
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // One Intent is built per click and gets its target in the matching case; ids without a
        // case start nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.head: // 头像
                intent.setClass(getActivity(), PersonInfo.class);
                // The nickname currently shown, trimmed, is passed along as the name extra.
                intent.putExtra("name", nameView.getText().toString().trim());
                startActivityForResult(intent, 1001);
                break;
            case R.id.item_person: // 个人信息
                intent.setClass(getActivity(), PersonInfo.class);
                intent.putExtra("name", nameView.getText().toString().trim());
                startActivityForResult(intent, 1001);
                break;
            case R.id.item_praise: // 赞过我的
                intent.setClass(getActivity(), MyPraise.class);
                startActivity(intent);
                break;
            case R.id.private_letter: // 私信
                intent.setClass(getActivity(), PrivateLetter.class);
                startActivity(intent);
                break;
            case R.id.layout_dynamic: // 我的动态
                intent.setClass(getActivity(), MyDynamicInfo.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.layout_attention: // 我的关注
                intent.setClass(getActivity(), MyAttention.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.layout_fans: // 我的粉丝
                intent.setClass(getActivity(), MyFans.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.item_notify: // 我的消息
                intent.setClass(getActivity(), MyNotify.class);
                startActivity(intent);
                break;
            case R.id.item_evaluate: // 我的评论
                intent.setClass(getActivity(), MyEvaluateInfo.class);
                startActivity(intent);
                break;
            case R.id.item_fans: // 粉丝申请
                intent.setClass(getActivity(), MyFansInfo.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.item_pwd: // 修改密码
                intent.setClass(getActivity(), UpdatePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.item_collect: // 我的收藏
                intent.setClass(getActivity(), DisCover_AdverActivity.class);
                intent.putExtra("judgeView", "我的收藏");
                startActivity(intent);
                break;
            case R.id.btn_exit: //退出
                // Logout asks for confirmation in a non-cancelable dialog, so back or an outside
                // tap does not dismiss it. 是 runs MineLogoutClickListener; 否 runs
                // MineCancelClickListener, which only cancels the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
                builder.setTitle("退出登录");
                builder.setMessage("确定退出?")
                        .setCancelable(false)
                        .setPositiveButton("是", new MineLogoutClickListener(this))
                        .setNegativeButton("否", new MineCancelClickListener(this));
                AlertDialog alert = builder.create();
                // Replaces the dialog window's default background with a transparent one before
                // showing it.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching to the container; the fragment manager adds it,
        // and getView() then returns it to initViews and initPopup.
        return inflater.inflate(R.layout.f_mine, container, false);
    }

    @Override
    public void onDestroy() {
        // super runs first; then every request tagged with this class's simple name is cancelled,
        // so Volley delivers no response for it.
        super.onDestroy();
        // 取消网络请求
        RequestQueueManager.getInstance(getActivity()).getmRequestQueue().cancelAll(MineFragment.class.getSimpleName());
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int type) {

    }

    @Override
    public void onHeaderRefresh(PullScrollView view) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown again, the image memory cache is cleared and a GC is requested. The
        // profile is then reloaded only if app's refresh_mine flag is set. The flag is reset right
        // away so the next show does not reload again.
        if (!hidden) {
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
            if (app.isRefresh_mine()) {
                requestUserInfo();
                app.setRefresh_mine(false);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        //下拉刷新
        requestUserInfo();
    }

    @Override
    public void onResponse(String response, int type) {
        // The raw body is logged before any branch, including the empty one.
        CommonUtils.showLogs(response);
        // An empty body is treated as a failure to reach the server and shows a toast rather than
        // being parsed.
        if (!"".equals(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a result equal to 成功 reaches the type switch; any other result shows the
                // server's errormsg as a toast.
                if ("成功".equals(jsonObject.getString("result"))) {
                    switch (type) {
                        case 4099:
                            // dataset holds a JSON array as a string. MineTypeToken supplies the
                            // List<HashMap<String, String>> type that Gson needs to keep the
                            // element type. Only the first map is read, and an empty list leaves
                            // the views as they were.
                            List<HashMap<String, String>> mList = gson.fromJson(jsonObject.getString("dataset"), new MineTypeToken(this).getType());
                            if (mList.size() > 0) {
                                ImageLoader.getInstance().displayImage(mList.get(0).get("用户头像"), headImage);
                                nameView.setText(mList.get(0).get("用户昵称"));
                                addressView.setText(mList.get(0).get("认证标记"));
                                myDynamicView.setText(mList.get(0).get("发布消息数"));
                                myAttentView.setText(mList.get(0).get("关注人数"));
                                myFansView.setText(mList.get(0).get("被关注人数"));
                                // A non-empty avatar URL is stored as head in the shared config
                                // and displayed again from that stored value; an empty URL leaves
                                // the stored head unchanged.
                                if (StringUtils.isNotEmpty(mList.get(0).get("用户头像"))) {
                                    SystemConfigFactory.getInstance(getActivity()).getSystemConfig().setHead(mList.get(0).get("用户头像"));
                                    ImageLoader.getInstance().displayImage(SystemConfigFactory.getInstance(getActivity()).getSystemConfig().getHead(), headImage);
                                }
                            }
                            break;
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), jsonObject.getString("errormsg"), Toast.LENGTH_SHORT).show();
                }
                // Each onResponse path, success, server error, parse error or empty body, ends the
                // pull-to-refresh so its indicator stops.
                refreshScrollView.onRefreshComplete();
            } catch (JSONException e) {
                Toast.makeText(getActivity().getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
                refreshScrollView.onRefreshComplete();
            }

        } else {
            Toast.makeText(getActivity().getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
            refreshScrollView.onRefreshComplete();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resume reloads only when refresh_mine is set, and clears it right after, so one set flag
        // causes one reload whichever of onResume and onHiddenChanged sees it first.
        if (app.isRefresh_mine()) {
            requestUserInfo();
            app.setRefresh_mine(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible in a pager clears the image loader's memory cache and requests GC;
        // unlike onHiddenChanged, this path never reloads the profile.
        if (isVisibleToUser) {
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
        }
    }

}
