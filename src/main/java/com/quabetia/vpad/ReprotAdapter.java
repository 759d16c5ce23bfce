/*
 * Supplies the grid cells for the report files. Each cell shows a fixed icon, the file name
 * without its extension, and a checkbox that is visible only in multi-select mode. Checked states
 * are read on every getView from the hosting ReportDisp's flag list, so the context must be that
 * activity. The flag list must hold one entry per item whenever it is non-empty.
 */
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
	private boolean multiSelect = false;

	public ReprotAdapter(Context context, ArrayList<VedioInfo> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<VedioInfo> items) {
		data = items;
	}

	/**
	 * 通过点击事件来设置multiSelect
	 */
	public void setMultiSelect(boolean on) {
		multiSelect = on;
		// Redraws every visible cell so each one re-applies checkbox visibility.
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
		// Throws ClassCastException if the adapter was built with any context other than
		// ReportDisp.
		ArrayList<Boolean> selected = ((ReportDisp) context).getSelectItems();
		if (null == view) {
			view = View.inflate(context, R.layout.image, null);
			holder = new ViewHolder();
			holder.image = view.findViewById(R.id.iv_show);
			holder.title = view.findViewById(R.id.tv_show);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Log.v("ddddd", String.valueOf(position));
		holder.image.setImageResource(R.drawable.excel);
		// Takes the text after the last '/', e.g. ".../Report/a.b.xls" gives "a.b.xls", which the
		// next steps cut to "a.b".
		String fileName = data.get(position).getPath()
				.substring(data.get(position).getPath().lastIndexOf("/") + 1);
		Log.v("str1", fileName);
		// file name without its extension, or the whole name if it has none
		int dot = fileName.lastIndexOf(".");
		String baseName = dot < 0 ? fileName : fileName.substring(0, dot);
		Log.v("str2", baseName);
		holder.title.setText(baseName);
		CheckBox check = view.findViewById(R.id.check_box);

		check.setVisibility(multiSelect ? View.VISIBLE : View.GONE);

		// An empty list means multi-select is off; indexing it would go out of range, so a
		// recycled checkbox keeps its old state but stays hidden.
		if (selected.size() != 0) {
			check.setChecked(selected.get(position));
		}
		return view;
	}

	class ViewHolder {
		public ImageView image;
		public TextView title;
	}
}
