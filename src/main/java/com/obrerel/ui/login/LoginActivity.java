/*
 * Logs a member in, either with phone and password or through a social account, and both paths end
 * in loginWith. The phone path validates the form and posts request 12291. The social path records
 * the platform in loginType, clears openId and starts Umeng OAuth, and the listeners it hands
 * results to lead to fetchPlatformInfo and requestSocialLogin. Every reply arrives in onResponse,
 * which switches on the request code. When request 12292 finds a user code it chains request
 * 12293; with no user code it hands the account to registration. The back button and the back key
 * both return to SplashActivity instead of the previous screen.
 */
package com.obrerel.ui.login;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.MainActivity;
import com.obrerel.ui.PublicBaseActivity;
import com.obrerel.util.CommonUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Login by phone and password (12291), or by a social account: 12292 looks up the member bound to
 * openId/loginType, then 12293 logs that member in; an unbound account goes to RegisterActivity in
 * bind mode.
 */
public class LoginActivity extends PublicBaseActivity implements View.OnClickListener, RequestCallback {
	private TextView titleText, forgetText, registerText, weixinButton, qqButton, weiboButton;
	private ImageView backButton;
	private EditText phoneEdit, passwordEdit;
	private Button loginButton;

	private HashMap<String, String> requestParams;
	// 第三方登录信息
	String openId = "";
	String loginType = "";
	// 社会化登录用户编码
	private String userCode;
	/**
	 * This one service, under the key "com.umeng.login", runs OAuth and the platform-info calls
	 * and also supplies the SSO handlers used in onActivityResult.
	 */
	UMSocialService umLoginService = UMServiceFactory.getUMSocialService("com.umeng.login");

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.login_login);
	}

	@Override
	public void initBindWidget() {
		backButton = (ImageView) findViewById(R.id.login_title_back);
		titleText = (TextView) findViewById(R.id.login_title_content);
		phoneEdit = (EditText) findViewById(R.id.login_edt_phone);
		passwordEdit = (EditText) findViewById(R.id.login_edt_pwd);
		loginButton = (Button) findViewById(R.id.login_btn_login);
		forgetText = (TextView) findViewById(R.id.login_tv_forget);
		registerText = (TextView) findViewById(R.id.login_tv_register);
		weixinButton = (TextView) findViewById(R.id.login_tv_weixin);
		qqButton = (TextView) findViewById(R.id.login_tv_qq);
		weiboButton = (TextView) findViewById(R.id.login_tv_weibo);
	}

	@Override
	public void initSetListener() {
		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgetText.setOnClickListener(this);
		registerText.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
	}

	@Override
	public void initSetData() {
		titleText.setText(R.string.login);
		// Registers the Sina, QQ and WeChat handlers that the OAuth and SSO calls use.
		umLoginService.getConfig().setSsoHandler(new SinaSsoHandler());
		new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_APP_SECRET").addToSocialSDK();
		new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_APP_SECRET").addToSocialSDK();
	}

	@Override
	public void initRefreshWidget() {
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// Back opens the splash screen and closes this one rather than returning down the
			// stack.
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		} else if (v == loginButton) {
			if (validateForm()) {
				requestLogin();
			}
		} else if (v == forgetText) {
			// Forgot-password opens on top without finishing, so back returns here, unlike
			// register, which closes this screen.
			startActivity(new Intent(this, ForgetPwdActivity.class));
		} else if (v == registerText) {
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
		} else if (v == weixinButton) {
			// The platform names "微信", "QQ" and "微博" are what the server later receives as 接口类型.
			socialLogin("微信", SHARE_MEDIA.WEIXIN);
		} else if (v == qqButton) {
			socialLogin("QQ", SHARE_MEDIA.QQ);
		} else if (v == weiboButton) {
			socialLogin("微博", SHARE_MEDIA.SINA);
		}
	}

	private boolean validateForm() {
		String msg_error = "";
		if (!CommonUtils.ping()) {
			msg_error = "网络异常！";
		} else if (StringUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			msg_error = "请输入手机号！";
		} else if (phoneEdit.getText().toString().trim().length() < 11) {
			msg_error = "手机号位数应为11位！";
		} else if (StringUtils.isEmpty(passwordEdit.getText().toString().trim())) {
			msg_error = "请输入密码！";
		} else if (passwordEdit.getText().toString().trim().length() < 6) {
			msg_error = "密码长度应为6-16位！";
		}
		if (StringUtils.isNotEmpty(msg_error)) {
			CommonUtils.showMyToast(this, msg_error);
			return false;
		}
		return true;
	}

	// 第三方授权，结果由ShareAuthListener接收
	private void socialLogin(String type, SHARE_MEDIA platform) {
		loginType = type;
		// openId is cleared so an id left from an earlier attempt on another platform cannot be
		// sent with the new type.
		openId = "";
		umLoginService.doOauthVerify(this, platform, new ShareAuthListener(this));
	}

	// 获取第三方平台用户信息，结果由LoginShareListener接收
	void fetchPlatformInfo(SHARE_MEDIA platform) {
		umLoginService.getPlatformInfo(this, platform, new LoginShareListener(this));
	}

	private void sendRequest(int requestCode) {
		if (progressDialog != null) {
			progressDialog.show();
		}
		// The request is built from the requestParams field, so the caller sets that field first.
		StringRequest stringRequest = new RequestFactory(this, requestCode, this).getStringRequest(requestParams);
		if (stringRequest != null) {
			stringRequest.setTag(LoginActivity.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue().add(stringRequest);
		}
	}

	// 登录请求
	private void requestLogin() {
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "login");
		requestParams.put("method", "login");
		requestParams.put("手机号码", phoneEdit.getText().toString().trim());
		requestParams.put("会员密码", passwordEdit.getText().toString().trim());
		// Only the password login sends a version field.
		requestParams.put("version", "2.1");
		sendRequest(12291);
	}

	// 查询第三方账号绑定的用户
	void requestSocialLogin() {
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "BASEREADDATA");
		requestParams.put("method", "P社会化登录信息_查询");
		requestParams.put("接口Key", openId);
		requestParams.put("接口类型", loginType);
		sendRequest(12292);
	}

	// 社会化登录请求接口
	private void requestMemberLogin() {
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "BASEREADDATA");
		requestParams.put("method", "P会员社会化登录");
		requestParams.put("用户编码", userCode);
		sendRequest(12293);
	}

	// 保存会员信息并进入主页
	private void loginWith(HashMap<String, String> member) {
		// Every field falls back to "" when its key is missing, so a short member map still logs
		// in with blank values. The config is written before MainActivity starts.
		SystemConfigFactory.getInstance(this).getSystemConfig().setMemberSerialNumber(MapUtils.getString(member, "会员编码", ""));
		SystemConfigFactory.getInstance(this).getSystemConfig().setMemberType(MapUtils.getString(member, "会员类型", ""));
		SystemConfigFactory.getInstance(this).getSystemConfig().setMemberCardNumber(MapUtils.getString(member, "会员卡号", ""));
		SystemConfigFactory.getInstance(this).getSystemConfig().setMemberName(MapUtils.getString(member, "会员名称", ""));
		SystemConfigFactory.getInstance(this).getSystemConfig().setMemberPhone(MapUtils.getString(member, "手机号码", ""));
		SystemConfigFactory.getInstance(this).getSystemConfig().setToken(MapUtils.getString(member, "登录密钥", ""));
		startActivity(new Intent(this, MainActivity.class));
		// Finishing keeps back on the main screen from returning to login.
		finish();
	}

	@Override
	public void onResponse(String response, int requestCode) {
		CommonUtils.showLogs(response);
		if (progressDialog != null) {
			progressDialog.hide();
		}
		try {
			JSONObject responseObject = new JSONObject(response);
			if ("成功".equals(responseObject.getString("result"))) {
				// Every successful reply is read as a list of string maps; a missing dataset
				// throws JSONException and ends in the parse-error toast.
				List<HashMap<String, String>> dataList = gson.fromJson(responseObject.getString("dataset"), new LoginHashListType(this).getType());
				switch (requestCode) {
				// 12291 falls through to 12293 and both log in with the first row. An empty list
				// does nothing, leaving the user on this screen with the dialog already hidden.
				case 12291:// 登录
				case 12293:// 社会化登录
					if (dataList.size() > 0) {
						loginWith(dataList.get(0));
					}
					break;
				case 12292:// 第三方账号绑定查询
					// An empty list and a row without 用户编码 both give "", so both lead to the bind
					// path.
					userCode = dataList.size() > 0 ? MapUtils.getString(dataList.get(0), "用户编码", "") : "";
					// 未绑定：去绑定手机号
					if (StringUtils.isEmpty(userCode)) {
						Intent intent = new Intent(this, RegisterActivity.class);
						// RegisterActivity receives the account under the extras openid and
						// loginType.
						intent.putExtra("openid", openId);
						intent.putExtra("loginType", loginType);
						startActivity(intent);
						finish();
					} else {
						requestMemberLogin();
					}
					break;
				}
			} else {
				CommonUtils.showMyToast(this, responseObject.getString("errormsg"));
			}
		} catch (JSONException exception) {
			CommonUtils.showMyToast(this, "解析错误");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 第三方授权页面返回后交给对应的SSO handler
		UMSsoHandler ssoHandler = umLoginService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 keeps a held back key from firing again; this matches the back
		// button and leads to the splash screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
