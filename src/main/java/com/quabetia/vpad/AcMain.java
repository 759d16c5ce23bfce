/*
 * Shows a live list of values read one by one from native code for a chosen set of items, and
 * leaves the screen on request. onCreate starts a background poller. The poller initializes the
 * stream and posts INIT, so the main thread builds one row per selected index. It then reads every
 * row in turn until strFlag turns false or a reply contains RSP_OT. A 200 ms timer posts
 * UPDATE_TEXTVIEW so the main thread redraws the list from the rows the poller fills. Exit and
 * back clear strFlag, stop the timer and wait on readDone before CLOSE finishes the activity.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AcMain extends Activity {

	final Context context = this;
	/**
	 * One row per entry of select, in the same order; the poller writes row i from the reply for
	 * select[i], and the adapter reads the list on the main thread.
	 */
	List<MyStr> list = new ArrayList<MyStr>();
	private Button exit;
	ListView streamListView;
	public int pageIndexFirst;
	public int pageIndexNum;

	protected static final int UPDATE_TEXTVIEW = 1;
	protected static final int START_GET_DATA = 2;
	protected static final int STOP_GET_DATA = 3;
	protected static final int INTERRUPT = 4;
	protected static final int INIT = 5;
	protected static final int CLOSE = 6;
	/**
	 * False while a native read is in flight and true once its reply has been stored. The poller
	 * writes it and the exit threads read it, through the synchronized isReadDone and setReadDone.
	 */
	private boolean readDone = false;// 保证2个线程能顺利完成

	private ProgressDialog progressDialog;
	private StreamSelectAdapter myAdapter;
	/**
	 * Indices into streamContent; taken from the SELECT extra, or filled with every index when
	 * jumping without a selection.
	 */
	private int[] select;
	private StreamSpec stream = new StreamSpec();

	private View footer;
	private boolean k1flag = false;
	private boolean qdflag = false;
	private Button k1, qidong, set;
	private TextView titxt, titletxt;

	/**
	 * Shared run flag: the poller loops while it is true, and a timer tick shows the error layout
	 * once it is false.
	 */
	private boolean strFlag = true;
	private String title;
	/**
	 * Row count, set from select.length in INIT; until then it is 0 and a polling pass reads
	 * nothing.
	 */
	private int num;

	String[] streamContent;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SELECT is read in every case except a jump with jumpunselect set, where INIT builds the
		// selection itself.
		if (!staticVal.specjump
				|| (staticVal.specjump && !staticVal.jumpunselect))
			select = getIntent().getIntArrayExtra("SELECT");
		if (staticVal.specjump) {
			title = getIntent().getStringExtra("ACTNAME");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.acmain);
		// This dialog stays up until INIT dismisses it after the stream has been initialized.
		showMesg(getString(R.string.datastream),
				getString(R.string.readstream), true);
		titxt = (TextView) findViewById(R.id.txt);
		titletxt = (TextView) findViewById(R.id.txtitle);
		k1 = (Button) findViewById(R.id.k1);
		k1.setVisibility(View.GONE);
		qidong = (Button) findViewById(R.id.qidong);
		exit = (Button) findViewById(R.id.exit);
		set = (Button) findViewById(R.id.set);
		set.setVisibility(View.GONE);
		titletxt.setText(Util.selectMenu);
		titxt.setText(Util.selectStr);
		init();

		k1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (k1flag) {
					k1flag = false;
					// Clears bit 0x08 and keeps the rest, e.g. 0x0B & 0xF7 = 0x03; the other
					// branch sets that bit again.
					staticVal.streamDeviceButtonSta &= 0xf7;
					k1.setBackgroundResource(R.drawable.obck1off);
				} else {
					k1flag = true;
					staticVal.streamDeviceButtonSta |= 0x08;
					k1.setBackgroundResource(R.drawable.obck1on);
				}
			}
		});
		qidong.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Turning off replaces the whole value with 0x02, dropping every other bit;
				// turning on sets bit 0x01 and clears bit 0x02, e.g. 0x0A becomes 0x0B and then
				// 0x09.
				if (qdflag) {
					qdflag = false;
					staticVal.streamDeviceButtonSta = 0X02;
					qidong.setBackgroundResource(R.drawable.qidongoff);
				} else {
					qdflag = true;
					staticVal.streamDeviceButtonSta |= 0x01;
					staticVal.streamDeviceButtonSta &= 0xfd;
					qidong.setBackgroundResource(R.drawable.qidongon);
				}
			}
		});
		set.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.tanchuang, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(promptsView);
				final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
				alertDialogBuilder.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Empty input leaves the stored value and bit 0x04 as they were;
								// any other text is stored and bit 0x04 is set.
								if (!userInput.getText().toString().equals("")) {
									staticVal.streamDeviceACRM = userInput
											.getText().toString();
									staticVal.streamDeviceButtonSta |= 0x04;
									titxt.setText(Util.selectStr
											+ "--已设置转速"
											+ userInput.getText().toString());
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
		});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});

		exit.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// Clearing strFlag lets the poller leave after its current read. Stopping the
				// timer keeps it from posting ticks that, with strFlag false, would show the error
				// layout. The thread below waits for that read before posting CLOSE.
				showDiag("数据流", "正在退出...", true);
				Log.e("fadf", "fda6666ads");
				strFlag = false;
				stopTimer();
				Log.e("dfdafdsfadf", "fdafadsfads");
				Thread t = new Thread() {
					@Override
					public void run() {
						Log.e("ddggff66", "fdafadsfads66");
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Ends as soon as readDone reads true, once the read in flight has stored
						// its reply; while it reads false, it checks again every 500 ms, up to 10
						// times. The total wait is at most 500 ms + 10 × 500 ms before CLOSE is posted.
						for (int i = 0; i < 10; i++) {
							if (isReadDone() == true) {
								// Setting i past the bound ends the loop at once.
								i = 201;
							} else {
								try {
									sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}// 毫秒单位。
							}
						}
						// All button bits are cleared before leaving.
						staticVal.streamDeviceButtonSta = 0;
						Log.e("ddggff", "fdafadsfads");
						Message m = new Message();
						m.what = CLOSE;
						handler.sendMessage(m);
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				t.start();
				Log.e("dfdafdsfadf", "fdafadsfads");
			}
		});

	}

	/**
	 * Both accessors lock this activity, so the exit thread sees the poller's latest write.
	 */
	synchronized boolean isReadDone() {
		return readDone;
	}

	synchronized void setReadDone(boolean done) {
		readDone = done;
	}

	/**
	 * Runs on the main thread, so worker threads can call it. True shows a new progress dialog and
	 * false dismisses the last one. Any exception, such as dismissing when none was shown, is
	 * caught and printed. showMesg below behaves the same way.
	 */
	private void showDiag(final String title, final String mesg,
			final boolean result) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (result)
						progressDialog = ProgressDialog.show(AcMain.this,
								title, mesg); // 让进度提示框显示
					else
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showMesg(final String title, final String mesg,
			final boolean result) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (result) {
						progressDialog = ProgressDialog.show(AcMain.this,
								title, mesg); // 让进度提示框显示
					} else
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Back runs the same sequence as the exit button; every key, back included, returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showDiag("数据流", "正在退出...", true);
			Log.e("fadf", "fda6666ads");
			strFlag = false;
			stopTimer();
			Log.e("dfdafdsfadf", "fdafadsfads");
			Thread t = new Thread() {
				@Override
				public void run() {
					Log.e("ddggff66", "fdafadsfads66");
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					for (int i = 0; i < 10; i++) {
						if (isReadDone() == true) {
							i = 201;
						} else {
							try {
								sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}// 毫秒单位。
						}
					}
					staticVal.streamDeviceButtonSta = 0;
					Log.e("ddggff", "fdafadsfads");
					Message m = new Message();
					m.what = CLOSE;
					handler.sendMessage(m);
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
			Log.e("dfdafdsfadf", "fdafadsfads");
			break;
		}
		return false;
	}

	private void init() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// A jump reads from jumpAddr, otherwise from modeAdr; a failure is printed and
					// INIT is still posted, so the main thread still runs its INIT step.
					if (staticVal.specjump == true) {
						stream.init(staticVal.jumpAddr);
					} else {
						stream.init(staticVal.modeAdr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = INIT;
				handler.sendMessage(msg);
				try {
					// The 1 s pause gives the main thread time to handle INIT, which sets num and
					// fills list before the first pass.
					sleep(1000);
				} catch (InterruptedException e) {

				}
				staticVal.strFlashFlag = "noCmd";
				while (strFlag) {
					for (int i = 0; i < num; i++) {
						// Marked false before the native call, so an exit thread waiting on it
						// sees that a read is in flight.
						setReadDone(false);
						Log.e("kkkkk", "ssdfd");
						String str = stream
								.jniFlashValAndUnit(select[i]);
						Log.e("kkkkk", "ssdfdaaa");
						// An RSP_OT reply stops polling; the next timer tick then sees strFlag
						// false and shows the error layout.
						if (str.contains("RSP_OT")) {
							strFlag = false;
							i = num + 1;
						} else {
							// Status is the text before the first two single quotes; after them,
							// an optional [min,max] range becomes the standard and the rest the
							// text. Example: OK''[0,100]km/h gives status OK, standard 0~100, text
							// km/h; OK''12.5 gives standard " " and text 12.5.
							list.get(i).setStatu(
									str.substring(0, str.indexOf("''")));
							str = str.substring(str.indexOf("''") + 2);
							if (str.contains("[")) {
								list.get(i)
										.setStand(
												str.substring(
														str.indexOf("[") + 1, str
																.indexOf(","))
														+ "~"
														+ str.substring(
																str.indexOf(",") + 1,
																str.indexOf("]")));
								list.get(i)
										.setText(str.substring(str.indexOf("]") + 1));
							} else {
								list.get(i).setStand(" ");
								list.get(i).setText(str);
							}
						}
						Log.e("kkkkk", "ssdfdsf");
						// 收到返回值，解锁线程
						setReadDone(true);
						// 这一句主要是判断，是否该退出数据流了吧
						if (strFlag == false) {
							i = num + 1;
						}
						// At the last row of a pass, strFlashFlag moves from noCmd to sendCmd if
						// it still reads noCmd.
						if (i == (num - 1) && staticVal.strFlashFlag.equals("noCmd")) {
							staticVal.strFlashFlag = "sendCmd";
						}
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Created during construction on the main thread, so it runs there; worker threads and the
	 * timer post their messages here so all view changes happen on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_TEXTVIEW:
				System.out.println("Handler --> ID IS "+Thread.currentThread().getId());
                if(strFlag){
                    myAdapter.notifyDataSetChanged();
                }else{
                    stopTimer();
                    showError();
                }
                break;
			// Restarts the timer and sets strFlag only when strFlag is false, so a repeated START
			// does nothing; with isJumatec this runs on a new thread instead of the main thread.
			case START_GET_DATA:
				Log.v("AcMain", "aaaa");
				if (staticVal.isJumatec) {
					new Thread() {
						public void run() {
							if (!strFlag) {
								try {
									Log.v("AcMain", "aaaa2");
									startTimer();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.v("AcMain", "aaaa3");
								strFlag = true;
							}
						};
					}.start();
				} else {
					if (!strFlag) {
						try {
							Log.v("AcMain", "aaaa2");
							startTimer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("AcMain", "aaaa3");
						strFlag = true;
					}
				}
				break;
			// Acts only while strFlag is true: cancels the page, stops the timer and clears the
			// flag, which also ends the poller loop.
			case STOP_GET_DATA:
				Log.v("AcMain", "bbb");
				if (staticVal.isJumatec) {
					new Thread() {
						public void run() {
							if (strFlag) {
								try {
									Stream.cancelPageInf();
									Log.v("AcMain", "bbb2");
									stopTimer();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.v("AcMain", "bbb3");
								strFlag = false;
							}
						};
					}.start();
				} else {
					if (strFlag) {
						try {
							Stream.cancelPageInf();
							Log.v("AcMain", "bbb2");
							stopTimer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("AcMain", "bbb3");
						strFlag = false;
					}
				}
				break;
			case INTERRUPT:
				showError();
				break;
			case INIT:
				showMesg(getString(R.string.datastream),
						getString(R.string.readstream), false);
				try {
					streamContent = stream.getContent();
					if (staticVal.specjump) {
						if (staticVal.jumpunselect == true) {
							// A jump without a selection takes every content entry, e.g. three
							// entries give select {0, 1, 2}.
							select = new int[streamContent.length];
							for (int i = 0; i < streamContent.length; i++) {
								select[i] = i;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// select stays null when init failed or no SELECT came: the poller stops and the
				// error layout shows.
				if (select == null) {
					strFlag = false;
					showError();
					break;
				}
				num = select.length;
				try {
					// Each row starts with the content name and blank fields until the poller
					// fills them; an index outside streamContent stops the filling, and the error
					// is printed.
					for (int i = 0; i < num; i++) {
						list.add(new MyStr(streamContent[select[i]], " ", " ",
								" "));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.v("stream", "0000");
				streamListView = (ListView) findViewById(R.id.list);
				Log.v("stream", "aaaa");
				myAdapter = new StreamSelectAdapter(AcMain.this, list);
				Log.v("stream", "bbbb");
				footer = View.inflate(AcMain.this, R.layout.footer, null);
				streamListView.addFooterView(footer);
				Log.v("stream", "cccc");
				streamListView.setAdapter(myAdapter);
				Log.v("stream", "ddddd");
				streamListView.removeFooterView(footer);
				// Polling is marked live again and the 200 ms refresh begins.
				strFlag = true;
				// 开启定时器
				startTimer();
				break;
			case CLOSE:
				showDiag("数据流", "正在退出...", false);
				// A jump without a selection returns to SpecFuncActivity with cmd Next and the
				// saved ACTNAME; every other case just finishes.
				if (staticVal.specjump == true) {
					if (staticVal.jumpunselect == true) {
						Log.e("dddddff", "ddddddd");
						staticVal.isSpecback = true;
						staticVal.cmd = "Next";
						Intent intent = new Intent(AcMain.this, SpecFuncActivity.class);
						intent.putExtra("ACTNAME", title);
						startActivity(intent);
						finish();
					} else {
						Log.e("streams", "ddddddd");
						finish();
					}
				} else {
					Log.e("dfdafdsfdddddddadf", "fdafadsfads");
					finish();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * Creates the timer and task only when missing, then ticks first after 200 ms and every 200 ms
	 * after that. stopTimer sets both to null because a cancelled Timer or TimerTask cannot be
	 * scheduled again, so the next start builds new ones.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					System.out.println("TimerTask-->Id is "+Thread.currentThread().getId());
					sendMessage(UPDATE_TEXTVIEW);
				}
			};
		}

		if(mTimer != null && mTimerTask != null )
			mTimer.schedule(mTimerTask, 200, 200);
	}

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

	/**
	 * Takes a pooled Message addressed to handler and queues it for the main thread; the timer
	 * thread uses it to post UPDATE_TEXTVIEW.
	 */
	public void sendMessage(int id){
		if (handler != null) {
			Message message = Message.obtain(handler, id);
			handler.sendMessage(message);
		}
	}

	/**
	 * Replaces the whole layout, so the list and buttons no longer appear on screen after this
	 * call.
	 */
	public void showError() {
		setContentView(R.layout.dtc_main1);
		TextView header = (TextView) findViewById(R.id.txtitle);
		TextView txt = (TextView) findViewById(R.id.dtctxt);
		header.setText(getString(R.string.streamtitle));
		txt.setText("通信中断或汽车无应答!请检查线路并重测.");
	}

	@Override
	protected void onDestroy() {
		// Ending the poller loop and the timer keeps them from posting to an activity that is
		// being destroyed.
		strFlag = false;
		stopTimer();
		super.onDestroy();
	}
}
