/*
 * Adapts a list of ScanMenu entries to rows that show a status text and a main text. A null list
 * counts as zero rows, so the adapter can exist before its data does. Rows are inflated once and
 * then recycled, with a ViewHolder caching both text views in the row's tag.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ScanMenuAdapter extends BaseAdapter { 
	private List<ScanMenu> list; 
	private LayoutInflater inflater;
	public ScanMenuAdapter(Context context, List<ScanMenu> list) { 
        this.list=list; 
        inflater=LayoutInflater.from(context);
    } 
	@Override
	public int getCount() {
		if (list!=null) { 
            return list.size(); 
        } 
        return 0; 
	}

	@Override
	public Object getItem(int position) {
		return list.get(position); 
	}

	@Override
	public long getItemId(int postion) {
		return postion; 
	}

	@Override
	public View getView(int position, View reView, ViewGroup viewgroup) {
		ViewHolder holder;
        View view; 
        
        // Position is assumed to be within the list, which holds because the count comes from the
        // same list.
        final ScanMenu scan = (ScanMenu) getItem(position);
		if (reView == null) {
	            holder = new ViewHolder(); 
	            view=inflater.inflate(R.layout.autoscan_item, null);
            holder.mTextStatu=(TextView)view.findViewById(R.id.txStatu); 
            holder.mText=(TextView)view.findViewById(R.id.txText);
	            view.setTag(holder);
			} else {
				// A recycled row already carries its holder, so no findViewById lookups are
				// repeated.
				holder = (ViewHolder) reView.getTag(); 
	            view = reView; 
			}
		holder.mTextStatu.setText(scan.getStatu());
		holder.mText.setText(scan.getText());
	        return view;  
	} 
	public static class ViewHolder{ 
        public TextView mText,mTextStatu; 
}
}
