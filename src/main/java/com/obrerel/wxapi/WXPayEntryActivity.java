/*
 * Receives WeChat's payment result. onCreate and onNewIntent pass the intent to the SDK's
 * handleIntent, which calls back onResp. onResp maps the error code to a success, cancelled or
 * failed message, toasts it with the order code stored in AppConfig, and closes the screen, so the
 * activity never stays open after a result.
 */
package com.obrerel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrerel.config.AppConfig;
import com.obrerel.util.AppUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to OrderConfirm's pay request (WeChat opens <package>.wxapi.WXPayEntryActivity):
 * tells how paying order AppConfig.orderCode went.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// An intent the SDK does not handle closes the screen at once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current when the running instance is reused for a new result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String state = resp.errCode == BaseResp.ErrCode.ERR_OK ? "支付成功"
				: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败";
		AppUtils.getMyToast(this, "订单" + AppConfig.orderCode + state);
		finish();
	}
}
