/*
 * Shows live values of the selected data-stream items in a list and logs them to an .xls report.
 * onCreate shows a progress dialog and starts a background thread that initialises the Stream and
 * then posts INIT. The main-thread Handler then builds the list, writes the Excel header and
 * starts polling. A Timer fires every 100 ms, posting UPDATE_TEXTVIEW (or INTERRUPT when the line
 * reports trouble) and appending a time-stamped row of the current list values to the report.
 * strFlag records whether polling runs, so start and stop messages act once; Back and onDestroy
 * cancel polling and the timer.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetia.vpad.excel.ExcelUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StreamRecord extends Activity
{
	ListView streamListView;
	private View footer;
	private StreamSelectAdapter myAdapter;
	List<MyStr> list=new ArrayList<MyStr>();

	String[] streamContent, pickVal;
	String[] pickUnit;

	/**
	 * Shared by the init thread, the Timer thread and the Handler; all reads of values and line
	 * state go through it.
	 */
	private Stream stream = new Stream();

	/**
	 * True while page polling and the timer are active; START_GET_DATA and STOP_GET_DATA act only
	 * when it is false or true respectively.
	 */
	private boolean strFlag = true;
	private ProgressDialog progressDialog;
	/**
	 * Indices into streamContent of the items to show; its length becomes num and the number of
	 * report columns after the time column.
	 */
	private int[] select;
	/**
	 * Holds the row built on each tick and is cleared right after the write, so it never carries
	 * more than one row.
	 */
	private ArrayList<ArrayList<String>> saveRows;
	    
	private TextView titxt;
	private String title;
	public int pageIndexFirst, pageIndexNum;	// 保存两个变量，开始显示项的索引，共显示几项；
	    
	private int num;
	/**
	 * Line trouble status read after the first startPageInf; any nonzero value replaces the list
	 * with the error layout.
	 */
	private int state;
	private String saveName;
	private String baseName;
	private String[] extitle;

	protected static final int UPDATE_TEXTVIEW = 1;
	protected static final int START_GET_DATA = 2;
	protected static final int STOP_GET_DATA = 3;
	protected static final int INTERRUPT = 4;
	protected static final int INIT = 5;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views, unlike the Timer task.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TEXTVIEW:
				System.out.println("Handler --> ID IS " + Thread.currentThread().getId());
				if (strFlag) {
					try {
						stream.flashValAndUnit();
						pickVal = stream.getPickVal();
						pickUnit = stream.getPickUnit();
						// Entry i of pickVal and pickUnit belongs to list row pageIndexFirst + i;
						// a null value or unit leaves that row unchanged.
						for (int i = 0; i < pageIndexNum; i++) {
							Log.e("Str", String.valueOf(pickVal[i]));
							Log.e("Str", String.valueOf(pickUnit[i]));
							if (pickVal[i] == null || pickUnit[i] == null) {
								continue;
							} else {
								list.get(pageIndexFirst + i).setStatu(
										pickVal[i]);
								// A unit such as "[0,100]km/h" is split: the standard column
								// becomes "0~100" and the unit text becomes "km/h"; units without
								// "[" get a blank standard.
								if (pickUnit[i].contains("[")) {
									String unit = pickUnit[i];
									list.get(pageIndexFirst + i)
											.setStand(
													unit.substring(
															unit.indexOf("[") + 1,
															unit.indexOf(","))
															+ "~"
															+ unit.substring(
																	unit.indexOf(",") + 1,
																	unit.indexOf("]")));
									pickUnit[i] = unit
											.substring(unit.indexOf("]") + 1);
								} else
									list.get(pageIndexFirst + i).setStand(" ");
								list.get(pageIndexFirst + i).setText(
										pickUnit[i]);
							}
						}

						myAdapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			case START_GET_DATA:
				Log.v("streamselect", "aaaa");
				// Restarts page polling and the timer only when STOP_GET_DATA stopped them, so a
				// scheduled TimerTask is never scheduled again, which would throw
				// IllegalStateException.
				if (!strFlag) {
					try {
						stream.startPageInf(pageIndexFirst, pageIndexNum);
						Log.v("streamselect", "aaaa2");
						startTimer();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Log.v("streamselect", "aaaa3");
					strFlag = true;
				}
				break;
			case STOP_GET_DATA:
				Log.v("streamselect", "bbb");
				if (strFlag) {
					try {
						Stream.cancelPageInf();
						Log.v("streamselect", "bbb2");
						stopTimer();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.v("streamselect", "bbb3");
					strFlag = false;
				}
				break;
			case INIT:

				// Passing false dismisses the progress dialog that onCreate opened.
				showMesg("数据流", "正在读取数据流...", false);

				try {
					streamContent = stream.getContent();
					// In this mode no selection arrives by intent, so every stream item is
					// selected: with 5 items, select becomes {0,1,2,3,4}.
					if (staticVal.specjump && staticVal.jumpunselect) {
						select = new int[streamContent.length];
						for (int i = 0; i < streamContent.length; i++)
							select[i] = i;
					}
				} catch (Exception e2) {

					e2.printStackTrace();
				}
				// A failed init leaves select null: the error layout shows and nothing is recorded.
				if (select == null) {
					showError();
					break;
				}
				num = select.length; 
				// 初次的pickList，相当于初始化
				try {
					// Passes the selection to the Stream before any page is requested.
					stream.pickList(select);

				} catch (Exception e1) {
					e1.printStackTrace();
				}

			// 显示数据流名称
				try {
					for (int i = 0; i < num; i++)
						list.add(new MyStr(streamContent[select[i]], " ", " ",
								" "));
				} catch (Exception e) {

					e.printStackTrace();

				}
				File dirPath = new File(getSDPath()
						+ "/ZyDiagSys/Report");
				makeDir(dirPath);
				saveName = baseName + ".xls";
				// One header column for the time plus one per item, each as id, a space and text;
				// with num 3 the header has 4 cells.
				extitle = new String[num + 1];
				extitle[0] = "时间";

				for (int count = 0; count < list.size(); count++)// 添加Excel表头
				{
					extitle[count + 1] = list.get(count).getId() + " "
							+ list.get(count).getText();
				}
				ExcelUtils.initExcel(dirPath.toString()
						+ File.separator + saveName, extitle);
				Log.v("stream", "0000");
				streamListView = (ListView) findViewById(R.id.list);
				Log.v("stream", "aaaa");
				myAdapter = new StreamSelectAdapter(StreamRecord.this, list);
				Log.v("stream", "bbbb");
				footer = View.inflate(StreamRecord.this, R.layout.footer, null);
				streamListView.addFooterView(footer);
				Log.v("stream", "cccc");
				streamListView.setAdapter(myAdapter);
				Log.v("stream", "ddddd");
				streamListView.removeFooterView(footer);

				// The whole selection is polled as a single page starting at row 0, which the
				// Timer row builder relies on.
				pageIndexFirst = 0;
				pageIndexNum = num;
				try {
					stream.startPageInf(pageIndexFirst, pageIndexNum);
					strFlag = true;
					state = stream.getLineTroubleSta();
					if (state!=0) showError(); else
					{
					stream.flashValAndUnit();
					pickVal = stream.getPickVal();
					pickUnit = stream.getPickUnit();
					startTimer();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case INTERRUPT:
				// Posted by the Timer task when the line reports trouble; the timer stops before
				// the error layout replaces the list.
				stopTimer();
				showError();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// SELECT comes from the intent except when specjump and jumpunselect are both set; INIT
		// builds select itself in that case. FileName always comes from the intent.
		if ((!staticVal.specjump) || (staticVal.specjump && !staticVal.jumpunselect)) {
		select = getIntent().getIntArrayExtra("SELECT");
		} 
		baseName = getIntent().getStringExtra("FileName");   //获取数据流选择时存储的文件名
		// Kept only so Back can hand it to SpecFuncActivity.
		if (staticVal.specjump) title = getIntent().getStringExtra("ACTNAME"); 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.stream_select_main);
		ViewGroup ll = (ViewGroup) findViewById(R.id.table_title);
		ll.setBackgroundColor(Color.rgb(191, 191, 191));

		showMesg("数据流", "正在读取数据流...", true);

		saveRows = new ArrayList<ArrayList<String>>();

		titxt = (TextView) findViewById(R.id.txt);
		titxt.setText(Util.selectStr);

		init();
	}
	/**
	 * Runs on the UI thread so it may be called from any thread; true opens a dialog and keeps it
	 * in progressDialog, false dismisses that stored one.
	 */
	private void showMesg(final String title, final String msg,
			final boolean isPop) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (isPop) {
						progressDialog = ProgressDialog.show(StreamRecord.this,
								title, msg);
					} else {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops polling and the timer first, then either returns to SpecFuncActivity with the
		// Next command or just finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			strFlag = false;
			try {
				Stream.cancelPageInf();
				stopTimer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("dfdafdsfadf", "fdafadsfads");
			if (staticVal.specjump) {
				if (staticVal.jumpunselect) { 
					staticVal.isSpecback=true;	
					staticVal.cmd="Next";
					Intent backintent=new Intent(this, SpecFuncActivity.class);
					backintent.putExtra("ACTNAME", title);
					startActivity(backintent);
					finish();
				}
				else {
					Log.e("streams", "ddddddd");
					finish();	
				}
				}else {
					Log.e("dfdafdsfdddddddadf", "fdafadsfads");
					finish();
				}
			
		}
		// Returns false for every key, so the default key handling still runs.
		return false;
	}

	private void init()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The jump address is used in special-jump mode, the mode address otherwise.
					if (staticVal.specjump) stream.init(staticVal.jumpAddr)						;
					else
					stream.init(staticVal.modeAdr);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// INIT is posted even if init threw; the handler then decides from select and the
				// line state whether to show the error layout.
				Message message = new Message();
				message.what = INIT;
				handler.sendMessage(message);
			}
		}.start();
	}

	private Timer mTimer = null;

	private TimerTask mTimerTask = null;

	/**
	 * Creates the Timer and task only when stopTimer has cleared them, then schedules the task
	 * with a 200 ms delay and a 100 ms period.
	 */
	private void startTimer()
	{
		if (mTimer == null)
		{
			mTimer = new Timer();
			
		}

		if (mTimerTask == null)
		{
			// Runs on the Timer thread, so it does no view work itself and posts INTERRUPT or
			// UPDATE_TEXTVIEW instead.
			mTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					System.out.println("TimerTask-->Id is "
							+ Thread.currentThread().getId());
					// Checked on every tick, so line trouble stops recording through INTERRUPT on
					// the main thread.
					int lineState=stream.getLineTroubleSta();
					if (lineState!=0) sendMessage(INTERRUPT); else 
					sendMessage(UPDATE_TEXTVIEW);
					
					long now1 = System.currentTimeMillis();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"HH:mm:ss:SSS");
					Date curDate = new Date(now1);
					String date = formatter.format(curDate);
					ArrayList<String> row = new ArrayList<String>();
					row.add(date);
					// Reads list rows from 0, matching pageIndexFirst 0 set in INIT; column i+1
					// holds row i's status.
					for (int i = 0; i < pageIndexNum; i++)
					{
						row.add(list.get(i).getStatu());	
					}
					saveRows.add(row);
					// The last item's status stays " " until the first update fills it, so no rows
					// are written before values arrive.
					if (!row.get(pageIndexNum).equals(" ")){
					ExcelUtils.writeObjListToExcel(saveRows, getSDPath()
							+ "/ZyDiagSys/Report/" + saveName);
					}
					saveRows.clear();
				}
			};
		}
		if (mTimer != null && mTimerTask != null)
		{
			mTimer.schedule(mTimerTask, 200, 100);
		}
	}

	/**
	 * Both fields are nulled because a cancelled Timer or TimerTask cannot be scheduled again; the
	 * next startTimer builds new ones.
	 */
	private void stopTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask=null;
		}

	}

	private void refreshList()
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				list.clear();
				stream.flashValAndUnit();
				pickVal = stream.getPickVal();
				pickUnit = stream.getPickUnit();

				for (int i = 0; i < num; i++)
					list.add(new MyStr(streamContent[i], pickVal[i],
							pickUnit[i], " "));

				myAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * Message.obtain reuses pooled messages; calls from the Timer thread land on the main-thread
	 * Handler.
	 */
	public void sendMessage(int id)
	{
		if (handler != null)
		{
			Message message = Message.obtain(handler, id);
			handler.sendMessage(message);
		}
	}

	/**
	 * Swaps the whole content view for the trouble layout and shows the Stream's line trouble
	 * text.
	 */
	public void showError()
	{
		setContentView(R.layout.dtc_main1);
		TextView txtitle = (TextView) findViewById(R.id.txtitle);
		TextView txt_dtc = (TextView) findViewById(R.id.dtctxt);
		txtitle.setText("数据流信息:");
		txt_dtc.setText(stream.getLineTroubleTips());
	}

	protected void onDestroy()
	{
		// Stops the polling and the timer unless Back already did.
		sendMessage(STOP_GET_DATA);
		super.onDestroy();
	}
	
	/**
	 * Creates missing ancestors first by recursing on the parent, so the Report folder exists
	 * before the workbook is written.
	 */
	public static void makeDir(File dir) {
    	if(!dir.getParentFile().exists()) {
    	makeDir(dir.getParentFile());
    	}
    	dir.mkdir();
		}
	
	/**
	 * Returns the external storage root when it is mounted; the report path is built from it.
	 */
	public String getSDPath(){ 
	        File sdDir = null; 
	        boolean sdCardExist = Environment.getExternalStorageState()   
	                            .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
	        if   (sdCardExist)   
	        {                               
	          sdDir = Environment.getExternalStorageDirectory();   //获取跟目录 
	       }   
	        return sdDir.toString(); 
	         
	}
	

}
