/*
 * List adapter for MyDtc rows, each showing an id, a status and a text. Taps go back through
 * DtcImpl. Tapping the id of a flagged row passes that row's path to onDtcDo, and the search
 * button passes the row position to onDtcSearch. staticVal.isZot selects a second row layout in
 * which the search button is visible only for flagged rows.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class DtcAdapter extends BaseAdapter{
    /**
     * Callbacks supplied by the hosting screen to handle row taps.
     */
    public interface DtcImpl {
          void onDtcSearch(int pos);
          void onDtcDo(String path);
    }
    private List<MyDtc>list;
    private DtcImpl dtcImpl;
    private LayoutInflater inflater;

    public DtcAdapter (Context context, List<MyDtc> list, DtcImpl impl) {
          this.list = list;
          dtcImpl = impl;
          inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
          if(list!=null){
                return list.size();
          }else{
                return 0;
          }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
          ViewHolder holder;
          final MyDtc dtc = list.get(position);
          // The layout is chosen only when a row is created, so a reused row keeps the layout and
          // ViewHolder it was built with.
          if (convertView == null) {
                holder = new ViewHolder();
                if (staticVal.isZot)
                      convertView = inflater.inflate(R.layout.dtc_list_item_zot, null);
                else {
                      convertView = inflater.inflate(R.layout.dtc_list_item, null);
                }
                holder.mTextId = convertView.findViewById(R.id.txId);
                holder.mTextStatu = convertView.findViewById(R.id.txStatu);
                holder.mText=convertView.findViewById(R.id.txText);
                holder.btn=convertView.findViewById(R.id.searchdtc);

                convertView.setTag(holder);
          } else{
                holder = (ViewHolder)convertView.getTag();
          }
          // Visibility is set on every bind so that a recycled row does not keep the previous
          // item's state; outside isZot the button is left as inflated.
          if (staticVal.isZot){
                if (dtc.getFlag())
                      holder.btn.setVisibility(View.VISIBLE);
                else
                      holder.btn.setVisibility(View.INVISIBLE);
          }
          holder.mTextId.setText(dtc.getId());
          holder.mTextStatu.setText(dtc.getStatu());
          holder.mText.setText(dtc.getText());
          if (dtc.getFlag())
                holder.mTextId.setOnClickListener(new OnClickListener() {
                      @Override
                      public void onClick(View v) {
                            dtcImpl.onDtcDo(dtc.getPath());
                      }
                });
          else
                // recycled rows must not keep the listener of a previous item
                holder.mTextId.setOnClickListener(null);
          // A new listener on every bind captures the current position, so a reused row reports
          // the item it now shows.
          holder.btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                      dtcImpl.onDtcSearch(position);
                }
          });
          return convertView;
    }

    public static class ViewHolder {
          public TextView mTextId;
          public TextView mTextStatu;
          public TextView mText;
          public ImageButton btn;
    }


}
