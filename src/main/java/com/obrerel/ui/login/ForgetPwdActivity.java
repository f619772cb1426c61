/*
 * Resets a forgotten password with a phone code. The send-code button posts a code request once a
 * phone is entered and the button shows its idle label, and a successful reply starts a countdown
 * runnable on the handler. The submit button validates the form and posts the reset, and a
 * successful reply stops the countdown, shows a toast and closes the screen. Both requests go
 * through one sendRequest and come back to one onResponse, which tells them apart by request code.
 */
package com.obrerel.ui.login;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.PublicBaseActivity;
import com.obrerel.util.CommonUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Password reset: 12289 sends a code (验证码类型 找回密码), 12290 sets the new password with it.
 */
public class ForgetPwdActivity extends PublicBaseActivity implements View.OnClickListener, RequestCallback {
	private TextView titleText, confirmButton;
	private ImageView backButton;
	private EditText phoneEdit, passwordEdit;
	EditText codeEdit;
	// 获取验证码按钮，倒计时也显示在上面
	TextView sendCodeButton;

	private HashMap<String, String> requestParams;
	// 验证码倒计时
	int countdown = 60;
	Handler handler = new Handler();
	/**
	 * One runnable is reused for every countdown, so removeCallbacks in onResponse and onDestroy
	 * can cancel it.
	 */
	private Runnable countdownRunnable = new CountdownRunnable(this);

	@Override
	protected void attachBaseContext(Context newBase) {
		// The context is wrapped so Calligraphy can apply its fonts to this screen.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.login_forgetpwd);
	}

	@Override
	public void initBindWidget() {
		backButton = (ImageView) findViewById(R.id.login_title_back);
		titleText = (TextView) findViewById(R.id.login_title_content);
		confirmButton = (TextView) findViewById(R.id.login_title_ok);
		phoneEdit = (EditText) findViewById(R.id.forget_edt_phone);
		codeEdit = (EditText) findViewById(R.id.forget_edt_code);
		passwordEdit = (EditText) findViewById(R.id.forget_edt_pwd);
		sendCodeButton = (TextView) findViewById(R.id.forget_tv_time);
	}

	@Override
	public void initSetListener() {
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}

	@Override
	public void initSetData() {
		titleText.setText(R.string.forget_pwd);
		confirmButton.setText("提交");
	}

	@Override
	public void initRefreshWidget() {
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == sendCodeButton) {
			if (StringUtils.isEmpty(phoneEdit.getText().toString().trim())) {
				CommonUtils.showMyToast(this, "请输入手机号");
			} else if (!"获取验证码".equals(sendCodeButton.getText().toString().trim())) {
				CommonUtils.showMyToast(this, "请稍后再试");
			} else {
				// The countdown is reset before each request so the runnable starts again from 60.
				countdown = 60;
				requestVerifyCode();
			}
		} else if (v == confirmButton) {
			if (validateForm()) {
				requestResetPassword();
			}
		}
	}

	private boolean validateForm() {
		String msg_error = "";
		// The checks run in order and only the first failure is shown.
		if (!CommonUtils.ping()) {
			msg_error = "网络异常！";
		} else if (phoneEdit.getText().toString().trim().length() < 11) {
			msg_error = "请输入11位手机号！";
		} else if (StringUtils.isEmpty(codeEdit.getText().toString().trim())) {
			msg_error = "请输入验证码！";
		} else if (passwordEdit.getText().toString().trim().length() < 6) {
			// Only the lower bound is tested: a 20-character password is accepted.
			msg_error = "密码长度应为6-16位！";
		}
		if (StringUtils.isNotEmpty(msg_error)) {
			CommonUtils.showMyToast(this, msg_error);
			return false;
		}
		return true;
	}

	private void sendRequest(int requestCode) {
		if (progressDialog != null) {
			progressDialog.show();
		}
		StringRequest stringRequest = new RequestFactory(this, requestCode, this).getStringRequest(requestParams);
		if (stringRequest != null) {
			stringRequest.setTag(ForgetPwdActivity.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue().add(stringRequest);
		}
	}

	// 获取验证码
	private void requestVerifyCode() {
		// A fresh map replaces the last one, and sendRequest reads the field, so the newest
		// request's parameters are what get sent.
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "BASEREADDATA");
		requestParams.put("method", "P生成会员手机验证码");
		requestParams.put("手机号码", phoneEdit.getText().toString().trim());
		requestParams.put("验证码类型", "找回密码");
		sendRequest(12289);
	}

	// 找回密码
	private void requestResetPassword() {
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "BASEREADDATA");
		requestParams.put("method", "P会员_找回密码");
		requestParams.put("手机号码", phoneEdit.getText().toString().trim());
		requestParams.put("验证码", codeEdit.getText().toString().trim());
		requestParams.put("新密码", passwordEdit.getText().toString().trim());
		sendRequest(12290);
	}

	@Override
	public void onResponse(String response, int requestCode) {
		CommonUtils.showLogs(response);
		if (progressDialog != null) {
			progressDialog.hide();
		}
		try {
			JSONObject responseObject = new JSONObject(response);
			// Only a result of exactly "成功" counts as success; any other result shows the server's
			// errormsg.
			if ("成功".equals(responseObject.getString("result"))) {
				// Like RegisterActivity, every success reply must carry a dataset.
				gson.fromJson(responseObject.getString("dataset"), new MapListTypeToken(this).getType());
				switch (requestCode) {
				case 12289:// 获取验证码
					// A delay of 0 runs the first tick on a later turn of the main looper, not
					// inside this call.
					handler.postDelayed(countdownRunnable, 0);
					break;
				case 12290:// 找回密码
					// The countdown is stopped before finishing so no tick runs against a closed
					// screen.
					handler.removeCallbacks(countdownRunnable);
					CommonUtils.showMyToast(this, "密码已重置，请重新登录");
					finish();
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
	protected void onDestroy() {
		// Pending ticks are removed first so the runnable is not left on the handler after
		// destroy.
		handler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}
}
