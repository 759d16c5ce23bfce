/*
 * Turns a list of MyDtc records into rows that show id, status and text, and reuses row views
 * through a ViewHolder tag.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class StreamAdapter extends Activity {

	private List<MyDtc> list = null;
	private LayoutInflater inflater = null;

	/**
	 * getCount and getView read list directly, so it must not be null.
	 */
	public StreamAdapter(Context c, List<MyDtc> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int pos) {
		return list.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * stream_select_item is inflated only when no view is passed in for reuse. The three texts are
	 * set on every call, so a reused row shows the current record.
	 */
	public View getView(int pos, View convertView, ViewGroup paren) {
		MyDtc mydtc = (MyDtc) getItem(pos);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.stream_select_item, null);

			holder.mTextId = (TextView) convertView.findViewById(R.id.txId);
			holder.mTextStatu = (TextView) convertView.findViewById(R.id.txStatu);
			holder.mText = (TextView) convertView.findViewById(R.id.txText);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTextId.setText(mydtc.getId());
		holder.mTextStatu.setText(mydtc.getStatu());
		holder.mText.setText(mydtc.getText());
		return convertView;
	}

	/**
	 * Holds a row's three TextViews, so findViewById runs only once per inflated row.
	 */
	public static class ViewHolder {
		public TextView mText;
		public TextView mTextId;
		public TextView mTextStatu;

	}

}
