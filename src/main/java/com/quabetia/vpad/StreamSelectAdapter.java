/*
 * Binds each MyStr row to four text views: name, value, unit and range. Views are reused through a
 * ViewHolder stored as the row's tag, and each bind sets the text colour of all four, red when the
 * value falls outside its range and black otherwise.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 数据流列表适配器：名称，数值，单位，范围
 */
public class StreamSelectAdapter extends BaseAdapter {
    /**
     * The same list object the caller passes in, so the caller's edits show after
     * notifyDataSetChanged.
     */
    private List<MyStr> list = null;
    private LayoutInflater inflater;

    /**
     * 构造函数传入list集合
     */
    public StreamSelectAdapter(Context context, List<MyStr> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (list != null)
            return list.size();
        else
            return 0;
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

        MyStr c = (MyStr) getItem(position);
        ViewHolder viewHolder = null;
        // Only new rows inflate and look up their views; recycled rows reuse the holder saved in
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stream_select_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTextId = (TextView) convertView.findViewById(R.id.txId);
            viewHolder.mTextStatu = (TextView) convertView.findViewById(R.id.txStatu);
            viewHolder.mText = (TextView) convertView.findViewById(R.id.txText);
            viewHolder.mStand = (TextView) convertView.findViewById(R.id.txStand);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTextId.setText(c.getId());
        viewHolder.mTextStatu.setText(c.getStatu());
        viewHolder.mText.setText(c.getText());
        viewHolder.mStand.setText(c.getStand());
        // 有范围时，数值超出上下限则整行标红
        if (!c.getStand().equals(" ")) {
            String str = c.getStand();
            Log.e("zzzzhhh", str);
            Double low = Double.valueOf(str.substring(0, str.indexOf("~")).trim());
            Double high = Double.valueOf(str.substring(str.indexOf("~") + 1).trim());
            String s = c.getStatu().trim();
            Double sd = Double.valueOf(s);
            if (sd < low || sd > high) {
                // "#aaFF0000" is ARGB: red with partial alpha.
                viewHolder.mTextId.setTextColor(Color.parseColor("#aaFF0000"));
                viewHolder.mTextStatu.setTextColor(Color.parseColor("#aaFF0000"));
                viewHolder.mText.setTextColor(Color.parseColor("#aaFF0000"));
                viewHolder.mStand.setTextColor(Color.parseColor("#aaFF0000"));
            } else {
                viewHolder.mTextId.setTextColor(Color.parseColor("#000000"));
                viewHolder.mTextStatu.setTextColor(Color.parseColor("#000000"));
                viewHolder.mText.setTextColor(Color.parseColor("#000000"));
                viewHolder.mStand.setTextColor(Color.parseColor("#000000"));
            }

        } else {
            // no range: a recycled row that was red turns black again
            viewHolder.mTextId.setTextColor(Color.parseColor("#000000"));
            viewHolder.mTextStatu.setTextColor(Color.parseColor("#000000"));
            viewHolder.mText.setTextColor(Color.parseColor("#000000"));
            viewHolder.mStand.setTextColor(Color.parseColor("#000000"));
        }

        return convertView;
    }

    /**
     * Holds the four views of one row so binding skips findViewById.
     */
    public static class ViewHolder {
        public TextView mTextId;
        public TextView mTextStatu;
        public TextView mText;
        public TextView mStand;
    }
}
