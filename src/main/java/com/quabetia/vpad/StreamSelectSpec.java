/*
 * Shows a fullscreen list of selected data-stream items and keeps their values refreshed. onCreate
 * reads the selection from the intent, or for a jump without a selection lets INIT select every
 * item, then init starts a worker thread that loads item names through StreamSpec, posts INIT to
 * the handler and loops reading each selected item's value into the shared list of MyStr rows. A
 * Timer posts UPDATE_TEXTVIEW every 200 ms so the handler refreshes the adapter on the main
 * thread. strFlag is shared by the worker, timer and handler: clearing it ends polling, and the
 * next update swaps in the error page.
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

public class StreamSelectSpec extends Activity {
	private StreamSelectAdapter myAdapter;
	ListView streamListView;
	String[] streamContent;
	/**
	 * One row per entry of select, in the same order; the worker thread writes into these rows
	 * while the adapter reads them.
	 */
	List<MyStr> list = new ArrayList<MyStr>();

	private TextView titxt;
	private TextView titletxt;

	public int pageIndexFirst;
	public int pageIndexNum;
	private StreamSpec stream = new StreamSpec();
	private ProgressDialog progressDialog;

	private int num;
	private int[] select;
	protected static final int UPDATE_TEXTVIEW = 1;
	protected static final int START_GET_DATA = 2;
	protected static final int STOP_GET_DATA = 3;
	protected static final int INTERRUPT = 4;
	protected static final int INIT = 5;
	private boolean readDone = false;
	/**
	 * True while polling should run; Back, onDestroy, a failed INIT or an RSP_OT reply clear it.
	 */
	private boolean strFlag = true;
	private String title;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private View footer;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				// Passing false dismisses the progress dialog opened in onCreate.
				showMesg(getString(R.string.datastream),
						getString(R.string.readstream), false);
				try {
					streamContent = stream.getContent();
					if (staticVal.specjump && staticVal.jumpunselect) {
						// With a jump and no selection passed, every item is selected; for
						// example, three names give {0, 1, 2}.
						select = new int[streamContent.length];
						for (int i = 0; i < streamContent.length; i++) {
							select[i] = i;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A failed init leaves no content or no selection: polling ends and the error page
				// shows instead of the rows.
				if (select == null || streamContent == null) {
					strFlag = false;
					showError();
					break;
				}
				// num bounds both row creation here and the worker's polling loop, which reads it
				// only after its 1000 ms sleep.
				num = select.length;
				try {
					for (int i = 0; i < num; i++) {
						// Each row starts with blank placeholders that the worker fills on its
						// first pass.
						list.add(new MyStr(streamContent[select[i]], " ", " ",
								" "));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.v("stream", "0000");
				streamListView = (ListView) findViewById(R.id.list);
				Log.v("stream", "aaaa");
				myAdapter = new StreamSelectAdapter(StreamSelectSpec.this, list);
				Log.v("stream", "bbbb");
				footer = View.inflate(StreamSelectSpec.this, R.layout.footer,
						null);
				streamListView.addFooterView(footer);
				Log.v("stream", "cccc");
				streamListView.setAdapter(myAdapter);
				Log.v("stream", "ddddd");
				streamListView.removeFooterView(footer);
				strFlag = true;
				startTimer();
				break;

			case START_GET_DATA:
				Log.v("StreamSelectSpec", "aaaa");
				// Both branches act only when strFlag differs from the wanted state, so a repeated
				// START or STOP message does nothing.
				if (staticVal.isJumatec) {
					new Thread() {
						public void run() {
							if (strFlag == false) {
								try {
									Log.v("StreamSelectSpec", "aaaa2");
									startTimer();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.v("StreamSelectSpec", "aaaa3");
								strFlag = true;
							}
						}
					}.start();
				} else {
					if (strFlag == false) {
						try {
							Log.v("StreamSelectSpec", "aaaa2");
							startTimer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("StreamSelectSpec", "aaaa3");
						strFlag = true;
					}
				}
				break;
			case STOP_GET_DATA:
				Log.v("StreamSelectSpec", "bbb");
				if (staticVal.isJumatec) {
					new Thread() {
						public void run() {
							if (strFlag == true) {
								try {
									Stream.cancelPageInf();
									Log.v("StreamSelectSpec", "bbb2");
									stopTimer();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.v("StreamSelectSpec", "bbb3");
								strFlag = false;
							}
						}
					}.start();
				} else {
					if (strFlag == true) {
						try {
							Stream.cancelPageInf();
							Log.v("StreamSelectSpec", "bbb2");
							stopTimer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("StreamSelectSpec", "bbb3");
						strFlag = false;
					}
				}
				break;
			case UPDATE_TEXTVIEW:
				System.out.println("Handler --> ID IS "
						+ Thread.currentThread().getId());
				// While polling, each tick redraws the rows; once strFlag is cleared, the timer
				// stops and the error page replaces the list.
				if (strFlag == true) {
					myAdapter.notifyDataSetChanged();
				} else {
					stopTimer();
					showError();
				}
				break;
			case INTERRUPT:
				showError();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Equivalent to !specjump || !jumpunselect; in the remaining case, a jump without a
		// selection, INIT builds select itself.
		if (!staticVal.specjump
				|| (staticVal.specjump && !staticVal.jumpunselect)) {
			select = getIntent().getIntArrayExtra("SELECT");
		}
		if (staticVal.specjump) {
			// Kept so Back can hand it on as ACTNAME when returning to SpecFuncActivity.
			title = getIntent().getStringExtra("ACTNAME");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.stream_select_main);
		showMesg(getString(R.string.datastream),
				getString(R.string.readstream), true);
		titxt = (TextView) findViewById(R.id.txt);
		titletxt = (TextView) findViewById(R.id.txtitle);
		titletxt.setText(Util.selectMenu);
		titxt.setText(Util.selectStr);
		init();
	}

	/**
	 * Runs on the UI thread, so the worker may call it; if no dialog was ever shown, the dismiss
	 * throws and the exception is only printed.
	 */
	private void showMesg(final String title, final String mesg,
			final boolean show) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (show) {
						progressDialog = ProgressDialog.show(
								StreamSelectSpec.this, title, mesg);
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
	 * Same as showMesg; its dialog also replaces the progressDialog reference.
	 */
	private void showDiag(final String title, final String mesg,
			final boolean show) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (show) {
						progressDialog = ProgressDialog.show(
								StreamSelectSpec.this, title, mesg);
					} else {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDiag("数据流", "正在退出数据流...", true);
			// Stopping the timer and clearing strFlag first ends refreshes and the worker loop
			// before the activity leaves.
			stopTimer();
			strFlag = false;
			new Thread() {
				public void run() {
					try {
						this.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Waits 500 ms, then up to ten more 500 ms steps while readDone holds, so at
					// most 5.5 s; setting i to 201 ends the wait early.
					int i = 0;
					for (i = 0; i < 10; i++) {
						if (readDone == true) {
							try {
								this.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							i = 201;
						}
					}
					// A jump without a selection goes back to SpecFuncActivity with isSpecback set
					// and cmd "Next"; every other case just finishes.
					if (staticVal.specjump) {
						if (staticVal.jumpunselect) {
							Log.e("dddddff", "ddddddd");
							staticVal.isSpecback = true;
							staticVal.cmd = "Next";
							Intent intent = new Intent(StreamSelectSpec.this,
									SpecFuncActivity.class);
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

				}
			}.start();
			Log.e("dfdafdsfadf", "fdafadsfads");
		}
		return false;
	}

	private void init() {

		// If stream.init throws, content stays null, so INIT finds no content or selection and
		// shows the error page.
		new Thread() {
			public void run() {
				try {
					if (staticVal.specjump) {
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
				// The pause gives the handler time to run INIT and fill num and list before
				// polling reads them.
				try {
					this.sleep(1000);
				} catch (InterruptedException e) {
				}
				// Stays "noCmd" until the last row of the first full pass is parsed, then becomes
				// "sendCmd".
				staticVal.strFlashFlag = "noCmd";
				int i = 0;
				String streamInfo = "";
				// Each pass reads every selected row once, with no pause between passes.
				while (strFlag) {
					for (i = 0; i < num; i++) {
						Log.e("kkkkk", "ssdfd");
						// Value reads as: status''[min,max]text, range optional
						streamInfo = stream.jniFlashValAndUnit(select[i]);
						// An RSP_OT reply clears strFlag and pushes i past num, ending both loops;
						// the next timer tick shows the error page.
						if (streamInfo.contains("RSP_OT")) {
							strFlag = false;
							i = num + 1;
						} else {
							// Empty-status case, e.g. " '' [10,20]35": status becomes " ", the
							// rest after "''" is " [10,20]35", so stand is "10~20" and text "35".
							if (streamInfo.contains(" '' ")) {
								list.get(i).setStatu(" ");
								streamInfo = streamInfo.substring(streamInfo
										.indexOf("''") + 2);
								if (streamInfo.contains("[")) {
									list.get(i).setStand(
											streamInfo.substring(streamInfo
													.indexOf("[") + 1,
													streamInfo.indexOf(","))
													+ "~"
													+ streamInfo.substring(
															streamInfo
																	.indexOf(",") + 1,
															streamInfo
																	.indexOf("]")));
									list.get(i)
											.setText(
													streamInfo.substring(streamInfo
															.indexOf("]") + 1));
								} else {
									list.get(i).setStand(" ");
									list.get(i).setText(streamInfo);
								}
							} else {
								// Status is the text before "''", e.g. "OK''[0,5]3" gives status
								// "OK", stand "0~5" and text "3"; without "[" the whole remainder
								// is the text.
								list.get(i).setStatu(
										streamInfo.substring(0,
												streamInfo.indexOf("''")));
								streamInfo = streamInfo.substring(streamInfo
										.indexOf("''") + 2);
								if (streamInfo.contains("[")) {
									list.get(i).setStand(
											streamInfo.substring(streamInfo
													.indexOf("[") + 1,
													streamInfo.indexOf(","))
													+ "~"
													+ streamInfo.substring(
															streamInfo
																	.indexOf(",") + 1,
															streamInfo
																	.indexOf("]")));
									list.get(i)
											.setText(
													streamInfo.substring(streamInfo
															.indexOf("]") + 1));
								} else {
									list.get(i).setStand(" ");
									list.get(i).setText(streamInfo);
								}
							}
							// Back or onDestroy may clear strFlag mid-pass; pushing i past num
							// ends the pass at once.
							if (strFlag == false) {
								i = num + 1;
							}
							if ((i == num - 1)
									&& (staticVal.strFlashFlag.equals("noCmd"))) {
								staticVal.strFlashFlag = "sendCmd";
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Creates the timer and task only when absent, then runs the task every 200 ms after a 200 ms
	 * delay; each run posts UPDATE_TEXTVIEW so the redraw happens on the handler's thread.
	 */
	private void startTimer() {
		if (mTimer == null)
			mTimer = new Timer();
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					System.out.println("TimerTask-->Id is "
							+ Thread.currentThread().getId());
					sendMessage(UPDATE_TEXTVIEW);
				}
			};
		}
		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, 200, 200);
		}
	}

	/**
	 * A cancelled Timer cannot schedule again, so both are nulled and the next startTimer builds
	 * fresh ones.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	public void sendMessage(int id) {
		if (handler != null) {
			// Message.obtain takes a pooled message already targeted at the handler.
			Message message = Message.obtain(handler, id);
			handler.sendMessage(message);
		}
	}

	/**
	 * Replaces the whole content view, so the list is gone for good; it touches views and is
	 * called only from the handler.
	 */
	public void showError() {
		setContentView(R.layout.dtc_main1);
		TextView titletxt = (TextView) findViewById(R.id.txtitle);
		TextView wndtxt = (TextView) findViewById(R.id.dtctxt);
		titletxt.setText(getString(R.string.streamtitle));
		wndtxt.setText("通信中断或汽车无应答!请检查线路并重测.");
	}

	protected void onDestroy() {
		// Gone other than through Back: the timer and the polling thread stop as on Back.
		stopTimer();
		strFlag = false;
		super.onDestroy();
	}
}
