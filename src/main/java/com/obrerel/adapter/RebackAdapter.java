/*
 * Binds each RebackOrderGoods of the caller's list to an a_mine_aftersall_item row. The photo
 * loads through the shared ImageLoader with the options passed in, then name, price, quantity,
 * order code and state are written as text. Views are looked up by id on every bind.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrerel.R;
import com.obrerel.pojo.mine.RebackRes.RebackOrderGoods;

import java.util.ArrayList;

/**
 * Rows of the return/after-sale screen: ordered goods with order code and state.
 */
public class RebackAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RebackOrderGoods> data;
	private DisplayImageOptions options;

	public RebackAdapter(Context context, ArrayList<RebackOrderGoods> data, DisplayImageOptions options) {
		this.context = context;
		this.data = data;
		this.options = options;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching; a recycled row keeps no stale text
			// because every field is set below.
			convertView = LayoutInflater.from(context).inflate(R.layout.a_mine_aftersall_item, parent, false);
		}
		RebackOrderGoods goods = data.get(position);
		// Prefixes are added here: a unit price of 12.5 shows as ¥12.5, a quantity of 2 as x2, and
		// the order code follows the 订单号： label.
		ImageLoader.getInstance().displayImage(goods.getPhotoaddress(),
				(ImageView) convertView.findViewById(R.id.img_goods), options);
		((TextView) convertView.findViewById(R.id.goods_name)).setText(goods.getGoodsname());
		((TextView) convertView.findViewById(R.id.new_price)).setText("¥" + goods.getUnitprice());
		((TextView) convertView.findViewById(R.id.cast_num)).setText("x" + goods.getQty());
		((TextView) convertView.findViewById(R.id.order_code)).setText("订单号：" + goods.getOrdercode());
		((TextView) convertView.findViewById(R.id.order_state)).setText(goods.getState());
		return convertView;
	}
}
