/*
 * Binds each StoreGoods of the caller's list to an a_shop_goods_item cell. The photo loads through
 * the injected ImageLoader with its default display options, and the prices, name and sales count
 * are written as text.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrerel.R;
import com.obrerel.pojo.shop.StoreGoods;

import java.util.ArrayList;

/**
 * Grid cells of the shop tab: photo, name, price, original price and sales.
 */
public class ShopGoodsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<StoreGoods> data;
	private ImageLoader imageLoader;

	public ShopGoodsAdapter(Context context, ArrayList<StoreGoods> data, ImageLoader imageLoader) {
		this.context = context;
		this.data = data;
		this.imageLoader = imageLoader;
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
			// Inflated against parent without attaching, so the cell takes the grid's layout
			// params.
			convertView = LayoutInflater.from(context).inflate(R.layout.a_shop_goods_item, parent, false);
		}
		StoreGoods goods = data.get(position);
		imageLoader.displayImage(goods.getPhotoaddress(), (ImageView) convertView.findViewById(R.id.img_goods));
		((TextView) convertView.findViewById(R.id.goods_name)).setText(goods.getGoodsname());
		((TextView) convertView.findViewById(R.id.new_price)).setText("¥" + goods.getNewprice());
		TextView oldPrice = (TextView) convertView.findViewById(R.id.old_price);
		oldPrice.setText("¥" + goods.getOriginalprice());
		// The OR adds strike-through without dropping the other flags, and repeating it on a
		// recycled cell changes nothing. For example, new price 59 and original 99 show ¥59 plain
		// and ¥99 crossed out, and sales of 120 show as 销量 120.
		oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) convertView.findViewById(R.id.sales_num)).setText("销量 " + goods.getSalesvolume());
		return convertView;
	}
}
