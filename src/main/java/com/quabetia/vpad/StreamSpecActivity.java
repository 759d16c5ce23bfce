/*
 * Reads a list of names from a StreamSpec on a background thread and shows them as a checkable
 * list. It then passes the indices of the checked rows to StreamSelectSpec. onCreate copies intent
 * extras into staticVal, shows a progress dialog and calls init, whose thread calls stream.init
 * and posts message 1 to handler. The handler closes the dialog, fills items and only then wires
 * the row and button listeners, all of which share the one items list with MyListAdapter. The back
 * key opens SpecFuncActivity or DiagSys, depending on staticVal.specjump.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StreamSpecActivity extends Activity {
	
	/**
	 * Becomes true only when staticVal.specjump is set and the intent carries ISBACK true; only
	 * then are the JUMPUNSELECT and ADDR extras copied into staticVal.
	 */
	private boolean isback=false;
	
	private ProgressDialog progressDialog;
	private StreamSpec stream=new StreamSpec();
	Context mContext;
	Button select,deselect,show;
    ListView lv;
    private List<Item> items;
    MyListAdapter adapter;
    /**
     * Cleared and refilled on each tap of show, so it holds only the indices checked at that tap.
     */
    List<Integer> selected=new ArrayList<Integer>();
    /**
     * One row: a name from the stream content and its check state, changed by row taps, the select
     * and deselect buttons and the row checkbox.
     */
    class Item {
    	private String name;
    	private Boolean checked;
    }
    static class ViewHolder{
        public TextView tvName;
        public CheckBox cbCheck;
    }
	private String title;
	private TextView titxt;
    @Override
	 public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   if(staticVal.specjump)
	   {
		   // title is read only in jump mode; it is sent back as ACTNAME when back returns to
		   // SpecFuncActivity.
		   title=getIntent().getStringExtra("ACTNAME");
		   isback=getIntent().getBooleanExtra("ISBACK", false);
	   }
	   if(isback)
	   {
		   staticVal.jumpunselect=getIntent().getBooleanExtra("JUMPUNSELECT", false);
		   // Defaults are false and -1 when the extras are absent; jumpAddr is the address init
		   // passes to stream.init in jump mode.
		   staticVal.jumpAddr=getIntent().getLongExtra("ADDR", -1);
	   }
	   // requestWindowFeature must run before setContentView, or Android throws.
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   setContentView(R.layout.stream_main);
	   Log.e("streamspec", "dddddddd");
	   mContext=this;
	   select=(Button)findViewById(R.id.select);
	   deselect=(Button)findViewById(R.id.deselect);
	   show=(Button)findViewById(R.id.show);
	   lv=(ListView) findViewById(R.id.lv);
	   titxt=(TextView)findViewById(R.id.txt);
	   // Util.selectStr is the same path that the back key trims at its last ">".
	   titxt.setText(Util.selectStr);
	   items= new ArrayList<Item>();
	   // The dialog opened here is closed by the handler through showMesg with flag false.
	   showMesg(getString(R.string.datastream),getString(R.string.readstream),true);
	   init();
	   Log.e("DDDDDDDD", "AAAAAAAAA");
	}
    
    
    /**
     * Posts to the UI thread, so it can be called from any thread. Flag true creates and stores a
     * new dialog, and false dismisses the stored one; any exception is only printed.
     */
    private void showMesg(final String tit,final String mesg,final boolean flag)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                	if (flag) {
                        progressDialog = ProgressDialog.show(StreamSpecActivity.this, tit, mesg);
                    } else {
                        progressDialog.dismiss();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    private void init()
    {
    	// stream.init runs off the UI thread, and its exceptions are caught so that message 1 is
    	// still sent.
    	new Thread(){
			public void run()
			{
				try{
				if(staticVal.specjump)
					stream.init(staticVal.jumpAddr);
				else
					stream.init(staticVal.modeAdr);
				}catch(Exception e){e.printStackTrace();}
				Message msg=new Message();
				msg.what=1;
				handler.sendMessage(msg);
			}
    	}.start();
    }
	 /**
	  * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
	  * may touch views.
	  */
	 final Handler handler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {
	           	if(msg.what==1)
	           	{
	           		showMesg(getString(R.string.datastream),getString(R.string.readstream),false);
	           		try {
						// An empty content array swaps the layout for the no-stream message, and
						// no listeners are set.
						if(stream.getContent().length==0)
							showError(); 
						else {
							List<String> names=Arrays.asList(stream.getContent());
							int len=names.size();
							for(int i=0;i<len;i++)
							{
								Item item=new Item();
								item.name=names.get(i);
								item.checked=false;
								items.add(item);
							}
							adapter= new MyListAdapter(items);
							lv.setAdapter(adapter);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View v,int position, long arg3) {
									items.get(position).checked=!items.get(position).checked;
									adapter.notifyDataSetChanged();
								}
							});
							select.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View arg0) {
									int len=items.size();
									for(int i=0;i<len;i++)
										items.get(i).checked=true;
									adapter.notifyDataSetChanged();
								}		
							});
							deselect.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View arg0) {
									int len=items.size();
									for(int i=0;i<len;i++)
										items.get(i).checked=false;
									adapter.notifyDataSetChanged();
								}				
							});
							// Collects checked indices in list order: with 3 rows and rows 0 and 2
							// checked, SELECT is {0, 2}. With none checked it only shows a toast.
							show.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									selected.clear();
									int len=items.size();
									for(int i=0;i<len;i++)
										if(items.get(i).checked==true)
											selected.add(i);
									len=selected.size();
									if(len==0)
									{
										Toast.makeText(mContext, getString(R.string.noselect), Toast.LENGTH_SHORT).show();
									}
									else
									{
										// The List<Integer> is copied into an int[] so that it can
										// be put as an int array extra.
										int[] select=new int[len];
										for(int i=0;i<len;i++)
											select[i]=selected.get(i);
										Intent intent = new Intent(StreamSpecActivity.this,StreamSelectSpec.class);
										intent.putExtra("SELECT", select);
										startActivity(intent);
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	           	}
	        }
	    };
	    
    
    /**
     * Holds the activity's items list by reference, so flag changes made elsewhere appear after
     * notifyDataSetChanged.
     */
    class MyListAdapter extends BaseAdapter{
        public List<Item> items;
        LayoutInflater inflater;

        public MyListAdapter(List<Item> items)
        {
            this.items = items;
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            ViewHolder holder = null;
            Item item = items.get(position);
            // A row view is inflated only when none is recycled. Both branches rebind the checkbox
            // and the name, since a recycled view may have shown another row.
            if (view == null)
            {
            	Log.e("UpdDownloadActivity", "position1 = " + position);
                view =  this.inflater.inflate(R.layout.stream_list_item, null);
                holder = new ViewHolder();
                holder.cbCheck = (CheckBox) view.findViewById(R.id.cbCheck);
                holder.tvName = (TextView) view.findViewById(R.id.tvName);
                holder.cbCheck.setChecked(item.checked);
                holder.tvName.setText(item.name);
                view.setTag(holder);
            }
            else
            {
            	Log.e("UpdDownloadActivity", "position2 = " + position);
                holder = (ViewHolder) view.getTag();
                holder.cbCheck.setChecked(item.checked);
                holder.tvName.setText(item.name);
            }

            // The listener is replaced on each bind so that it captures this row's position. A tap
            // writes the box's new state straight into the item, with no redraw, since the box
            // already shows it.
            holder.cbCheck.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    CheckBox cb = (CheckBox) v;
                    final boolean isChecked = cb.isChecked();
                    items.get(position).checked = isChecked;
                }
            });

            return view;
        }
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// In jump mode this sets isSpecback and cmd "Next" and reopens SpecFuncActivity with the
    	// saved title. Otherwise it drops the last ">" segment, so "A>B>C" becomes "A>B", sets
    	// isback and opens DiagSys. Either way the activity finishes.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(staticVal.specjump)
    		{
    			staticVal.isSpecback=true;
    			staticVal.cmd="Next";
    			Intent intent1 = new Intent(StreamSpecActivity.this,SpecFuncActivity.class);
    			intent1.putExtra("ACTNAME", title);
    			startActivity(intent1);
    			this.finish();
    		}
    		else
    		{
    			if(Util.selectStr.contains(">"))
    				Util.selectStr=Util.selectStr.substring(0, Util.selectStr.lastIndexOf(">"));
    			staticVal.isback=true;
    			Intent intent1 = new Intent(StreamSpecActivity.this,DiagSys.class);
    			startActivity(intent1);
    			this.finish();
    		}
    	}
    	// Returns false for every key, including back after it has been handled above.
    	return false;
    }
    
    /**
     * Replaces the whole layout, so the list and buttons found in onCreate are no longer on
     * screen.
     */
    public void showError(){
		setContentView(R.layout.dtc_main1);
		TextView tit = (TextView) findViewById(R.id.txtitle);
		TextView coltxt=(TextView)findViewById(R.id.dtctxt);
		tit.setText(getString(R.string.streamtitle));
		coltxt.setText(getString(R.string.nostream));
	}
}
