/*
 * Runs the phone registration screen and, when started with an "openid" extra, a flow that binds a
 * phone number to a social-login account. The code button asks the server to send a verification
 * code. Submit runs local field checks and then a server check of that code. onResponse matches on
 * the request code and starts the next request: a plain registration goes register, login, save
 * user info, then SetHeadActivity, while bind mode goes mobile login, bind social, save user info,
 * then SetHeadActivity. Each request method rebuilds the shared requestParams map and shows the
 * progress dialog, and every response hides it before parsing; memberList carries the member row
 * from the login steps to the later ones.
 */
package com.obrerel.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.util.CommonUtils;
import com.obrerel.ui.LoadingDialog;
import com.obrerel.ui.MainActivity;
import com.obrerel.ui.PublicBaseActivity;
import com.obrerel.ui.discover.DisCover_MainFragment;
import com.obrerel.view.MyProgressDialog;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends PublicBaseActivity implements View.OnClickListener, RequestCallback {
	private TextView titleText, confirmButton, privacyText, registerTipText;
	private ImageView backButton;
	/**
	 * codeTimeButton is an EditText used as the code button; its text is compared with the idle
	 * label "获取验证码" in onClick to decide whether a new code may be requested.
	 */
	EditText codeEdit, codeTimeButton;
	private EditText phoneEdit, passwordEdit;
	
	public MyProgressDialog progressDialog;// 等待框
	private HashMap<String, String> requestParams;
	private int codeSent = 0;  
	
	private String verifyCode;// 验证码
	
	// 验证码倒计时
	Runnable countdownRunnable = new RegisterCountdown(this);
	/**
	 * Runs countdownRunnable on the thread that creates the activity; the callbacks are removed
	 * once the code passes the server check.
	 */
	Handler handler = new Handler();
	/**
	 * Set back to 60 each time a code request is accepted in onClick.
	 */
	int countdownSeconds = 60;

	/**
	 * An empty openId means plain registration; a non-empty one switches the screen, the
	 * code-check reply and the final steps to bind mode.
	 */
	private String openId = "";
	/**
	 * Sent as "接口类型" in the bind request and passed on when case 12292 relaunches this activity.
	 */
	private String loginType = "";

	// 会员信息列表
	private List<HashMap<String, String>> memberList;
	// 社会化登录用户编码
	private String userCode;

	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context with Calligraphy lets its custom fonts apply to the views this
		// activity inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	@Override
	public void initBindWidget() {
		backButton = (ImageView) findViewById(R.id.login_title_back);
		titleText = (TextView) findViewById(R.id.login_title_content);
		phoneEdit = (EditText) findViewById(R.id.login__register_edt_phone);
		codeEdit = (EditText) findViewById(R.id.login__register_edt_code);
		codeTimeButton = (EditText) findViewById(R.id.login__register_edt_time);
		passwordEdit = (EditText) findViewById(R.id.login__register_edt_pwd);
		privacyText = (TextView) findViewById(R.id.lagin_tv_privacy);
		registerTipText = (TextView) findViewById(R.id.login_register_tv);
		confirmButton = (TextView) findViewById(R.id.login_title_ok);
	}

	@Override
	public void initRefreshWidget() {
		// Underlines the privacy text so it reads as a link; clicks on it open PrivacyActivity.
		privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.login_register);
		// The dialog is built here, right after the layout, so that every request method finds it
		// ready to show.
		initProgressDialog();
	}
	private void initProgressDialog() {
		progressDialog = new MyProgressDialog(RegisterActivity.this,
				R.style.DialogStyle);
		// Non-cancelable and unaffected by outside touches, so the user cannot dismiss it while a
		// request is in flight.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initSetData() {
		confirmButton.setText("提交");

		// loginType is read only together with openid; without the extra both keep their empty
		// defaults.
		if (getIntent().getStringExtra("openid") != null) {
			openId = getIntent().getStringExtra("openid");
			loginType = getIntent().getStringExtra("loginType");
		}
		// Bind mode changes the title and shows a tip about the default password; otherwise the
		// title comes from the register string resource.
		if (StringUtils.isNotEmpty(openId)) {
			titleText.setText("绑定手机号");
			registerTipText.setText("提示：如果手机号是第一次使用，默认登录密码为手机号后六位！");
		} else {
			titleText.setText(RegisterActivity.this.getResources().getString(
					R.string.register));
		}
	}

	@Override
	public void initSetListener() {
		backButton.setOnClickListener(this);
		privacyText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		codeTimeButton.setOnClickListener(this);
	}
	@SuppressWarnings("incomplete-switch")
	@Override
	public void onClick(View v) {
		// Back returns to SplashActivity and finishes, the same as the hardware back key in
		// onKeyDown.
		if (v == backButton) {
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
		}

		if (v == confirmButton) {
			// validateForm reports failure as "-1" and anything else as passing.
			// The code check's reply sends the register, or in bind mode the mobile login.
			if (validateForm().equals("-1")) {
				return;
			}
		}
		if (v == privacyText) {
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, PrivacyActivity.class);
			startActivity(intent);
		}
		// A code is requested only when the phone field has text and the button shows its idle
		// label; any other label, such as a running countdown, gets a retry toast.
		if (v == codeTimeButton) {
			if (StringUtils.isEmpty(phoneEdit.getText().toString().trim())) {
				CommonUtils.showMyToast(this, "请输入手机号");

			} else if (!"获取验证码"
					.equals(codeTimeButton.getText().toString().trim())) {
				CommonUtils.showMyToast(this, "请稍后再试");
			} else {
				// The counter is reset before the request so that the countdown started by the
				// reply begins from 60.
				countdownSeconds = 60;
				requestVerifyCode();
			}
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, which is toasted. When every field is
	 * filled, this starts the asynchronous code check and returns "".
	 */
	private String validateForm() {
		// result stays "" unless a check fails; the last branch leaves it "" and starts the code
		// check instead.
		String result = "";
		String msg_error = "";
		// The network check runs first so that no field message is shown and no request is sent
		// while offline.
		if (!CommonUtils.ping()) {
			msg_error = "网络异常！";
			result = "-1";
		} else if (StringUtils
				.isEmpty(phoneEdit.getText().toString().trim())) {
			msg_error = "请输入手机号！";
			result = "-1";
		} else if (phoneEdit.getText().toString().trim().length() < 11) {
			msg_error = "手机号位数应大于11位！";
			result = "-1";
		} 
		else if (StringUtils.isEmpty(passwordEdit.getText().toString()
				.trim())) {
			msg_error = "请输入密码！";
			result = "-1";
		} else if (passwordEdit.getText().toString()
				.trim().length() < 6) {
			msg_error = "密码长度应为6-16位！";
			result = "-1";
		} else if (StringUtils.isEmpty(codeEdit.getText().toString()
				.trim())) {
			msg_error = "请输入验证码！";
			result = "-1";
		} else if (StringUtils.isNotEmpty(codeEdit.getText().toString()
				.trim())) {
			requestCodeCheck();
		}
		if (StringUtils.isNotEmpty(msg_error)) {
			CommonUtils.showMyToast(this, msg_error);
		}
		return result;
	}
	// 获取验证码
	private void requestVerifyCode() {
		// Every request method follows this pattern: show the dialog, build a new params map,
		// create the request through RequestFactory with a request code and this activity as
		// callback, then tag and enqueue it if it is not null.
		if (progressDialog != null) {
			progressDialog.show();
		}
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "BASEREADDATA");
		requestParams.put("method", "P生成会员手机验证码");
		requestParams.put("手机号码", phoneEdit.getText().toString().trim());
		requestParams.put("验证码类型", "用户注册");

		// The request code 12289 comes back unchanged in onResponse, where it selects the case
		// that starts the countdown.
		StringRequest stringRequest = new RequestFactory(RegisterActivity.this,
						12289, this)
				.getStringRequest(requestParams);
		if (stringRequest != null) {
			// A Volley tag lets requests with the same tag be cancelled together through the
			// queue.
			stringRequest
					.setTag(DisCover_MainFragment.class.getSimpleName());
			RequestQueueManager.getInstance(RegisterActivity.this)
					.getmRequestQueue().add(stringRequest);
		}
	}
	// 注册
	private void requestRegister() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "REGEDIT");
		requestParams.put("method", "REGEDIT");
		requestParams.put("手机号码", phoneEdit.getText().toString().trim());
		// The password is sent together with the code; validateForm has already required at least
		// 6 characters.
		requestParams.put("密码", passwordEdit.getText().toString().trim());
		requestParams.put("验证码", codeEdit.getText().toString().trim());
		StringRequest stringRequest = new RequestFactory(RegisterActivity.this,
						196610, this)
				.getStringRequest(requestParams);
		if (stringRequest != null) {
			stringRequest
					.setTag(DisCover_MainFragment.class.getSimpleName());
			RequestQueueManager.getInstance(RegisterActivity.this)
					.getmRequestQueue().add(stringRequest);
		}
	}
	// 验证码校验
	private void requestCodeCheck() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "BASEREADDATA");
		// The reply is handled in case 12288, which decides between registration and mobile login.
		requestParams.put("method", "P验证码是否可用");
		requestParams.put("手机号码", phoneEdit.getText().toString().trim());
		requestParams.put("验证码", codeEdit.getText().toString().trim());

		StringRequest stringRequest = new RequestFactory(RegisterActivity.this,
						12288, this)
				.getStringRequest(requestParams);
		if (stringRequest != null) {
			stringRequest
					.setTag(DisCover_MainFragment.class.getSimpleName());
			RequestQueueManager.getInstance(RegisterActivity.this)
					.getmRequestQueue().add(stringRequest);
		}
	}

	/**
	 * 手机号注册登录，绑定第三方账号时在验证码校验通过后调用
	 */
	private void requestMobileLogin() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		requestParams = new HashMap<String, String>();
		// Sends phone and code without a password; the reply's rows become memberList in case
		// 12294.
		requestParams.put("interface", "MOBLIEREGLOGIN");
		requestParams.put("method", "P会员_手机号注册登录");
		requestParams.put("手机号码", phoneEdit.getText().toString().trim());
		requestParams.put("验证码", codeEdit.getText().toString().trim());
		StringRequest stringRequest = new RequestFactory(RegisterActivity.this,
						12294,
						this).getStringRequest(requestParams);
		if (stringRequest != null) {
			stringRequest.setTag(RegisterActivity.class.getSimpleName());
			RequestQueueManager.getInstance(RegisterActivity.this)
					.getmRequestQueue().add(stringRequest);
		}
	}

	// 社会化登录信息绑定
	private void requestBindSocial() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "WRITEDATA");
		requestParams.put("method", "P社会化登录信息_绑定");
		requestParams.put("接口Key", openId);
		requestParams.put("接口类型", loginType);
		// Reads the member code from the first row of memberList, which case 12294 stores just
		// before calling this; memberList must hold at least one row.
		requestParams.put("用户编码", MapUtils.getString(memberList.get(0), "会员编码", ""));

		StringRequest stringRequest = new RequestFactory(RegisterActivity.this,
						12295, this)
				.getStringRequest(requestParams);
		if (stringRequest != null) {
			stringRequest.setTag(RegisterActivity.class.getSimpleName());
			RequestQueueManager.getInstance(RegisterActivity.this)
					.getmRequestQueue().add(stringRequest);
		}
	}

	// 社会化登录请求接口
	private void requestSocialLogin() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "BASEREADDATA");
		requestParams.put("method", "P会员社会化登录");
		// userCode is filled by case 12292 from the "用户编码" field of the reply.
		requestParams.put("用户编码", userCode);

		StringRequest stringRequest = new RequestFactory(
				RegisterActivity.this,
				12293, this)
				.getStringRequest(requestParams);
		if (stringRequest != null) {
			stringRequest.setTag(LoginActivity.class.getSimpleName());
			RequestQueueManager.getInstance(RegisterActivity.this)
					.getmRequestQueue().add(stringRequest);
		}
	}

	// 保存用户信息
	private void requestSaveUserInfo() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "WRITEDATA");
		requestParams.put("method", "P用户信息_保存信息");
		// Relies on memberList holding a row, stored by case 12291 after login or by case 12294 in
		// bind mode.
		requestParams.put("用户编码",
				MapUtils.getString(memberList.get(0), "会员编码", ""));
		requestParams.put("用户类型", "");
		// Saves a fixed default nickname and sends every other profile field empty.
		requestParams.put("用户昵称", "秀宝宝");
		requestParams.put("用户头像", "");
		requestParams.put("血型", "");
		requestParams.put("博客地址", "");
		requestParams.put("个性域名", "");
		requestParams.put("电子邮箱", "");
		requestParams.put("QQ", "");
		requestParams.put("职业信息", "");
		requestParams.put("标签", "");

		StringRequest stringRequest = new RequestFactory(RegisterActivity.this,
						12297, this)
				.getStringRequest(requestParams);
		if (stringRequest != null) {
			stringRequest.setTag(RegisterActivity.class.getSimpleName());
			RequestQueueManager.getInstance(RegisterActivity.this)
					.getmRequestQueue().add(stringRequest);
		}
	}
	// 登录请求
	private void requestLogin() {
		if (progressDialog != null) {
			progressDialog.show();
		}

		requestParams = new HashMap<String, String>();
		// Logs in with the phone and password just registered so that the reply supplies the
		// member data used by the later steps.
		requestParams.put("interface", "login");
		requestParams.put("method", "login");
		requestParams.put("手机号码", phoneEdit.getText().toString().trim());
		requestParams.put("会员密码", passwordEdit.getText().toString().trim());
		requestParams.put("version", "2.1");
		StringRequest stringRequest = new RequestFactory(
				RegisterActivity.this,
				12291, this).getStringRequest(
				requestParams);
		if (stringRequest != null) {
			stringRequest.setTag(RegisterActivity.class.getSimpleName());
			RequestQueueManager.getInstance(RegisterActivity.this)
					.getmRequestQueue().add(stringRequest);
		}
	}
	 // 处理数据
    @Override
    public void onResponse(String response, int requestCode){
    	// The dialog is hidden before parsing so that server errors and parse errors also leave it
    	// closed.
    	CommonUtils.showLogs(response);
    	if (progressDialog != null) {
			progressDialog.hide();
		}
        try{
            JSONObject responseObject = new JSONObject(response);
            // Only a result of "成功" reaches the switch; any other result shows the server's
            // "errormsg". A missing key or bad JSON throws JSONException and shows "解析错误".
            if ("成功".equals(responseObject.getString("result"))) {
                LoadingDialog.hideLoading();
                // The dataset is parsed into a list of string maps for every request code, even
                // for cases that ignore it.
                List<HashMap<String, String>> dataList = gson.fromJson(responseObject.getString("dataset"), new RegisterHashListType(RegisterActivity.this).getType());
                switch(requestCode){

					case 12289:// 获取验证码
						codeSent = 1;// 发送标记
						codeEdit.setVisibility(View.VISIBLE);
						codeTimeButton.setVisibility(View.VISIBLE);
						// A delay of 0 starts the countdown at once, after the server has accepted
						// the code request.
						handler.postDelayed(countdownRunnable, 0);
						break;

					case 12288:// 验证码校验
						// An empty dataset ends this case without a message; the dialog is already
						// hidden.
						if (dataList.size() > 0) {
							if (MapUtils.getString(dataList.get(0), "验证结果","").equals("可使用")) {
								// Stopping the countdown and hiding the button keeps the countdown
								// from running on after the code is accepted.
								handler.removeCallbacks(countdownRunnable);
								codeTimeButton.setVisibility(View.GONE);
								// In bind mode a valid code leads straight to mobile login;
								// otherwise the password field is shown and the register follows.
								if (StringUtils.isNotEmpty(openId)) {// 第三方登录
									requestMobileLogin();
								} else {
									passwordEdit.setVisibility(View.VISIBLE);
									codeEdit.setVisibility(View.GONE);
									requestRegister();
								}
							} else {
								CommonUtils.showMyToast(this, "验证码错误或已失效");
							}
						} 
						break;

					case 196610:// 注册
						Toast.makeText(RegisterActivity.this, "注册成功！",
								Toast.LENGTH_SHORT).show();
						// After a successful registration the same phone and password are used to
						// log in at once.
						requestLogin();
						break;
					case 12291:// 登录
						if (dataList.size() > 0) {
							// memberList is stored before the config is written so that
							// requestSaveUserInfo and case 12297 can read the same row.
							memberList = dataList;
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberSerialNumber(MapUtils.getString(dataList.get(0), "会员编码", ""));
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberType(MapUtils.getString(dataList.get(0), "会员类型", ""));
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberCardNumber(MapUtils.getString(dataList.get(0), "会员卡号", ""));
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberName(MapUtils.getString(dataList.get(0), "会员名称", ""));
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberPhone(MapUtils.getString(dataList.get(0), "手机号码", ""));
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setToken(MapUtils.getString(dataList.get(0), "登录密钥", ""));
							requestSaveUserInfo();
						}
						break;
					case 12293:// 社会化登录
						if (dataList.size() > 0) {
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberSerialNumber(MapUtils.getString(dataList.get(0), "会员编码", ""));
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberType(MapUtils.getString(dataList.get(0), "会员类型", ""));
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberCardNumber(MapUtils.getString(dataList.get(0), "会员卡号", ""));
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberName(MapUtils.getString(dataList.get(0), "会员名称", ""));
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberPhone(MapUtils.getString(dataList.get(0), "手机号码", ""));
							SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setToken(MapUtils.getString(dataList.get(0), "登录密钥", ""));
							// A successful social login goes straight to MainActivity and skips
							// the profile steps.
							Intent intent = new Intent();
							intent.setClass(RegisterActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
						break;
					case 12294:

						// Stored without a size check; requestBindSocial reads its first row.
						memberList = dataList;
						requestBindSocial();
						break;

					case 12295:
						// After binding, the flow joins the plain registration path at the
						// save-user-info step.
						requestSaveUserInfo();
						break;

					case 12292:
						if (dataList.size() > 0) {
							userCode = MapUtils.getString(dataList.get(0), "用户编码","");
						}
						// If the reply has no user code (an empty dataset leaves userCode unset),
						// this activity is relaunched with openid and loginType, which opens bind
						// mode. Otherwise the social login request follows.
						if (StringUtils.isEmpty(userCode)) {
							Intent intent = new Intent();
							intent.setClass(RegisterActivity.this,RegisterActivity.class);
                            intent.putExtra("openid", openId);
                            intent.putExtra("loginType", loginType);
							startActivity(intent);
							finish();
						} else {
							requestSocialLogin();
						}
						break;

					case 12297:
						// Last step of both flows: the member fields are written again from
						// memberList, then SetHeadActivity is opened and this screen finishes.
						SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberSerialNumber(MapUtils.getString(memberList.get(0), "会员编码", ""));
						SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberType(MapUtils.getString(memberList.get(0), "会员类型", ""));
						SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberCardNumber(MapUtils.getString(memberList.get(0), "会员卡号", ""));
						SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberName(MapUtils.getString(memberList.get(0), "会员名称", ""));
						SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setMemberPhone(MapUtils.getString(memberList.get(0), "手机号码", ""));
						SystemConfigFactory.getInstance(RegisterActivity.this).getSystemConfig().setToken(MapUtils.getString(memberList.get(0), "登录密钥", ""));
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this, SetHeadActivity.class);
						startActivity(intent);
						finish();
						break;
                }
            }else{
                CommonUtils.showMyToast(this, responseObject.getString("errormsg"));
            }
        } catch(JSONException exception){
            CommonUtils.showMyToast(this, "解析错误");
        }

    }


	 // 处理错误
    @Override
    public void onErrorResponse(VolleyError error, int requestCode){}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key (repeat count 0) opens SplashActivity. Returning
		// false leaves the key event unconsumed for the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

}
