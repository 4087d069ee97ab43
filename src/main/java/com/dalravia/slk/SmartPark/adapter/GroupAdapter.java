package com.dalravia.slk.SmartPark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalravia.slk.SmartPark.R;

import java.util.List;

/**
 * 车牌弹出框的列表：每行一个车牌号
 */
public class GroupAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public GroupAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.groupItem);
		tv.setText(list.get(position));
		return convertView;
	}
}
