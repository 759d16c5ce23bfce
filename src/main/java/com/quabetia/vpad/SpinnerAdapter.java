/*
 * Shows one text_row per string in the list. It reuses the view the framework passes back, and the
 * caller's list object backs every row. BaseAdapter's getDropDownView defaults to getView, so the
 * dropdown rows look the same as the closed spinner.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

//配置项下拉框适配器: 每个选项一行文字
public class SpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> list;

    public SpinnerAdapter(Context context, List<String> list) {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_row, parent, false);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
