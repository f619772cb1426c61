/*
 * Shows the member's cart. Each resume fetches the cart rows with task 4114, onPostExecute
 * replaces cartList, and showCart rebuilds the row views and both totals from that list. The
 * confirm button sends the same list to OrderConfirm, with the total and saved amounts as plain
 * decimal strings. gson, imageOptions and loadingDialog are inherited from ChildActivity.
 */
package com.obrerel.ui.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrerel.R;
import com.obrerel.callback.TaskCallback;
import com.obrerel.pojo.CartOrderInfo;
import com.obrerel.task.HttpTask;
import com.obrerel.ui.ChildActivity;
import com.obrerel.util.AppUtils;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 购物车: the member's cart rows (task 4114) and their totals; confirm opens OrderConfirm with them.
 */
public class ShoppingCart extends ChildActivity implements View.OnClickListener, TaskCallback {
	private LinearLayout itemsLayout;
	private TextView emptyText, allPriceText;
	/**
	 * Replaced wholly on every successful load and passed to OrderConfirm as a parcelable list, so
	 * its element type must be Parcelable.
	 */
	private ArrayList<CartOrderInfo> cartList = new ArrayList<CartOrderInfo>();
	/**
	 * Recomputed from zero by showCart; BigDecimal keeps prices exact, so 0.10 added three times
	 * is 0.30 and not a binary approximation.
	 */
	private BigDecimal allPrice = BigDecimal.ZERO, savePrice = BigDecimal.ZERO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_shop_shopcart);
		initTitleBar(R.string.shopping_cart);
		showTitle(false, true, false, false);
		itemsLayout = (LinearLayout) findViewById(R.id.lv);
		emptyText = (TextView) findViewById(R.id.nocontent);
		allPriceText = (TextView) findViewById(R.id.order_price_all);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reloaded each time, since an order takes its rows out of the cart
		new HttpTask(this, this, 4114).execute();
	}

	private void showCart() {
		// Clearing the views and totals first keeps a reload from stacking rows or adding to the
		// previous totals.
		itemsLayout.removeAllViews();
		allPrice = BigDecimal.ZERO;
		savePrice = BigDecimal.ZERO;
		for (CartOrderInfo info : cartList) {
			View v = LayoutInflater.from(this).inflate(R.layout.a_shop_shopcart_confirm_item, itemsLayout, false);
			ImageLoader.getInstance().displayImage(info.getPhotoaddress(), (ImageView) v.findViewById(R.id.img_order), imageOptions);
			((TextView) v.findViewById(R.id.goods_name)).setText(info.getGoodsname());
			((TextView) v.findViewById(R.id.goods_type)).setText(info.getStylename());
			((TextView) v.findViewById(R.id.new_price)).setText("¥" + info.getUnitprice());
			TextView oldPrice = (TextView) v.findViewById(R.id.old_price);
			oldPrice.setText("¥" + info.getOriginalprice());
			oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			((TextView) v.findViewById(R.id.cast_num)).setText("x" + info.getQty());
			itemsLayout.addView(v);
			// Example: unit price 8.50, original 10.00 and quantity 2 add 17.00 to the total and
			// (10.00 − 8.50) × 2 = 3.00 to the saving.
			BigDecimal qty = new BigDecimal(info.getQty());
			allPrice = allPrice.add(new BigDecimal(info.getUnitprice()).multiply(qty));
			savePrice = savePrice.add(new BigDecimal(info.getOriginalprice()).subtract(new BigDecimal(info.getUnitprice())).multiply(qty));
		}
		// toPlainString never switches to exponent notation, so the total always reads as an
		// ordinary number.
		allPriceText.setText(allPrice.toPlainString());
		emptyText.setVisibility(cartList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// An empty cart never reaches OrderConfirm.
		if (cartList.isEmpty()) {
			AppUtils.getMyToast(this, "购物车是空的");
			return;
		}
		Intent intent = new Intent(this, OrderConfirm.class);
		intent.putParcelableArrayListExtra("confirm_data", cartList);
		intent.putExtra("allprice", allPrice.toPlainString());
		intent.putExtra("saveprice", savePrice.toPlainString());
		startActivity(intent);
	}

	@Override
	public void onPreExecute(int taskId) {
		loadingDialog.show();
	}

	@Override
	public void onPostExecute(int taskId, String result) {
		loadingDialog.cancel();
		// An empty result is treated as no connection to the server.
		if ("".equals(result)) {
			AppUtils.getMyToast(this, "无法连接到服务器");
			return;
		}
		try {
			// Parsing finishes before cartList is cleared, so a malformed reply leaves the
			// previous rows on screen and only shows the maintenance toast.
			ArrayList<CartOrderInfo> rows = gson.fromJson(new JSONObject(result).getString("Results"),
					new TypeToken<ArrayList<CartOrderInfo>>() {}.getType());
			cartList.clear();
			cartList.addAll(rows);
			showCart();
		} catch (Exception e) {
			AppUtils.getMyToast(this, "系统维护中...");
		}
	}

	@Override
	public void onProgressUpdate(int taskId, int percent) {
	}
}
