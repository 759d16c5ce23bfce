package com.quabetia.vpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

//升级文件列表适配器: 第0行是提示"请选择相应的文件:", 其后每行一个文件名
public class ShowFileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> list;

    public ShowFileListAdapter(Context context, List<String> list) {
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
