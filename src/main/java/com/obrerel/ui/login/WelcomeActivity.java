/*
 * Launch screen that registers the device, starts periodic location updates and decides which
 * screen comes next. initSetContentView queues the device registration (type 12305) and starts the
 * location client; initSetData then opens StartActivity while the stored installation flag is not
 * 1, opens SplashActivity when the ping fails or no token is stored, and otherwise queues a login
 * check (type 12304). onResponse turns a successful check into stored member fields and
 * MainActivity, and a failed or unparsable one into SplashActivity. Reverse-geocode results, when
 * they arrive, are saved to the system config as latitude, longitude and address.
 */
package com.obrerel.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obrerel.R;
import com.obrerel.app.ObrerelApp;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.MainActivity;
import com.obrerel.ui.PublicBaseActivity;
import com.obrerel.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *         欢迎页面
 *
 */

public class WelcomeActivity extends PublicBaseActivity implements
		OnGetGeoCoderResultListener, RequestCallback {

	BDLocation location;
	/**
	 * 用于获取定位信息
	 */
	public static LocationClient locationClient;
	/**
	 * 获取定位结果
	 */
	public static Handler locationHandler;

	// 设置定位的模式
	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	/**
	 * Coordinate system passed to setCoorType in configureLocation.
	 */
	private String coordType = "gcj02";
	/**
	 * Created at construction; initSetListener attaches this activity as its result listener.
	 */
	GeoCoder geoCoder = GeoCoder.newInstance();
	/**
	 * Built fresh by registerDevice on each call; null until then.
	 */
	private HashMap<String, String> deviceParams = null;
	private HashMap<String, String> verifyParams;
	
	/**
	 * 设备注册
	 */
	private void registerDevice() {
		// UUID is the telephony device id. 设备信息 carries Build.MODEL.
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();
		String model = android.os.Build.MODEL;
		String systemVersion = android.os.Build.VERSION.RELEASE;

		deviceParams = new HashMap<String, String>();
		deviceParams.put("interface", "DEVREG");
		deviceParams.put("method", "DEVREG");
		deviceParams.put("UUID", device_id);
		deviceParams.put("设备版本", systemVersion);
		deviceParams.put("设备信息", model);
		deviceParams.put("设备类型", "Android");
		deviceParams
				.put("用户编码",
						SystemConfigFactory.getInstance(this)
								.getSystemConfig().getMemberSerialNumber());
		deviceParams.put("version", "2.1");
		// onResponse ignores the reply to type 12305: initSetData or the login check opens the
		// next screen.
		StringRequest stringRequest = new RequestFactory(this,
				12305, this).getStringRequest(deviceParams);
		if (stringRequest != null) {
			// Tagged with MainActivity's name rather than this class's.
			stringRequest.setTag(MainActivity.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue()
					.add(stringRequest);
		}
	}
	
	/**
	 * Takes the client from the application object, configures it before start(), then publishes a
	 * new WelcomeLocationHandler both in the static field and on the application object; both
	 * static fields outlive this activity.
	 */
	private void startLocation() {
		locationClient = ((ObrerelApp) getApplication()).locationClient;
		configureLocation();
		locationClient.start();
		locationHandler = new WelcomeLocationHandler(this);
		((ObrerelApp) getApplication()).handler = locationHandler;
	}

	/**
	 * 配置定位的参数
	 */
	private void configureLocation() {
		LocationClientOption option = new LocationClientOption();
		// 设置定位模式
		option.setLocationMode(locationMode);
		// 设置返回的定位结果坐标系
		option.setCoorType(coordType);
		// 设置连续定位请求的间隔，5分钟
		option.setScanSpan(1000 * 60 * 5);
		// 设置是否使用gps
		option.setOpenGps(true);
		// 设置是否当gps有效时输出GPS结果
		option.setLocationNotify(true);
		// 设置是否忽略杀死定位进程
		option.setIgnoreKillProcess(true);
		// 不使用模拟GPS
		option.setEnableSimulateGps(false);

		// 设置是否需要返回位置语义化结果
		option.setIsNeedLocationDescribe(true);

		// 设置是否需要返回位置poi结果
		option.setIsNeedLocationPoiList(true);
		// The option object has no effect until passed here; its scan span is 1000 * 60 * 5 =
		// 300000 ms.
		locationClient.setLocOption(option);
	}
	
	
	/**
	 * 验证是否登录
	 */
	private void verifyLogin() {
		// Sends the stored member code and login key as request type 12304, whose reply onResponse
		// handles; if RequestFactory returns null, nothing is sent and this screen stays open.
		verifyParams = new HashMap<String, String>();
		verifyParams.put("interface", "verifylogin");
		verifyParams.put("method", "verifylogin");
		verifyParams
				.put("会员编码",
						SystemConfigFactory.getInstance(this)
								.getSystemConfig().getMemberSerialNumber());
		verifyParams.put("登录密钥", SystemConfigFactory.getInstance(this)
				.getSystemConfig().getToken());
		StringRequest stringRequest = new RequestFactory(this,
				12304, this)
				.getStringRequest(verifyParams);
		if (stringRequest != null) {
			stringRequest.setTag(SplashActivity.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue()
					.add(stringRequest);
		}
	}

	@Override
	public void initBindWidget() {

	}

	@Override
	public void initRefreshWidget() {
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.login_welcome);
		// Both run before any routing in initSetData, so registration and location start whichever
		// screen comes next.
		registerDevice();
		startLocation();
	}

	@Override
	public void initSetData() {
		// Any installation value other than 1 sends the user to the guide screen; a successful
		// ping plus a stored token is needed to skip SplashActivity.
		if (SystemConfigFactory.getInstance(this).getSystemConfig()
				.getInstallation() != 1) {
			Intent intent = new Intent();
			intent.setClass(this, StartActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (!CommonUtils.ping()) {
				Intent intent = new Intent();
				intent.setClass(this, SplashActivity.class);
				startActivity(intent);
				finish();
			} else {
				if (StringUtils.isNotEmpty(SystemConfigFactory.getInstance(this)
						.getSystemConfig().getToken())) {
					verifyLogin();
				} else {
					Intent intent = new Intent();
					intent.setClass(this, SplashActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
		// Set after routing on every path, so the first launch sees StartActivity and later ones
		// go straight to the network and token checks.
		SystemConfigFactory.getInstance(this).getSystemConfig()
				.setInstallation(1);
	}

	@Override
	public void initSetListener() {
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult results) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult results) {
		// A null or failed result only shows a toast and leaves the stored location unchanged.
		if (results == null || results.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// Doubles become strings by concatenation, e.g. 116.4 gives "116.4"; a null address would
		// be stored as the text "null".
		String longitude = results.getLocation().longitude + "";// 经度
		String latitude = results.getLocation().latitude + "";// 纬度
		String addressDetail = results.getAddress() + "";// 地址
		CommonUtils.showLogs(longitude + latitude + addressDetail + "======");
		SystemConfigFactory.getInstance(this).getSystemConfig()
				.setLat(latitude);
		SystemConfigFactory.getInstance(this).getSystemConfig()
				.setLng(longitude);
		SystemConfigFactory.getInstance(this).getSystemConfig()
				.setAddressDetail(addressDetail);

	}

	@Override
	public void onResponse(String result, int type) {
		if (type == 12305) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if ("成功".equals(jsonObject.getString("result"))) {
				switch (type) {
				case 12304: {
					// Parses "dataset" into a list of string maps and reads only its first entry,
					// so at least one entry is expected.
					List<Map<String, String>> user = gson.fromJson(
							jsonObject.getString("dataset"),
							new WelcomeHashListType(WelcomeActivity.this)
									.getType());
					// MapUtils.getString returns "" for a missing key, so absent fields overwrite
					// the stored values with empty strings.
					SystemConfigFactory.getInstance(this).getSystemConfig()
							.setMemberSerialNumber(
									MapUtils.getString(user.get(0), "会员编码", ""));
					SystemConfigFactory.getInstance(this).getSystemConfig()
							.setMemberType(
									MapUtils.getString(user.get(0), "会员类型", ""));
					SystemConfigFactory.getInstance(this).getSystemConfig()
							.setMemberCardNumber(
									MapUtils.getString(user.get(0), "会员卡号", ""));
					SystemConfigFactory.getInstance(this).getSystemConfig()
							.setMemberName(
									MapUtils.getString(user.get(0), "会员名称", ""));
					SystemConfigFactory.getInstance(this).getSystemConfig()
							.setMemberPhone(
									MapUtils.getString(user.get(0), "手机号码", ""));
					SystemConfigFactory.getInstance(this).getSystemConfig()
							.setToken(MapUtils.getString(user.get(0), "登录密钥", ""));
					Intent intent = new Intent();
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
					finish();
				}
					break;
				default:
					break;
				}
			} else {
				// A failed login check leads to SplashActivity.
				Toast.makeText(this, jsonObject.getString("errormsg"),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(this, SplashActivity.class);
				startActivity(intent);
				finish();
			}
		} catch (JSONException e) {
			// Malformed or keyless replies also fall back to SplashActivity after a "解析错误" toast.
			Toast.makeText(this, "解析错误", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error, int type) {

	}

}
