/*
 * An Activity that shows the diagnostic menu for one system id taken from the intent. A worker
 * thread prepares the interface unit (VCI) over Bluetooth, switching it to its flash section or
 * loading a RAM image and switching to ram, and then asks ecumenu for the first menu level. When
 * returning from a child screen, the worker rebuilds the menu instead. Each worker posts its
 * result to the handler, which swaps in a list layout or an error text. Item taps either descend a
 * level, tracked in ecuCount, or record the selection path in Util and staticVal and open another
 * screen. The Back key climbs levels and leaves at the top.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetia.vpad.bluetooth.BlueToothForJni;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiagSys extends Activity implements View.OnClickListener {

	private Context mContext;

	private TextView txt;

	private TextView tv = null;

	private View CustomView;

	private MyMenuAdapter mAdapter;// 定义适配器

	private ProgressDialog progressDialog;

	/**
	 * System id from the "sysID" extra, or -1 when absent; passed to ecumenu.init and
	 * getVciDownLoadFlieName.
	 */
	private int id;

	/**
	 * Mode string of the last tapped item; its value chooses which screen opens or whether the
	 * list descends.
	 */
	private String itemMode;

	/**
	 * True when the download file name for this id is anything other than "flash"; selects the
	 * RAM-image branch in init instead of the flash-section check.
	 */
	private boolean isSram = false;

	/**
	 * Set by handler case 1 from whether the result contained "SUCCESS"; at the top level, Back
	 * calls ecumenu.afterBack only when this is true.
	 */
	private boolean success = true;

	private boolean isBack = false;

	/**
	 * Cleared by any failed VCI step in the current init pass, which then skips ecumenu.init and
	 * reports "Error".
	 */
	private boolean initFlag = true;

	private static final String TAG = "Mydis";

	/**
	 * Depth of menu levels entered: +1 per descent, -1 per Back. For example it starts at 1, a
	 * submenu tap makes it 2, Back makes it 1 and redraws the parent, and a further Back makes it
	 * 0 and leaves the activity.
	 */
	private int ecuCount = 1;

	private ListView mListView = null;

	private String libPath = "/libDiag.so";

	/**
	 * Holds the current menu level, so every title, entry, mode and address lookup goes through
	 * this one object.
	 */
	private EcuMenu ecumenu = new EcuMenu();

	private List<MyMenu> menudis = null;

	private TextView titxt;

	private TextView textTile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When another screen set isSysJump, the car position, paths and layer addresses come from
		// this intent. carPos is stored zero-based, so the default "idCount" of 1 gives 0.
		id = this.getIntent().getIntExtra("sysID", -1);
		if (staticVal.isSysJump) {
			staticVal.isSysJump = false;
			staticVal.isSysJumpBack = true;
			staticVal.carPos = getIntent().getIntExtra("idCount", 1) - 1;
			staticVal.dbPath = getIntent().getStringExtra("soPath");
			staticVal.bakPath = getIntent().getStringExtra("bakPath");
			staticVal.carLayerAddress = getIntent().getLongArrayExtra(
					"LAYERADDR");
		}
		// requestFeature must run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dtc_main1);
		textTile = (TextView) findViewById(R.id.txtitle);
		textTile.setText("通信连接");
		Log.v("sys", "eeeee");
		Log.v("sys", Integer.valueOf(id).toString());
		Log.v("diag", Long.valueOf(staticVal.modeAdr).toString());
		Log.v("sys", "ddddd");
		/* 显示对话框 */
		showDiag("通信连接", "正在进行通信连接", true);
		Log.e("sys", "ssssss");
		Log.v("sys", "ffffff");
		Log.e("sys", Integer.valueOf(staticVal.ecuPos).toString());
		// Returning from a child screen: depth is restored to ecuPos+1 and the menu is rebuilt
		// without touching the VCI.
		if (staticVal.isback) {
			staticVal.isback = false;
			Log.e("diagmenu", "aaaaaaaaaaaaaaaaaaa");
			ecuCount = staticVal.ecuPos + 1;
			deinit();
		} else {
			// A file name of exactly "flash" means the flash path; any other name means a RAM
			// image must be loaded.
			String filename = ecumenu.getVciDownLoadFlieName(id);
			Log.e("diagsus", filename.toString());
			if (filename.equals("flash"))
				isSram = false;
			else
				isSram = true;
			init();

		}
	}

	private void deinit() {
		// Runs off the UI thread because ecumenu calls may block; the resulting text is posted as
		// what=1 like a fresh init.
		new Thread() {
			public void run() {
				Log.e("diagsys", "ffefefe");
				String a = "";
				// After leaving through an "EcuMenu" item, that item (ecubackid) is re-entered one
				// level deeper. If the new level has no entries, the last ">" segment of the
				// breadcrumb is dropped and the code backs out, restoring ecuCount. Otherwise
				// flashMenu only redraws the current level.
				if (staticVal.ecumenback) {
					Log.e("mmmm", "zzzz");
					staticVal.ecumenback = false;
					ecuCount++;
					a = ecumenu.afterTouch(staticVal.ecubackid);

					if (ecumenu.getSum() < 1) {
						if (Util.selectStr.contains(">")) {
							Util.selectStr = Util.selectStr.substring(0,
									Util.selectStr.lastIndexOf(">"));
						}
						ecuCount--;
						a = ecumenu.afterBack();
					}
				} else {
					a = ecumenu.flashMenu();
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = a;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void init() {
		new Thread() {
			public void run() {
				// Demo mode skips all hardware steps and only waits 2 s before building the menu.
				if (!staticVal.isDemo) {
					// 如果蓝牙没连接 就打开蓝牙连接并初始化VCI
					if (!BlueToothForJni.isConnected()) {
						boolean flag = false;
						try {
							flag = BlueToothForJni.openBlueTooth();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// On failure a modal alert offers only an exit; this thread keeps going
						// meanwhile, so the later steps still run.
						if (!flag) {
							showMesg1(getString(R.string.bluetoothlink),
									getString(R.string.linkerror));
						} else {
							try {
								// After a fresh Bluetooth open, the VCI is reset and given 1 s
								// before any section query.
								Util.resetVCI();
								sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Reset on each pass so that only failures from this pass block ecumenu.init.
					initFlag = true;
					// The RAM image is sent at most once per process, because staticVal.downloaded
					// stays set afterwards. The VCI must be running its iap section before
					// downSection("ram") and updateVCI are tried, so it is first jumped there and
					// given 1 s; if it is still not there, this pass jumps again and fails.
					if ((isSram && !staticVal.downloaded)) {
						if (!"iap".equals(UpdateDiag.checkIAP()) && UpdateDiag.jumpSection("iap"))
							android.os.SystemClock.sleep(1000);
						if (!"iap".equals(UpdateDiag.checkIAP())) {
							UpdateDiag.jumpSection("iap");
							initFlag = false;
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						} else if (!UpdateDiag.downSection("ram")) {
							initFlag = false;
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);
						} else {
							staticVal.downloading = true;
							if (!UpdateDiag.updateVCI(new File(staticVal.dbPath
									+ ecumenu.getVciDownLoadFlieName(id)),
									"ram")) {
								initFlag = false;
								Message msg = new Message();
								msg.what = 4;
								handler.sendMessage(msg);
							} else {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
								Util.resetVCI();
								try {
									Thread.sleep(800);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								staticVal.downloading = false;
								staticVal.downloaded = true;
							}
						}
					} else if (!isSram) {
						// Flash path: if the VCI reports a section other than "flash", it is told
						// to jump, given 1 s, and checked again. A null report skips the check
						// entirely. A failed jump posts 5 but still waits and rechecks, so 6 may
						// follow.
						String whatIamProg = UpdateDiag.checkIAP();
						Log.v("Diagsys", "ddddd");
						if (whatIamProg != null) {
							if (!whatIamProg.equals("flash")) {
								if (!UpdateDiag.jumpSection("flash")) {
									initFlag = false;
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
								if (!"flash".equals(UpdateDiag.checkIAP())) {
									initFlag = false;
									Message msg = new Message();
									msg.what = 6;
									handler.sendMessage(msg);
								}
							}
						}
					}
					// This holds after a download in this pass or in an earlier one. The VCI must
					// then be running the ram section, checked with the same jump, wait 1 s and
					// recheck steps as the flash path.
					if (isSram && staticVal.downloaded) {
						if (!"ram".equals(UpdateDiag.checkIAP())) {
							if (!UpdateDiag.jumpSection("ram")) {
								initFlag = false;
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {

								e.printStackTrace();
							}
							if (!"ram".equals(UpdateDiag.checkIAP())) {
								initFlag = false;
								Message msg = new Message();
								msg.what = 7;
								handler.sendMessage(msg);
							}
						}
					}
					// "Error" is kept if any step cleared initFlag or if ecumenu.init throws. It
					// lacks "SUCCESS", so the handler shows it as the error text.
					String a = "Error";
					if (initFlag) {
						try {
							a = ecumenu.init(id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Sent even after a failure message, so the progress dialog is always
					// dismissed and a screen is always shown.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = a;
					handler.sendMessage(msg);
				}

				else {
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String b = ecumenu.init(id);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = b;
					handler.sendMessage(msg);

				}
			}
		}.start();

	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views. Code 1 carries
	 * the menu result text; 2–4 report RAM download failures as long toasts; 5–7 report section
	 * jump or check failures.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The "SUCCESS" check picks the layout; tv and titxt are only assigned here, and
				// getData and the Back key depend on them.
				showDiag("通信连接", "正在进行通信连接", false);
				String a = (String) msg.obj;
				if (a.contains("SUCCESS")) {
					Log.e("sys", "gggggg");
					setContentView(R.layout.menu_grid);
					success = true;
					tv = (TextView) findViewById(R.id.menu_title);
					titxt = (TextView) findViewById(R.id.txt);
					titxt.setText(Util.selectStr);
					initView();
				} else {
					setContentView(R.layout.dtc_main1);
					success = false;
					textTile = (TextView) findViewById(R.id.txtitle);
					txt = (TextView) findViewById(R.id.dtctxt);
					titxt = (TextView) findViewById(R.id.txt);
					titxt.setText(Util.selectStr);
					textTile.setText("提示信息:");
					txt.setText(a);
				}
				break;
			case 2:
				showMesg("跳转失败");
				break;
			case 3:
				showMesg("升级指令出错");
				break;
			case 4:
				showMesg("升级数据出错");
				break;
			case 5:
				Toast toast = Toast.makeText(DiagSys.this, "跳转失败!",
						Toast.LENGTH_LONG);
				toast.show();
				break;
			case 6:
				Toast toast1 = Toast.makeText(DiagSys.this, "不在flash段!",
						Toast.LENGTH_LONG);
				toast1.show();
				break;
			case 7:
				Toast toast2 = Toast.makeText(DiagSys.this, "不在ram段!",
						Toast.LENGTH_LONG);
				toast2.show();
				break;
			}

		}
	};

	/**
	 * 打开进度条
	 */
	private void showMesg(final String title, final String str,
			final boolean flag) {
		// With flag true this opens a progress dialog and keeps it in progressDialog. With false
		// it dismisses that dialog and shows str as a short toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (flag) {
						progressDialog = ProgressDialog.show(DiagSys.this,
								title, str);
					} else {
						progressDialog.dismiss();
						Toast toast = Toast.makeText(DiagSys.this, str,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A non-cancelable alert whose only button closes Bluetooth, finishes the activity and kills
	 * the whole process.
	 */
	private void showMesg1(final String title, final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						DiagSys.this);
				alertDialog.setTitle(title);
				alertDialog.setMessage(str);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BlueToothForJni.closeBlueTooth();
								DiagSys.this.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
				alertDialog.create().show();
			}
		});

	}

	/**
	 * 打开吐司
	 */
	private void showMesg(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast toast = Toast.makeText(DiagSys.this, str,
							Toast.LENGTH_LONG);
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showDiag(final String title, final String str,
			final boolean flag) {
		// Posted through runOnUiThread so worker threads can call it. Dismissing acts on the last
		// dialog stored in progressDialog, and exceptions are only printed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (flag) {
						progressDialog = ProgressDialog.show(DiagSys.this,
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

	@Override
	public void onClick(View view) {
		view.getId();
	}

	/**
	 * Rebuilds the list from ecumenu's current level each time. It is called after a successful
	 * init, after a descent and after Back to a parent level.
	 */
	private void initView() {
		menudis = getData();
		mListView = (ListView) findViewById(R.id.my_listView);
		mAdapter = new MyMenuAdapter(this, menudis);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Mode and address are read by position before anything else, so staticVal.modeAdr
				// already holds the tapped item's address when the next screen starts.
				itemMode = ecumenu.getMode(position);
				staticVal.modeAdr = ecumenu.getMenuAddr(position);
				TextView txId = (TextView) view.findViewById(R.id.txId);
				// Extends the breadcrumb, so "A" plus a tap on "B" gives "A>B". The item text is
				// also stored at selectEcuMenu[ecuPos].
				Util.selectStr = Util.selectStr + ">";
				Util.selectMenu = txId.getText().toString();
				Util.selectStr = Util.selectStr
						+ txId.getText().toString();
				staticVal.selectEcuMenu[staticVal.ecuPos] = txId.getText()
						.toString();
				Log.v(TAG, itemMode);
				Log.v(TAG, String.valueOf(position));
				Log.v(TAG, String.valueOf(staticVal.modeAdr));
				long time = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss");
				Date curDate = new Date(time);
				// For leaf modes, selectAllPath is rebuilt from car entries 0..carPos, then ECU
				// entries 0..ecuPos, each followed by a backslash. For example, carPos 0 with "X"
				// and ecuPos 1 with "Y", "Z" gives "X\Y\Z\".
				if (itemMode.equals("Read")) {
					Util.selectAllPath = "";
					for (int i = 0; i <= staticVal.carPos; i++) {
						Util.selectAllPath += staticVal.selectCarMenu[i];
						Util.selectAllPath += "\\";

					}
					for (int i = 0; i <= staticVal.ecuPos; i++) {
						Util.selectAllPath += staticVal.selectEcuMenu[i];
						Util.selectAllPath += "\\";

					}
				// upPath is a newline, the kind, the car name, a backslash and the path. When
				// recod is 1, the same line plus a "yyyyMMdd HHmmss" timestamp is appended to
				// collect.txt.
				staticVal.upPath="\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath;
				 if(staticVal.recod==1){
					 InfoPrint.write("\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath+formatter.format(curDate).toString()+"\n","collect.txt");	
					}
					DiagSys.this.startActivity(new Intent(DiagSys.this,
							SpecFuncActivity.class));
					// Finishing here means returning from the next screen creates a new DiagSys,
					// which goes through onCreate again.
					DiagSys.this.finish();
				} else if (itemMode.equals("Clear")) {
					Util.selectAllPath = "";
					for (int i = 0; i <= staticVal.carPos; i++) {
						Util.selectAllPath += staticVal.selectCarMenu[i];
						Util.selectAllPath += "\\";

					}
					for (int i = 0; i <= staticVal.ecuPos; i++) {
						Util.selectAllPath += staticVal.selectEcuMenu[i];
						Util.selectAllPath += "\\";

					}
					staticVal.upPath="\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath;
					 if(staticVal.recod==1){
					 InfoPrint.write("\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath+formatter.format(curDate).toString()+"\n","collect.txt");	
					}
					DiagSys.this.startActivity(new Intent(DiagSys.this,
							SpecFuncActivity.class));
					DiagSys.this.finish();
				} else if (itemMode.equals("Spec")) {
					Util.selectAllPath = "";
					for (int i = 0; i <= staticVal.carPos; i++) {
						Util.selectAllPath += staticVal.selectCarMenu[i];
						Util.selectAllPath += "\\";
					}
					for (int i = 0; i <= staticVal.ecuPos; i++) {
						Util.selectAllPath += staticVal.selectEcuMenu[i];
						Util.selectAllPath += "\\";

					}
					staticVal.upPath="\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath;
					 if(staticVal.recod==1){
					 InfoPrint.write("\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath+formatter.format(curDate).toString()+"\n","collect.txt");	
					}
					TextView txspec = (TextView) view.findViewById(R.id.txId);
					String specfunctionName = txspec.getText().toString();
					Intent intent = new Intent(DiagSys.this,
							SpecFuncActivity.class);
					intent.putExtra("ACTNAME", specfunctionName);
					DiagSys.this.startActivity(intent);
					DiagSys.this.finish();
				} else if (itemMode.equals("Act")) {
					Util.selectAllPath = "";
					for (int i = 0; i <= staticVal.carPos; i++) {
						Util.selectAllPath += staticVal.selectCarMenu[i];
						Util.selectAllPath += "\\";

					}
					for (int i = 0; i <= staticVal.ecuPos; i++) {
						Util.selectAllPath += staticVal.selectEcuMenu[i];
						Util.selectAllPath += "\\";

					}
					staticVal.upPath="\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath;
					 if(staticVal.recod==1){
					 InfoPrint.write("\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath+formatter.format(curDate).toString()+"\n","collect.txt");	
					}
					TextView txact = (TextView) view.findViewById(R.id.txId);
					String actName = txact.getText().toString();
					Intent intent = new Intent(DiagSys.this,
							ActActivity.class);
					intent.putExtra("ACTNAME", actName);
					DiagSys.this.startActivity(intent);
					DiagSys.this.finish();
				} else if (itemMode.equals("Str")) {
					Util.selectAllPath = "";
					for (int i = 0; i <= staticVal.carPos; i++) {
						Util.selectAllPath += staticVal.selectCarMenu[i];
						Util.selectAllPath += "\\";

					}
					for (int i = 0; i <= staticVal.ecuPos; i++) {
						Util.selectAllPath += staticVal.selectEcuMenu[i];
						Util.selectAllPath += "\\";

					}
					staticVal.upPath="\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath;
					 if(staticVal.recod==1){
					 InfoPrint.write("\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath+formatter.format(curDate).toString()+"\n","collect.txt");	
					}					
					Log.e("strrrrrrrrr", "fdfdfdfdfd");
					DiagSys.this.startActivity(new Intent(DiagSys.this,
							StreamActivity.class));
					DiagSys.this.finish();
				} else if (itemMode.equals("Ecu")) {
					Util.selectAllPath = "";
					for (int i = 0; i <= staticVal.carPos; i++) {
						Util.selectAllPath += staticVal.selectCarMenu[i];
						Util.selectAllPath += "\\";

					}
					for (int i = 0; i <= staticVal.ecuPos; i++) {
						Util.selectAllPath += staticVal.selectEcuMenu[i];
						Util.selectAllPath += "\\";

					}
					staticVal.upPath="\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath;
					 if(staticVal.recod==1){
					 InfoPrint.write("\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath+formatter.format(curDate).toString()+"\n","collect.txt");	
					}					
					DiagSys.this.startActivity(new Intent(DiagSys.this,
							EcuInfoActivity.class));
					DiagSys.this.finish();
				} else if (itemMode.equals("EcuMenu")) {
					// No path is recorded here. The flag and position let deinit re-enter this
					// item when this screen is rebuilt after the user returns.
					staticVal.ecumenback = true;
					staticVal.ecubackid = position;
					TextView txEcu = (TextView) view.findViewById(R.id.txId);
					String ecuName = txEcu.getText().toString();
					Intent intent = new Intent(DiagSys.this,
							SpecFuncActivity.class);
					intent.putExtra("ACTNAME", ecuName);
					DiagSys.this.startActivity(intent);
					DiagSys.this.finish();
				} else if (itemMode.contains("Enter")) {
					ecuCount++;
					String a;
					a = ecumenu.afterTouch(position);
					if (a.contains("SUCCESS"))
						initView();
					else
						ecuCount--;
				} else {
					// Any other mode descends unconditionally and redraws from the new level.
					ecuCount++;
					ecumenu.afterTouch(position);
					initView();
				}

			}
		});
	}

	/**
	 * Sets the title and lists getSum entries by getContent. If an exception occurs, it returns
	 * the entries gathered so far, which may be none. tv must already be set by handler case 1.
	 */
	private List<MyMenu> getData() {
		List<MyMenu> menu = new ArrayList<MyMenu>();

		try {
			tv.setText(ecumenu.getTitle());
			for (int i = 0; i < ecumenu.getSum(); i++)
				menu.add(new MyMenu(ecumenu.getContent(i)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menu;
	}

	/**
	 * Returns true for every key, so Android's default handling, including Back, never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Drops the last ">" segment of the breadcrumb along with one level. For example,
			// ecuCount 2 becomes 1, so the parent level is loaded and redrawn; 1 becomes 0, so the
			// activity is left.
			ecuCount--;
			if (Util.selectStr.contains(">")) {
				Util.selectStr = Util.selectStr.substring(0,
						Util.selectStr.lastIndexOf(">"));
			}
			titxt.setText(Util.selectStr);
			Util.setTextMarquee(titxt);
			Log.v(TAG, String.valueOf(ecuCount));
			if (ecuCount >= 1) {
				// 获取上一层菜单
				ecumenu.afterBack();
				// 重新显示布局
				initView();
			} else {
				// Exits are tried in order: scanjump, istmpjump, then sysFlag, which also ends the
				// process with System.exit(0). Otherwise isback is set and DiagMenu opens.
				if (staticVal.isACtestBack)
					staticVal.isACtest = true;
				if (success)
					ecumenu.afterBack();
				if (staticVal.scanjump) {
					staticVal.scanjump = false;
					finish();
				} else if (staticVal.istmpjump) {
					staticVal.istmpjump = false;
					finish();
				} else if (staticVal.sysFlag) {
					staticVal.sysFlag = false;
					finish();
					System.exit(0);
				} else {
					staticVal.isback = true;
					DiagSys.this
							.startActivity(new Intent(DiagSys.this,
									DiagMenu.class));
					DiagSys.this.finish();
				}
			}
		}
		return true;
	}

}
