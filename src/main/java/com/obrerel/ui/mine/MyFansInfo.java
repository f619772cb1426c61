/*
 * Shows the signed-in member's fan messages as a pull-to-refresh list loaded 10 rows at a time,
 * and lets the user follow or unfollow a fan from a bottom popup. Page requests go out through
 * RequestFactory with request code 4118 and follow changes with 4096. Both replies come back to
 * onResponse, which tells them apart by that code. pageNumber, noMoreData and waitingForPage are
 * shared by the refresh, scroll and reply paths: a refresh or a successful follow change restarts
 * at page 1, the last-item callback asks for the next page, and a page reply replaces or appends
 * rows. Each queued request is tagged with the class name so onDestroy can cancel it.
 */
package com.obrerel.ui.mine;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.adapter.MineNewFansAdapter;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.OnLastItemVisibleListener;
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

public class MyFansInfo extends ChildActivity implements View.OnClickListener, RequestCallback, OnLastItemVisibleListener, OnRefreshListener<ListView> {
	/**
	 * Holds the activity itself. onDestroy sets it to null, so no code may use it after that.
	 */
	private Context context = this;
	private PullToRefreshListView fansListView;
	private LinearLayout emptyLayout;
	private Button emptyButton;
	private MineNewFansAdapter fansAdapter;
	/**
	 * Rows shown by fansAdapter. Until onDestroy they are only cleared and appended in place,
	 * never swapped for a new list.
	 */
	private ArrayList<HashMap<String, String>> fansList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> requestParams = null;
	private HashMap<String, String> attentParams = null;
	private PopupWindow attentPopup;
	private Button attentCancelButton;
	private View parentView;
	private View footerView;
	private LinearLayout allLayout;
	private LinearLayout loadingLayout;
	/**
	 * Row index stored when a row's follow button is pressed and read when the popup's confirm
	 * button sends the request, so those two clicks must come in that order.
	 */
	private int attentPosition;
	/**
	 * Starts as RESULT_CANCELED and becomes RESULT_OK once a follow change succeeds.
	 */
	private int operationResult = RESULT_CANCELED;
	/**
	 * Page last asked for, counted from 1. Replies are judged against its value when they arrive,
	 * not the value that was sent.
	 */
	private int pageNumber = 1;
	/**
	 * Set once a page returns fewer than 10 items. It blocks further load-more requests until page 1
	 * is asked for again (a pull-to-refresh or a follow change).
	 */
	private boolean noMoreData = false;
	/**
	 * True while a page request is on its way, so the last-item callback asks for no further page.
	 */
	private boolean waitingForPage = false;

	/**
	 * Builds the list footer whose two parts showLoading swaps. It must run before initBindWidget
	 * adds footerView to the list.
	 */
	private void initFooterView() {
		footerView = LayoutInflater.from(this)
				.inflate(R.layout.layout_bottom, null);
		allLayout = (LinearLayout) footerView.findViewById(R.id.layout_all);
		loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.layout_loading);
	}

	/**
	 * Queues one page of fan messages. waitingForPage is raised first, so a scroll during the
	 * round trip asks for nothing more; it is cleared when a 4118 reply reaches onResponse.
	 */
	private void requestFans(int pagecurrent) {
		waitingForPage = true;
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "READDATA");
		requestParams.put("method",
				"P\u7cfb\u7edf\u6d88\u606f_\u83b7\u53d6\u7cfb\u7edf\u6d88\u606f");
		requestParams.put(
				"\u7528\u6237\u7f16\u7801",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		requestParams.put("\u6d88\u606f\u7c7b\u522b",
				"\u7c89\u4e1d\u6d88\u606f");
		// The page size of 10 must match the "< 10" end-of-data check in onResponse and the "/ 10"
		// rollback in onErrorResponse.
		requestParams.put("pagesize", "10");
		requestParams.put("pagecurrent",
				String.valueOf(pagecurrent));
		requestParams.put("version", "2.1");
		StringRequest request = new RequestFactory(
				context,
				4118,
				this).getStringRequest(requestParams);
		// Only a non-null request is tagged and queued. The tag is what onDestroy cancels by.
		if (request != null) {
			request.setTag(MyFansInfo.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue()
					.add(request);
		}
	}

	/**
	 * Builds a follow or unfollow write for the fan whose member code is authorCode. Its reply
	 * returns as request code 4096, and only the follow branch adds the extra group key.
	 */
	private void sendAttentRequest(String authorCode, String buttonText) {
		attentParams = new HashMap<String, String>();
		attentParams.put("interface", "WRITEDATA");
		// the popup button's text decides between follow and unfollow
		if ("\u5173\u6ce8".equals(buttonText)) {
			attentParams.put("method",
					"P\u7528\u6237\u5173\u7cfb_\u5173\u6ce8\u7528\u6237");
			attentParams.put("\u5173\u7cfb\u7ec4\u540d",
					"\u6211\u7684\u5173\u6ce8");
		} else {
			attentParams.put("method",
					"P\u7528\u6237\u5173\u7cfb_\u79fb\u9664\u5173\u6ce8\u7528\u6237");
		}
		attentParams.put(
				"\u7528\u6237\u7f16\u7801",
				SystemConfigFactory.getInstance(context).getSystemConfig()
						.getMemberSerialNumber());
		attentParams.put("\u5173\u6ce8\u7528\u6237\u7f16\u7801", authorCode);
		attentParams.put("version", "2.1");
		StringRequest request = new RequestFactory(
				context,
				4096,
				this).getStringRequest(attentParams);
		if (request != null) {
			request.setTag(MyFansInfo.class.getSimpleName());
			RequestQueueManager.getInstance(context).getmRequestQueue()
					.add(request);
		}
	}

	/**
	 * true shows the footer's loading part and hides layout_all; false does the reverse.
	 */
	private void showLoading(boolean isShow) {
		if (isShow == true) {
			loadingLayout.setVisibility(View.VISIBLE);
			allLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			allLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initAttentPopup() {
		// parentView is the anchor onClick uses to show the popup at the bottom of the screen.
		parentView = findViewById(R.id.parent);
		// The popup is handed this activity as listener, and onClick handles its btn_cancel and
		// btn_attent_cancel ids.
		attentPopup = CommonUtils.getAttentPopup(context, this);
	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.mine_fans_new);
		initFooterView();
		initTitleBar("\u65b0\u7c89\u4e1d\u6d88\u606f");
	}

	@Override
	public void initBindWidget() {
		fansListView = (PullToRefreshListView) findViewById(R.id.lv_fans_new);
		fansListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		fansListView.setOnRefreshListener(this);
		fansListView.setOnLastItemVisibleListener(this);
		// The footer is added before setAdapter, which ListView on older Android versions
		// requires.
		fansListView.getRefreshableView().addFooterView(footerView);
		// The adapter gets this activity as click listener, and onClick reads the row index from
		// btn_attent's R.id.tag_first tag.
		fansAdapter = new MineNewFansAdapter(context, fansList,
				this);
		fansListView.setAdapter(fansAdapter);
		initAttentPopup();
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyButton = (Button) findViewById(R.id.btn_empty);
		emptyButton.setOnClickListener(this);
	}

	@Override
	public void initSetListener() {

	}

	@Override
	public void initSetData() {

	}

	@Override
	public void initRefreshWidget() {
		// The first load asks for pageNumber, which is still 1 at this point.
		requestFans(pageNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_empty:
			fansListView.setRefreshing(true);
			break;
		case R.id.btn_attent:
			// The tag is unboxed from Integer, so a button without that tag would fail here.
			attentPosition = (Integer) v.getTag(R.id.tag_first);
			attentPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_cancel:
			attentPopup.dismiss();
			break;
		case R.id.btn_attent_cancel:
			attentCancelButton = (Button) v;
			// The fan's member code comes from the row at attentPosition. The pressed button's
			// label is passed on and decides between follow and unfollow.
			sendAttentRequest(
					fansList.get(attentPosition).get(
							"\u7528\u6237\u7f16\u7801"), attentCancelButton
							.getText().toString());
			attentPopup.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// Replies that arrive while the activity is finishing are dropped, because onDestroy later
		// nulls fansList and context.
		if (!isFinishing()) {
			// Only a page reply clears waitingForPage; a follow reply leaves it as it is.
			if (requestCode == 4118) {
				waitingForPage = false;
			}
			CommonUtils.showLogs(response);
			try {
				JSONObject json = new JSONObject(response);
				if ("\u6210\u529f".equals(json.getString("result"))) {
					switch (requestCode) {
					case 4118:
						List<HashMap<String, String>> tmpList = gson.fromJson(
								json.getString("dataset"),
								new FansInfoListType(this).getType());
						// A page-1 reply replaces the rows. Example: 30 rows are shown, the user
						// pulls to refresh, and a 10-row reply leaves 10 rows.
						if (pageNumber == 1) {
							fansList.clear();
						}
						if (tmpList.size() > 0) {
							fansList.addAll(tmpList);
						}
						// A short page ends paging. Example: a 7-row reply sets noMoreData, so
						// later scrolls ask for nothing, and the footer switches back to
						// layout_all.
						if (tmpList.size() < 10) {
							noMoreData = true;
							showLoading(false);
						}
						fansAdapter.notifyDataSetChanged();
						// Only a page-1 reply ends the pull indicator here; load-more pages are
						// started from the scroll, not from a pull.
						if (pageNumber == 1) {
							fansListView.onRefreshComplete();
						}
						// An empty list hides both footer parts and shows emptyLayout, whose
						// button starts a refresh.
						if (fansList.size() == 0) {
							allLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							emptyLayout.setVisibility(View.GONE);
						}
						break;
					case 4096:
						// A successful follow change reloads from page 1 and clears noMoreData, so
						// the rows and paging both start over.
						pageNumber = 1;
						noMoreData = false;
						requestFans(pageNumber);
						operationResult = RESULT_OK;
						Toast.makeText(getApplicationContext(),
								"\u64cd\u4f5c\u5b8c\u6210", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
				} else {
					// A non-success result of either kind stops the refresh indicator and shows
					// the server's errormsg text.
					fansListView.onRefreshComplete();
					Toast.makeText(getApplicationContext(),
							json.getString("errormsg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply that is not JSON, or lacks result, dataset or errormsg, ends here with a
				// fixed toast, since org.json getString throws when a key is missing.
				Toast.makeText(getApplicationContext(),
						"\u89e3\u6790\u9519\u8bef", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// A failed page: pageNumber goes back to the last page shown (10 rows a page), so the next
		// scroll asks for it again. The "" reply that follows shows the toast.
		if (requestCode == 4118) {
			// Example: a page 3 request fails with 20 rows shown, so (20 + 9) / 10 = 2 and the
			// next scroll asks for page 3 again. With no rows the result is 0, and the next scroll
			// asks for page 1. A failed follow request changes nothing here.
			pageNumber = (fansList.size() + 9) / 10;
			loadingLayout.setVisibility(View.GONE);
			fansListView.onRefreshComplete();
		}
	}

	@Override
	public void onLastItemVisible() {
		// pageNumber is raised before the request is sent, so a failure has to roll it back, as
		// onErrorResponse does.
		if (noMoreData == false && waitingForPage == false) {
			showLoading(true);
			pageNumber++;
			requestFans(pageNumber);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull starts again at page 1 and clears noMoreData, so paging can go on once the new
		// first page is back.
		pageNumber = 1;
		noMoreData = false;
		requestFans(pageNumber);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press finishes the activity and consumes the event. Every other key goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list and both parameter maps are emptied and dropped once super.onDestroy has run.
		if (fansList != null) {
			fansList.clear();
			fansList = null;
		}
		if (requestParams != null) {
			requestParams.clear();
			requestParams = null;
		}
		if (attentParams != null) {
			attentParams.clear();
			attentParams = null;
		}
		context = null;
		// The queue is fetched with MyFansInfo.this because context was just set to null.
		// cancelAll with the class-name tag drops this screen's pending requests.
		RequestQueueManager.getInstance(MyFansInfo.this).getmRequestQueue()
				.cancelAll(MyFansInfo.class.getSimpleName());
	}
}
