/*
 * Shows order records held as maps, one per row: Item1 to Item5 fill five text fields and Item6
 * gives an image URL loaded through the supplied Volley ImageLoader. A field is set only when its
 * value's text is not "null", so such entries keep what the layout shows by default.
 */
package com.dalravia.slk.SmartPark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dalravia.slk.SmartPark.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderListAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private ArrayList<HashMap<String, Object>> infos;
	private Context ctx;

	public OrderListAdapter(Context ctx, ArrayList<HashMap<String, Object>> infos,ImageLoader imageLoader) {
		super();
		this.ctx = ctx;
		this.infos = infos;
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so nothing from an earlier row
		// carries over.
		convertView = LayoutInflater.from(ctx).inflate(R.layout.order_list_item, null);
		TextView tv;
		tv = (TextView) convertView.findViewById(R.id.tv_order_parkname);
		String item1 = getItem(position).get("Item1").toString();
		if (!"null".equals(item1)) {
			tv.setText(item1);
		}

		tv = (TextView) convertView.findViewById(R.id.tv_order_price);
		String item2 = getItem(position).get("Item2").toString();
		if (!"null".equals(item2)) {
			tv.setText(item2);
		} 
		
		tv = (TextView) convertView.findViewById(R.id.tv_order_addr);
		String item3 = getItem(position).get("Item3").toString();
		if (!"null".equals(item3)) {
			tv.setText(item3);
		} 
		
		tv = (TextView) convertView.findViewById(R.id.tv_order_describe);
		String item4 = getItem(position).get("Item4").toString();
		if (!"null".equals(item4)) {
			tv.setText(item4);
		}
		
		tv = (TextView) convertView.findViewById(R.id.tv_order_validtime);
		String item5 = getItem(position).get("Item5").toString();
		if (!"null".equals(item5)) {
			tv.setText(item5);
		} 
		ImageView iv = (ImageView) convertView.findViewById(R.id.image_icon);
		// The rotate icon shows while the request runs, and the alert icon replaces it if loading
		// fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, android.R.drawable.ic_menu_rotate, 
				android.R.drawable.ic_dialog_alert);
		// Unlike the text fields, Item6 has no "null" check and is requested as given.
		String imgUrl = getItem(position).get("Item6").toString();
		mImageLoader.get(imgUrl, listener);
		return convertView;
	}

}
