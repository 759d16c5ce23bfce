/*
 * Reads the caller's list directly, not a copy, so the caller must call notifyDataSetChanged after
 * changing that list for the view to update.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

//菜单适配器: 每行一个菜单名(txId), 列表和网格共用
public class MyMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MyMenu> list;

	public MyMenuAdapter(Context context, List<MyMenu> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// Reuses a recycled row when one is passed and inflates a new one only when none is.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_menu_item, parent, false);
		}
		TextView txId = convertView.findViewById(R.id.txId);
		txId.setText(list.get(position).getText());
		return convertView;
	}
}
