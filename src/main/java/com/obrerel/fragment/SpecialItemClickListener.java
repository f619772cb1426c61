/*
 * Adds the tapped goods row of the special-sell list to the cart with task 4115, the same request
 * the shop grid sends. This happens only for a logged-in member; anyone else just sees a login
 * prompt.
 */
package com.obrerel.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.obrerel.pojo.spec.Goods;
import com.obrerel.task.HttpTask;
import com.obrerel.util.AppUtils;

/**
 * A goods row: puts the goods into the member's cart.
 */
class SpecialItemClickListener implements AdapterView.OnItemClickListener {
	final SpecialSellFragment fragment;

	SpecialItemClickListener(SpecialSellFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list's header and footer give null
		Goods goods = (Goods) parent.getItemAtPosition(position);
		if (goods == null) {
			return;
		}
		// The login check comes after the null check, so taps on the header or footer never show
		// the prompt.
		if (!fragment.isLogin()) {
			AppUtils.getMyToast(fragment.activity, "请先登录");
			return;
		}
		new HttpTask(fragment.activity, new CartAddCallback(fragment.activity), 4115).execute(goods.getGoodsid());
	}
}
