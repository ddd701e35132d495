/*
 * Shows a list of AlipayProduct objects in a ListView, one row per product. getCount, getItem and
 * getItemId read straight from the list given to the constructor. getView reuses a recycled row
 * when the list view passes one, otherwise inflates alipay_product_item, and then fills the
 * subject, description and amount views from the product at that position.
 */
package com.quamevo.android.alipay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import angry.hero.empires.R;

import com.quamevo.android.bean.AlipayProduct;

import java.util.ArrayList;

/**
 * 商品列表适配器，每行显示商品名称、描述和金额
 */
public class AlipayProductListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list object passed to the constructor is kept as is and handed out by getmData, so
	 * changes to it show in the rows once the view refreshes.
	 */
	private ArrayList<AlipayProduct> mData;

	public AlipayProductListAdapter(Context context, ArrayList<AlipayProduct> data) {
		mContext = context;
		mData = data;
	}

	public ArrayList<AlipayProduct> getmData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the products' own ids, not positions, so a click handler that receives the
		// id gets the product id.
		return mData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is an earlier row being recycled, and all three text views are
		// overwritten below. Inflating with attachToRoot false leaves it to the ListView to add
		// the row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.alipay_product_item, parent, false);
		}
		AlipayProduct product = mData.get(position);
		((TextView) convertView.findViewById(R.id.subject)).setText(product.getSubject());
		((TextView) convertView.findViewById(R.id.description)).setText(product.getDescription());
		((TextView) convertView.findViewById(R.id.amount)).setText(product.getMoney() + "元");
		return convertView;
	}
}
