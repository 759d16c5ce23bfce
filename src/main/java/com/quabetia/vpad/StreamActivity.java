/*
 * Shows the data item names of a mode as a checklist and passes the chosen indices to the next
 * screen. onCreate shows a progress dialog, and init loads the names on a background thread
 * through Stream.init, then posts message 1 to handler. handler dismisses the dialog, fills items,
 * binds MyListAdapter and sets up the buttons, or swaps in an error layout when there are no
 * names. The show button opens StreamSelect with the checked indices; jiance asks for a file name
 * and opens StreamRecord with 1 to 20 indices. Back navigation depends on the shared flags in
 * staticVal and on Util.selectStr.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StreamActivity extends Activity {
	private String title;
	/**
	 * Read from the intent only when staticVal.specjump is set; when it is true, the intent also
	 * supplies jumpAddr and jumpunselect.
	 */
	private boolean isback=false;
    private ProgressDialog progressDialog;	
	ListView lv;

	Button select;
	Button deselect;
	Button show;
	Button jiance;
	
	MyListAdapter adapter;
	private List<Item> items;
	Context mContext;
	
	
	/**
	 * Number of checked items at the last jiance press; the dialog's OK handler copies that many
	 * entries from selected.
	 */
	int selsize=0;

	private TextView titxt;
	private Stream stream=new Stream();
	
	/**
	 * Positions of the checked items in list order, rebuilt on each show or jiance press.
	 */
	List<Integer> selected =new ArrayList<Integer>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the special-jump path the title and back flag come from the launching intent;
        // otherwise title stays null.
        if(staticVal.specjump){
        	title = getIntent().getStringExtra("ACTNAME");
        	isback = getIntent().getBooleanExtra("ISBACK",false);
        }
        if(isback)
        {
        	staticVal.jumpunselect=getIntent().getBooleanExtra("JUMPUNSELECT",false);
        	// ADDR falls back to -1 when absent, and init later passes jumpAddr to stream.init
        	// while specjump is set.
        	staticVal.jumpAddr=getIntent().getLongExtra("ADDR",-1);
        }
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        setContentView(R.layout.stream_main);
        
        Log.e("streammmmm","dddddddd");
        mContext=this;
        
        select = (Button)findViewById(R.id.select);
        deselect = (Button)findViewById(R.id.deselect); 
        show = (Button)findViewById(R.id.show); 
        jiance=(Button)findViewById(R.id.jiance);
        lv = (ListView)findViewById(R.id.lv);
        titxt=(TextView)findViewById(R.id.txt);
        titxt.setText(Util.selectStr);
        Util.setTextMarquee(titxt);
        
        items= new ArrayList<Item>();
        
    	// showMesg creates the dialog on the UI thread, and the handler dismisses it once the
    	// names are loaded.
    	showMesg("数据流","正在加载数据...",true);		

    	init();
    	Log.e("DDDDDDDD","AAAAAAAAA");    	
    }
    /**
     * Runs on the UI thread. A true showFlag creates a new dialog, and false dismisses the one
     * last stored in progressDialog. Exceptions, such as dismissing before any dialog exists, are
     * printed and dropped.
     */
    private void showMesg(final String title,final String msg,final boolean showFlag)
    {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try{
                    if(showFlag)
                    	progressDialog = ProgressDialog.show(StreamActivity.this,title,msg);
                    else
                    	progressDialog.dismiss();
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
         });
    }
    /**
     * Stream.init calls native code, so it runs off the UI thread. The message is sent even when
     * loading throws, so the handler still runs and dismisses the dialog.
     */
    private void init()
    {
  		  new Thread(){
  	    	public void run(){
  	    	try{
  	    		if(staticVal.specjump)
    				stream.init(staticVal.jumpAddr);
    			else
    				stream.init(staticVal.modeAdr);
  	    	}catch(Exception e){
            	e.printStackTrace();
            }
            Message m = new Message();
			m.what = 1;
			handler.sendMessage(m);
  	    }		
  	}.start();
    }
    
    /**
     * The handler is created with the activity on the UI thread, so handleMessage runs there and
     * may touch views; it handles only what == 1.
     */
    final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
				{
					showMesg("数据流","正在读取数据流...",false);
					try {
						// getContent is null if init threw before assigning it. The
						// NullPointerException is then caught below, and the list stays empty.
						if(stream.getContent().length==0)
						{
							showError();
						}
						else
						{
						            // Each Item's position equals the index of its name in the
						            // stream content, so list positions are used directly as item
						            // indices.
						            List<String> names = Arrays.asList(stream.getContent());
						            for (int i=0; i<names.size(); i++) {
						                Item item = new Item();
						                item.name = names.get(i);
						                item.checked = false;
						                items.add(item);
						            }
										
									adapter = new MyListAdapter(items);
									lv.setAdapter(adapter);

									// Tapping a row toggles its check and redraws it; the row's
									// CheckBox also writes its own state through the listener set
									// in getView.
									lv.setOnItemClickListener(new OnItemClickListener() {  
						                  
						                public void onItemClick(AdapterView<?> parent, View view,  
						                        int position, long id) {  
						                	items.get(position).checked=!items.get(position).checked;
						                    adapter.notifyDataSetChanged();  
						                     
						                }  
						            }); 
									
									// Select all and deselect all change only the model, then
									// refresh every row.
									select.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											int listsize=items.size();
											for(int i=0;i<listsize;i++)
											{
												items.get(i).checked=true;
											}
											adapter.notifyDataSetChanged(); 
										}});
									
									deselect.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											int listsize=items.size();
											for(int i=0;i<listsize;i++)
											{
												items.get(i).checked=false;
											}
											adapter.notifyDataSetChanged(); 
										}});
									
									// Collects the checked positions in ascending order. With none
									// checked it shows a toast; otherwise it starts StreamSelect
									// with them as the SELECT int array.
									show.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											selected.clear();
											int listsize=items.size();
											for(int i=0;i<listsize;i++)
											{
												if(items.get(i).checked==true)
													selected.add(i);
											}	
											int selectsize=selected.size();	
											if(selectsize==0)
												Toast.makeText(mContext, getString(R.string.noselect), Toast.LENGTH_SHORT).show();
											else
											{
												int[] selectArray=new int[selectsize];
												for(int i=0;i<selectsize;i++)
												{
													selectArray[i]=selected.get(i);
												}
												Intent i=new Intent(StreamActivity.this,StreamSelect.class);						
												i.putExtra("SELECT", selectArray);
												StreamActivity.this.startActivity(i);																									
											}	
										}
										});
									
									
									// Selects items the same way as show but accepts only 1 to 20
									// of them; the name typed in the dialog goes to StreamRecord
									// as FileName, and the indices go as SELECT.
									jiance.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											selected.clear();
											int listsize=items.size();
											for(int i=0;i<listsize;i++)
											{
												if(items.get(i).checked==true)
													selected.add(i);
											}
											int selectsize=selected.size();
											selsize=selectsize;
											if(selectsize==0)
												Toast.makeText(mContext, getString(R.string.noselect), Toast.LENGTH_SHORT).show();
											else if(selectsize>20)
												Toast.makeText(mContext, getString(R.string.moreselect), Toast.LENGTH_SHORT).show();
											else
											{
												final EditText inputServer = new EditText(StreamActivity.this);
												AlertDialog.Builder builder = new AlertDialog.Builder(StreamActivity.this);
												builder.setTitle("请输入保存的文件名:").setView(inputServer).setNegativeButton(
													"取消", null);
												builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
													String fileName=inputServer.getText().toString();
													// Uses selected and selsize as they are at the
													// moment OK is pressed.
													int[] selectArray=new int[selsize];
													for(int i=0;i<selsize;i++)
													{
														selectArray[i]=selected.get(i);
													}
													Intent i=new Intent(StreamActivity.this,StreamRecord.class);						
													i.putExtra("SELECT", selectArray);
													i.putExtra("FileName", fileName);
													StreamActivity.this.startActivity(i);	
												}
											});
											builder.show();
										}										}
										});	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
    /**
     * On the special-jump path, back sets the shared flags and reopens SpecFuncActivity with the
     * saved title. Otherwise it drops the last '>' segment from Util.selectStr, so "A>B>C" becomes
     * "A>B", and returns to DiagSys unless menu2func is set. Every key returns false, so the
     * default handling still runs.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if(staticVal.specjump)
    		{
    			staticVal.isSpecback=true;
    			staticVal.cmd="Next";
    			Intent intent=new Intent(StreamActivity.this,SpecFuncActivity.class);
    			intent.putExtra("ACTNAME", title);
    			startActivity(intent);
    			finish();
    		}
    		else
    		{
    			if(Util.selectStr.contains(">"))
					Util.selectStr=Util.selectStr.substring(0, Util.selectStr.lastIndexOf(">"));
    			if(!staticVal.menu2func){
    			staticVal.isback=true;
	   			startActivity(new Intent(StreamActivity.this,DiagSys.class));
    			}
	   			finish();
    		}
    	}
		return false;
	}
	/**
	 * Row model; handler creates each one with checked set to false.
	 */
	class Item {
	    private String name;
	    private Boolean checked;
   }
	
   static class ViewHolder {  
       public TextView tvName;  
       public CheckBox cbCheck;  
   }  
   
   /**
    * Binds Item rows to stream_list_item views and reuses row views through ViewHolder tags.
    */
   class MyListAdapter extends BaseAdapter {  
       public List<Item> items;  
       LayoutInflater inflater;  
   
       public MyListAdapter(List<Item> items) {  
           this.items = items;  
           inflater = LayoutInflater.from(mContext);  
       }  
   
       /* 
        * 得到Item的总数 
        */  
       @Override  
       public int getCount() {  
           return items == null ? 0 : items.size();  
       }  
   
       /* 
        * 得到Item代表的对象 
        */  
       @Override  
       public Object getItem(int position) {  
           return items.get(position);  
       }  
   
       /* 
        * 得到Item的id 
        */  
       @Override  
       public long getItemId(int id) {  
           return id;  
       }  
   
       /* 
        * 得到Item的View视图 
        */  
       @Override  
       public View getView(final int position, View convertView, ViewGroup parent) {  
           // A reused view keeps its old click listener until the one below replaces it, so the
           // listener is set on every call to tie the box to this position.
           final Item item = items.get(position);  
           final ViewHolder holder;
           
           // The check state and the name are set in both branches, so a reused row never shows
           // another item's data.
           if (convertView == null) {  
        	   Log.e("UpdDownloadActivity", "position1 = " + position);
               convertView = inflater.inflate(R.layout.stream_list_item, null);  
               holder = new ViewHolder();  
               holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);  
               holder.tvName = (TextView) convertView.findViewById(R.id.tvName); 
               holder.cbCheck.setChecked(item.checked);
               holder.tvName.setText(item.name);  
               convertView.setTag(holder);  
           } else {
        	   Log.e("UpdDownloadActivity", "position2 = " + position);
               holder = (ViewHolder) convertView.getTag();  
               holder.cbCheck.setChecked(item.checked); 
               holder.tvName.setText(item.name);  
           }  
   
           /* 
            * 为CheckBox添加点击事件 
            */  
           holder.cbCheck.setOnClickListener(new View.OnClickListener() {  
   
               @Override  
               public void onClick(View v) {  
                   CheckBox cb = (CheckBox) v;  
                   // Writes the box state back to the model, so it survives scrolling and the
                   // buttons see it.
                   items.get(position).checked = cb.isChecked();                  
               }  
           });  
           return convertView;  
       }  
   
   }  
   /**
    * Replaces the whole layout, so the list and buttons from stream_main are no longer shown.
    */
   public void showError()
   {
		setContentView(R.layout.dtc_main1); 
		TextView titletxt =(TextView) this.findViewById(R.id.txtitle);
		TextView dialogtxt =(TextView) this.findViewById(R.id.dtctxt);
		titletxt.setText("数据流信息:");
		dialogtxt.setText("没有数据流输出");
	}   
 
}
