/*
 * Adapter that shows the text of each MyACT as a row, reusing row views through a ViewHolder kept
 * in the view tag. One position can be marked selected; -1 means none. setSelectIndex only stores
 * the index, so the caller must call notifyDataSetChanged for visible rows to change.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

//横向列表适配器
public class HorizontalListViewAdapter extends BaseAdapter {
	private ArrayList<MyACT> mTitles;
	private Context mContext;
	private LayoutInflater mInflater;
	private int selectIndex = -1;

	public HorizontalListViewAdapter(Context context, ArrayList<MyACT> titles) {
		mContext = context;
		this.mTitles = titles;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the view shows no rows.
		if (mTitles != null) {
			return mTitles.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MyACT at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row is inflated only when there is no recycled view; recycled views already carry
		// their holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.act_list_item, null);
			holder.mTitle = convertView.findViewById(R.id.text_list_item);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//判断此item之前是否被选中过
		if(position == selectIndex){
			convertView.setSelected(true);
		}else{
			convertView.setSelected(false);
		}  

		holder.mTitle.setText(mTitles.get(position).getText());
		return convertView;
	}

	/**
	 * No bounds check; an index outside the list matches no row, so nothing shows as selected.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}  

	private static class ViewHolder {
		private TextView mTitle;
	}
}
