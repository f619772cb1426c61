/*
 * Changes the member's password. validateInput requires all three fields to have at least six
 * characters after trimming and the new and confirm entries to match; otherwise it shows a toast
 * and returns "-1". A valid form goes to submitPasswordChange, which sends the old and new
 * passwords as a CHANGEPWD request of type 12296. A "成功" reply toasts success and finishes;
 * otherwise the server's errormsg or a parse error is shown.
 */
package com.obrerel.ui.mine;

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
import com.obrerel.ui.PublicBaseActivity;
import com.obrerel.ui.discover.DisCover_MainFragment;
import com.obrerel.util.CommonUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends PublicBaseActivity implements View.OnClickListener,RequestCallback {

	private ImageView backButton;
	private TextView titleText;
	private EditText oldPwdEdit,newPwdEdit,confirmPwdEdit;
	private Button finishButton;
	private HashMap<String, String> params;
	
	/**
	 * 验证输入
	 * @return
	 */
	private String validateInput(){
		
		// "" means the form is valid and "-1" that it is not; only one message is shown, with the
		// length rule checked first.
		String result = "",message = "";

		// Each field needs six or more characters after trimming, so "  abc12 " (five) fails.
		if (oldPwdEdit.getText().toString().trim().length() < 6
				|| newPwdEdit.getText().toString().trim().length() < 6
				|| confirmPwdEdit.getText().toString().trim().length() < 6) {
			message = "密码长度小于6位！";
			result = "-1";
		}else{
			// For example, "abc123" and "abc124" pass the length rule but fail here.
			if (!newPwdEdit.getText().toString().trim().equals(confirmPwdEdit.getText().toString().trim())) {
				message = "密码和确认密码不一致！";
				result = "-1";
			}
		}
		
		if (StringUtils.isNotEmpty(message)) {

			CommonUtils.showMyToast(this, message);
		}
		
		return result;
		
	}
	
	/**
	 * The confirmation field is only validated, never sent; the trimmed old and new passwords go
	 * under 旧密码 and 新密码 along with the member code.
	 */
	private void submitPasswordChange(){
		
		params = new HashMap<String, String>();
		params.put("interface","CHANGEPWD");
		params.put("method","CHANGEPWD");
		params.put("会员编码", SystemConfigFactory.getInstance(this).getSystemConfig().getMemberSerialNumber());
		params.put("旧密码", oldPwdEdit.getText().toString().trim());
		params.put("新密码", newPwdEdit.getText().toString().trim());
		params.put("version","2.1");
		// 12296 is the request type that onResponse matches to report success.
		StringRequest request = new RequestFactory(this, 12296, this).getStringRequest(params);
		if (request != null){
			request.setTag(DisCover_MainFragment.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue().add(request);
		}
		
	}
	
	@Override
	public void initBindWidget() {
		backButton = (ImageView) findViewById(R.id.top_back);
		titleText = (TextView) findViewById(R.id.top_titie);
		oldPwdEdit = (EditText) findViewById(R.id.mine_updatepwd_edt_oldpwd);
		newPwdEdit = (EditText) findViewById(R.id.mine_updatepwd_edt_pwd1);
		confirmPwdEdit = (EditText) findViewById(R.id.mine_updatepwd_edt_pwd2);
		finishButton = (Button) findViewById(R.id.mine_updatepwd_btn_finish);
	}

	@Override
	public void initRefreshWidget() {
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.mine_updatepwd);
	}

	@Override
	public void initSetData() {
		titleText.setText("修改密码");
	}

	@Override
	public void initSetListener() {
		finishButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == finishButton){
		// A "-1" from validateInput returns before any request is made; the message was already
		// shown there.
		if(validateInput().equals("-1"))
			return;
			this.submitPasswordChange();
		}
		if (v == backButton)
			finish();
	}

	/**
	 * Ignored while finishing. A "成功" reply toasts and closes the screen; any other result toasts
	 * errormsg; a missing key or bad JSON gives 解析错误.
	 */
	@Override
	public void onResponse(String response, int requestType) {
		if (!isFinishing()) {

			try {
				JSONObject responseOj = new JSONObject(response);

				if ("成功".equals(responseOj.getString("result"))) {

					switch (requestType) {

					case 12296:// 修改密码

						CommonUtils.showMyToast(this, "修改密码成功!");
						finish();
						break;

					}
				} else {
					CommonUtils.showMyToast(this, responseOj.getString("errormsg"));
				}
			} catch (JSONException e) {
				CommonUtils.showMyToast(this, "解析错误");
			}


		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestType) {
		
	}
}
