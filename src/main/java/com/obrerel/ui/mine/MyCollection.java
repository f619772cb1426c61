/*
 * Screen for the member's collection list. It binds the list and a back button and sets the title.
 * Only the back button has behaviour: it closes the screen. The request-callback and
 * pull-to-refresh methods have empty bodies, so no data is loaded or shown in the list.
 */
package com.obrerel.ui.mine;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.obrerel.R;
import com.obrerel.net.RequestCallback;
import com.obrerel.pull.lib.OnRefreshListener2;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.BaseActivity;

public class MyCollection extends BaseActivity implements View.OnClickListener,
		RequestCallback, OnRefreshListener2 {

	/**
	 * Declared here because this class extends BaseActivity, not ChildActivity.
	 */
	private ImageView backButton;// 返回
	private PullToRefreshListView collectListView;// 收藏列表

	@Override
	public void initBindWidget() {
		backButton = (ImageView) findViewById(R.id.top_back);
		// Bound here but given no adapter or listener in this class.
		collectListView = (PullToRefreshListView) findViewById(R.id.mine_collect_listview);
	}

	@Override
	public void initRefreshWidget() {

	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.mine_collect);
		initTitleBar("我的收藏");
	}

	@Override
	public void initSetData() {

	}

	@Override
	public void initSetListener() {
		// Only the back button is registered with this listener.
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compared by reference, since this listener is set only on backButton.
		if (v == backButton) {
			// Closes without setting a result or a transition animation.
			finish();
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {

	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}
}
