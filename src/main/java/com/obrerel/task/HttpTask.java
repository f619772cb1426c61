package com.obrerel.task;

import android.content.Context;
import android.os.AsyncTask;

import com.obrerel.callback.TaskCallback;
import com.obrerel.config.SystemConfigFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the shop API call of its task id (form POST to the shop address, the member's id added)
 * and hands the reply body to the callback, "" when there is no answer.
 */
public class HttpTask extends AsyncTask<String, Integer, String> {
	// task id -> action, then the names of the positional arguments
	private static final Map<Integer, String[]> API = new HashMap<Integer, String[]>();
	static {
		api(4096, "Special!category.html");
		api(4097, "Special!goods.html", "categorycode", "pageindex");
		api(4104, "Goods!types.html");
		api(4112, "Goods!list.html", "sortfield", "typecode", "pageindex");
		api(4113, "Address!list.html");
		api(4114, "Cart!list.html");
		api(4115, "Cart!add.html", "goodsid");
		api(4117, "Address!add.html", "province", "city", "county", "consignee", "phone", "postcode",
				"address", "isdefault");
		api(4128, "Store!list.html");
		api(4129, "Store!nearby.html", "lat", "lon");
		api(4130, "Store!actives.html", "pageindex");
		api(4131, "Order!reback.html", "pageno");
		api(4133, "Order!logistics.html", "orderid");
		api(16389, "Order!alipay.html", "orderids", "couponcode", "payamount", "province", "city",
				"area", "detailaddress", "recipients", "recipientphone", "postcode", "ordernote",
				"orderextra");
		api(16391, "Order!amount.html", "orderids", "province", "city", "area", "detailaddress");
		api(16401, "Order!wxpay.html", "orderids", "couponcode", "payamount", "province", "city",
				"area", "detailaddress", "recipients", "recipientphone", "postcode", "ordernote",
				"orderextra");
		api(16402, "Order!prepay.html", "ordercode");
	}

	private static void api(int taskId, String... actionAndNames) {
		API.put(taskId, actionAndNames);
	}

	protected Context context;
	protected TaskCallback callback;
	protected int taskId;

	public HttpTask(Context context, TaskCallback callback, int taskId) {
		this.context = context;
		this.callback = callback;
		this.taskId = taskId;
	}

	/** The shop API address: the system property obrerel.shop, else the shop host. */
	public static String baseUrl() {
		return System.getProperty("obrerel.shop", "http://shop.obrerel.example/shop");
	}

	/** Posts the call of taskId with args in the table's order; "" on any failure. */
	public static String request(Context context, int taskId, String... args) {
		String[] api = API.get(taskId);
		try {
			String member = SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber();
			StringBuilder form = new StringBuilder("memberid=").append(URLEncoder.encode(member == null ? "" : member, "UTF-8"));
			for (int i = 1; i < api.length && i <= args.length; i++) {
				form.append('&').append(api[i]).append('=')
						.append(URLEncoder.encode(args[i - 1] == null ? "" : args[i - 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + "/" + api[0]).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected void onPreExecute() {
		callback.onPreExecute(taskId);
	}

	@Override
	protected String doInBackground(String... args) {
		return request(context, taskId, args);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		callback.onProgressUpdate(taskId, values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onPostExecute(taskId, result);
	}
}
