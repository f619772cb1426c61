/*
 * Shows one discover item, passed as JSON in the "data" extra, as a web page and lets the user
 * praise it, collect it, share it or open the comment screen. detailData is the shared state:
 * setStyle, the share content and the three write requests read it, and onResponse flips its
 * praise and collection flags when the server accepts a toggle. Opening the screen records a read.
 * Each resume reloads the page and rebuilds the share content from the item's share link. Leaving
 * by the back control or the back key returns result 0 when judgeView is "发现" and 1 otherwise.
 */
package com.obrerel.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.PublicBaseActivity;
import com.obrerel.ui.dynamic.DynamicEvaluate;
import com.obrerel.util.CommonUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import org.apache.commons.collections.MapUtils;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DisCover_SelectDetailActivity extends PublicBaseActivity implements View.OnClickListener, RequestCallback {
	private TextView titleText;
	private ImageView backButton;
	private WebView webView;
	private LinearLayout forwardingLayout, praiseLayout, collectionLayout;
	private ImageView forwardingImage, praiseImage, collectionImage,shareButton;
	
	/**
	 * Set from the item's "发现链接" value on each resume and loaded into the web view.
	 */
	String discoverLink;
	private HashMap<String, String> requestParams;
	private EditText commentEdit;
	/**
	 * One social service holds the platform handlers and the share content for every platform;
	 * buildShareContent overwrites that content each time it runs.
	 */
	UMSocialService umShareService = UMServiceFactory.getUMSocialService("com.umeng.share");
	Map<String, String> detailData;
	/**
	 * Target link of all four share contents. onResume resets it from the item, and handleJsAction
	 * replaces it before a scripted share.
	 */
	private String shareUrl = "";
	/**
	 * Row position handed in by the launcher, 0 by default, and returned with result 0 by the back
	 * control.
	 */
	private int position;
	
	/**
	 * Must run before any share, because it registers the Sina, QQ, QZone and WeChat handlers on
	 * umShareService. Log.LOG turns on the SDK's own logging.
	 */
	private void initShareSdk() {
		Log.LOG = true;
		// 新浪微博SSO授权
		umShareService.getConfig().setSsoHandler(new SinaSsoHandler());
		addQqSsoHandlers();
		addWeChatHandlers();

	}
	
	/**
	 * The action JSON carries its kind under "类型" and its parameters under "详情". A share
	 * rebuilds the share content with its link first; a platform name that matches none of the
	 * four starts no share.
	 */
	final void handleJsAction(String jsAction) {
		Map<String, String> explain = JsonUtils.fromJsonToHashMap(jsAction);
		String actionType = MapUtils.getString(explain, "类型", "");
		Map<String, String> actionDetail = MapUtils.getMap(explain, "详情");
		if(actionType.equals("share")){
			shareUrl = MapUtils.getString(actionDetail, "分享链接", "");
			buildShareContent();
			String sharePlatform = MapUtils.getString(actionDetail, "分享平台", "");
			if(sharePlatform.equals("微信好友")){
				umShareService.directShare(this, SHARE_MEDIA.WEIXIN, null);
			}
			if(sharePlatform.equals("微信朋友圈")){
				umShareService.directShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, null);
			}
			if(sharePlatform.equals("新浪微博")){
				umShareService.postShare(this, SHARE_MEDIA.SINA, null);
			}
			if(sharePlatform.equals("QQ空间")){
				umShareService.directShare(this, SHARE_MEDIA.QZONE, null);
			}
		}
		if(actionType.equals("关注")){
			String memberSerialNumber = MapUtils.getString(actionDetail, "用户编码", "");
		}
		if(actionType.equals("赞")){
			String discoverId = MapUtils.getString(actionDetail, "发现ID", "");
		} 
	}
	
	/**
	 * Only the QQ handler gets a fixed target URL here; the QZone handler is registered with
	 * credentials alone.
	 */
	private void addQqSsoHandlers() {
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_APP_SECRET");
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_APP_SECRET");
		qZoneSsoHandler.addToSocialSDK();
	}
	
	/**
	 * Two WeChat handlers use the same credentials; the second is set to circle for Moments shares
	 * and the first handles chats. Both hide the SDK's image-compression toast.
	 */
	private void addWeChatHandlers() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID",
				"YOUR_APP_SECRET");
		wxHandler.addToSocialSDK();
		wxHandler.showCompressToast(false);

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID",
				"YOUR_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		wxCircleHandler.showCompressToast(false);
	}
	
	/**
	 * Builds one content object per platform and registers each on umShareService, so it must run
	 * after shareUrl is set. Every platform gets the title from "发现标题", the share link and the
	 * share_logo image.
	 */
	private void buildShareContent(){
		UMImage shareImageFail = new UMImage(DisCover_SelectDetailActivity.this, BitmapFactory.decodeResource(
				DisCover_SelectDetailActivity.this.getResources(),
				R.drawable.share_logo));
		String title = MapUtils.getString(detailData,"发现标题","");
		// "发现图片" holds a JSON list of image maps as a string inside the item map, so gson parses
		// it a second time.
		List<Map<String, String>> smallImgList = gson.fromJson(MapUtils.getString(detailData, "发现图片"), new SelectDetailTypeToken(DisCover_SelectDetailActivity.this).getType());
		UMImage clickImg = new UMImage(DisCover_SelectDetailActivity.this, BitmapFactory.decodeResource(
				DisCover_SelectDetailActivity.this.getResources(),
				R.drawable.ic_launcher));
		// A missing or empty image list keeps the launcher icon. Otherwise the first entry's "缩略图"
		// value is used.
		if(smallImgList!=null && smallImgList.size()>0){
			clickImg = new UMImage(DisCover_SelectDetailActivity.this,smallImgList.get(0).get("缩略图"));
		}
		
		
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(title);
		weixinContent.setTitle("哎呦");
		weixinContent.setTargetUrl(shareUrl);
		weixinContent.setShareMedia(shareImageFail);
		umShareService.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(title);
		circleMedia.setTitle("哎呦");
		circleMedia.setShareMedia(shareImageFail);
		circleMedia.setTargetUrl(shareUrl);
		umShareService.setShareMedia(circleMedia);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(title);
		qqShareContent.setTitle("哎呦");
		qqShareContent.setShareMedia(shareImageFail);
		qqShareContent.setTargetUrl(shareUrl);
		umShareService.setShareMedia(qqShareContent);

		SinaShareContent sinaShareContent = new SinaShareContent();
		// Sina carries the link in the text itself: title "A" with link "u" becomes "Au".
		sinaShareContent.setShareContent(title + shareUrl);
		sinaShareContent.setShareImage(shareImageFail);
		sinaShareContent.setTargetUrl(shareUrl);
		umShareService.setShareMedia(sinaShareContent);
	}
	
	/**
	 * Sent from initSetData each time the screen opens, with request code 8198; onResponse has no
	 * case for that code, so a successful reply only falls through to default.
	 */
	private void saveReadRecord(){
		  
			requestParams = new HashMap<>();
			requestParams.put("interface", "WRITEDATA");
			requestParams.put("method", "P发现阅读_保存阅读记录");
			requestParams.put("用户编码", SystemConfigFactory.getInstance(this).getSystemConfig().getMemberSerialNumber());
			// The item map keys the id as "发现id" while the server parameter is "发现ID"; a missing
			// id is sent as an empty string. The praise and collection requests do the same.
			requestParams.put("发现ID", MapUtils.getString(detailData, "发现id", ""));
			requestParams.put("version", "2.1");
			StringRequest request = new RequestFactory(this, 8198, this).getStringRequest(requestParams);
			if (request != null) {
				request.setTag(DisCover_MainFragment.class.getSimpleName());
				RequestQueueManager.getInstance(this).getmRequestQueue().add(request);
			}
		 
	}
	
	/**
	 * Sends the same request whether or not the item is already praised; onResponse case 8196 then
	 * flips the local flag and icon.
	 */
	private void savePraise(){
			requestParams = new HashMap<>();
			requestParams.put("interface", "WRITEDATA");
			requestParams.put("method", "P发现点赞_保存点赞");
			requestParams.put("用户编码", SystemConfigFactory.getInstance(this).getSystemConfig().getMemberSerialNumber());
			requestParams.put("发现ID", MapUtils.getString(detailData, "发现id", ""));
			requestParams.put("version", "2.1");
			StringRequest request = new RequestFactory(this, 8196, this).getStringRequest(requestParams);
			if (request != null) {
				request.setTag(DisCover_MainFragment.class.getSimpleName());
				RequestQueueManager.getInstance(this).getmRequestQueue().add(request);
			}
	}
	
	/**
	 * Works like savePraise, but with request code 8197 and the collection method; case 8197 flips
	 * the collection flag.
	 */
	private void saveCollection(){
			requestParams = new HashMap<>();
			requestParams.put("interface", "WRITEDATA");
			requestParams.put("method", "P发现收藏_保存收藏");
			requestParams.put("用户编码", SystemConfigFactory.getInstance(this).getSystemConfig().getMemberSerialNumber());
			requestParams.put("发现ID", MapUtils.getString(detailData, "发现id", ""));
			requestParams.put("version", "2.1");
			StringRequest request = new RequestFactory(this, 8197, this).getStringRequest(requestParams);
			if (request != null) {
				request.setTag(DisCover_MainFragment.class.getSimpleName());
				RequestQueueManager.getInstance(this).getmRequestQueue().add(request);
			}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	public void initBindWidget() {
		titleText = (TextView) this.findViewById(R.id.top_titie);
		backButton = (ImageView) this.findViewById(R.id.top_back);
		webView = (WebView) this.findViewById(R.id.discover_select_detail_webview);
		forwardingLayout = (LinearLayout) this.findViewById(R.id.discover_select_detail_layout_forwarding);
		praiseLayout = (LinearLayout) this.findViewById(R.id.discover_select_detail_layout_praise);
		collectionLayout = (LinearLayout) this.findViewById(R.id.discover_select_detail_layout_collection);
		forwardingImage = (ImageView) this.findViewById(R.id.discover_select_detail_img_forwarding);
		praiseImage = (ImageView) this.findViewById(R.id.discover_select_detail_img_praise);
		collectionImage = (ImageView) this.findViewById(R.id.discover_select_detail_img_collection);
		shareButton = (ImageView) this.findViewById(R.id.top_share);
		commentEdit = (EditText) this.findViewById(R.id.edt_comment);
	}

	@Override
	public void initRefreshWidget() {
		webView.setWebViewClient(new SelectDetailWebViewClient(this));
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.discover_select_detail);
	}

	@Override
	public void initSetData() {
		// detailData must be parsed before setStyle and saveReadRecord, which both read it;
		// initShareSdk then registers the share handlers.
		detailData = JsonUtils.fromJsonToHashMap(getIntent().getStringExtra("data"));
		position = getIntent().getIntExtra("position",0);
		titleText.setText("详情");
		setStyle();
		
		saveReadRecord();
		initShareSdk();
	}

	@Override
	public void initSetListener() {
		backButton.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		forwardingLayout.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		commentEdit.setOnClickListener(this);
	}

	@Override
	public boolean isFinishing() {
		return super.isFinishing();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result of an SSO login to the handler registered for that request code; a
		// code with no handler is ignored.
		UMSsoHandler ssoHandler = umShareService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// A launcher that passed judgeView "发现" gets result 0 with the row position; any other
			// launcher gets result 1 with no data.
			if("发现".equals(getIntent().getStringExtra("judgeView"))){
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(0, intent);
				finish();
			}else{
				setResult(1);
				finish();
			}
		}
		if (v==forwardingLayout) {
			// The share button and this layout open the same panel with four platforms; QZone is
			// registered but is not in this list.
			umShareService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
			umShareService.openShare(this, false);
		}
		if (v==praiseLayout) {
			savePraise();
		}
		if (v==collectionLayout) {
			saveCollection();
		}
		if (v==shareButton) {
			umShareService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
			umShareService.openShare(this, false);
		}
		if (v==commentEdit) {
			// The comment screen receives a JSON map that names "发现" as its source and carries the
			// item id, or an empty string if the id is missing.
			Map<String, String> typeData = new HashMap<String, String>();
			
			typeData.put("judgeView", "发现");
			typeData.put("discoverId", MapUtils.getString(detailData, "发现id", ""));
			Intent intent = new Intent();
			intent.setClass(this, DynamicEvaluate.class);
			intent.putExtra("intentData", JsonUtils.toJson(typeData));
			startActivity(intent);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error,int requestCode) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back key press is consumed. It gives the same result codes as the back control,
		// but result 0 comes without the position extra. Every other key goes to the default
		// handling.
		boolean res = false;
			if (KeyEvent.KEYCODE_BACK == keyCode&&KeyEvent.ACTION_DOWN==event.getAction()) {
				if("发现".equals(getIntent().getStringExtra("judgeView"))){
					setResult(0);
					finish();
				}else{
					setResult(1);
					finish();
				}
				res = true;
			} else {
				res = super.onKeyDown(keyCode, event);
			}
		return res;
	}

	@Override
	public void onResponse(String response,int requestCode) {
		CommonUtils.showLogs(response);
		try {
			JSONObject obj = new JSONObject(response);
			if ("成功".equals(obj.getString("result"))) {
				switch (requestCode) {
				case 8196:
					// Toggle: "已点赞" becomes "未点赞" with the normal icon; any other value, including
					// a missing flag, becomes "已点赞" with the highlighted icon.
					if(MapUtils.getString(detailData, "是否点赞","").equals("已点赞")){
						detailData.put("是否点赞", "未点赞");
						praiseImage.setImageDrawable(getResources().getDrawable(R.drawable.img_praise_normal));
						Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show();
					}else{
						detailData.put("是否点赞", "已点赞");
						praiseImage.setImageDrawable(getResources().getDrawable(R.drawable.img_parise_hover));
						Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show();
					}
					break;
				case 8197:
					// Same toggle for "是否收藏": "已收藏" becomes "未收藏" with the gray icon, and anything
					// else becomes "已收藏" with the red one.
					if(MapUtils.getString(detailData, "是否收藏","").equals("已收藏")){
						detailData.put("是否收藏",  "未收藏");
						collectionImage.setImageDrawable(getResources().getDrawable(R.drawable.img_collection_gray));
						Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show();
					}else{
						detailData.put("是否收藏",  "已收藏");
						collectionImage.setImageDrawable(getResources().getDrawable(R.drawable.img_collection_red));
						Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			} else {
				// A refusal shows the server's errormsg and leaves flags and icons unchanged.
				Toast.makeText(this, obj.getString("errormsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, "解析错误", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the comment screen reloads the page and resets
		// shareUrl to the item's link, replacing any link a scripted share set.
		discoverLink  = MapUtils.getString(detailData, "发现链接","");
		shareUrl = MapUtils.getString(detailData, "分享链接", "");
		// JavaScript is enabled before the load so the page's scripts run on the first load as
		// well.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(discoverLink);
		buildShareContent();
	}
	
	
	/**
	 * Only the exact values "已点赞" and "已收藏" select the highlighted icons; missing or other values
	 * show the plain ones.
	 */
	public void setStyle(){
		if(MapUtils.getString(detailData, "是否点赞","").equals("已点赞")){
			praiseImage.setImageDrawable(getResources().getDrawable(R.drawable.img_parise_hover));
		}else{
			praiseImage.setImageDrawable(getResources().getDrawable(R.drawable.img_praise_normal));
		}
		
		if(MapUtils.getString(detailData, "是否收藏","").equals("已收藏")){
			collectionImage.setImageDrawable(getResources().getDrawable(R.drawable.img_collection_red));
		}else{
			collectionImage.setImageDrawable(getResources().getDrawable(R.drawable.img_collection_gray));
		}
	}

}
