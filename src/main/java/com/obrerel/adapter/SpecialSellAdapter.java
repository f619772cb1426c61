/*
 * Binds each spec Goods to an a_shop_specialsell_item row. The photo uses the injected
 * ImageLoader's default options, and the name, both prices and the end time go in as text, with
 * views found by id on each bind.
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
import com.obrerel.pojo.spec.Goods;

import java.util.ArrayList;

/**
 * Rows of the special-sale tab: photo, name, sale price, original price and the sale's end.
 */
public class SpecialSellAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Goods> data;
	private ImageLoader imageLoader;

	public SpecialSellAdapter(Context context, ArrayList<Goods> data, ImageLoader imageLoader) {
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
			// Inflated against parent without attaching; reused rows are fully overwritten below.
			convertView = LayoutInflater.from(context).inflate(R.layout.a_shop_specialsell_item, parent, false);
		}
		Goods goods = data.get(position);
		imageLoader.displayImage(goods.getPhotoaddress(), (ImageView) convertView.findViewById(R.id.img_goods));
		((TextView) convertView.findViewById(R.id.goods_name)).setText(goods.getGoodsname());
		((TextView) convertView.findViewById(R.id.new_price)).setText("¥" + goods.getNewprice());
		TextView oldPrice = (TextView) convertView.findViewById(R.id.old_price);
		oldPrice.setText("¥" + goods.getOriginalprice());
		// The OR keeps the other paint flags and is harmless when a recycled row already has
		// strike-through. For example, 39 and 69 show ¥39 and a crossed-out ¥69, and the end time
		// follows the 截止 label.
		oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) convertView.findViewById(R.id.end_time)).setText("截止 " + goods.getEndtime());
		return convertView;
	}
}
