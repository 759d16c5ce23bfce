/*
 * Runs the home screen of the diagnostic app. On creation it parses the VCI serial from the SD
 * card and sets StrictMode. A worker thread then checks the server for a newer app, builds the
 * ZyDiagSys folder tree and copies bundled assets on first launch. Button clicks open other
 * activities; the diagnosis button first checks the serial prefix, sets staticVal.dbPath and loads
 * the native diagnosis library through init and loadSO. The app-update path runs getServerVersion,
 * showUpdateDialog, doDownLoadWork, haveDownLoad and installNewApk. ECU flashing runs
 * haveDownLoadYTO then VCILink, whose worker thread reports to myHandler by message code, while
 * uploadData reports to mHandler.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.quabetia.vpad.bluetooth.BlueToothForJni;
import com.quabetia.vpad.login.utils.Tools;
import com.quabetia.vpad.login.utils.view.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick dispatches on the clicked view's id.
 */
public class YTOMain extends Activity implements View.OnClickListener {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Base addresses pass through Util.server before use; ECU .hex files, the app package and its
	 * version file, and the diagnosis-data version file are fetched relative to these three.
	 */
	private String downPathYTO = Util.server("http://downloads.example/maps/"); // 远程ECU服务器端地址
	private String downPath = Util.server("http://203.0.113.10:8056/");// 远程服务器端地址
	private String downPathData = Util.server("http://203.0.113.10:8080/ZYALL/");
	private String downName;
	/**
	 * File names appended to downPathData and downPath to fetch the data and app version JSON.
	 */
	private String carVersion = "cltupd.json";
	private String appVersion = "appver";
	private static final String TAG = "YTOMain";
	private List<Version> versions = null;
	private EcuMenu ecumenu = new EcuMenu();
	/**
	 * Trimmed contents of seria.txt, read once in onCreate.
	 */
	private String myseria = "";
	/**
	 * Shared by the steps of VCILink's worker thread: a failed step sets it false, which skips the
	 * later steps and the success message.
	 */
	boolean initFlag = true;
	private static final int MSG_LOAD_FROM_SERVER_SUCESS = 1;
	private static final int MSG_LOAD_FROM_SDCARD_SUCESS = 2;
	private static final int MSG_UPLOAD_SUCESS = 3;
	private static final int MSG_DOWNLOAD_SUCESS = 4;
	private static final int MSG_DOWNLOAD_FAILURE = 5;
	private static final int MSG_UPLOAD_FAILURE = 6;
	private static final int MSG_LOAD_FROM_SERVER_FAILURE = 7;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it posts to the
	 * main thread; haveDownLoad builds its dialog through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Set only by init; inits passes it to loadSO, so init must run first.
	 */
	private Context mContext;
	/**
	 * Holds the last progress dialog opened by showDiag or showMesg; their dismiss branch closes
	 * this one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Filled by getServerVersion; it is set to -1 when the server entry lacks a field, so
	 * checkToUpdate then finds no newer version.
	 */
	private int newVerCode = 0;
	private int newDataVerCode = 0;
	private String newVerName = "";
	private String newDataVerName = "";
	private String description = "new version";
	private String assetFolderName = "ZyDiagSys";
	private String targetFolderPath = "/sdcard/" + assetFolderName;
	private List<MyMenu> list = new ArrayList<MyMenu>();
	/**
	 * Replaced on each uploadData call after the previous connection is closed.
	 */
	private FTP ftp;
	private boolean linkflag = true;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ytomm);
		// 获取VCI版本序列号
		if (FileUtil.isFileExist("/sdcard/ZyDiagSys/seria.txt")) {
			myseria = FileUtil.readFile(new File("/sdcard/ZyDiagSys/seria.txt"));
			myseria = myseria.trim();
			// Example: serial "HC-1234567" gives cuxs "1234567", length 7 > 5, so collectPath
			// becomes "/sdcard/ZyDiagSys/HC_123456"; with no dash or a suffix of five characters
			// or fewer, collectPath is left as it was.
			String cuxs = myseria.contains("-") ? myseria.substring(myseria
					.indexOf("-") + 1) : "";
			if (cuxs.length() > 5) {
				staticVal.collectPath = "/sdcard/ZyDiagSys/"
						+ myseria.substring(0, myseria.indexOf("-")) + "_"
						+ cuxs.substring(0, 6);
			}
		}
		String verr = android.os.Build.VERSION.RELEASE;
		// Keeps at most three characters: "4.4.2" becomes "4.4" (4.4), "10" stays 10.0, and "12.1"
		// becomes "12.", which Float parses as 12.0.
		verr = verr.length() > 2 ? verr.substring(0, 3).trim() : verr;
		float verMarkX = Float.valueOf(verr);
		if (verMarkX > 2.3) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			// penaltyDeath ends the process when a SQLite object is leaked, not just logs it.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		// Fourteen-digit year-to-second stamp, shared through staticVal.
		staticVal.getCurTime = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()); // 获取日期
		// Network and disk work runs here because the thread policy set above applies only to the
		// main thread that called it.
		new Thread() {
			public void run() {
				boolean isNetworkConnected = Tools.NetWorkStatus(YTOMain.this);
				// Without a network, only the update check is skipped; the folder setup below
				// still runs.
				if (!isNetworkConnected) {
					Log.e("main3", String.valueOf(System.currentTimeMillis()));
				} else {
					try {
						Log.e("main3",
								String.valueOf(System.currentTimeMillis()));
						checkToUpdate();
						Log.e("main4",
								String.valueOf(System.currentTimeMillis()));

					} catch (Exception e) {
						// 处理错误异常
						e.printStackTrace();
					}
				}
				try {

					FileUtil.creatSDDir("/sdcard/ZyDiagSys");
					// The per-serial collect folder is not created while collectPath equals
					// "0000".
					if (!staticVal.collectPath.equals("0000")) {
						FileUtil.creatSDDir(staticVal.collectPath);
					}
					// Removes only the direct children of ZyLog.
					deleteFiles(new File("/sdcard/ZyLog"));// 删除ZyLog目录下的文件
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/Recorder");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/Screen");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/PDF");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/ECU");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/demo");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/diesel");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/Base");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/Base");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/HaoChi");
					FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/HaoChi");
					// The first-launch flag lives in the private "count" preferences.
					preferences = getSharedPreferences("count", MODE_PRIVATE);
					boolean isFirstIn = preferences.getBoolean("firstStart",
							true);
					// The copy runs before the flag is written, so a copy that throws leaves the
					// flag true and is retried on the next launch.
					if (isFirstIn) {
						// 第一次 先进行拷贝等相关操作
						FileHelper.copyFolderFromAssets(YTOMain.this,
								assetFolderName, targetFolderPath);
						// 将第一次启动标志设置为false
						editor = preferences.edit();
						editor.putBoolean("firstStart", false);
						editor.commit();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.box);
		lottieAnimationView.playAnimation();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.diaghc: {
			// Diagnosis needs seria.txt to exist and contain "HC-"; otherwise a tip is shown and
			// the break below leaves the switch without loading anything.
			if (FileUtil.isFileExist("/sdcard/ZyDiagSys/seria.txt")) {
				if (FileUtil.readFile(
						new File("/sdcard/ZyDiagSys/seria.txt")).trim().contains("HC-")) {
					Util.selectStr = "矩阵汽车";
					// Set before init, which builds the library path from dbPath.
					staticVal.dbPath = "/sdcard/ZyDiagSys/CarInf/HaoChi/HAOCHI/";
				} else {
					this.showTips("设备非法!\n请确认设备型号与软件是否对应!");
					break;
				}
			}else{
				this.showTips("首次使用请先进入VCI管理连接VCI设备");
				break;
			}
			// init returns 0 on success; any other code (1, -1 or -3 from loadSO) shows the
			// load-error toast instead of opening DiagMenu.
			int loadResult = init();
			if (loadResult != 0) {
				Toast.makeText(this, getString(R.string.loaderror),
						Toast.LENGTH_LONG).show();
			} else {
				staticVal.currentPage = false;
				Intent intent = new Intent(
						YTOMain.this,
						com.quabetia.vpad.DiagMenu.class);
				startActivity(intent);
			}
			break;
		}
		case R.id.kecx: {
			Intent intent = new Intent(YTOMain.this,
					com.quabetia.vpad.ShowCarData.class);
			startActivity(intent);
			break;
		}
		case R.id.teshugn: {
			this.showTips("暂无数据,请等待后续升级...");
			break;
		}
		case R.id.shengji: {
			Intent intent = new Intent(YTOMain.this,
					com.quabetia.vpad.DownActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.yuanc: {
			this.showTips("请等待后续升级...");
			break;
		}
		case R.id.ecusha: {
			this.showTips("请等待后续升级...");
			break;
		}
		case R.id.vci: {
			Intent intent = new Intent(YTOMain.this, VCIupdate.class);
			startActivity(intent);
			break;
		}
		case R.id.baogao: {
			Intent intent = new Intent(YTOMain.this, ReportDisp.class);
			startActivity(intent);
			break;
		}
		case R.id.bangzhu: {
			Intent intent = new Intent(YTOMain.this, PDFmenu.class);
			startActivity(intent);
			break;
		}
		}
	}

	/**
	 * Runs on onCreate's worker thread because getServerVersion makes a network call. It compares
	 * the server's version code with the installed one, and the dialog is posted back to the UI
	 * thread.
	 */
	private void checkToUpdate() throws PackageManager.NameNotFoundException {
		if (getServerVersion()) {
			int vercode = CurrentVersion.getVerCode(this);
			if (newVerCode > vercode) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (!isDestroyed()) // the screen was turned or closed while the server answered
								showUpdateDialog();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * Takes as local version the version of the last entry in init.xml, or "" when the file is
	 * absent. Any difference from the server name prompts, including a server name that is older.
	 */
	private void checkDataToUpdate() {
		String localVerName = "";
		if (FileUtil.isFileExist("/sdcard/ZyDiagSys/CarInf/Diesel/Diesels/init.xml")) {
			FileInputStream inStream = null;
			try {
				File initFile = new File(
						"/sdcard/ZyDiagSys/CarInf/Diesel/Diesels/init.xml");
				inStream = new FileInputStream(initFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				versions = SaxPersonService.readXML(inStream);
			} catch (Exception e) {
				e.printStackTrace();
				versions = new ArrayList<Version>();
			}
			for (Version version : versions) {
				localVerName = version.getVersion();
			}
		}
		if (getDataServerVersion()) {

			// With no local file, any non-empty server name prompts; an empty server array leaves
			// newDataVerName at its previous value.
			if (!newDataVerName.equals(localVerName)) {
				showDataUpdateDialog();
			}

		}

	}

	/**
	 * Confirming opens LoginActivity; the negative button does nothing beyond AlertDialog closing
	 * itself.
	 */
	private void showDataUpdateDialog() {

		StringBuffer sb = new StringBuffer();
		sb.append("发现诊断数据有新版本");
		sb.append("\n");

		sb.append("是否更新？");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("诊断数据更新")
				.setMessage(sb.toString())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								YTOMain.this,
								LoginActivity.class);
						startActivity(intent);

					}
				})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();// 创建
		// 设置点击窗外不关闭对话框
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * The message lists the installed version name, the server's version name and its description;
	 * confirming starts the download.
	 */
	private void showUpdateDialog() throws PackageManager.NameNotFoundException {

		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(CurrentVersion.getVerName(this));
		sb.append("\n");
		sb.append("发现新版本：");
		sb.append(newVerName);
		sb.append("\n");
		sb.append(description);
		sb.append("\n");

		sb.append("是否更新？");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString())// 设置内容
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						doDownLoadWork();

					}
				})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();// 创建
		// 设置点击窗外不关闭对话框
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Posting through handler lets this be called off the UI thread. Confirming launches the
	 * installer and finishes this screen, and cancelling only closes the dialog.
	 */
	protected void haveDownLoad() {
		// 使用Handler

		handler.post(new Runnable() {
			public void run() {
				Dialog installDialog = new AlertDialog.Builder(YTOMain.this)
						.setTitle("下载完成").setMessage("是否安装新的应用")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								installNewApk();
								// 启动安装后关闭当前界面
								YTOMain.this.finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// 叉掉对话框
								dialog.dismiss();
							}
						}).create();// 创建
				// 设置点击窗外不关闭对话框
				installDialog.setCanceledOnTouchOutside(false);
				installDialog.show();
			}
		});

	}

	/**
	 * Relies on staticVal.appName having been set by getServerVersion; the package is saved under
	 * the external storage root.
	 */
	private void doDownLoadWork() {
		// 下载新版本安装包
		new DownLoaderTask(downPath + staticVal.appName, Environment.getExternalStorageDirectory().toString(),
				YTOMain.this).execute();
	}

	/**
	 * Returns false on GetUpdateInfo's "Error" result, on unparsable JSON, or when the first entry
	 * lacks "version". An empty array still returns true with nothing updated.
	 */
	private boolean getDataServerVersion() {
		try {
			String verjson = GetUpdateInfo
					.getUpdataVerJSON(downPathData + carVersion);
			if (verjson.equals("Error")) {
				return false;
			}
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					newDataVerName = obj.getString("version");
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					newDataVerName = "";
					return false;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	private boolean getServerVersion() {
		try {
			String verjson = GetUpdateInfo
					.getUpdataVerJSON(downPath + appVersion);
			if (verjson.equals("Error")) {
				return false;
			}
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(26);
				try {
					// verCode is read as a string and parsed; a non-numeric value throws into the
					// catch, which sets newVerCode to -1.
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
					// Stored in staticVal so that doDownLoadWork and installNewApk use the same
					// package name.
					staticVal.appName = obj.getString("appname");
					description = obj.getString("description");
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					newVerCode = -1;
					newVerName = "";
					return false;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 安装新的apk文件
	 */
	protected void installNewApk() {
		// Only the last path segment of appName is used: "dir/app.apk" resolves to app.apk in the
		// external storage root.
		File targetFile = new File(Environment.getExternalStorageDirectory(), new File(staticVal.appName).getName()); // 获取安装包路径
		Uri apkUri;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT < 24) {
			apkUri = Uri.fromFile(targetFile);
		} else {
			apkUri = FileProvider.getUriForFile(getApplicationContext(),
					getApplicationContext().getPackageName() + ".fileprovider", targetFile);
			// setFlags replaces all flags, which is why FLAG_ACTIVITY_NEW_TASK is added later with
			// addFlags rather than set first.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// 授予本应用对该URI的读取权限
		getApplicationContext().grantUriPermission(getApplication().getPackageName(), apkUri,
				Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		// Required because the activity is started from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
	}

	/**
	 * 下载ecu文件
	 */
	private void doDownLoadECU(String ecudName) {
		// 下载ECU文件
		new DownLoaderTask(downPathYTO + ecudName + ".hex", Environment.getExternalStorageDirectory().toString(),
				YTOMain.this).execute();
	}

	/**
	 * Resets the flash and system flags, then starts the VCI link and section check.
	 */
	protected void haveDownLoadYTO() {
		staticVal.ECUflash = false;
		staticVal.sysFlag = true;
		VCILink();
	}

	/**
	 * Must be called on the UI thread, since it builds the dialog directly.
	 */
	private void showTips(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.tishi));
		builder.setMessage(msg);
		builder.setPositiveButton(this.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

	/**
	 * Shows a progress dialog, then on a worker thread moves the downloaded hex file, opens
	 * Bluetooth if needed and makes sure the device sits in its flash section. Results reach
	 * myHandler as codes 1, 5, 6 and 8.
	 */
	private void VCILink() {
		showMesg(getString(R.string.bluetoothlink),
				getString(R.string.bluelinking), true);
		new Thread() {
			public void run() {
				try {
					// Copy then delete; an IOException is only printed, and the link steps still
					// run.
					FileUtil.copyFile(new File("/sdcard/" + downName + ".hex"),
							"/sdcard/YTO/diesel/tmp");
					FileUtil.deleteFile("/sdcard/" + downName + ".hex");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// When already connected no code 8 is sent, so the progress dialog stays until
				// code 1 arrives.
				if (BlueToothForJni.isConnected()) {
					;
				} else {

					boolean temp = false;
					try {
						temp = BlueToothForJni.openBlueTooth();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Code 8 dismisses the progress dialog whether or not the open succeeded.
					Message openmsg = new Message();
					openmsg.what = 8;
					myHandler.sendMessage(openmsg);
					if (!temp) {
						initFlag = false;
						showMesg1(getString(R.string.bluetoothlink),
								getString(R.string.linkerror));
					}
				}
				if (initFlag) {
					String section = UpdateDiag.checkIAP();
					Log.v("Diagsys","ddddd");
					// A null section skips the jump entirely and goes straight to success.
					if (section != null && !section.equals("flash")) {
						if (!UpdateDiag.jumpSection("flash")) {
							initFlag = false;
							Message msg5 = new Message();
							msg5.what = 5;
							myHandler.sendMessage(msg5);
						}
						// Waits 1 s for the jump to take effect before checking again; a failed
						// jump still falls through to this check, so code 6 can follow code 5.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (!"flash".equals(UpdateDiag.checkIAP())) {
							initFlag = false;
							Message msg6 = new Message();
							msg6.what = 6;
							myHandler.sendMessage(msg6);
						}
					}
				}
				if (initFlag) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "SUCCESS";
					myHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void showDiag(final String title, final String msg, final boolean b) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// True opens a new progress dialog; false dismisses the stored one, and if
					// none was ever shown the NullPointerException is caught and printed.
					if (b)
						progressDialog = ProgressDialog.show(YTOMain.this,
								title, msg);
					else
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Safe to call from any thread, because the toast is posted to the UI thread.
	 */
	private void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Toast.makeText(YTOMain.this, msg, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Same as showMesg1, except that OK does not close Bluetooth.
	 */
	private void showMesg2(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						YTOMain.this);
				builder.setTitle(title);
				builder.setMessage(msg);
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

	}

	/**
	 * Like showDiag, but the dismiss branch also toasts msg.
	 */
	private void showMesg(final String title, final String msg, final boolean b) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (b)
						progressDialog = ProgressDialog.show(YTOMain.this,
								title, msg);
					else {
						progressDialog.dismiss();
						Toast.makeText(YTOMain.this, msg,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * 
	 * 弹出框提示
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            提示的内容
	 * 
	 */

	private void showMesg1(final String title, final String msg) {
		// Not cancelable, so only OK closes it; OK also closes Bluetooth after a failed open.
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						YTOMain.this);
				builder.setTitle(title);
				builder.setMessage(msg);
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								BlueToothForJni.closeBlueTooth();
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

	}

	/**
	 * Runs on the main thread and maps VCILink's codes: 1 opens the ECU flash screen, 5 and 6
	 * toast the jump or section failure, and 8 only dismisses the progress dialog.
	 */
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				showDiag("通信连接", "正在进行通信连接", false);
				// The system id address is stored before SpecFuncActivity starts, and this screen
				// finishes after launching it.
				staticVal.modeAdr = EcuMenu.jniGetSysIdAddr(3);
				Intent intent = new Intent(YTOMain.this, com.quabetia.vpad.SpecFuncActivity.class);
				intent.putExtra("ACTNAME", "ECU刷写");
				startActivity(intent);
				YTOMain.this.finish();
				break;
			}

			case 2: {
				showMsg( "跳转失败");
				break;
			}

			case 3: {
				showMsg( "升级指令出错");
				break;
			}

			case 4: {
				showMsg( "升级数据出错");
				break;
			}
			case 5:
				Toast.makeText(YTOMain.this, "跳转失败!", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(YTOMain.this, "不在flash段!", Toast.LENGTH_LONG).show();
				break;
			case 7:
				Toast.makeText(YTOMain.this, "不在ram段!", Toast.LENGTH_LONG).show();
				break;
			case 8:
				showDiag("通信连接", "正在进行通信连接", false);
				break;
			case 9:
				showDiag("通信连接", "正在进行通信连接", false);
				showMsg("加载库文件失败");
				break;
			}
		}
	};

	/**
	 * Loads each .so whose name is listed in sodir, stopping at the first nonzero code. The files
	 * themselves are read from the dbPath folder, not from sodir.
	 */
	public int inits(String sodir) {
		ArrayList<String> filenames = getFileName(sodir, ".so");
		for (int idx = 0; idx < filenames.size(); idx++) {
			Log.e(TAG, "result:" + filenames.get(idx));
			int iload = loadSO(mContext, staticVal.dbPath.substring(7)
					+ filenames.get(idx));
			if (iload != 0)
				return iload;
		}
		return 0;
	}

	public ArrayList<String> getFileName(String Path, String suffix) {
		ArrayList<String> fileList = new ArrayList<String>();
		File[] allFile = new File(Path).listFiles();
		// Lists only the direct entries of Path, skipping directories.
		for (int i = 0; i < allFile.length; i++) {
			File f = allFile[i];
			if (!f.isDirectory()) {
				String name = f.getName();
				Log.e("fileaddddd=", name);
				// The name is lowercased but suffix is not, so suffix must be passed in lowercase
				// to match.
				if (name.trim().toLowerCase().endsWith(suffix)) {
					fileList.add(name);
				}
			}
		}
		return fileList;
	}

	public int init() {
		mContext = this;
		// substring(7) drops the leading "/sdcard": "/sdcard/ZyDiagSys/CarInf/HaoChi/HAOCHI/"
		// becomes "/ZyDiagSys/CarInf/HaoChi/HAOCHI/", so the library path is appended to the
		// external storage root.
		return loadSO(mContext, staticVal.dbPath.substring(7) + "libDiag.so");
	}

	// 将库文件复制到应用私有目录后再加载
	private int loadSO(Context ctx, String path) {
		// Emptying the private libs folder first means the copy below runs on each call, replacing
		// any earlier copy.
		deleteFiles(ctx.getDir("libs", Context.MODE_PRIVATE));

		Pattern pt = Pattern.compile("[/]+");
		try {
			String fileName = Environment.getExternalStorageDirectory() + path;
			Log.v(TAG, "localPath:" + fileName);
			// Splitting on runs of slashes makes the last token the bare file name, e.g.
			// "libDiag.so".
			String[] tokens = pt.split(path);
			if (tokens != null && tokens.length > 0
					&& tokens[tokens.length - 1] != "") {

				File file = new File(fileName);
				// Falls back to libDiag.so in the ZyDiagSys root; code 1 is returned if that is
				// missing too.
				if (!file.exists()) {
					Log.v(TAG, file.getAbsolutePath() + " is not fond!");
					file = new File(Environment.getExternalStorageDirectory()
							+ "/ZyDiagSys/libDiag.so");
					if (!file.exists()) {
						return 1;
					}
				}
				FileInputStream in = new FileInputStream(file);
				File libDir = ctx.getDir("libs", Context.MODE_PRIVATE);
				File f = new File(libDir, tokens[tokens.length - 1]);
				if (!f.exists()) {
					Log.v(TAG, "### " + f.getAbsolutePath()
							+ " is not exists");
					FileOutputStream fos = new FileOutputStream(f);
					Log.v(TAG, "FileOutputStream:" + fos.toString()
							+ ",tokens:" + tokens[tokens.length - 1]);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] temp = new byte[1024];
					int i = 0;
					// The whole library is buffered in memory, then written in one call.
					while ((i = in.read(temp)) != -1) {
						bos.write(temp, 0, i);
					}
					fos.write(bos.toByteArray());
					bos.close();
					fos.close();
				}
				in.close();

				Log.v(TAG, "### System.load start");
				// System.load needs an absolute path; loading from the app's private folder is why
				// the file is copied first.
				System.load(f.getAbsolutePath());
				Log.v(TAG, "### System.load End");
			} else {
				Log.v(TAG, "File path error!");
				return -3;
			}
		} catch (Exception | UnsatisfiedLinkError e) {
			Log.v(TAG, "Exception   " + e.getMessage());
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Deletes only the direct children of f. Non-empty subfolders survive because File.delete
	 * fails on them, and a null or missing f is a no-op.
	 */
	private static void deleteFiles(File f) {
		if (null != f) {
			if (f.exists()) {
				if (f.isDirectory()) {
					File[] files = f.listFiles();
					for (File file : files) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * The back key opens an exit confirmation. Confirming closes Bluetooth, finishes and ends the
	 * process with System.exit, while cancelling only closes the dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.tishi));
			builder.setMessage(getString(R.string.maintui));
			builder.setPositiveButton(this.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							BlueToothForJni.closeBlueTooth();
							YTOMain.this.finish();
							System.exit(0);
						}
					});
			builder.setNegativeButton(
					this.getString(R.string.cancle),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { // 点击取消按钮
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		// Returns false for every key, back included.
		return false;
	}

	/**
	 * Shows a progress dialog, then on a worker thread opens a new FTP connection and uploads
	 * file. Connection and upload results reach mHandler as the MSG_ codes.
	 */
	private void uploadData(final File file, final String ip,
			final String user, final String pwd) throws IOException {

		showDiag("更新数据", "正在更新数据...", true);
		new Thread() {
			@Override
			public void run() {
				try {
					if (ftp != null) {
						ftp.closeConnect();
					}
					ftp = new FTP(ip, user, pwd);
					ftp.openConnect();
					Message msg = mHandler.obtainMessage(MSG_LOAD_FROM_SERVER_SUCESS);
					mHandler.sendMessage(msg);
				} catch (Exception e1) {
					linkflag = false;
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(YTOMain.this, "连接服务器失败", Toast.LENGTH_LONG).show();
						}
					});
					mHandler.obtainMessage(MSG_LOAD_FROM_SERVER_FAILURE).sendToTarget();
					e1.printStackTrace();
				}
				// After a failed connect linkflag is false, so the upload is skipped.
				if (linkflag) {
					Log.e("DDDCC", "UUUU");
					try {
						// Uploads to the remote path "\\".
						Result result = ftp.uploading(file, "\\");
						Message msg = mHandler.obtainMessage(MSG_UPLOAD_SUCESS);
						msg.obj = result;
						mHandler.sendMessage(msg);
					} catch (IOException e) {
						mHandler.obtainMessage(MSG_UPLOAD_FAILURE).sendToTarget();
						e.printStackTrace();
					}

				}

			};
		}.start();

	}

	/**
	 * Runs on the main thread; each result code except connect success dismisses the progress
	 * dialog opened by uploadData.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Result result;
			switch (msg.what) {

			case MSG_LOAD_FROM_SERVER_SUCESS:
				Log.e(TAG, "connect success");
				break;
			case MSG_UPLOAD_SUCESS:
				showDiag("上传数据", "正在上传数据...", false);
				result = (Result) msg.obj;
				if (result != null && result.isSucceed()) {
					Log.e(TAG, "uploading ok...time:" + result.getTime()
							+ " and size:" + result.getSize());
					// After a successful upload, the files directly inside collectPath are
					// deleted.
					deleteFiles(new File(staticVal.collectPath));

				} else {

					Log.e(TAG, "uploading fail");
				}
				break;
			case MSG_UPLOAD_FAILURE:
				showDiag("上传数据", "正在上传数据...", false);
				Log.e(TAG, "upload fail");
				break;
			case MSG_LOAD_FROM_SERVER_FAILURE:
				showDiag("上传数据", "正在上传数据...", false);
				Log.e(TAG, "connect faile");
				break;
			default:
				break;
			}
		}
	};

}
