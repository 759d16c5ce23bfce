/*
 * Builds one list row per CFG entry: a name label and a spinner of that entry's options, preset to
 * the entry's subId. Each spinner's selection listener forwards the row index and the chosen
 * option index to the CfgImpl given to the constructor. A new row is inflated on every getView
 * call, and convertView is not used.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class CFGAdapter extends BaseAdapter {
    private Context mContext;
    private List<CFG> selected;
    private CfgImpl cfgImpl;

    public CFGAdapter(Context mContext, List<CFG> selected, CfgImpl cfgImpl){
        this.mContext = mContext;
        this.selected = selected;
        this.cfgImpl = cfgImpl;

    }

    public int getCount(){
        return selected.size();
    }

    public Object getItem(int position){
        // Returns the entry's name rather than the CFG object.
        return selected.get(position).getItemName();
    }

    public long getItemId(int position){
        // Every row reports id 0.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent){

        View view = View.inflate(mContext,R.layout.cfg_item,null);
            final ViewHolder holder = new ViewHolder();
            holder.checkinfo_item_name = view.findViewById(R.id.checkinfo_item_name);
            holder.checkinfo_item_value = view.findViewById(R.id.checkinfo_item_value);

            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(mContext,selected.get(position).getCfgItem());
            holder.checkinfo_item_value.setAdapter(spinnerAdapter);

            String itemName = selected.get(position).getItemName();

            holder.checkinfo_item_name.setText(itemName);
            holder.checkinfo_item_value.setPrompt(itemName);
            int subId = selected.get(position).getSubId();
            Log.d("CheckList", itemName + " = = " + subId);
            // subId indexes the same option list the SpinnerAdapter was built from. The selection
            // is set before the listener below is attached.
            holder.checkinfo_item_value.setSelection(subId, true);
            // The listener captures this row's position so that selections are reported for the
            // right entry.
            holder.checkinfo_item_value.setOnItemSelectedListener(new ItemClickSelectListener(holder.checkinfo_item_value, position));
            view.setTag(holder);

        return view;
    }

    private class ItemClickSelectListener implements AdapterView.OnItemSelectedListener
    {

        public ItemClickSelectListener(Spinner spin1,int pos){
            this.checkinfo_item_value = spin1;
            rowPosition = pos;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            String string =checkinfo_item_value.getItemAtPosition(position).toString();
            // position here is the option index inside the spinner, while rowPosition is the list
            // row.
            cfgImpl.onItemDo(rowPosition,position);
            Log.d("Checklist", String.valueOf(position));
            Log.d("Checklist",String.valueOf(id));

        }


        public void onNothingSelected(AdapterView<?> parent) {
            Log.d("cfgada","sele");
        }
        private Spinner checkinfo_item_value;
        int rowPosition;
    }

    private class ViewHolder{
        TextView checkinfo_item_name;
        Spinner checkinfo_item_value;
    }
}
