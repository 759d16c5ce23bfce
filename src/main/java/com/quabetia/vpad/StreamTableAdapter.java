/*
 * Binds StrTab rows to two text cells, an id and a status, and colours each row from its fields.
 * The status background comes from the flag, and the text colour comes from comparing the status
 * with the stand range. Each call to getView reads one item by position and reuses the row view's
 * ViewHolder when one is recycled.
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

public class StreamTableAdapter  extends BaseAdapter {
    private List<StrTab> list;
    private LayoutInflater inflater;

    public StreamTableAdapter(Context context, List<StrTab> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
    	StrTab item = (StrTab) getItem(i);
        ViewHolder holder = null;
        // Rows are recycled through the ViewHolder kept in the tag, so the texts and text colours
        // are set again on every bind below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.stream_table_item, null);
            holder.mTextId = (TextView) convertView.findViewById(R.id.txId);
            holder.mTextStatu = (TextView) convertView.findViewById(R.id.txStatu);
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.mTextId.setText(item.getId());
        holder.mTextStatu.setText(item.getStatu());
        // Only flags 0 to 3 set a background; any other flag leaves the view's background
        // unchanged.
        if (item.getFlag() == 0)
        	holder.mTextStatu.setBackgroundResource(R.drawable.shape_min);
        else if (item.getFlag() == 2)
        	holder.mTextStatu.setBackgroundResource(R.drawable.shape_max);
        else if (item.getFlag() == 1)
        	holder.mTextStatu.setBackgroundResource(R.drawable.shape_non);
        else if(item.getFlag() == 3)
        	holder.mTextStatu.setBackgroundResource(R.drawable.shape_err);
        
        // A stand of " " means there is no range, and the texts are black. Otherwise stand must
        // be "low~high" with numeric ends, and so must the status.
        // For example, "10 ~ 20" with status "25" is red and "15" is black. A stand without "~" or
        // a non-numeric value throws out of getView.
        if(!item.getStand().equals(" "))
        {
	        String stand=item.getStand();
	        Log.e("zzzzhhh",stand);
	        // Both ends are trimmed before parsing, so "10 ~ 20" gives 10.0 and 20.0. The bounds
	        // are inclusive, so a status of exactly 20 stays black.
	        Double stl = Double.valueOf(stand.substring(0, stand.indexOf("~")).trim()); 
	        Double sth = Double.valueOf((stand.substring(stand.indexOf("~")+1)).trim());
	        String val=(item.getStatu()).trim();
	        if((Double.valueOf(val)>sth)||(Double.valueOf(val)<stl))
	        {
	        	// Red with alpha 0xaa, applied to both the id and the status texts.
	        	holder.mTextId.setTextColor(Color.parseColor("#aaFF0000"));
	        	holder.mTextStatu.setTextColor(Color.parseColor("#aaFF0000"));
	        }
	        else
	        {
	        	holder.mTextId.setTextColor(Color.parseColor("#000000"));
	        	holder.mTextStatu.setTextColor(Color.parseColor("#000000"));
	        }
        }
        else
        {
        	holder.mTextId.setTextColor(Color.parseColor("#000000"));
        	holder.mTextStatu.setTextColor(Color.parseColor("#000000"));
        }
        return convertView;
    }
    /**
     * Caches the two TextViews found once for each inflated row view.
     */
    public static  class ViewHolder {
        public TextView mTextId;
        public TextView mTextStatu;
    }

}
