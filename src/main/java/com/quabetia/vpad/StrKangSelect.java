/*
 * Shows a live list of stream values read through StrKang and refreshes them while the screen is
 * open. onCreate takes the chosen indexes and title from the Intent, shows a wait dialog and runs
 * init on a background thread, which sets up the stream and posts INIT. On INIT the handler builds
 * one row per stream name, starts reading the first page of rows, and starts a Timer that posts
 * UPDATE_TEXTVIEW every 200 ms, or INTERRUPT when the line trouble state is nonzero. Scrolling
 * stops reading, and going idle restarts it on the visible rows. The handler, the Back key and the
 * scroll listener share strFlag and the page window fields.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StrKangSelect extends Activity
{
	/**
	 * Window of rows being read: the first row index and the row count. INIT and onScroll set
	 * them, and the handler writes pickVal[i] into row pageIndexFirst + i.
	 */
	public int pageIndexFirst;
	public int pageIndexNum;
	ListView streamListView;
	private StreamSelectAdapter myAdapter;
	List<MyStr> list = new ArrayList<MyStr>();
	String[] streamContent, pickVal, pickUnit;
	private int num;
	/**
	 * Identity index array over streamContent; it stays null when the INIT parse fails.
	 */
	private int[] select;
	private View footer;
	private TextView titxt;
	/**
	 * True while reading is on. START_GET_DATA acts only when it is false and STOP_GET_DATA only
	 * when it is true, so repeated scroll events switch reading once. Back clears it so UPDATE
	 * messages already queued are skipped.
	 */
	private boolean strFlag = true;
	// 定时器
	private Timer mTimer = null;
	/**
	 * Both are null while stopped, so startTimer builds fresh ones, because a cancelled Timer
	 * cannot be scheduled again.
	 */
	private TimerTask mTimerTask = null;

	private StrKang stream = new StrKang();

	private int state;

	protected static final int UPDATE_TEXTVIEW = 1;
	protected static final int START_GET_DATA = 2;
	protected static final int STOP_GET_DATA = 3;
	protected static final int INTERRUPT = 4;
	protected static final int INIT = 5;
	private String title;
	/**
	 * Indexes picked on the previous screen. When the special jump skips selection it stays null,
	 * and init fills it with every main index.
	 */
	public int[] selMain;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 添加数据选择代码
		if (!staticVal.specjump || (staticVal.specjump && !staticVal.jumpunselect))
		{
			// SELECT is read unless specjump and jumpunselect are both set.
			selMain = getIntent().getIntArrayExtra("SELECT");
		}

		if (staticVal.specjump)
		{
			// Kept so Back can reopen SpecFuncActivity with the same name.
			title = getIntent().getStringExtra("ACTNAME");
		}

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to be called before setContentView, or Android rejects the
		// feature request.
		setContentView(R.layout.stream_select_main);
		ViewGroup layout_title = (ViewGroup) findViewById(R.id.table_title);
		layout_title.setBackgroundColor(Color.rgb(191, 191, 191));

		// 弹出等待状态
		showMesg(getString(R.string.datastream),
				getString(R.string.readstream), true);

		titxt = (TextView) findViewById(R.id.txt);
		titxt.setText(Util.selectStr);

		// The slow stream setup runs off the UI thread; the INIT message dismisses the dialog.
		init();
	}

	// 弹出对话框
	private void showMesg(final String title, final String str,
			final boolean flag)
	{
		// Runs on the UI thread, so any thread may call it. True shows a new dialog and stores it;
		// false dismisses the stored one. Exceptions are caught, including a dismiss before any
		// show.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					if (flag)
					{
						progressDialog = ProgressDialog.show(
								StrKangSelect.this, title, str);
					}
					else
					{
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Cleared first so that queued timer messages do nothing while reading is cancelled.
			strFlag = false;
			try
			{
				StrKang.cancelPageInf();
				stopTimer();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Log.e("dfdafdsfadf", "fdafadsfads");
			// For a special jump without selection, Back returns to SpecFuncActivity with
			// isSpecback set and cmd "Next". Every other case simply finishes.
			if (staticVal.specjump)
			{
				if (staticVal.jumpunselect)
				{
					staticVal.isSpecback = true;
					staticVal.cmd = "Next";
					Intent intent = new Intent(StrKangSelect.this,
							SpecFuncActivity.class);
					intent.putExtra("ACTNAME", title);
					startActivity(intent);
					this.finish();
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
		// Returns false for every key, Back included.
		return false;
	}

	// 打开子线程
	private void init()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// 启动发送命令
					if (selMain == null)
					{
						// unselect: no SELECT, so take every group of the step's set
						stream.init(staticVal.jumpAddr);
						// Selects every main group, so three groups give {0, 1, 2}.
						selMain = new int[stream.getMainContent().length];
						for (int i = 0; i < selMain.length; i++)
							selMain[i] = i;
					}
					stream.initStr(selMain);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Posted even after an exception, so the UI thread still dismisses the dialog and
				// can show the error layout.
				Message msg = new Message();
				msg.what = INIT;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Built on the UI thread, so every list and view change below runs there.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case UPDATE_TEXTVIEW:
				System.out.println("Handler --> ID IS "
						+ Thread.currentThread().getId());
				if (strFlag)
				{
					try
					{
						stream.flashValAndUnit();
						pickVal = stream.getPickVal();
						pickUnit = stream.getPickUnit();

						// Only the polled window is refreshed. A row whose value or unit is null
						// keeps its old text.
						for (int i = 0; i < pageIndexNum; i++)
						{
							Log.e("Str", String.valueOf(pickVal[i]));
							Log.e("Str", String.valueOf(pickUnit[i]));
							if (pickVal[i] != null && pickUnit[i] != null)
							{
								list.get(pageIndexFirst + i)
										.setStatu(pickVal[i]);

								// 提取单位
								if (pickUnit[i].contains("["))
								{

									// A unit such as "[0,100]km/h" splits into range "0~100" and
									// unit text "km/h"; a unit without "[" gets a blank range.
									String value = pickUnit[i];
									list.get(pageIndexFirst + i).setStand(
											value.substring(value.indexOf("[") + 1,
													value.indexOf(","))
													+ "~"
													+ value.substring(
															value.indexOf(",") + 1,
															value.indexOf("]")));

									pickUnit[i] = value.substring(value
											.indexOf("]") + 1);
								}
								else
								{
									list.get(pageIndexFirst + i).setStand(" ");
								}

								list.get(pageIndexFirst + i).setText(
										pickUnit[i]);
							}
						}

						myAdapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				break;

			// Sent when scrolling goes idle; reading restarts on the window recorded by onScroll.
			case START_GET_DATA:
				Log.v("streamselect", "aaaa");
				if (!strFlag)
				{
					try
					{
						// 设置整页数据读取
						stream.startPageInf(pageIndexFirst, pageIndexNum);
						Log.v("streamselect", "aaaa2");
						startTimer();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Log.v("streamselect", "aaaa3");
					strFlag = true;
				}
				break;

			case STOP_GET_DATA:
				Log.v("streamselect", "bbb");
				if (strFlag)
				{
					try
					{
						StrKang.cancelPageInf();
						Log.v("streamselect", "bbb2");
						stopTimer();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Log.v("streamselect", "bbb3");
					strFlag = false;
				}
				break;
			case INIT:
			{
				// 解析选择的数据内容
				showMesg(getString(R.string.datastream),
						getString(R.string.readstream), false);
				// 获取数据流名称
				try
				{
					streamContent = stream.getContent();
					// 将选择列表画面中选择内容的下标记录到数组
					select = new int[streamContent.length];
					// Every name is selected, so select maps row i to name i.
					for (int i = 0; i < streamContent.length; i++)
					{
						select[i] = i;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// A failed init leaves select null: the error layout shows instead of the list.
				if (select == null)
				{
					showError();
					break;
				}
				num = select.length;

				try
				{
					// Passes the selection on to the stream before any page is read.
					stream.pickList(select);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}

				try
				{
					for (int i = 0; i < num; i++)
					{
						// Each row starts with its name and blank value, unit and range until the
						// first update.
						list.add(new MyStr(streamContent[select[i]], " ", " ",
								" "));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Log.v("stream", "0000");
				streamListView = (ListView) findViewById(R.id.list);

				Log.v("stream", "aaaa");
				myAdapter = new StreamSelectAdapter(StrKangSelect.this, list);

				Log.v("stream", "bbbb");
				footer = View.inflate(StrKangSelect.this, R.layout.footer, null);
				// Adding a footer before setAdapter makes ListView wrap the adapter in a
				// header/footer adapter. The footer is removed right after, so none shows.
				streamListView.addFooterView(footer);
				Log.v("stream", "cccc");
				streamListView.setAdapter(myAdapter);
				Log.v("stream", "ddddd");
				streamListView.removeFooterView(footer);
				// Created after num is set, because the listener computes its page count from num
				// when it is constructed.
				streamListView.setOnScrollListener(new MyOnScrollListener());
				pageIndexFirst = 0;

				// 写入选择的数据个数
				if (num <= 20)
				{
					// The first window holds at most 20 rows: 35 names give 20 and 8 names give 8.
					pageIndexNum = num;
				}
				else
				{
					pageIndexNum = 20;
				}

				try
				{
					stream.startPageInf(pageIndexFirst, pageIndexNum);
					strFlag = true;

					// A nonzero trouble state shows the error layout and no timer starts. The
					// values fetched on the success path are not written to rows; the first timer
					// tick does that.
					state = stream.getLineTroubleSta();
					if (state != 0)
					{
						showError();
					}
					else
					{
						stream.flashValAndUnit();
						pickVal = stream.getPickVal();
						pickUnit = stream.getPickUnit();
						startTimer();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				break;
			}
			case INTERRUPT:
				// The timer is stopped before the list view is replaced.
				stopTimer();
				showError();
				break;
			default:
				break;
			}
			// Every message, handled or not, is still passed to the base Handler.
			super.handleMessage(msg);
		}
	};

	/**
	 * The task runs on the Timer's own thread: first after 200 ms, then every 200 ms. It only
	 * posts messages, so the views are changed on the UI thread.
	 */
	private void startTimer()
	{
		if (mTimer == null)
		{
			mTimer = new Timer();
		}
		if (mTimerTask == null)
		{
			mTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					System.out.println("TimerTask-->Id is "
							+ Thread.currentThread().getId());

					if (stream.getLineTroubleSta() != 0)
					{
						sendMessage(INTERRUPT);
					}
					else
					{
						sendMessage(UPDATE_TEXTVIEW);
					}
				}
			};
		}

		if (mTimer != null && mTimerTask != null)
		{
			mTimer.schedule(mTimerTask, 200, 200);
		}
	}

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
			mTimerTask = null;
		}
	}

	/**
	 * Rebuilds every row from the full value arrays, indexing by row number rather than by the
	 * window offset.
	 */
	private void refreshList()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				list.clear();
				stream.flashValAndUnit();
				pickVal = stream.getPickVal();
				pickUnit = stream.getPickUnit();
				for (int i = 0; i < num; i++)
				{
					list.add(new MyStr(streamContent[i], pickVal[i],
							pickUnit[i], " "));
				}
				myAdapter.notifyDataSetChanged();
			}
		});
	}

	public void sendMessage(int id)
	{
		if (handler != null)
		{
			// Message.obtain reuses a pooled message, and the handler check lets the timer thread
			// call this safely at any time.
			Message message = Message.obtain(handler, id);
			handler.sendMessage(message);
		}
	}

	public void showError()
	{
		// Replaces the whole content view, so the list and its views are gone and later updates
		// have nothing to draw on.
		setContentView(R.layout.dtc_main1);
		TextView txtitle = (TextView) findViewById(R.id.txtitle);
		TextView dtctxt = (TextView) findViewById(R.id.dtctxt);
		txtitle.setText(getString(R.string.streamtitle));
		dtctxt.setText(stream.getLineTroubleTips());
	}

	private final class MyOnScrollListener implements OnScrollListener
	{
		/**
		 * Number of 11-row pages, rounded up: 22 rows give 2 and 25 give 3.
		 */
		private int countPage = (num % 11) == 0 ? (num / 11) : ((num / 11) + 1);
		private int pageSize = 11;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			Log.i("i", " scrollState " + scrollState);

			// A touch scroll or fling stops reading; only the idle state restarts it.
			switch (scrollState)
			{
			case OnScrollListener.SCROLL_STATE_FLING:
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				sendMessage(STOP_GET_DATA);
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				sendMessage(START_GET_DATA);
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			Log.i("scroll", String.valueOf(firstVisibleItem));
			Log.i("scroll", String.valueOf(visibleItemCount));
			Log.i("scroll", String.valueOf(totalItemCount));

			// Records the visible rows, partly visible ones included, as the window the next
			// START_GET_DATA reads.
			pageIndexFirst = firstVisibleItem;
			pageIndexNum = visibleItemCount;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the polling and the timer unless Back or a scroll already did.
		sendMessage(STOP_GET_DATA);
		// The stop message is queued, so the handler runs it after onDestroy returns.
		super.onDestroy();
	}
}
