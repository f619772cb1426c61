/*
 * Runs the order-confirmation screen. It renders the cart rows passed in the launching intent,
 * fetches the user's address list (task 4113) and then asks the server for the payable amount for
 * those orders and that address (task 16391). Picking another address through MyAddress sends that
 * amount request again. On confirm, the order ids, the amount and the address go to task 16389 or
 * 16401, depending on the chosen payment type. Every HTTP reply returns through onPostExecute,
 * keyed by task id, and leads either to Alipay signing on a worker thread or to a WeChat payment
 * request. The canSubmit flag blocks duplicate submissions until a submission fails.
 */
package com.obrerel.ui.shop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrerel.R;
import com.obrerel.alipay.AlipayHelper;
import com.obrerel.config.AppConfig;
import com.obrerel.callback.TaskCallback;
import com.obrerel.pojo.AlipayInfo;
import com.obrerel.pojo.CartOrderInfo;
import com.obrerel.pojo.WXInfo;
import com.obrerel.pojo.mine.AddressInfo;
import com.obrerel.task.HttpTask;
import com.obrerel.ui.ChildActivity;
import com.obrerel.ui.mine.MyAddress;
import com.obrerel.util.AppUtils;
import com.obrerel.wxpay.WxPayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 確認訂單
 *
 */
public class OrderConfirm extends ChildActivity implements
		OnClickListener, OnCheckedChangeListener, TaskCallback {
	/**
	 * Shared by toasts, HTTP tasks and row inflation.
	 */
	Context context = this;
	private ScrollView scrollView;
	/**
	 * Filled from the 4113 reply and set to null in onDestroy; onPostExecute checks for null so a
	 * late reply is dropped.
	 */
	private ArrayList<AddressInfo> addressList = new ArrayList<AddressInfo>();
	private LinearLayout noAddressLayout, addressLayout, itemsLayout;
	private Button addAddressButton, selectAddressButton, confirmButton;
	// 用戶名稱
	private TextView userNameText;
	// 用戶電話
	private TextView userPhoneText;
	// 用戶地址
	private TextView userAddressText;
	private TextView orderNumText, priceAllText, priceSaveText, postageText;
	private RadioGroup payTypeGroup;
	private RadioButton alipayRadio, weixinRadio;
	// 總金額 減去優惠
	private String allPrice = "", savePrice = "";
	// 訂單ID
	private StringBuffer orderIds = new StringBuffer("");
	// 使用的優惠卷Code
	private String couponCode = "";
	// 應付金額
	private String payAmount = "";

	/**
	 * Either "Alipay" or "WeChat", set by onCheckedChanged; any other value makes the confirm
	 * click send nothing.
	 */
	private String payType = "Alipay";

	/**
	 * Cleared just before a submission task starts. It is set back to true when that reply is
	 * empty, is rejected by the server or cannot be parsed, so the user can retry.
	 */
	private boolean canSubmit = true;

	// 地址 數據信息
	private String province = "", city = "", area = "", detailAddress = "",
			recipients = "", recipientPhone = "", postcode = "";

	/**
	 * orderNote is read from the remark field at the moment of submission, not when the screen
	 * opens.
	 */
	private String orderNote = "", orderExtra = "";

	/**
	 * Overwritten by each address whose isdefault matches the marker, so with several matches the
	 * last one wins.
	 */
	private AddressInfo defaultAddress;

	private EditText remarkEdit;

	@Override
	public void onClick(View v) {
		Intent intent;
		// The add button and the select button both open the same address screen.
		switch (v.getId()) {
		// 添加收貨地址
		case R.id.btn_address_add:
		case R.id.select_address:
			intent = new Intent(this, MyAddress.class);
			// Request code 1001 is the one onActivityResult matches when reading the picked
			// address.
			intent.putExtra("type", 1001);
			startActivityForResult(intent, 1001);
			break;
		// 提交訂單
		case R.id.btn_confirm:
			// 防止 重複購買
			if (canSubmit) {
				// payAmount starts as the intent's allprice and is later replaced by the server
				// amount; a value of 0 or less ignores the tap without any message.
				if (payAmount != null && Float.parseFloat(payAmount) > 0.0f) {
					// 檢測是不是 有收貨地址
					if (!"".equals(orderIds.toString())
							&& !"".equals(payAmount) && !"".equals(province)
							&& !"".equals(city) && !"".equals(area)
							&& !"".equals(detailAddress)
							&& !"".equals(recipients)
							&& !"".equals(recipientPhone)
							&& !"".equals(postcode)) {
						// Read here so the submission carries the remark text as it stands at tap
						// time.
						orderNote = remarkEdit.getText().toString();
						if (payType.equals("Alipay")) {
							// Cleared before the task starts so that a second tap during the
							// request is ignored.
							canSubmit = false;
							// Both payment types send the same twelve arguments in the same order;
							// only the task id differs.
							new HttpTask(context, this, 16389)
									.execute(orderIds.toString(), couponCode,
											payAmount, province, city, area,
											detailAddress, recipients,
											recipientPhone, postcode,
											orderNote, orderExtra);
						} else if (payType.equals("WeChat")) {
							canSubmit = false;
							new HttpTask(context, this,
									16401).execute(
									orderIds.toString(), couponCode,
									payAmount, province, city, area,
									detailAddress, recipients, recipientPhone,
									postcode, orderNote, orderExtra);
						}
					} else {
						// Shown when the order ids or any of the seven address fields is still
						// empty.
						AppUtils.getMyToast(context, "\u8bf7\u8bbe\u7f6e\u60a8\u7684\u6536\u8d27\u5730\u5740");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode keeps the remark field visible above the keyboard without resizing the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.a_shop_orderconfirm);
		initTitleBar(R.string.order_confirm);
		showTitle(false, true, false, false);
		initPay();
		// Must run before showOrderItems, which writes into these views.
		initViews();
		// Fills orderIds before the two loads below; loadPayAmount sends nothing while orderIds is
		// empty.
		showOrderItems();
		loadDefaultAddress();
		// Runs with empty address fields at first; it runs again once the default address arrives.
		loadPayAmount();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The radio group's ids map to the two payType strings that onClick compares against.
		switch (checkedId) {
		case R.id.pay_alipay:
			payType = "Alipay";
			break;
		case R.id.pay_weixin:
			payType = "WeChat";

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing and nulling the list makes a pending 4113 reply stop at its null check.
		if (addressList != null) {
			addressList.clear();
			addressList = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 1001 is handled; backing out of the address screen keeps the
		// current address.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1001:
				// The address screen must return an AddressInfo parcelable under "info".
				Bundle bundle = data.getExtras();
				AddressInfo info = bundle.getParcelable("info");
				userNameText.setText(info.getRecipients());
				userPhoneText.setText("\u7535\u8bdd\uff1a" + info.getRecipientsphone());
				userAddressText.setText("\u5730\u5740\uff1a" + info.getDetailedaddress());
				// 地址 數據信息
				province = info.getRecip_provice();
				city = info.getRecip_city();
				area = info.getRecip_area();
				detailAddress = info.getDetailedaddress();
				recipients = info.getRecipients();
				recipientPhone = info.getRecipientsphone();
				postcode = info.getPostcode();
				// 標識有地址了
				noAddressLayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.VISIBLE);
				// The amount request carries the address, so it is sent again with the new one.
				loadPayAmount();
				break;
			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	/** 初始化控件 **/
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.mScroll);
		addressLayout = (LinearLayout) findViewById(R.id.layout_address);
		noAddressLayout = (LinearLayout) findViewById(R.id.layout_noaddress);
		addAddressButton = (Button) findViewById(R.id.btn_address_add);
		selectAddressButton = (Button) findViewById(R.id.select_address);
		payTypeGroup = (RadioGroup) findViewById(R.id.pay_type);
		payTypeGroup.setOnCheckedChangeListener(this);
		alipayRadio = (RadioButton) findViewById(R.id.pay_alipay);
		// Checking it after the listener is registered triggers onCheckedChanged, which sets
		// payType to "Alipay".
		alipayRadio.setChecked(true);
		weixinRadio = (RadioButton) findViewById(R.id.pay_weixin);
		itemsLayout = (LinearLayout) findViewById(R.id.lv);
		remarkEdit = (EditText) findViewById(R.id.edit_remark);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		orderNumText = (TextView) findViewById(R.id.order_num_all);
		priceAllText = (TextView) findViewById(R.id.order_price_all);
		priceSaveText = (TextView) findViewById(R.id.order_price_save);
		postageText = (TextView) findViewById(R.id.order_price_post);

		addAddressButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Clicks on the remark field reach the default branch of onClick and do nothing.
		remarkEdit.setOnClickListener(this);
		selectAddressButton.setOnClickListener(this);

		userNameText = (TextView) findViewById(R.id.user_name);
		userPhoneText = (TextView) findViewById(R.id.user_phone);
		userAddressText = (TextView) findViewById(R.id.user_address);

	}

	@SuppressWarnings("deprecation")
	private void showOrderItems() {
		// Reads "confirm_data" (the cart rows), "allprice" and "saveprice" from the launching
		// intent.
		Intent intent = getIntent();
		ArrayList<CartOrderInfo> orderList = intent
				.getParcelableArrayListExtra("confirm_data");
		allPrice = intent.getStringExtra("allprice");
		savePrice = intent.getStringExtra("saveprice");
		priceAllText.setText(allPrice);
		priceSaveText.setText(savePrice);
		// 付款金額
		payAmount = allPrice;
		// With a null or empty list, orderIds stays empty, which blocks both loadPayAmount and
		// submission.
		if (orderList != null && orderList.size() > 0) {
			int number = orderList.size();
			orderIds = new StringBuffer("");
			totalPrice = new BigDecimal(0);
			orderNumText.setText(String.valueOf(number));
			for (int i = 0; i < number; i++) {
				View v = LayoutInflater.from(context).inflate(
						R.layout.a_shop_shopcart_confirm_item, null);
				ImageView img = (ImageView) v.findViewById(R.id.img_order);
				TextView name = (TextView) v.findViewById(R.id.goods_name);
				TextView type = (TextView) v.findViewById(R.id.goods_type);
				TextView price = (TextView) v.findViewById(R.id.new_price);
				TextView oldprice = (TextView) v.findViewById(R.id.old_price);
				// Strikes through the original price so it reads as the pre-discount figure.
				oldprice.getPaint().setFlags(
						android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
				TextView num = (TextView) v.findViewById(R.id.cast_num);
				ImageLoader.getInstance().displayImage(
						orderList.get(i).getPhotoaddress(), img, imageOptions);
				name.setText(orderList.get(i).getGoodsname());
				type.setText(orderList.get(i).getStylename());
				BigDecimal unitPrice = new BigDecimal(orderList.get(i)
						.getUnitprice());
				BigDecimal qty = new BigDecimal(orderList.get(i).getQty());
				// Exact decimal sum of unit price times quantity: 12.50 x 2 plus 3.00 x 1 gives
				// 28.00.
				totalPrice = totalPrice.add(unitPrice.multiply(qty));
				price.setText("¥" + orderList.get(i).getUnitprice());
				oldprice.setText("¥" + orderList.get(i).getOriginalprice());
				num.setText("x" + orderList.get(i).getQty());
				// Builds a comma-joined id list. Ids 7 and 9 give "7,9,", and the trailing comma
				// is removed below.
				orderIds.append(orderList.get(i).getId()).append(",");
				itemsLayout.addView(v);
			}
			if (orderIds.length() > 0) {
				orderIds.deleteCharAt(orderIds.length() - 1);
			}
		}
	}

	PayReq payReq;
	/**
	 * Created during field initialisation with this activity as context, before onCreate runs.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	private BigDecimal totalPrice = null;
	ProgressDialog progressDialog;

	// 初始化 付款
	private void initPay() {
		// A single request object is reused and filled in by genPayReq.
		payReq = new PayReq();
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		progressDialog = new ProgressDialog(context);
		// The dialog cannot be dismissed by the user, only in code.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	// ------------獲取數據--------
	// 1、獲取默認的地址
	private void loadDefaultAddress() {
		// Sent with no arguments; onPreExecute and onPostExecute skip the loading dialog for this
		// id.
		new HttpTask(context, this, 4113).execute();
	}

	private void loadPayAmount() {
		// Sends the comma-joined ids with province, city, area and street; the reply fills
		// payAmount and the postage text.
		if (!"".equals(orderIds.toString())) {
			new HttpTask(context, this, 16391)
					.execute(orderIds.toString(), province, city, area,
							detailAddress);
		}
	}

	/**
	 * genPayReq reads "prepay_id" from this map, so it must be filled before genPayReq is called.
	 */
	Map<String, String> prepayResult;
	Handler handler = new ConfirmHandler(this);

	// 根據 prepay_id 生成微信支付請求並簽名
	@SuppressWarnings({ "rawtypes", "unchecked" })
	final void genPayReq() {
		if (progressDialog != null) {
			progressDialog.setMessage("\u6b63\u5728\u8bf7\u6c42\u652f\u4ed8...");
		}
		payReq.appId = "YOUR_WECHAT_APP_ID";
		payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
		// Taken from the prepay map; the other fields are fixed values or freshly generated.
		payReq.prepayId = prepayResult.get("prepay_id");
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = WxPayUtil.genNonceStr();
		payReq.timeStamp = String.valueOf(WxPayUtil.genTimeStamp());
		List signParams = new LinkedList();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
		payReq.sign = WxPayUtil.genAppSign(signParams);
		if (payReq != null) {
			sendPayReq();
		} else {
			AppUtils.getMyToast(context, "\u7b7e\u540d\u5931\u8d25");
		}
	}

	// 向微信發送支付請求
	private void sendPayReq() {
		// Registers again before sending, then closes the progress dialog whether or not the send
		// worked.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.sendReq(payReq);
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void startAlipay(AlipayInfo alipayInfo) {
		// Builds the order string, signs it and URL-encodes only the signature. The final string
		// is orderInfo, then &sign="<encoded sign>", then & and the sign type. If encoding throws,
		// the unencoded signature is kept.
		String orderInfo = AlipayHelper.getOrderInfo(alipayInfo);

		String sign = AlipayHelper.sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&"
				+ AlipayHelper.getSignType();

		// 异步调用放在线程里
		AlipayTask payTask = new AlipayTask(this, payInfo);
		// The payment call runs on its own thread so the UI thread is not blocked.
		Thread payThread = new Thread(payTask);
		payThread.start();

	}

	@Override
	public void onPreExecute(int taskid) {
		// Task 4113 runs without the loading dialog.
		if (taskid != 4113) {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
		}
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public void onPostExecute(int taskid, String result) {
		// Mirrors onPreExecute: only tasks that showed the dialog close it.
		if (loadingDialog != null && taskid != 4113) {
			loadingDialog.cancel();
		}
		AppUtils.showLogs(result);
		// An empty reply is handled only in the trailing else, and only for the two submission
		// tasks.
		if (!"".equals(result)) {
			int i;
			JSONObject jsonObject;
			switch (taskid) {
			// 收貨地址
			case 4113:
				// the screen was closed before the list came
				if (addressList == null) {
					break;
				}
				try {
					// "Results" holds a JSON array as a string, so it is parsed a second time.
					JSONArray json = new JSONArray(new JSONObject(result).getString("Results"));
					int jsonSize = json.length();
					// An empty array shows the no-address layout and skips the amount request.
					if (json == null || jsonSize <= 0) {
						noAddressLayout.setVisibility(View.VISIBLE);
						addressLayout.setVisibility(View.GONE);
					} else {
						for (i = 0; i < jsonSize; i++) {
							jsonObject = json.getJSONObject(i);
							String isdefault = jsonObject
									.getString("isdefault");
							// Compares against a fixed marker; a matching entry becomes the
							// default address and is still added to the list.
							if ("\u662f".equals(isdefault)) {
								defaultAddress = new AddressInfo();
								defaultAddress.setRecaddid(jsonObject
										.getString("recaddid"));
								defaultAddress.setRecip_provice(jsonObject
										.getString("recip_provice"));
								defaultAddress.setRecip_city(jsonObject
										.getString("recip_city"));
								defaultAddress.setRecip_area(jsonObject
										.getString("recip_area"));
								defaultAddress.setDetailedaddress(jsonObject
										.getString("detailedaddress"));
								defaultAddress.setPostcode(jsonObject
										.getString("postcode"));
								defaultAddress.setRecipients(jsonObject
										.getString("recipients"));
								defaultAddress.setRecipientsphone(jsonObject
										.getString("recipientsphone"));

								addressList.add(defaultAddress);
							} else {
								AddressInfo info = new AddressInfo();
								info.setRecaddid(jsonObject
										.getString("recaddid"));
								info.setRecip_provice(jsonObject
										.getString("recip_provice"));
								info.setRecip_city(jsonObject
										.getString("recip_city"));
								info.setRecip_area(jsonObject
										.getString("recip_area"));
								info.setDetailedaddress(jsonObject
										.getString("detailedaddress"));
								info.setPostcode(jsonObject
										.getString("postcode"));
								info.setRecipients(jsonObject
										.getString("recipients"));
								info.setRecipientsphone(jsonObject
										.getString("recipientsphone"));

								addressList.add(info);
							}

						}
						// 賦值數據
						if (defaultAddress != null) {
							userNameText.setText(defaultAddress.getRecipients());
							userPhoneText.setText("\u7535\u8bdd\uff1a"
									+ defaultAddress.getRecipientsphone());
							userAddressText.setText("\u5730\u5740\uff1a"
									+ defaultAddress.getDetailedaddress());
							province = defaultAddress.getRecip_provice();
							city = defaultAddress.getRecip_city();
							area = defaultAddress.getRecip_area();
							detailAddress = defaultAddress.getDetailedaddress();
							recipients = defaultAddress.getRecipients();
							recipientPhone = defaultAddress
									.getRecipientsphone();
							postcode = defaultAddress.getPostcode();
						} else {
							userNameText.setText(addressList.get(0)
									.getRecipients());
							userPhoneText.setText("\u7535\u8bdd\uff1a"
									+ addressList.get(0).getRecipientsphone());
							userAddressText.setText("\u5730\u5740\uff1a"
									+ addressList.get(0).getDetailedaddress());
							province = addressList.get(0).getRecip_provice();
							city = addressList.get(0).getRecip_city();
							area = addressList.get(0).getRecip_area();
							detailAddress = addressList.get(0)
									.getDetailedaddress();
							recipients = addressList.get(0).getRecipients();
							recipientPhone = addressList.get(0)
									.getRecipientsphone();
							postcode = addressList.get(0).getPostcode();

						}
						// Asks for the payable amount again now that the address fields are
						// filled.
						loadPayAmount();

					}
				} catch (JSONException e) {
					AppUtils.getMyToast(context, "\u7cfb\u7edf\u7ef4\u62a4\u4e2d...");
				}
				break;
			case 16391:
				try {
					jsonObject = new JSONObject(result);
					// RstBoot must match the fixed marker. On a match, "Results" is a nested JSON
					// string whose payamount replaces payAmount, so the submission sends the
					// server's figure.
					if ("\u6210\u529f".equals(jsonObject
							.getString("RstBoot"))) {
						JSONObject amount = new JSONObject(jsonObject.getString("Results"));
						payAmount = amount.getString("payamount");
						priceAllText.setText(amount.getString("payamount"));
						postageText.setText(amount.getString("paypostage"));
					} else {
						AppUtils.getMyToast(context,
								jsonObject.getString("RstMsg"));
					}
				} catch (Exception e) {
					AppUtils.getMyToast(context, "\u7cfb\u7edf\u7ef4\u62a4\u4e2d...");
				}
				break;
			// Handled in two stages: first the reply envelope, then Gson mapping into AlipayInfo.
			// Every failure re-enables submission.
			case 16389:
					String results = "";
					try {
						jsonObject = new JSONObject(result);
						String rstBoot = jsonObject.getString("RstBoot");
						if ("\u6210\u529f".equals(rstBoot)) {
							results = jsonObject.getString("Results");
						} else {
							canSubmit = true;
							AppUtils.getMyToast(context, jsonObject.getString("RstMsg"));
							// Returning early here skips the empty-reply branch at the end of the
							// method.
							return;
						}
					} catch (Exception e) {
						canSubmit = true;
						AppUtils.getMyToast(context, "\u7cfb\u7edf\u7ef4\u62a4\u4e2d...");
						return;
					}
					try{
						// Only the "Results" string is mapped, not the whole reply.
						AlipayInfo alipayInfo =  gson.fromJson(results,AlipayInfo.class);
						startAlipay(alipayInfo);
					}catch (Exception e){
						canSubmit = true;
						AppUtils.getMyToast(context, "\u7cfb\u7edf\u7ef4\u62a4\u4e2d...");
					}

					break;
			// Same envelope check as the Alipay case, but the result is mapped into WXInfo.
			case 16401:

				String wxResults = "";
				try {
					jsonObject = new JSONObject(result);
					String rstBoot = jsonObject.getString("RstBoot");
					if ("\u6210\u529f".equals(rstBoot)) {
						wxResults = jsonObject.getString("Results");
					} else {
						canSubmit = true;
						AppUtils.getMyToast(context, jsonObject.getString("RstMsg"));
						return;
					}
				} catch (Exception e) {
					canSubmit = true;
					AppUtils.getMyToast(context, "\u7cfb\u7edf\u7ef4\u62a4\u4e2d...");
					return;
				}
				try{
					WXInfo wxInfo = gson.fromJson(wxResults,WXInfo.class);
					//提交微信付款之前，把订单号存储下
					AppConfig.orderCode = wxInfo.getOrdercode();
					new WxPayTask(this,wxInfo).execute();
				}catch (Exception e){
					canSubmit = true;
					AppUtils.getMyToast(context, "\u7cfb\u7edf\u7ef4\u62a4\u4e2d...");
				}
				break;
			default:
				break;
			}
		} else if (taskid == 16389 || taskid == 16401) {
			// no answer: the order may be sent again
			canSubmit = true;
		}
	}

	@Override
	public void onProgressUpdate(int taskid, int number) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
