// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it (WeChat pay, a billing
// service). Every payment is answered unpaid (user cancelled) unless a test calls
// setTestPaid(true). As with WeChat, the answer goes to the app's <package>.wxapi.WXPayEntryActivity
// (if declared), which reads it with handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static boolean testPaid;

	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent().setClassName(context,
						context.getPackageName() + ".wxapi.WXPayEntryActivity");
				if (!(req instanceof PayReq)
						|| context.getPackageManager().resolveActivity(intent, 0) == null) {
					return true;
				}
				intent.putExtra("_wxapi_baseresp_errcode",
						testPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
				intent.putExtra("_wxapi_payresp_prepayid", ((PayReq) req).prepayId);
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("_wxapi_baseresp_errcode")) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
