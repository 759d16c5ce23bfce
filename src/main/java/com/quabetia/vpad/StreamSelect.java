/*
 * Shows a full-screen list of the selected data streams and keeps their values live. onCreate
 * reads the selected indices from the intent. A worker thread then initialises the stream at an
 * address from staticVal and posts INIT. The main-thread handler builds one MyStr row per selected
 * index, opens a page of up to 30 rows on the stream and starts a 200 ms timer. Each tick posts
 * UPDATE_TEXTVIEW, which copies page values and units into the rows, or INTERRUPT when the line
 * reports trouble, which swaps in an error page; scrolling pauses polling and idle resumes it on
 * the visible rows.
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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StreamSelect extends Activity {
    /**
     * Rows shown by the list, one per selected stream, in selection order; the adapter holds this
     * same list object, so edits here show after notifyDataSetChanged.
     */
    List<MyStr> list=new ArrayList<MyStr>();
    private int [] select;//选中数据流序号数组
    private Stream stream=new Stream();
	/**
	 * Count of selected streams, set from select.length in INIT; it is also the number of rows in
	 * list.
	 */
	private int num;
    private StreamSelectAdapter myAdapter;
	ListView streamListView;
    private View footer;
    private String title;
    private TextView titxt;
	private int state;
	private ProgressDialog progressDialog;
    String[] streamContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Same as !(specjump && jumpunselect): in that one case no indices are read here, and
          // INIT selects every stream instead.
          if(!staticVal.specjump||(staticVal.specjump&&!staticVal.jumpunselect)){
              select=getIntent().getIntArrayExtra("SELECT");//获得选择的数据流序号数组
          }
          // The title is only kept to hand back to SpecFuncActivity when Back is pressed.
          if(staticVal.specjump){
              title = getIntent().getStringExtra("ACTNAME"); //获取动作标题
          }
          requestWindowFeature(Window.FEATURE_NO_TITLE);
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  setContentView(R.layout.stream_select_main);
		  ViewGroup tableTitle = (ViewGroup) findViewById(R.id.table_title);
		  tableTitle.setBackgroundColor(Color.rgb(191, 191, 191));
		  // The dialog stays up until INIT hides it, after the worker thread in init() has
		  // finished.
		  showMesg("数据流", "正在读取数据流...", true);
		  titxt = (TextView) findViewById(R.id.txt);
		  titxt.setText(Util.selectStr);
		  Util.setTextMarquee(titxt);
		  init();
    }
    
    /**
     * 显示提示信息
     * @param title 窗口标题
     * @param str 提示信息
     * @param flag 显示或关闭
     */
    private void showMesg(final String title, final String str,final boolean flag)
    {
    	// Posted to the UI thread so it can be called from any thread. A hide request dismisses
    	// the dialog stored by the last show; any exception, such as there being no dialog yet, is
    	// printed and ignored.
    	runOnUiThread(new Runnable()
    	{
			public void run()
			{	
				try {
					if (flag) {
						progressDialog = ProgressDialog.show(
								StreamSelect.this, title, str);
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
    * Back stops polling before leaving: strFlag is cleared so the handler cases and onDestroy skip
    * their work, then the page request and timer are released. With specjump and jumpunselect both
    * set, SpecFuncActivity is started with the saved title and command "Next"; every other case
    * just finishes.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            strFlag=false;
			try {
                Stream.cancelPageInf();
                stopTimer();
			} catch (Exception e) {
				e.printStackTrace();
			}
            Log.e("dfdafdsfadf","fdafadsfads");
			if(staticVal.specjump){
                if (staticVal.jumpunselect) {
                    staticVal.isSpecback = true;//设置标志位：从功能界面返回
                    staticVal.cmd = "Next";
                    Intent intent = new Intent(this, SpecFuncActivity.class);
                    intent.putExtra("ACTNAME", title);
                    startActivity(intent);
                    finish();
                } else {
                    Log.e("streams", "ddddddd");
                    finish();
                }
            }else{
                Log.e("dfdafdsfdddddddadf","fdafadsfads");
                finish();
            }
 		}
    	return false;
   }
    
    private void init() {
        // Stream initialisation runs off the main thread. INIT is posted whether or not init
        // throws, so the loading dialog is closed either way.
        Thread streamThread = new Thread() {
            public void run() {
                try {
                    if(staticVal.specjump){
                        stream.init(staticVal.jumpAddr);
                    }else {
                        stream.init(staticVal.modeAdr);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
				 /* 发送消息以初始化数据流 */
                Message msg = new Message();
                msg.what = INIT;
                handler.sendMessage(msg);
            }
        };
        streamThread.start();
    }

    /**
     * Codes for handler: the timer posts UPDATE_TEXTVIEW or INTERRUPT, the scroll listener posts
     * STOP_GET_DATA and START_GET_DATA, and the worker thread in init() posts INIT.
     */
    protected static final int UPDATE_TEXTVIEW = 0x01;

    protected static final int START_GET_DATA = 0x02;
    protected static final int STOP_GET_DATA = 0x03;
    protected static final int INTERRUPT = 0x04;
    protected static final int INIT = 0x05;
    /**
     * stopTimer nulls both so startTimer builds fresh ones, because a cancelled java.util.Timer or
     * TimerTask cannot be scheduled again.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Visible window on the list as first row index and row count; INIT sets them, onScroll
     * overwrites them, and START_GET_DATA and UPDATE_TEXTVIEW read them.
     */
    public int pageIndexFirst;
    public int pageIndexNum;
    /**
     * Latest values and units from the stream, one entry per row of the current page.
     */
    String [] pickVal;
    String [] pickUnit;

    /**
     * Created with the activity on the main thread, so every case runs there and may touch views;
     * the other threads only post codes to it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case INTERRUPT:
                    stopTimer();
                    showError();
                    break;
                case INIT:
                    showMesg("数据流", "正在读取数据流...", false);
                    try {
                        streamContent = stream.getContent();
                        if (staticVal.specjump && staticVal.jumpunselect) {
                            // Example: 4 streams give select {0, 1, 2, 3}, so every stream gets a
                            // row.
                            select = new int[streamContent.length];
                            for(int i=0;i<streamContent.length;i++)select[i] = i;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed init leaves no selection: the error page instead of the rows.
                    if (select == null) {
                        showError();
                        break;
                    }
                    num=select.length;
                    try {
                        // The selection is passed to the stream before any page is started on it.
                        stream.pickList(select);// 由选中的数据流序号选中数据流
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {   /* 获取文字描述，装入集合 */
                        for (int i = 0; i < num; i++) {
                            // Row i shows the name of stream select[i]; value, unit and range stay
                            // blank until the first update fills them.
                            list.add(new MyStr(
                                    streamContent[select[i]], " "," ", " "));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.v("stream", "0000");

                    streamListView = (ListView) findViewById(R.id.list); // 得到ListView
                    Log.v("stream", "aaaa");


                    /* 创建适配器对象 */
                    myAdapter = new StreamSelectAdapter(StreamSelect.this, list);
                    Log.v("stream", "bbbb");

                    // The footer is added and then removed around setAdapter, so the list ends
                    // with no footer row.
                    footer = View.inflate(StreamSelect.this, R.layout.footer, null);// 填充布局，布局作为一个View填充到ListView尾部
                    streamListView.addFooterView(footer);// 为ListView添加尾部的View
                    Log.v("stream", "cccc");


                    streamListView.setAdapter(myAdapter);// 为ListView设置适配器对象
                    Log.v("stream", "ddddd");

                    streamListView.removeFooterView(footer);// 移除ListView尾部的View
                    streamListView.setOnScrollListener(new MyOnScrollListener());// 给ListView添加事件监听

                    pageIndexFirst =0;
                    pageIndexNum=num;


                    // Example: 45 streams open a first page of rows 0 to 29; 12 streams open all
                    // 12 rows.
                    if(num<=30)pageIndexNum=num;
                    else pageIndexNum = 30;


                    try {
                        stream.startPageInf(pageIndexFirst,pageIndexNum);
                        strFlag=true;
                        // A nonzero trouble state right after opening the page shows the error
                        // page and leaves the timer off; otherwise the first values are read now
                        // and the timer keeps them fresh.
                        state =  stream.getLineTroubleSta();
                        if(state != 0){
                            showError();
                        }else{
                            stream.flashValAndUnit();
                            pickVal=stream.getPickVal();
                            pickUnit=stream.getPickUnit();
                            startTimer();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case UPDATE_TEXTVIEW:
                    int i=0;
                    System.out.println("Handler --> ID IS "+ Thread.currentThread().getId());
                    // Skipped while scrolling or after Back, when strFlag is false, so a late tick
                    // does not touch the list.
                    if (strFlag)
                    {
                        try
                        {
                            stream.flashValAndUnit();
                            pickVal=stream.getPickVal();
                            pickUnit=stream.getPickUnit();

                            // pickVal and pickUnit are indexed within the page, so entry i
                            // belongs to list row pageIndexFirst + i. A null pair leaves that
                            // row's previous values on screen.
                            for (i=0;i<pageIndexNum;i++) {
                                Log.e("Str", String.valueOf(pickVal[i]));
                                Log.e("Str", String.valueOf(pickUnit[i]));
                                if(pickVal[i]!=null&&pickUnit[i]!=null){
                                    list.get(pageIndexFirst+i).setStatu(pickVal[i]);
                                    // 单位中带有 [下限,上限] 时取出作为范围
                                    if(pickUnit[i].contains("[")){
                                        String str=pickUnit[i];
                                        list.get(pageIndexFirst+i).setStand(str.substring(str.indexOf("[")+1,str.indexOf(","))+"~"+str.substring(str.indexOf(",")+1,str.indexOf("]")));
                                        pickUnit[i]=str.substring(str.indexOf("]")+1);
                                    }else{
                                        list.get(pageIndexFirst+i).setStand(" ");
                                    }
                                    list.get(pageIndexFirst+i).setText(pickUnit[i]);
                                }
                            }

                            myAdapter.notifyDataSetChanged();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case STOP_GET_DATA:
                    Log.v("streamselect", "bbb");

                    // The strFlag check makes repeated stop requests, such as a fling after a
                    // touch scroll, release the page only once.
                    if (strFlag)
                    {
                        try
                        {
                            Stream.cancelPageInf();
                            Log.v("streamselect", "bbb2");
                            stopTimer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.v("streamselect", "bbb3");
                        strFlag=false;
                    }
                    break;

                case START_GET_DATA:
                    Log.v("streamselect", "aaaa");

                    // Resumes only if stopped, on the window that onScroll last reported.
                    if (!strFlag)
                    {
                    try {
                    stream.startPageInf(pageIndexFirst,pageIndexNum);
                    Log.v("streamselect", "aaaa2");
                    startTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                    Log.v("streamselect", "aaaa3");
                        strFlag=true;
                    }
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * The task runs on the Timer's own thread, first after 200 ms and then every 200 ms.
     */
    private void startTimer(){
        if(mTimer == null){
            mTimer = new Timer();
        }

        if(mTimerTask == null){
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    System.out.println("TimerTask-->Id is "+ Thread.currentThread().getId());
                    // Runs on the timer thread and touches no views. It only posts INTERRUPT or
                    // UPDATE_TEXTVIEW to the handler.
                    if(stream.getLineTroubleSta() != 0){
                        sendMessage(INTERRUPT);
                    }else {
                        sendMessage(UPDATE_TEXTVIEW);
                    }
                }
            };
        }

        if(mTimer != null && mTimerTask != null ) {
            mTimer.schedule(mTimerTask, 200, 200);
        }
    }

    /**
     * Cancels and drops both so a later startTimer starts fresh; does nothing when already
     * stopped.
     */
    private void stopTimer(){

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private void refreshList(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.clear();
                stream.flashValAndUnit();
                pickVal=stream.getPickVal();
                pickUnit=stream.getPickUnit();
                for (int i = 0; i < num; i++) {
                    list.add(new MyStr(
                            streamContent[i], pickVal[i],pickUnit[i], " "));
                }
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Message.obtain takes a pooled message bound to handler; nothing is sent while handler is
     * null.
     */
    public void sendMessage(int x){
        if(handler!=null){
            Message message=Message.obtain(handler,x);
            handler.sendMessage(message);
        }
    }
 /**
  * Replaces the whole screen with the error layout, so the list and its views are no longer shown;
  * the message text comes from the stream's line-trouble tips.
  */
 public void showError()
    {
       setContentView(R.layout.dtc_main1);
	   
	   TextView txtitle=(TextView)findViewById(R.id.txtitle);
	   TextView dtctxt=(TextView)findViewById(R.id.dtctxt);
	   TextView txt=(TextView)findViewById(R.id.txt);
	   txt.setText(Util.selectStr);
	   Util.setTextMarquee(txt);
	   txtitle.setText("数据流信息:");
	   dtctxt.setText(stream.getLineTroubleTips());
    }
    
    @Override
    protected void onDestroy() {
            // Gone other than through Back (which clears strFlag): release what Back releases.
            if (strFlag) {
                strFlag = false;
                Stream.cancelPageInf();
                stopTimer();
            }
            super.onDestroy();
       }
  /**
   * Creates missing parents first by recursion, then dir itself. Example: with only /a present,
   * /a/b/c creates /a/b and then /a/b/c.
   */
  public  static void makeDir(File dir)
  {
          if(!dir.getParentFile().exists()){
            makeDir(dir.getParentFile());
          }
          dir.mkdir();
  }
     /**
      * Returns the path of the external storage root, read only when the storage state is mounted.
      */
     public String getSDPath()
     {
             File sdDir = null;
             boolean sdCardExist = Environment.getExternalStorageState().equals(
                             Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
             if (sdCardExist)
             {
                     sdDir = Environment.getExternalStorageDirectory();// 获取根目录文件夹
             }
             return sdDir.toString();
     }
    
     /**
      * True while the page request and timer are meant to run; starts true, and the handler,
      * onKeyDown and onDestroy switch it.
      */
     private boolean strFlag=true;
     
     /* 监听ListView中的滚动事件 */
     private final class MyOnScrollListener implements AbsListView.OnScrollListener {

         private int countPage = 0;

         private int pageSize = 11; // 列表每页显示的数据行数

         public MyOnScrollListener() {
             this.countPage = (num % pageSize) == 0 ? (num / pageSize)
                     : (num / pageSize + 1);
         }

         /**
          * 当滚动的状态发生改变时
          */
         public void onScrollStateChanged(AbsListView view, int scrollState) {
             Log.i("i", " scrollState " + scrollState);
             // Any scroll start pauses polling and the return to idle resumes it, so values are
             // only read for a settled window.
             if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
             {
                 /* 如果窗口开始滚动，则停止更新数据 */
                 sendMessage(STOP_GET_DATA);
             } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
             {
                 /* 如果窗口停止滚动，则开始更新数据 */
                 sendMessage(START_GET_DATA);
             }
         }

         /**
          * int firstVisibleItem：表示第一个被显示的item的下标值；int visibleItemCount：表示当前可视item的数量；
          * int totalItemCount：表示item的总数量
          */
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
         {
             Log.i("scroll", String.valueOf(firstVisibleItem));
             Log.i("scroll", String.valueOf(visibleItemCount));
             Log.i("scroll", String.valueOf(totalItemCount));


            /* 更新下标值 */
             pageIndexFirst=firstVisibleItem;
             pageIndexNum=visibleItemCount;
         }
     }
}
