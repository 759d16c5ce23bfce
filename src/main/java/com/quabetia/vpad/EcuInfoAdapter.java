/*
 * List adapter that shows one row per MyStr from a list owned by the caller. The adapter keeps a
 * reference to that list rather than a copy, so the caller can change the list and call
 * notifyDataSetChanged. Each row is inflated from ecu_item and shows the entry's id and status in
 * two text views, with views reused through a ViewHolder tag.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class EcuInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyStr> list;

	public EcuInfoAdapter(Context context, List<MyStr> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ->1.声明View和ViewHold 对象
		View view;
		ViewHolder holder;

		// ->2.获取元素对象
		MyStr entity = (MyStr) getItem(position);

		// ->3.转换View和ViewHold
		if (null == convertView) {
			// a.创建View
			view = inflater.inflate(R.layout.ecu_item, null);

			// b.创建ViewHold 和绑定View
			holder = new ViewHolder();
			holder.mTextId = (TextView) view.findViewById(R.id.txId);
			holder.mTextStatu = (TextView) view.findViewById(R.id.txStatu);

			// c.将ViewHold 绑定到View上
			view.setTag(holder);
		} else {
			// a.获取View
			view = convertView;

			// b.获取ViewHold
			holder = (ViewHolder) view.getTag();
		}
		// ->4.更新显示内容
		holder.mTextId.setText(entity.getId());
		holder.mTextStatu.setText(entity.getStatu());
		return view;
	}
	

	/**
	 * Caches the id and status text views of one inflated row.
	 */
	public static class ViewHolder {
		public TextView mTextId;
		public TextView mTextStatu;
	}

}
