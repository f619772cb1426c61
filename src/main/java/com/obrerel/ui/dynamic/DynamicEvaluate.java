/*
 * Comment-entry screen: the user types text, and the activity posts it as a comment on either a
 * discover item or a message, then returns RESULT_OK on success. loadIntentData runs from
 * initSetContentView and picks the target from the judgeView entry of the intentData JSON extra.
 * submitComment repeats the same judgeView test, so the ID it sends always matches the branch that
 * stored it. The send button builds the request, and onResponse reads the server JSON under
 * request id 4104. onDestroy cancels any request still queued under the class tag.
 */
package com.obrerel.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.ChildActivity;
import com.obrerel.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import org.apache.commons.collections.MapUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicEvaluate extends ChildActivity implements OnClickListener,
		RequestCallback {
	private Context context = this;
	private String discoverId;
	private String messageId = "";
	
	private String commentContent = "";
	
	private TextView cancelButton;
	private TextView sendButton;
	private EditText contentEditText;
	
	/**
	 * Rebuilt on every send, so a second tap replaces the earlier parameter map instead of adding
	 * to it.
	 */
	private HashMap<String, String> requestParams = null;
	
	private Map<String, Object> intentParams = new HashMap<String, Object>();

	@Override
	public void initSetContentView() {
		setContentView(R.layout.dynamic_evaluate);
		loadIntentData();
	}

	@Override
	public void initBindWidget() {
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		sendButton = (TextView) findViewById(R.id.btn_send);
		contentEditText = (EditText) findViewById(R.id.edit_content);
	}

	/**
	 * 加载Intent数据
	 */
	@SuppressWarnings("unchecked")
	private void loadIntentData() {
		Intent intent = getIntent();
		// The map comes from the intentData JSON extra. If judgeView is missing, MapUtils falls
		// back to the empty default, which selects the message branch.
		intentParams = JsonUtils.fromJsonToHashMap(intent.getStringExtra("intentData"));
		if (MapUtils.getString(intentParams, "judgeView", "").equals(
				"发现")) {
			// 发现ID
			discoverId = MapUtils.getString(intentParams,
					"discoverId", "");
		} else {
			// 消息ID
			messageId = intent.getStringExtra("dynamic_data");
		}
	}

	@Override
	public void initRefreshWidget() {

	}

	@Override
	public void initSetData() {

	}

	@Override
	public void initSetListener() {
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		contentEditText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_send:
			// The text is trimmed first, so input made only of spaces counts as empty and gets the
			// toast below.
			commentContent = contentEditText.getText().toString().trim();
			if (TextUtils.isEmpty(commentContent)) {
				Toast.makeText(getApplicationContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// 提交评论
				submitComment(commentContent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE makes the window shrink above the keyboard when it opens. STATE_HIDDEN
		// keeps the keyboard closed when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 动态消息/发现评论
	 * 
	 * @param content
	 */
	private void submitComment(String content) {
		requestParams = new HashMap<String, String>();
		// Same judgeView test as in loadIntentData, so the discover branch sends discoverId and
		// the other branch sends messageId. Both branches add the member serial number from the
		// system config.
		if (MapUtils.getString(intentParams, "judgeView",
				"").equals("发现")) {
			requestParams.put("interface",
					"WRITEDATA");
			requestParams.put("method",
					"P发现评论_添加评论");
			requestParams.put("发现ID",
					discoverId);
			requestParams.put("用户编码",
					SystemConfigFactory.getInstance(context).getSystemConfig()
							.getMemberSerialNumber());
			requestParams.put("评论内容",
					content);
		} else {
			requestParams.put("interface",
					"WRITEDATA");
			requestParams.put("method",
					"P动态评论_发表评论");
			requestParams.put("消息ID",
					messageId);
			requestParams.put("用户编码",
					SystemConfigFactory.getInstance(context).getSystemConfig()
							.getMemberSerialNumber());
			requestParams.put("评论内容",
					content);
		}
		// 4104 is the request id passed back to onResponse, where only that id runs the success
		// path.
		StringRequest request = new RequestFactory(
				context,
				4104,
				this).getStringRequest(requestParams);
		if (request != null) {
			if(null != progressDialog){
				progressDialog.show();
			}
			// The tag lets onDestroy drop this request with cancelAll if the screen closes first.
			request.setTag(DynamicEvaluate.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue()
					.add(request);
		}
	}

	@Override
	public void onResponse(String response, int id) {
		// Skipped entirely once the activity is finishing, so no toast or result is produced after
		// the user has left.
		if(!isFinishing()){
			CommonUtils.showLogs(response);
			// An empty response string is treated as a connection failure. Otherwise result must
			// equal 成功, or else the server's errormsg is shown.
			if (!"".equals(response)) {
				try {
					JSONObject object = new JSONObject(response);
					if ("成功"
							.equals(object.getString("result"))) {
						switch (id) {
						case 4104:
							setResult(RESULT_OK);
							finish();
							// finish has already been called, so the toast uses the application
							// context rather than the closing activity.
							Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT)
							.show();
							break;
						}
					} else {
						Toast.makeText(getApplicationContext(),
								object.getString("errormsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT)
						.show();
			}
			// Reached after every branch, including parse errors, so the dialog shown in
			// submitComment is closed whenever a response is handled.
			if(null != progressDialog){
				progressDialog.cancel();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int id) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(null != requestParams){
			requestParams.clear();
			requestParams = null;
		}
		if(null != intentParams){
			intentParams.clear();
			intentParams = null;
		}
		context = null;
		// Cancels by the same simple-name tag set in submitComment, dropping any comment request
		// still pending.
		RequestQueueManager.getInstance(this).getmRequestQueue()
				.cancelAll(DynamicEvaluate.class.getSimpleName());
	}
}
