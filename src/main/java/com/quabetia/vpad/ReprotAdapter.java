package com.quabetia.vpad;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ReprotAdapter extends BaseAdapter {
	private ArrayList<VedioInfo> data;
	private Context context;
	private boolean isState = false;

	public ReprotAdapter(Context context, ArrayList<VedioInfo> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(ArrayList<VedioInfo> items) {
		data = items;
	}

	/**
	 * 通过点击事件来设置isState
	 */
	public void setIsState(boolean state) {
		isState = state;
		notifyDataSetChanged();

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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		ArrayList<Boolean> items = ((ReportDisp) context).getSelectItems();
		if (null == view) {
			view = View.inflate(context, R.layout.image, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.iv_show);
			holder.title = (TextView) view.findViewById(R.id.tv_show);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Log.v("ddddd", Integer.valueOf(position).toString());
		holder.image.setImageResource(R.drawable.excel);
		String str1 = data.get(position).getPath()
				.substring(data.get(position).getPath().lastIndexOf("/") + 1);
		Log.v("str1", str1);
		// file name without its extension, or the whole name if it has none
		int dot = str1.lastIndexOf(".");
		String str2 = dot < 0 ? str1 : str1.substring(0, dot);
		Log.v("str2", str2);
		holder.title.setText(str2);
		CheckBox check = (CheckBox) view.findViewById(R.id.check_box);

		check.setVisibility(isState ? View.VISIBLE : View.GONE);

		if (items.size() != 0) {
			check.setChecked(items.get(position));
		}
		return view;
	}

	class ViewHolder {
		public ImageView image;
		public TextView title;
	}
}
