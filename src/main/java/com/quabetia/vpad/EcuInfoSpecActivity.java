/*
 * Shows a list of StreamSpec items whose values are read once and redrawn every 200 ms. onCreate
 * shows a progress dialog, and init() starts a worker thread that initializes the stream at
 * jumpAddr or modeAdr and posts INIT. The main-thread handler then builds the rows and the adapter
 * and starts a Timer that posts UPDATE_TEXTVIEW. After a 1000 ms sleep the worker reads each
 * selected item once and parses the reply into its row. The strFlag field is shared by the worker,
 * handler, timer and back key: clearing it ends the read pass and makes the next timer tick stop
 * the timer and show the error layout.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EcuInfoSpecActivity extends Activity {
	
	/**
	 * Message codes for handler: timer ticks, start and stop of reading, error display and list
	 * setup after stream init.
	 */
	protected static final int UPDATE_TEXTVIEW = 1; 
	protected static final int START_GET_DATA = 2;
	protected static final int STOP_GET_DATA = 3;
	protected static final int INTERRUPT = 4;
	protected static final int INIT = 5;
	private TextView titxt;
	ListView streamListView;
	private ProgressDialog progressDialog;
	private String title;
	private StreamSelectAdapter myAdapter;
	private View footer;
	List<MyStr> list = new ArrayList<MyStr>();
	private StreamSpec stream = new StreamSpec();

	/**
	 * True while reading is on. The worker clears it on an RSP_OT reply, and back, STOP_GET_DATA
	 * and onDestroy also clear it.
	 */
	private boolean strFlag = true;
	String[] streamContent;
	private int num;//stream项个数
	/**
	 * Indices into streamContent for the shown rows; it stays null unless INIT builds it.
	 */
	private int[] select;//selecteditem
	//定义更新主页面的定时器以及定时任务
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	public int pageIndexFirst,pageIndexNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    if(staticVal.specjump)
		 {
			 this.title =  this.getIntent().getStringExtra("ACTNAME");
		 }
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.stream_select_main);
		
		// The dialog stays up until the INIT message dismisses it.
		this.showMesg(this.getString(R.string.datastream),
					this.getString(R.string.readstream), true);
		
		titxt = (TextView) this.findViewById(R.id.txt);
		titxt.setText(Util.selectStr);
		
	    this.init();//初始化界面获取数据
	    
	}
	
	private void showMesg(final String title, final String str,
			final boolean flag) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (flag == true) {
						progressDialog = ProgressDialog.show(EcuInfoSpecActivity.this,
								title, str);

					} else {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Created during construction on the main thread, so every message, including those from the
	 * timer and the worker, is handled on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TEXTVIEW:
				System.out.println("Handler --> ID IS " + 
		                Thread.currentThread().getId());
				// While reading is on, each tick only redraws rows the worker has changed in
				// place; once strFlag is false, the tick stops the timer and switches to the error
				// layout.
				if(strFlag)
		            myAdapter.notifyDataSetChanged();
				else
				{
					stopTimer();
					showError();
				}

			break;
			
			case START_GET_DATA:
				Log.v("EcuInfoSpecActivity","aaaa");
				// With isJumatec set, the same start logic runs on a new thread instead of in the
				// handler.
				if(staticVal.isJumatec)
				{
						  new Thread()
						  {  
				                public void run()
				                {  
				                	// Acts only when reading is stopped: it restarts the timer,
				                	// then marks reading as on.
				                	if(strFlag == false)
				    				{
				    					try
				    					{
				    						Log.v("EcuInfoSpecActivity","aaaa2");
				    						startTimer();//开启读数据功能
				    					}
				    					catch(Exception e)
				    					{
				    						e.printStackTrace();
				    					}
				    					Log.v("EcuInfoSpecActivity","aaaa3");
				    					strFlag = true;
				    				}		                     
				                }  
				    
				            }.start();  
				}
				else
				{
					if(strFlag == false)
					{
						try
						{
							Log.v("EcuInfoSpecActivity","aaaa2");
							startTimer();//开启读数据功能
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						Log.v("EcuInfoSpecActivity","aaaa3");
						strFlag = true;
					}	
				
				}
				break;
				
			case STOP_GET_DATA:
				Log.v("EcuInfoSpecActivity","bbb");
				if(staticVal.isJumatec)
				{
						  new Thread()
						  {  
				                public void run()
				                {  
				                	if(strFlag == true)
				    				{
				    					try
				    					{
				    						// Paging is cancelled through Stream's static
				    						// cancelPageInf before the timer is stopped.
				    						Stream.cancelPageInf();
				    						Log.v("EcuInfoSpecActivity","bbb2");
				    						stopTimer();//关闭读数据功能
				    					}
				    					catch(Exception e)
				    					{
				    						e.printStackTrace();
				    					}
				    					Log.v("EcuInfoSpecActivity","bbb3");
				    					strFlag = false;
				    				}		                     
				                }  
				    
				            }.start();  
				}
				else
				{
					if(strFlag == true)
					{
						try
						{
							Stream.cancelPageInf();
							Log.v("EcuInfoSpecActivity","bbb2");
							stopTimer();//关闭读数据功能
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						Log.v("EcuInfoSpecActivity","bbb3");
						strFlag = false;
					}	
				
				}
				break;
			case INIT:
				showMesg(getString(R.string.datastream),
						getString(R.string.readstream), false);
				try
				{
					streamContent = stream.getContent();
					// select is built only when specjump and jumpunselect are both set; in every
					// other case, or when init failed, it stays null and the error layout shows.
					if(staticVal.specjump&&staticVal.jumpunselect)
					{
					select = new int[streamContent.length];
					for(int i = 0;i < streamContent.length;i ++)
						select[i] = i;
					}
				}
				catch(Exception e )
				{
					e.printStackTrace();
				}
				if(select == null)
				{
					showError();
					break;
				}
				// The worker's read pass uses num and select, so they must be set here before its
				// 1000 ms sleep ends; until then num is 0 and the pass reads nothing.
				num =select.length;
				try//开启线程前的准备工作
				{
					// Row i shows streamContent[select[i]], and the worker writes reply i into row
					// i, so the two orders match.
					for(int i = 0;i < num;i ++)
						list.add(new MyStr(streamContent[select[i]],
								" ", " ", " "));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Log.v("stream","0000");
				streamListView = (ListView) EcuInfoSpecActivity.this.findViewById(R.id.list);
				Log.v("stream","aaaa");
				myAdapter = new StreamSelectAdapter(EcuInfoSpecActivity.this, list);
				Log.v("stream","bbbb");
				// Adding a footer before setAdapter and removing it right after leaves the list
				// showing no footer.
				footer  = View.inflate(EcuInfoSpecActivity.this, R.layout.footer, null);
				streamListView.addFooterView(footer);
				Log.v("stream","cccc");
				streamListView.setAdapter(myAdapter);//adapter赋予界面
				Log.v("stream","ddddd");
				streamListView.removeFooterView(footer);
				strFlag = true;//读取数据开关
				// From here the timer redraws the list every 200 ms.
				startTimer();//开启线程
				break;
			case INTERRUPT:
				showError();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reading stops before leaving. Only specjump with jumpunselect returns to SpecFuncActivity,
	 * with isSpecback and cmd "Next"; every other case just finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			strFlag = false;//停止读取数据
			stopTimer();
			Log.e("dfdafdsfadf", "fdafadsfads");
			if(staticVal.specjump)
			{
				if(staticVal.jumpunselect)
				{
					staticVal.isSpecback= true;
					staticVal.cmd = "Next";
					Intent intent = new Intent(this, SpecFuncActivity.class);
					intent.putExtra("ACTNAME", this.title);
			    	this.startActivity(intent);
					finish();
				}
				else
				{
					Log.e("streams", "ddddddd");
					this.finish();
				}
			}
			else
			{
				Log.e("dfdafdsfdddddddadf", "fdafadsfads");
				this.finish();
			}
		}
		return false;
	}
	
	/**
	 * Runs the stream setup and the single read pass off the UI thread.
	 */
	private void init()
	{
		  new Thread()
		  {  
                public void run()
                {  
            		if(staticVal.specjump)
                	{
                		try
    					{
    						stream.init(staticVal.jumpAddr);//获取当前节点的地址
    					}
    					catch(Exception e)
    					{
    						e.printStackTrace();
    					}
                	}
                	else
                	{
                		try
    					{
    						stream.init(staticVal.modeAdr);//获取当前节点的地址
    					}
    					catch(Exception e)
    					{
    						e.printStackTrace();
    					}
                	}
                	// INIT is posted even if stream.init threw; the handler then finds select null
                	// and shows the error layout.
                	Message msg1 = new Message();
    				msg1.what = INIT;//初始化加载列表
    				handler.sendMessage(msg1);
    				try {
    					sleep(1000);
    				} catch (InterruptedException e2) {
    				}
    				// Stays "noCmd" during the pass and becomes "sendCmd" after the last item is
    				// read.
    				staticVal.strFlashFlag = "noCmd";
    				
    				if(strFlag)
    				{
    					for(int i = 0;i < num;i++)
    					{
    						Log.e("kkkkk", "ssdfd");
    						// Reply format: value, two apostrophes, an optional "[min,max]" range,
    						// then text. E.g. "12''[0,100]V" gives status "12", stand "0~100" and
    						// text "V"; without "[", stand is " " and text is everything after the
    						// apostrophes.
    						String s = stream.jniFlashValAndUnit(select[i]);
    						// An RSP_OT reply clears strFlag and pushes i past num, ending the
    						// pass; the next timer tick then shows the error layout.
    						if(s.contains("RSP_OT"))
    						{
	    						strFlag = false;//读取数据开关
	    						i = num + 1;
    						}
    						else
    						{
    						list.get(i).setStatu(s.substring(0, s.indexOf("''")));
    						String temp = s.substring(s.indexOf("''")+2);
    						if(temp.contains("["))
    						{
        						list.get(i).setStand(temp.substring(temp.indexOf("[")+1, temp.indexOf(","))+"~"+
        						temp.substring(temp.indexOf(",")+1, temp.indexOf("]")));
        						list.get(i).setText(temp.substring(temp.indexOf("]")+1));
    						}
    						else
    						{
        						list.get(i).setStand(" ");
        						list.get(i).setText(temp);
    						}
    						}
    						// Also ends the pass early if strFlag was cleared elsewhere, e.g. by
    						// the back key.
    						if(strFlag == false)
    							i = num + 1;
    						// Only the last item's turn can switch the flag to "sendCmd", and only
    						// if it is still "noCmd".
    						if(i==num-1)
    							if(staticVal.strFlashFlag.equals("noCmd"))
    								staticVal.strFlashFlag="sendCmd";
    					}
    				}
                }
        }.start();
	}

	/**
	 * Reuses any existing Timer and task, or creates them, then schedules ticks after 200 ms and
	 * every 200 ms after that.
	 */
	private void startTimer(){   
        if(mTimer == null){   
            mTimer = new Timer();   
        }          
   
        if(mTimerTask == null){   
        	mTimerTask = new TimerTask() {  

        		public void run() {  
        			System.out.println("TimerTask-->Id is "  
        					+ Thread.currentThread().getId());  
        					sendMessage(UPDATE_TEXTVIEW);
        		}  
        	};  
        }   
   
        if(mTimer != null && mTimerTask != null )   
            mTimer.schedule(mTimerTask, 200, 200); 
         }  
	
	/**
	 * Both objects are cancelled and set to null because a cancelled Timer cannot be scheduled
	 * again; the next startTimer creates new ones.
	 */
	private void stopTimer(){   
		   
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
	   
		    if(mTimerTask != null){   
		        mTimerTask.cancel();   
		        mTimerTask = null;   
		    }           
		}

	/**
	 * Takes a pooled Message for the given code and queues it on handler.
	 */
	public void sendMessage(int what){ 
	    if (handler != null) {  
	        Message msg = Message.obtain(handler, what);   
	        handler.sendMessage(msg);  
	    }     
	}

	/**
	 * Replaces the whole content view with the error layout; callers run on the UI thread through
	 * handler.
	 */
	public void showError()
	{
		setContentView(R.layout.dtc_main1);
		TextView view = (TextView) findViewById(R.id.txtitle);
		TextView view1 = (TextView) findViewById(R.id.dtctxt);
		view.setText(getString(R.string.streamtitle));
		view1.setText("通信中断或汽车无应答!请检查线路并重测.");
	}
	
	/**
	 * Clears strFlag and cancels the timer so that neither the worker nor the ticks keep updating
	 * a destroyed activity.
	 */
	@Override    
	protected void onDestroy(){  
         strFlag = false;
         stopTimer();
         super.onDestroy();   
    }
}
