/*
 * Adapter backing the car-model ListView. It keeps a reference to the caller's list, so getCount
 * and getItem always reflect that same list. getView reuses recycled row views through a
 * ViewHolder stored in the view's tag. Rows alternate between two background colours and show each
 * ZotMenu's text.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ZotMenuAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<ZotMenu> list;
	
	public ZotMenuAdapter(Context context,List<ZotMenu> menudis){
		this.list = menudis;
		this.inflater = LayoutInflater.from(context);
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
		// The row position doubles as the id, so ids only stay stable while the list is unchanged.
		return position;
	}

	/**
	 * A new row is inflated only when there is no recycled view; otherwise the holder saved in its
	 * tag gives the TextView without another findViewById.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZotMenu item = (ZotMenu) getItem(position);
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.menu_item, null);
			viewHolder.mText = convertView.findViewById(R.id.gridview_text);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
	
		// The background is set on every call, because a recycled view may still carry the colour
		// of the row it last showed.
		if (position % 2 == 0) //偶数行
			convertView.setBackgroundResource(R.color.pro_list_bg1);
		else if (position % 2 == 1)//奇数行
	       	convertView.setBackgroundResource(R.color.pro_list_bg2);

		viewHolder.mText.setText(item.getTxt());
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView mText;

	}

}
