/*
 * Shows a live table of values read through StreamSpec and keeps the statistics above it current.
 * A background thread started by init() calls stream.init, posts INIT to the handler, and then
 * waits on the inited latch while the UI thread builds the two row lists and their adapters. After
 * that it reads each selected item in turn, parses each reply into its StrTab row, and recomputes
 * sum, max, min and their positions. A Timer started from INIT posts UPDATE_TEXTVIEW every 200 ms,
 * and the handler redraws the grids and labels from those shared fields. strFlag is shared by the
 * UI, polling and worker threads: clearing it ends polling, and the next timer tick then stops the
 * timer and shows the error page.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class StreamTable extends Activity {
	/**
	 * Names of all items StreamSpec offers; select holds indexes into this array.
	 */
	String[] streamContent;
	/**
	 * The first grid shows list and the second shows list1.
	 */
	ExpandableGridView streamListView;
	ExpandableGridView streamListView1;


	/**
	 * Kept final so the anonymous dialog listeners can use it.
	 */
	final Context context = this;

	/**
	 * Rows for the first grid: items whose name contains "cellv" (shown with "V") and items
	 * matching neither pattern. The polling thread writes their fields and the UI thread reads
	 * them through myAdapter.
	 */
	List<StrTab> list = new ArrayList<StrTab>();
	/**
	 * Rows for the second grid: items whose name contains "cellt", with that text replaced by "T".
	 */
	List<StrTab> list1 = new ArrayList<StrTab>();
	/**
	 * Indexes into streamContent of the items to poll, in polling order. It is null until onCreate
	 * or INIT sets it, and INIT treats null as a failed start.
	 */
	private int[] select;
	private String title;

	// 进度条
	private ProgressDialog progressDialog;

	private StreamSpec stream = new StreamSpec();
	private StreamTableAdapter myAdapter;
	private StreamTableAdapter myAdapter1;
	/**
	 * Number of rows in list. Polled item i belongs to list when i < num1 and to list1 at i - num1
	 * otherwise, so select must order every list item before every list1 item.
	 */
	private int num1;
	/**
	 * True while polling and display refresh should go on; read and written by the UI thread, the
	 * polling thread and short worker threads.
	 */
	private boolean strFlag = true;
	public int pageIndexNum, pageIndexFirst;
	/**
	 * False while one item is being read, so Back can wait for that read before leaving.
	 */
	private boolean readDone = true;
	// counted down once INIT has filled select, num and the lists, which the polling thread reads
	private final CountDownLatch inited = new CountDownLatch(1);
	/**
	 * Number of selected items, set in INIT before the latch opens.
	 */
	private int num;
	/**
	 * 1-based row positions holding an extreme, each followed by a comma, e.g. "2,3,"; the handler
	 * drops the last comma before showing them.
	 */
	private String vmaxpos = "";
	private String vminpos = "";
	private String tmaxpos = "";
	private String tminpos = "";
	/**
	 * vall is the sum of the list values, vmax/vmin and tmax/tmin are the extremes of list and
	 * list1, and vstandmax/vstandmin are the user's bounds; a bound of 0 turns the range check
	 * off.
	 */
	private Double vall = 0.0, vmax = 0.0, vmin = 0.0, tmax = 0.0, tmin = 0.0, vstandmax = 0.0, vstandmin = 0.0;
	/**
	 * Scratch list the polling thread reuses to find the max and min of each row list.
	 */
	List<Double> cmp = new ArrayList<Double>();
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private TextView vallview, vmaxview, vminview, vchaview, tmaxview, tminview, tchaview, vmaxposview, vminposview,
			tmaxposview, tminposview;
	private Button setstand;

	private TextView titxt;
	private TextView titletxt;

	protected static final int UPDATE_TEXTVIEW = 1;
	protected static final int START_GET_DATA = 2;
	protected static final int STOP_GET_DATA = 3;
	protected static final int INTERRUPT = 4;

	protected static final int INIT = 5;

	// 自定义Handler
	Handler handler = new Handler() {
		// Built on the UI thread with the activity, so every branch runs there and may touch
		// views.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case UPDATE_TEXTVIEW:
				System.out.println("Handler --> ID IS " + Thread.currentThread().getId());
				// A tick after polling stopped, for instance on a reply with "RSP_OT", stops the
				// timer and swaps to the error page instead of redrawing.
				if (strFlag) {
					myAdapter.notifyDataSetChanged();
					myAdapter1.notifyDataSetChanged();
					vallview.setText(String.format("%.3f", vall));
					vmaxview.setText(vmax.toString());
					vminview.setText(vmin.toString());
					// A non-empty position string ends with a comma: "2,3," is shown as "2,3".
					if (vmaxpos.contains(",")) {
						vmaxposview.setText(vmaxpos.substring(0, vmaxpos.length() - 1));
					} else {
						vmaxposview.setText(vmaxpos);
					}
					if (vminpos.contains(",")) {
						vminposview.setText(vminpos.substring(0, vminpos.length() - 1));
					} else {
						vminposview.setText(vminpos);
					}
					// Spread between the extremes, e.g. vmax 4.1 and vmin 3.9 shows 0.200.
					vchaview.setText(String.format("%.3f", vmax - vmin));

					tmaxview.setText(tmax.toString());
					tminview.setText(tmin.toString());

					if (tmaxpos.contains(",")) {
						tmaxposview.setText(tmaxpos.substring(0, tmaxpos.length() - 1));
					} else {
						tmaxposview.setText(tmaxpos);
					}
					if (tminpos.contains(",")) {
						tminposview.setText(tminpos.substring(0, tminpos.length() - 1));
					} else {
						tminposview.setText(tminpos);
					}
					tchaview.setText(String.format("%.3f", tmax - tmin));

				} else {

					stopTimer();
					showError();
				}
				break;
			// Acts only if stopped: it restarts the timer and sets strFlag. With
			// staticVal.isJumatec set, the work runs on a new thread rather than the UI thread.
			case START_GET_DATA:
				Log.v("StreamTable", "aaaa");
				if (staticVal.isJumatec) {
					new Thread() {
						public void run() {
							if (!strFlag) {
								try {
									Log.v("StreamTable", "aaaa2");
									startTimer();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.v("StreamTable", "aaaa3");
								strFlag = true;
							}
						}
					}.start();
				} else {
					if (!strFlag) {
						try {
							Log.v("StreamTable", "aaaa2");
							startTimer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("StreamTable", "aaaa3");
						strFlag = true;
					}
				}
				break;

			// Acts only if running: Stream.cancelPageInf is called before the timer is cancelled
			// and strFlag is cleared. With staticVal.isJumatec set, this also runs on a new
			// thread.
			case STOP_GET_DATA:
				Log.v("StreamTable", "bbb");
				if (staticVal.isJumatec) {
					new Thread() {
						public void run() {
							if (strFlag) {
								try {
									Stream.cancelPageInf();
									Log.v("StreamTable", "bbb2");
									stopTimer();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.v("StreamTable", "bbb3");
								strFlag = false;
							}
						}
					}.start();
				} else {
					if (strFlag) {
						try {
							Stream.cancelPageInf();
							Log.v("StreamTable", "bbb2");
							stopTimer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("StreamTable", "bbb3");
						strFlag = false;
					}
				}
				break;

			// Shows the error page without touching the timer.
			case INTERRUPT:
				showError();
				break;
			// Runs once on the UI thread; the polling thread stays blocked on the latch until one
			// of the countDown calls below.
			case INIT:
				// Dismisses the progress dialog opened in onCreate.
				showMesg(getString(R.string.datastream), getString(R.string.readstream), false);

				try {
					streamContent = stream.getContent();
					// In this mode no selection comes from the intent, so every item is selected
					// in content order, e.g. 4 items give {0,1,2,3}.
					if (staticVal.specjump && staticVal.jumpunselect) {
						select = new int[streamContent.length];
						for (int i = 0; i < streamContent.length; i++) {
							select[i] = i;
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// A failed init leaves no selection: polling ends and the error page shows.
				if (select == null) {
					// The latch must still open so the polling thread leaves its wait; with
					// strFlag false its loop never runs.
					strFlag = false;
					inited.countDown();
					showError();
					break;
				}
				num = select.length;

				try {
					// Rows are added in select order, and the item text picks the list and the
					// shown name, e.g. "cellv3" becomes "V3" in list.
					for (int i = 0; i < num; i++) {
						
						Log.e("cell",streamContent[select[i]]);
						if (streamContent[select[i]].contains("cellv")) {

							String name = streamContent[select[i]].replace("cellv", "V");
							list.add(new StrTab(name, " ", " ", " ", 0.0, 1));
						} else if (streamContent[select[i]].contains("cellt")) {
							String name = streamContent[select[i]].replace("cellt", "T");
							list1.add(new StrTab(name, " ", " ", " ", 0.0, 1));
						} else {
							String name = streamContent[select[i]];
							list.add(new StrTab(name, " ", " ", " ", 0.0, 1));

						}

					}
					// Set after the loop, so it counts every list row from this selection.
					num1 = list.size();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.v("stream", "0000");
				streamListView = (ExpandableGridView) findViewById(R.id.list);
				Log.v("stream", "aaaa");
				myAdapter = new StreamTableAdapter(StreamTable.this, list);
				streamListView1 = (ExpandableGridView) findViewById(R.id.list1);
				Log.v("stream", "aaaa");
				myAdapter1 = new StreamTableAdapter(StreamTable.this, list1);
				Log.v("stream", "bbbb");
				Log.v("stream", "cccc");
				streamListView.setAdapter(myAdapter);
				streamListView1.setAdapter(myAdapter1);
				Log.v("stream", "ddddd");
				// The timer starts before the latch opens, so the first ticks may show rows not
				// yet read.
				strFlag = true;
				startTimer();
				inited.countDown();

				break;

			default:
				break;

			}

			super.handleMessage(msg);
		};
	};

	/**
	 * Reads the intent extras, builds the page, opens the progress dialog and starts init();
	 * polling itself waits until INIT has been handled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unless both specjump and jumpunselect are set, the selection comes from the "SELECT"
		// extra; otherwise INIT selects all items.
		if (!staticVal.specjump || (staticVal.specjump && !staticVal.jumpunselect)) {
			select = this.getIntent().getIntArrayExtra("SELECT");
		}
		if (staticVal.specjump) {
			title = this.getIntent().getStringExtra("ACTNAME");
		}

		// 消除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 消除状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The window features above must be requested before this call, as Android rejects
		// requestWindowFeature once content is set.
		setContentView(R.layout.stream_table_main);


		vallview = (TextView) findViewById(R.id.vall);
		vmaxview = (TextView) findViewById(R.id.vmax);
		vminview = (TextView) findViewById(R.id.vmin);
		vchaview = (TextView) findViewById(R.id.vcha);
		vmaxposview = (TextView) findViewById(R.id.vmaxpos);
		vminposview = (TextView) findViewById(R.id.vminpos);
		tmaxview = (TextView) findViewById(R.id.tmax);
		tminview = (TextView) findViewById(R.id.tmin);
		tchaview = (TextView) findViewById(R.id.tcha);
		tmaxposview = (TextView) findViewById(R.id.tmaxpos);
		tminposview = (TextView) findViewById(R.id.tminpos);
		setstand = (Button) findViewById(R.id.settand);
		showMesg(getString(R.string.datastream), getString(R.string.readstream), true);
		titxt = (TextView) findViewById(R.id.txt);
		titletxt = (TextView) findViewById(R.id.txtitle);

		titletxt.setText(Util.selectMenu);
		titxt.setText(Util.selectStr);
		// The INIT message this posts is handled only after onCreate returns, since both run on
		// the UI thread.
		init();

		// Opens a dialog for the user's bounds on list values; rows outside them get flag 3 on the
		// next polling pass.
		setstand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				View view = LayoutInflater.from(context).inflate(R.layout.tanchuang, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setView(view);

				final EditText userInput = (EditText) view.findViewById(R.id.editTextDialogUserInput);
				final EditText userInput1 = (EditText) view.findViewById(R.id.editTextDialogUserInput1);
				// The two bounds can be entered in either order, and the larger becomes vstandmax.
				// Entering 3.0 and 4.2 gives max 4.2 and min 3.0. If either field is empty or not a
				// number, the bounds are left unchanged.
				builder.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						if (!userInput.getText().toString().equals("") && !userInput1.getText().toString().equals("")) {
							try {
								Double input = Double.valueOf(userInput.getText().toString());
								Double input1 = Double.valueOf(userInput1.getText().toString());
								if (input1 > input) {
									vstandmax = input1;
									vstandmin = input;
								} else {
									vstandmax = input;
									vstandmin = input1;
								}
							} catch (NumberFormatException e) {
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		});
	}

	/**
	 * 显示进度条
	 */
	private void showMesg(final String title, final String msg, final boolean bln) {
		// Posted to the UI thread so it can be called from any thread. true shows a new dialog in
		// progressDialog, false dismisses the current one, and the catch covers a dismiss while
		// progressDialog is still null.
		runOnUiThread(new Runnable() {

			public void run() {
				try {
					if (bln) {
						progressDialog = ProgressDialog.show(StreamTable.this, title, msg);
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
	 * Behaves the same as showMesg; used when leaving through Back.
	 */
	private void showDiag(final String title, final String msg, final boolean bln) {
		runOnUiThread(new Runnable() {

			public void run() {
				try {
					if (bln) {
						progressDialog = ProgressDialog.show(StreamTable.this, title, msg);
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

		// Stops the timer and polling at once, then leaves from a new thread so the UI thread is
		// not blocked while waiting for readDone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDiag("数据流", "正在退出数据流...", true);
			stopTimer();
			strFlag = false;
			new Thread() {

				public void run() {
					try {
						// Gives the polling thread time to see strFlag false before readDone is
						// checked.
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// wait for the current read to finish, at most 10 * 500 ms
					for (int i = 0; i < 10; i++) {
						if (readDone) {
							// Setting i past 10 ends the wait loop early.
							i = 201;
						} else {
							try {
								sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// With both specjump and jumpunselect set, it sets isSpecback and cmd "Next"
					// and opens SpecFuncActivity with the same ACTNAME; every other path just
					// finishes.
					if (staticVal.specjump) {
						if (staticVal.jumpunselect) {
							Log.e("dddddff","ddddddd");
							staticVal.isSpecback=true;
							staticVal.cmd="Next";
						
							Intent intent = new Intent(StreamTable.this, SpecFuncActivity.class);
							intent.putExtra("ACTNAME", title);
							startActivity(intent);
							finish();
						} else {
							Log.e("streams","ddddddd");
							finish();
						}
					} else {
						Log.e("dfdafdsfdddddddadf","fdafadsfads");
						finish();
					}

				};
			}.start();
			Log.e("dfdafdsfadf","fdafadsfads");

		}
		return false;

	}

	/**
	 * Starts the thread that initialises the stream and then polls until strFlag is cleared; this
	 * thread is the only writer of row values and statistics.
	 */
	private void init() {

		new Thread() {

			public void run() {
				try {
					// The address comes from jumpAddr in specjump mode and from modeAdr otherwise.
					if (staticVal.specjump) {
						stream.init(staticVal.jumpAddr);

					} else {
						stream.init(staticVal.modeAdr);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// INIT is sent even when stream.init threw.
				Message msg = handler.obtainMessage();
				msg.what = INIT;
				handler.sendMessage(msg);

				// num, list and list1 are filled on the UI thread when INIT is handled: polling
				// starts once that is done.
				try {
					inited.await();
				} catch (InterruptedException e) {
				}
				// Set before the first pass; it turns to "sendCmd" when a pass reaches its last
				// item.
				staticVal.strFlashFlag = "noCmd";

				// Each pass reads every selected item once, then recomputes the statistics, with
				// no pause between passes.
				while (strFlag) {
					for (int i = 0; i < num; i++) {
						readDone = false;

						if (strFlag) {
							Log.e("kkkkk", "ssdfd");
							// The reply is split at its first "''": the text before it is the
							// value, and the text after it is an optional "[low,high]" range
							// followed by the unit. E.g. "3.6''[3.0,4.2]V" gives value 3.6, stand
							// "3.0~4.2" and text "V".
							String flashunit = StreamSpec.jniFlashValAndUnit(select[i]);
							Log.e("flashunit", flashunit);
							// A reply containing "RSP_OT" ends polling: strFlag goes false and i
							// is pushed past num to leave the pass.
							if (flashunit.contains("RSP_OT")) {
								strFlag = false;
								i = num + 1;
							} else {

								// A reply containing " '' " carries no value. The row gets value
								// 0.0 and flag 99, and only its range and unit are parsed.
								if (flashunit.contains(" '' ")) {
									if (i < num1) {
										list.get(i).setStatu(" ");
										list.get(i).setVal(0.0);
										list.get(i).setFlag(99);
										// Adding 2 skips both quote characters.
										String str = flashunit.substring(flashunit.indexOf("''") + 2);

										if (str.contains("[")) {
											list.get(i).setStand(str.substring(str.indexOf("[") + 1, str.indexOf(","))
													+ "~" + str.substring(str.indexOf(",") + 1, str.indexOf("]")));
											list.get(i).setText(str.substring(str.indexOf("]") + 1));
										} else {
											list.get(i).setStand(" ");
											list.get(i).setText(str);
										}

									} else {
										list1.get(i - num1).setStatu(" ");
										list1.get(i - num1).setVal(0.0);
										list1.get(i - num1).setFlag(99);
										String str = flashunit.substring(flashunit.indexOf("''") + 2);

										if (str.contains("[")) {
											list1.get(i - num1)
													.setStand(str.substring(str.indexOf("[") + 1, str.indexOf(","))
															+ "~" + str.substring(str.indexOf(",") + 1, str.indexOf("]")));
											list1.get(i - num1).setText(str.substring(str.indexOf("]") + 1));
										} else {
											list1.get(i - num1).setStand(" ");
											list1.get(i - num1).setText(str);
										}
									}

								} else {
									if (i < num1) {
										list.get(i).setStatu(flashunit.substring(0, flashunit.indexOf("''")));
										Double value = Double.valueOf(flashunit.substring(0, flashunit.indexOf("''")));
										list.get(i).setVal(value);

										String str = flashunit.substring(flashunit.indexOf("''") + 2);

										if (str.contains("[")) {
											list.get(i).setStand(str.substring(str.indexOf("[") + 1, str.indexOf(","))
													+ "~" + str.substring(str.indexOf(",") + 1, str.indexOf("]")));
											list.get(i).setText(str.substring(str.indexOf("]") + 1));
										} else {
											list.get(i).setStand(" ");
											list.get(i).setText(str);
										}
									} else {
										list1.get(i - num1).setStatu(flashunit.substring(0, flashunit.indexOf("''")));
										Double value = Double.valueOf(flashunit.substring(0, flashunit.indexOf("''")));
										list1.get(i - num1).setVal(value);

										String str = flashunit.substring(flashunit.indexOf("''") + 2);

										if (str.contains("[")) {
											list1.get(i - num1)
													.setStand(str.substring(str.indexOf("[") + 1, str.indexOf(","))
															+ "~" + str.substring(str.indexOf(",") + 1, str.indexOf("]")));
											list1.get(i - num1).setText(str.substring(str.indexOf("]") + 1));
										} else {
											list1.get(i - num1).setStand(" ");
											list1.get(i - num1).setText(str);
										}
									}
								}
							}

						}

						// Marks the read as finished even when the item was skipped, so Back does
						// not wait on a stopped loop.
						readDone = true;
						if (!strFlag) {
							i = num + 1;
						}
						// Reached only on the last item of a pass that did not stop early.
						if (i == num - 1) {
							if (staticVal.strFlashFlag.equals("noCmd")) {
								staticVal.strFlashFlag = "sendCmd";
							}

						}
					}
					// Statistics for list: max and min come from the scratch list, then one walk
					// sums values, sets flags and records positions.
					if (strFlag) {
						cmp.clear();
						for (int m = 0; m < list.size(); m++) {
							cmp.add(list.get(m).getVal());
						}
						// Collections.max and min throw on an empty list, so a list without
						// entries keeps its statistics at 0.
						if (!cmp.isEmpty()) {
							vmax = Collections.max(cmp);
							vmin = Collections.min(cmp);
						}
						// Reset each pass so the sum and positions reflect only the latest values.
						vall = 0.0;
						vmaxpos = "";
						vminpos = "";

						for (int k = 0; k < list.size(); k++) {
							vall = vall + list.get(k).getVal();
							// Flag 2 marks the max, 0 the min, and 1 an extreme row that had no
							// value (flag 99). Because of the else-if, when all values are equal
							// every row counts as max, e.g. [3.5,3.5] gives vmaxpos "1,2," and an
							// empty vminpos.
							if (list.get(k).getVal() == vmax) {
								if (list.get(k).getFlag() == 99) {
									list.get(k).setFlag(1);
								} else {
									list.get(k).setFlag(2);
								}
								vmaxpos = vmaxpos + (k + 1) + ",";
							} else if (list.get(k).getVal() == vmin) {
								if (list.get(k).getFlag() == 99) {
									list.get(k).setFlag(1);
								} else {
									list.get(k).setFlag(0);
								}
								vminpos = vminpos + (k + 1) + ",";
							}

							// This check runs after the max/min marks, so flag 3 overrides them;
							// it applies only when both bounds are nonzero.
							if (vstandmax != 0 && vstandmin != 0) {
								if (list.get(k).getVal() > vstandmax || list.get(k).getVal() < vstandmin) {
									list.get(k).setFlag(3);
								}
							}

						}
						// The same statistics for list1, without a sum or a bound check.
						cmp.clear();
						for (int m = 0; m < list1.size(); m++) {
							cmp.add(list1.get(m).getVal());
						}
						if (!cmp.isEmpty()) {
							tmax = Collections.max(cmp);
							tmin = Collections.min(cmp);
						}
						tmaxpos = "";
						tminpos = "";

						for (int k = 0; k < list1.size(); k++) {

							// Rows without a value get flag 1 and never appear in the position
							// strings, though their 0.0 still entered tmax and tmin above.
							if (list1.get(k).getFlag() == 99) {
								list1.get(k).setFlag(1);
							} else {

								if (list1.get(k).getVal() == tmax) {
									list1.get(k).setFlag(2);
									tmaxpos = tmaxpos + (k + 1) + ",";
								}
								// Not an else: a row equal to both tmax and tmin ends with flag 0
								// and appears in both position strings.
								if (list1.get(k).getVal() == tmin) {
									list1.get(k).setFlag(0);
									tminpos = tminpos + (k + 1) + ",";
								}
							}
						}
					}

				}

			};
		}.start();

	}

	/**
	 * Reuses the existing Timer and task when present; schedule then fires every 200 ms after a
	 * 200 ms delay.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					System.out.println("TimerTask-->Id is " + Thread.currentThread().getId());

					sendMessage(UPDATE_TEXTVIEW);
				}
			};
		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 200, 200);
	}

	/**
	 * Both are set to null after cancelling because a cancelled Timer or TimerTask cannot be
	 * scheduled again; the next startTimer builds new ones.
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

	/**
	 * Posts an empty message with the given code to the handler; the timer task calls this from
	 * the timer thread.
	 */
	public void sendMessage(int id) {
		if (handler != null) {
			Message message = Message.obtain(handler, id);
			handler.sendMessage(message);
		}
	}

	/**
	 * Replaces the whole layout with the error page, setting a fixed title and message.
	 */
	public void showError() {
		setContentView(R.layout.dtc_main1);

		TextView titletxt1 = (TextView) findViewById(R.id.txtitle);
		TextView txtStr = (TextView) findViewById(R.id.dtctxt);
		titletxt1.setText(getString(R.string.streamtitle));
		txtStr.setText("通信中断或汽车无应答!请检查线路并重测.");
	}

	@Override
	protected void onDestroy() {
		// Gone other than through Back: the timer and the polling thread stop as on Back.
		stopTimer();
		strFlag = false;
		super.onDestroy();
	}
}
