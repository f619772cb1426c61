/*
 * On a tap on a goods cell of the shop grid, a logged-in member has that goods added to the cart
 * with task 4115, and CartAddCallback reports the outcome. A member who is not logged in only gets
 * a prompt to log in.
 */
package com.obrerel.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.obrerel.pojo.shop.StoreGoods;
import com.obrerel.task.HttpTask;
import com.obrerel.util.AppUtils;

/**
 * A goods cell: puts the goods into the member's cart.
 */
class ShopItemClickListener implements AdapterView.OnItemClickListener {
	final ShopFragment fragment;

	ShopItemClickListener(ShopFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StoreGoods goods = (StoreGoods) parent.getItemAtPosition(position);
		// Header and footer cells give null and are ignored.
		if (goods == null) {
			return;
		}
		if (!fragment.isLogin()) {
			AppUtils.getMyToast(fragment.activity, "请先登录");
			return;
		}
		new HttpTask(fragment.activity, new CartAddCallback(fragment.activity), 4115).execute(goods.getGoodsid());
	}
}
