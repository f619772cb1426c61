/*
 * Private-message screen with the user passed in the "list" extra. It loads the conversation 10
 * messages per page, shows it reversed so the newest is at the bottom, and sends new messages.
 * Pulling from the top requests the next older page (4112). Pages build up in sourceList in server
 * order, and messageList, the adapter's list, is rebuilt as its reverse after each non-empty page.
 * Sending, by button or the keyboard send action, posts code 4113; on success the input is
 * cleared, pulling is re-enabled and page 1 is reloaded. Requests are tagged with the class name
 * so onDestroy can cancel them.
 */
package com.obrerel.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.adapter.IMAdapter;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.ChildActivity;
import com.obrerel.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMActivity extends ChildActivity implements View.OnClickListener, TextView.OnEditorActionListener, RequestCallback, OnRefreshListener<ListView> {
	private Context context = IMActivity.this;
	private EditText inputEdit;
	private PullToRefreshListView listView;
	private IMAdapter adapter;
	/**
	 * Adapter's list: after each non-empty page it is exactly sourceList in reverse order.
	 */
	private ArrayList<HashMap<String, String>> messageList = new ArrayList<HashMap<String,String>>();
	/**
	 * Pages in arrival order; a page 1 reply clears it first.
	 */
	private ArrayList<HashMap<String, String>> sourceList = new ArrayList<HashMap<String,String>>();
	private Button sendButton;
	private ImageView backButton;
	private TextView nameText;
	private HashMap<String, String> listParams = null;
	private HashMap<String, String> sendParams = null;
	private HashMap<String, String> peerUser = null;
	/**
	 * Last trimmed input. sendMessage works from its argument, not this field.
	 */
	private String content = "";
	/**
	 * Pulling from the top increments this to fetch older pages (a failed one steps it back);
	 * sending resets it to 1.
	 */
	private int pageIndex = 1;

	private void readPeerUser(){
		Intent intent = getIntent();
		// Must be present: initSetData and every request read "用户编码" or "用户昵称" from it.
		peerUser = (HashMap<String, String>) intent.getSerializableExtra("list");
	}

	private void loadMessages(int pageIndex){
		listParams = new HashMap<String, String>();
		listParams.put("interface", "READDATA");
		listParams.put("method", "P私信_根据用户编码查询私信详情");
		listParams.put("用户编码", SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber());
		listParams.put("用户编码2", peerUser.get("用户编码"));
		listParams.put("pagesize", "10");
		listParams.put("pagecurrent", String.valueOf(pageIndex));
		// 4112 reads messages and 4113 sends one; onResponse branches on these codes.
		StringRequest stringRequest = new RequestFactory(context, 4112, this).getStringRequest(listParams);
		if(stringRequest!= null){
			stringRequest.setTag(IMActivity.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue().add(stringRequest);
		}
	}

	private void sendMessage(String content){
		sendParams = new HashMap<String, String>();
		sendParams.put("interface", "WRITEDATA");
		sendParams.put("method", "P私信_发送私信");
		sendParams.put("用户编码", SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber());
		sendParams.put("用户编码2", peerUser.get("用户编码"));
		sendParams.put("私信内容", content);
		StringRequest request = new RequestFactory(context, 4113, this).getStringRequest(sendParams);
		if(request != null){
			request.setTag(IMActivity.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue().add(request);
		}
	}

	private void sendInput(){
		// Input is trimmed, so whitespace-only text counts as empty: a toast is shown and nothing
		// is sent.
		content = inputEdit.getText().toString().trim();
		if(!"".equals(content)){
			sendMessage(content);
		}else{
			Toast.makeText(context, "私信内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendInput();
			break;
		case R.id.top_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the window above the soft keyboard, and STATE_HIDDEN keeps the
		// keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(messageList != null){
			messageList.clear();
			messageList = null;
		}
		if(listParams != null){
			listParams.clear();
			listParams = null;
		}
		if(sendParams != null){
			sendParams.clear();
			sendParams = null;
		}
		if(peerUser != null){
			peerUser.clear();
			peerUser = null;
		}
		context = null;
		RequestQueueManager.getInstance(this).getmRequestQueue().cancelAll(IMActivity.class.getSimpleName());
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEND){
			sendInput();
		}
		// Returning false leaves the editor's own handling of the action in place.
		return false;
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// A failed older page is stepped back, so the next pull asks for it again.
		if(requestCode == 4112 && pageIndex > 1){
			pageIndex--;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex++;
		loadMessages(pageIndex);
	}
	@Override
	public void initBindWidget() {
		sendButton = (Button)findViewById(R.id.btn_send);
		backButton = (ImageView)findViewById(R.id.top_back);
		nameText = (TextView)findViewById(R.id.name_in);
		inputEdit = (EditText)findViewById(R.id.edit_content);
		listView = (PullToRefreshListView)findViewById(R.id.lv_im);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getLoadingLayoutProxy().setPullLabel("下拉查看更多...");
		listView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
		listView.getLoadingLayoutProxy().setReleaseLabel("放开加载...");

		listView.setOnRefreshListener(this);
		adapter = new IMAdapter(context, messageList);
		listView.setAdapter(adapter);
	}

	@Override
	public void initRefreshWidget() {

	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.dynamic_im);
		// peerUser is read here because initSetData, which uses it, comes later.
		readPeerUser();
	}

	@Override
	public void initSetData() {
		nameText.setText(peerUser.get("用户昵称"));
		loadMessages(pageIndex);
	}

	@Override
	public void initSetListener() {
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		inputEdit.setOnEditorActionListener(this);
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if(!isFinishing()){
			CommonUtils.showLogs(response);
			if(!"".equals(response)){
				try {
					JSONObject jsonObject = new JSONObject(response);
					if("成功".equals(jsonObject.getString("result"))){
						switch (requestCode) {
						case 4112:
							List<HashMap<String, String>> msgList = gson.fromJson(jsonObject.getString("dataset"), new IMActivityTypeToken(IMActivity.this).getType());
							if(msgList.size() > 0){
								// Example: page 1 brings [A, B] and page 2 brings [C, D].
								// sourceList becomes [A, B, C, D] and messageList [D, C, B, A], so
								// the older page appears at the top.
								if(pageIndex == 1){
									sourceList.clear();
								}
								sourceList.addAll(msgList);
								// 倒序显示,最新的消息在底部
								messageList.clear();
								for(int i = sourceList.size() - 1; i >= 0; i --){
									messageList.add(sourceList.get(i));
								}
								adapter.notifyDataSetChanged();
								if(pageIndex == 1){
									// Only a page 1 load, the first open or the reload after a
									// send, scrolls to the last message.
									listView.getRefreshableView().smoothScrollToPosition(messageList.size());
								}
							}else{
								// An empty page turns pulling off until the next send.
								listView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
							listView.onRefreshComplete();
							break;
						case 4113:
							inputEdit.setText("");
							// Re-enables pulling in case an empty page had disabled it.
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							// Resetting to 1 makes the reply clear sourceList and show the latest
							// messages, including the one just sent.
							pageIndex = 1;
							loadMessages(pageIndex);
							break;
						}
					}else{
						listView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), jsonObject.getString("errormsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					listView.onRefreshComplete();
					Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
				}
			}else{
				// An empty body counts as no connection, and the pull indicator is still ended.
				listView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
