/*
 * Shows a live data-stream screen. On creation it loads the stream item names, lists them all and
 * starts paging values for them. A timer then fires every 200 ms and only posts messages; the
 * main-thread handler refreshes values and units, or switches to an error screen when the line
 * reports trouble. A row of action buttons drives step logic: a send action stops polling, sends
 * the command and restarts polling from a worker thread that waits on strFlag, while next, goto
 * and exit stop polling and open SpecFuncActivity.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActStream extends Activity {
	private String title;
	private HorizontalListView hListView;
	String[] pickVal;
	String[] pickUnit;
	private View footer;
	/**
	 * These bound the window of rows that the value arrays map to: row pageIndexFirst+i receives
	 * pickVal[i] and pickUnit[i].
	 */
	public int pageIndexFirst, pageIndexNum;
	private int state;
	/**
	 * Indices into streamContent that are shown; here it is every index in order, so for 5 items
	 * it is {0,1,2,3,4}.
	 */
	private int[] select;
	private int num;
	private String tip = "";
	protected static final int UPDATE_TEXTVIEW = 1;
	protected static final int START_GET_DATA = 2;
	protected static final int STOP_GET_DATA = 3;
	protected static final int INTERRUPT = 4;
	protected static final int SHOWTIP = 5;
	private StreamSelectAdapter myAdapter;
	ListView streamListView;
	List<MyStr> list = new ArrayList<MyStr>();
	List<MyACT> list1 = new ArrayList<MyACT>();
	private Step actStep = new Step();
	private HorizontalListViewAdapter hListViewAdapter = null;
	private String cmd = "";
	private Stream stream = new Stream(); 
	/**
	 * True while the page request and timer run; the START and STOP handler cases check it, so
	 * repeated messages do nothing.
	 */
	private boolean strFlag = true;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	String streamContent[];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = this.getIntent().getStringExtra("ACTNAME");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_stream_main);
		ViewGroup vg = (ViewGroup)findViewById(R.id.table_title);
		vg.setBackgroundColor(Color.rgb(191, 191, 191));
		// init must run before getContent, because the names come from the stream set up at
		// staticVal.jumpAddr.
		stream.init(staticVal.jumpAddr);
		streamContent =stream.getContent();
	    select = new int[streamContent.length];
		for(int i=0;i<streamContent.length;i++){
			select[i]=i;
		}
		num = select.length;
		Log.e("strdddd",String.valueOf(staticVal.jumpunselect));
		Log.e("strdddd",String.valueOf(num));
		Log.e("strdddd",String.valueOf(select[0]));
		stream.pickList(select);
		Log.e("strddd",streamContent[select[0]]);
		for(int i=0;i<num;i++){
			// Each row starts with its name and blank placeholders for value, range and unit,
			// which the handler fills later.
			list.add(new MyStr(streamContent[select[i]]," "," "," "));
		}
		
		Log.v("stream", "0000");
		streamListView =(ListView)findViewById(R.id.list);
		Log.v("stream", "aaaa");
		myAdapter = new StreamSelectAdapter(this, list);
		Log.v("stream", "bbbb");
		footer = View.inflate(this, R.layout.footer, null);
		streamListView.addFooterView(footer);
		Log.v("stream", "cccc");
		streamListView.setAdapter(myAdapter);
	    Log.v("stream", "ddddd");
	    streamListView.removeFooterView(footer);
		
		showButton();
		pageIndexFirst = 0;
		// The page covers every row from 0, so the value array indices match the list indices
		// directly.
		pageIndexNum = num;
		stream.startPageInf(pageIndexFirst, pageIndexNum);
		strFlag = true;
		// A nonzero line-trouble status replaces the whole layout with the error view, and the
		// timer is never started.
		state = stream.getLineTroubleSta();
		if( state !=0 )
		{
			showError();	
		}else{
				// Fetches once before the timer starts, so pickVal and pickUnit already hold data
				// when the first tick arrives.
				stream.flashValAndUnit();    //获得当前数据流的值
				pickVal = stream.getPickVal();
				pickUnit = stream.getPickUnit();

			startTimer();	
		}
	}
	/**
	 * Reuses any existing timer or task; the task runs on the timer thread and only posts
	 * messages, so every view change happens on the handler's thread.
	 */
	private void startTimer(){
		if(mTimer == null){
			mTimer = new Timer();
		}
		if(mTimerTask == null){
			mTimerTask = new TimerTask() {
				
				@Override
				public void run() {
					
					System.out.println("TimerTask-->Id is " + Thread.currentThread().getId());
					if(stream.getLineTroubleSta()!=0){
						sendMessage(INTERRUPT);
					}
					else{
						sendMessage(UPDATE_TEXTVIEW);
					}
				}
			};
		}
		if(mTimer != null && mTimerTask != null )
			//首次延迟200毫秒，之后每200毫秒执行一次
			mTimer.schedule(mTimerTask, 200, 200);
	}
	/**
	 * Cancels both objects and nulls them, so the next startTimer builds fresh ones; a cancelled
	 * Timer cannot be scheduled again.
	 */
	private void stopTimer(){

		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}

		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TEXTVIEW:
				System.out.println("Handler --> ID IS " + Thread.currentThread().getId());
				if(strFlag)
				{
					try {		
						stream.flashValAndUnit();    //获得当前数据流的值
						pickVal = stream.getPickVal();
						pickUnit = stream.getPickUnit();
						for (int i=0;i<pageIndexNum;i++)
						{
							Log.v("Str", String.valueOf(pickVal[i]));
							Log.v("Str", String.valueOf(pickUnit[i]));
							// A null value or unit skips that row, so the row keeps its previous
							// text.
							if((pickVal[i]!=null)&&(pickUnit[i]!=null)){
								list.get(pageIndexFirst+i).setStatu(pickVal[i]);
								// A unit with a range prefix is split: for "[10,20]km/h" the range
								// becomes "10~20" and the unit becomes "km/h".
								if(pickUnit[i].contains("[")){
									String temp = pickUnit[i];
									list.get(pageIndexFirst+i).setStand(temp.substring(temp.indexOf("[")+1,temp.indexOf(","))+"~"+temp.substring(temp.indexOf(",")+1,temp.indexOf("]")));
									pickUnit[i] = temp.substring(temp.indexOf("]")+1);	
								}
								list.get(pageIndexFirst+i).setText(pickUnit[i]);
							}
						}
						myAdapter.notifyDataSetChanged();
					}catch (Exception e) {
						e.printStackTrace();
					}

				}

				break;
			case START_GET_DATA:
				Log.v("streamselect", "aaaa");
				// Acts only when stopped, so it re-requests the saved page window once and then
				// restarts the timer.
				if(!strFlag)
				{
					Log.v("streamselect", "aaaa1");
					Log.e("streamselect", Integer.valueOf(pageIndexFirst).toString());
					stream.startPageInf(pageIndexFirst, pageIndexNum);
					Log.v("streamselect", "aaaa2");
					startTimer();
					Log.v("streamselect", "aaaa3");
					strFlag = true;


				}
				break;
			case STOP_GET_DATA:
				Log.v("streamselect", "bbb");
				// Acts only when running; cancels the page request before the timer, then marks
				// polling as stopped.
				if(strFlag)
				{
					Log.v("streamselect", "bbb1");
					stream.cancelPageInf();   //停止获取数据流的值
					Log.v("streamselect", "bbb2");
					stopTimer();
					Log.v("streamselect", "bbb3");
					strFlag = false;
				}
				break;
			// Posted by the timer task when line trouble appears; stops the timer and shows the
			// error screen.
			case INTERRUPT:
				stopTimer();
				showError();
				break;
			case SHOWTIP:
				Log.e("fdadf", "dddddddd");
				// Replaces the fragment in the tips container with the current tip text, which the
				// worker thread sets before posting.
				FragmentTransaction fragmentTransaction = ActStream.this.getFragmentManager().beginTransaction();
				ShowTipsFragment showTipsFragment = ShowTipsFragment.newInstance(tip, "");
				fragmentTransaction.replace(R.id.tips, showTipsFragment);
				fragmentTransaction.commit();
				break;
			default:
				break;
			}
			// After any message, once staticVal.done is set, the button row that a click hid is
			// shown again.
			if(staticVal.done){
				if(list1!=null&&hListView!=null)
					hListView.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}

	};
	public void sendMessage(int msgId){
		if(handler!=null){
			// Message.obtain takes a pooled message; sending it from any thread queues it for the
			// handler's thread.
			Message message = Message.obtain(handler,msgId);
			handler.sendMessage(message);
		}

	}

	public void showError(){
		setContentView(R.layout.dtc_main1);
		TextView txt = (TextView)findViewById(R.id.txtitle);
		TextView txt1 = (TextView)findViewById(R.id.dtctxt);
		txt.setText(title);
		txt1.setText(stream.getLineTroubleTips());
	}
	public void showButton() {

			Log.v("ACT1", String.valueOf(actStep.getButtonNum()));
			// Adds one MyACT for each button that actStep reports.
			for (int i = 0; i < actStep.getButtonNum(); i++) {
				Log.e("ACT", actStep.getButtonName(i).toString());
				list1.add(new MyACT(actStep.getButtonName(i)));
			}

			hListView = (HorizontalListView) findViewById(R.id.hsv);
			hListViewAdapter = new HorizontalListViewAdapter(getApplicationContext(),
					(ArrayList<MyACT>) list1);
			hListView.setAdapter(hListViewAdapter);
			hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// An unknown logic string leaves step at -1, which falls into the default
					// branch and is handled like exit.
					int step = -1;
					// Clearing done keeps the button row hidden until the action finishes.
					staticVal.done = false;
					hListView.setVisibility(View.INVISIBLE);
					String logic = actStep.jniGetAfterTouchButtonLogic(position);
					Log.e("actstream", logic);
					switch (logic) {
					case "ButtonSend":
						step = 0;
						break;
					case "Next":
						step = 1;
						break;
					case "ButtonGoto":
						step = 2;
						break;
					case "Exit":
						step = 3;
						break;
					default:
						break;
					}
					switch (step) {
					case 0:
						// Runs on a worker thread, so its waits and the 1 s sleep do not block the
						// UI thread.
						new Thread() {
							public void run() {
								tip = "正在进行测试...";
								sendMessage(SHOWTIP);
								long dollarAddr = 0;
							    // Posts a stop, then polls every 2 ms until the handler clears
							    // strFlag, so the command is sent only after polling has stopped.
							    sendMessage(STOP_GET_DATA);
							    try{
							    while(strFlag)
							    	sleep(2);
							    }
							    catch(InterruptedException e){
							    	e.printStackTrace();
							    }
								dollarAddr = actStep.jniGetDollarAddr(actStep
										.jniGetCurrentDollarPos());
								cmd = actStep.jniButtonSend(dollarAddr, position);
								try {
									sleep(1000);     //适当延时  让下位机发送停止数据流消息
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Restarts polling and waits until the handler sets strFlag again,
								// before clearing the tip and setting done.
								sendMessage(START_GET_DATA);
								try{
									while(!strFlag)
										sleep(2);
								   }
								catch(InterruptedException e){
									e.printStackTrace();
								}
								tip = " ";
								sendMessage(SHOWTIP);
								staticVal.done = true;
							};

						}.start();

						break;
					case 1:
						Log.e("actstream", "next111111");
						// Next, goto and exit all store the command in staticVal, flag the special
						// return, stop polling, open SpecFuncActivity with the same title and
						// finish this activity.
						cmd = "Next";
						staticVal.cmd = cmd;
						strFlag = false;
						staticVal.isSpecback = true;
						staticVal.done = true;
						stream.cancelPageInf();   //停止获取数据流的值
						stopTimer();
						Intent next_intent = new Intent(ActStream.this,
								SpecFuncActivity.class);

						next_intent.putExtra("ACTNAME", title);
						ActStream.this.startActivity(next_intent);
						ActStream.this.finish();

						break;

					case 2:

						// For goto, the command string comes from the native button logic for this
						// position.
						cmd = actStep.jniButtonGoto(position);
						staticVal.cmd = cmd;
						strFlag = false;
						staticVal.isSpecback = true;
						staticVal.done = true;
						stream.cancelPageInf();
						stopTimer();  //停止获取数据流的值
						Intent step_intent = new Intent(ActStream.this,
								SpecFuncActivity.class);

						step_intent.putExtra("ACTNAME", title);
						ActStream.this.startActivity(step_intent);
						ActStream.this.finish();
						break;
					case 3:
					default:
						Log.e("actstream", "exit1111");
						// Exit first calls the static jniExitStep, then follows the same path as
						// next.
						Step.jniExitStep();
						cmd = "Exit";
						staticVal.cmd = cmd;
						strFlag = false;
						staticVal.isSpecback = true;
						staticVal.done = true;
						stream.cancelPageInf();
						stopTimer();   //停止获取数据流的值
						Intent exit_intent = new Intent(ActStream.this,
								SpecFuncActivity.class);

						exit_intent.putExtra("ACTNAME",title);
						ActStream.this.startActivity(exit_intent);
						ActStream.this.finish();

						break;
					}

				}
		});
	}
	  @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        // The back key opens a dialog whose only button dismisses it; the method returns false
	        // for every key, reporting it as not handled.
	        if(keyCode == KeyEvent.KEYCODE_BACK)
	        {
	        	
	        	AlertDialog.Builder dig = new AlertDialog.Builder(this);
	        	dig.setTitle(getString(R.string.tishi));
	        	dig.setMessage(getString(R.string.tuichu));
	        	dig.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                
	        		@Override
	        		public void onClick(DialogInterface arg0, int arg1) {
	        			
	        			arg0.dismiss();
	        		}
	        	});
	        	
	        	dig.create().show();
	        	
	        }
	        return false; 
	    } 

	@Override
	protected void onDestroy() {
		// Stops the polling and the timer unless a button already did.
		sendMessage(STOP_GET_DATA);
		super.onDestroy();
	}
	  
	
	
}
