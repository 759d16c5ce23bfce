package com.quabetia.vpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SpecaMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
    private List<MenuSpec> list;//For this adapter of the data source
	public SpecaMenuAdapter(Context context, List<MenuSpec> data){
		//The data source for this adapter
        list = data;
        //Inflater for the item views
        inflater=LayoutInflater.from(context);
	}
	
    @Override
    public int getCount() {
        //How many items needed to return
        return list.size();//返回ListView有多少项
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);//In order to return the data source at the item of the Position
    }
 
    @Override
    public long getItemId(int position) {
        return position;//the position of the item based on the position of the item
    }
       
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Reuse the recycled item view when there is one, otherwise inflate a new one
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_item, null);
            holder = new ViewHolder();
 
            holder.mText = convertView.findViewById(R.id.gridview_text);//设置ListView每一项的内容

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        //set the background color
        int num=position%2;
        if(num==0){
        	convertView.setBackgroundResource(R.color.pro_list_bg1);
        }else if(num ==1 ){
        	convertView.setBackgroundResource(R.color.pro_list_bg2);
        }
        //set the item name
        MenuSpec bz = (MenuSpec) getItem(position);
        holder.mText.setText(bz.getName());
       
        return convertView;
    }
    public static class ViewHolder {
        public TextView mText;
        
    }

}
