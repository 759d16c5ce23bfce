/*
 * Checks the VCI firmware version on a server, downloads a new image and flashes it to the VCI
 * over a Bluetooth link from BlueToothForJni. The update button reads seria.txt to set variant
 * flags in staticVal, and those flags pick both the JSON entry in getServerVersion and the hex
 * file in startUpd. checkToUpdate compares the server version with version.txt and either reports
 * it current or starts DownLoaderTask, and startUpd rewrites version.txt only after a successful
 * flash. The connect flow picks a device through DeviceListActivity, opens it on a worker thread
 * and writes seria.txt when the device name passes the serial check.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.quabetia.vpad.bluetooth.BlueToothForJni;
import com.quabetia.vpad.login.utils.Tools;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class VCIupdate extends Activity {
	private String mactxt;

	/**
	 * Image file name on the server, taken from the "appname" field of the selected JSON entry.
	 */
	private String downName;
	/**
	 * Filled by getServerVersion; stays "" until a server entry is read, and is written to
	 * version.txt after a successful flash.
	 */
	private String newVerName = "";
	/**
	 * Base URL for both the version-info request (downPath + appVersion) and the image download
	 * (downPath + downName).
	 */
	private String downPath = Util.server("http://203.0.113.10:8056/ZSUPD/Z4KJEV/");
	private String description = "new version";
	private String appVersion = "vciver";
	private ProgressDialog progressDialog;
	private Button upd, link;
	private WaitDialog waitDialog;
	/**
	 * True while a link opened from onActivityResult is up; onConnectButtonClicked uses it to
	 * choose between opening the device picker and closing the link.
	 */
	boolean bRun = false;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	private static final String TAG = "OtherActivity";

	private static final boolean D = true;
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final String TOAST = "toast";
	public static final String DEVICE_NAME = "device_name";
	public static final int MESSAGE_DEVICE_NAME = 4;
	private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	private static final int REQUEST_CONNECT_DEVICE = 1;

	private BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.vciupd);
		upd = (Button) this.findViewById(R.id.vci_upd);
		link = (Button) this.findViewById(R.id.vci_link);
		// enable() only starts switching the adapter on and returns before it is actually on.
		if (!this._bluetooth.isEnabled())
			this._bluetooth.enable();
		upd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String tmpvci;
				// Serials are matched by substring, and the flags are only ever set true here, so
				// once a serial matched they stay set. If both flags end up set, iszyev wins
				// because getServerVersion and startUpd both test it first.
				if(FileUtil.isFileExist("/sdcard/ZyDiagSys/seria.txt")) {
					tmpvci = FileUtil.readFile(new File("/sdcard/ZyDiagSys/seria.txt"));
					tmpvci = tmpvci.trim();
					if (tmpvci.contains("ZS91116133"))
						staticVal.iszyev = true;
					if (tmpvci.contains("ZS9112617"))
						staticVal.iszshdev = true;
					if (tmpvci.contains("ZS9112619"))
						staticVal.iszshdev = true;
				}
				// vciUpd is set even when the network check below fails.
				staticVal.vciUpd = true;
				if(true != Tools.NetWorkStatus(VCIupdate.this)) {//判断网络状态
					Toast.makeText(VCIupdate.this, "网络未连接", Toast.LENGTH_LONG).show();
				} else {
					try {
						checkToUpdate();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Versions are compared as trimmed strings, not numerically: server "1.2" against a file
	 * holding "1.2\n" shows the up-to-date dialog. A missing version.txt gives "", so any
	 * non-empty server version starts the download.
	 */
	private void checkToUpdate() throws PackageManager.NameNotFoundException {
		if (getServerVersion()) {
			String curVersion = "";
			if (FileUtil.isFileExist("/sdcard/ZyDiagSys/version.txt")) {
				curVersion = FileUtil.readFile(new File(
						"/sdcard/ZyDiagSys/version.txt"));
			}
			if (newVerName.trim().equals(curVersion.trim())) {
				showDialog();
			} else
				doDownLoadWork();
		} else {
			Toast.makeText(this, "服务器出错", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The image is fetched from downPath + downName and saved under the ZyDiagSys folder of
	 * external storage.
	 */
	private void doDownLoadWork() {
		DownLoaderTask task = new DownLoaderTask(downPath + downName,
				Environment.getExternalStorageDirectory().toString()
						+ "/ZyDiagSys/", this);
		task.execute();
	}

	/**
	 * Returns false on the literal reply "Error", on unparsable JSON, or when a field is missing
	 * (which also clears newVerName). An array shorter than the chosen index makes getJSONObject
	 * throw outside the inner try, so the outer catch returns false. An empty array skips all
	 * parsing and returns true with the earlier field values.
	 */
	private boolean getServerVersion() {
		try {
			String verjson = GetUpdateInfo.getUpdataVerJSON(downPath
					+ appVersion);
			if (verjson.equals("Error")) {
				return false;
			} else {
				JSONArray array = new JSONArray(verjson);
				if (array.length() > 0) {
					JSONObject obj;
					// The entry index depends on the variant: 2 for iszyev, 3 for iszshdev, 1
					// otherwise. Entry 0 is not read here.
					if (staticVal.iszyev) {
						obj = array.getJSONObject(2);
						try {
							newVerName = obj.getString("verName");
							downName = obj.getString("appname");
							description = obj.getString("description");
						} catch (Exception e) {
							Log.e("OtherActivity", e.getMessage());
							newVerName = "";
							return false;
						}
					} else if (staticVal.iszshdev) {
						obj = array.getJSONObject(3);
						try {
							newVerName = obj.getString("verName");
							downName = obj.getString("appname");
							description = obj.getString("description");
						} catch (Exception e) {
							Log.e("OtherActivity", e.getMessage());
							newVerName = "";
							return false;
						}
					} else {
						obj = array.getJSONObject(1);
						try {
							newVerName = obj.getString("verName");
							downName = obj.getString("appname");
							description = obj.getString("description");
						} catch (Exception e) {
							Log.e("OtherActivity", e.getMessage());
							newVerName = "";
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("OtherActivity", e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Runs the flash sequence on a worker thread: it makes sure a link is up and switches the VCI
	 * into "iap" unless checkIAP already reports it. It then sends downSection("flash") and
	 * streams the variant's hex file with updateVCI. Each failing step dismisses the wait dialog,
	 * toasts and stops. Success deletes the hex file and writes newVerName to version.txt, so the
	 * next checkToUpdate sees it as current.
	 */
	public void startUpd() {
		waitDialog = new WaitDialog(VCIupdate.this);
		waitDialog.setContent("VCI正在升级...");
		waitDialog.show();
		new Thread() {
			public void run() {
				boolean vcilinked = false;
				// With no link up, openBlueTooth is tried; on failure showMesg1's dialog ends the
				// process when confirmed, and the thread returns at the vcilinked check below.
				if (BlueToothForJni.isConnected() == false) {
					vcilinked = BlueToothForJni.openBlueTooth();
					if (vcilinked == false) {
						waitDialog.dismiss();
						showMesg1("通信连接",
								"VCI连接失败,请重试!\n如果还是连接不上,请拔下VCI接头重新上电再进行测试!");
					}
				} else
					vcilinked = true;
				boolean flag = false;// 定义执行完成标志
				String str = "";
				if (vcilinked == false)
					return;
				str = UpdateDiag.checkIAP();
				if (!"iap".equals(str)) {
					flag = UpdateDiag.jumpSection("iap");
					if (flag == false) {
						waitDialog.dismiss();
						showMesg("跳转失败");
						return;
					}
					// The one-second pause gives the VCI time to enter iap after the jump before
					// the download command is sent.
					android.os.SystemClock.sleep(1000);// 等VCI进入iap, 再接着升级
				}
				{
					flag = UpdateDiag.downSection("flash");
					if (flag == false) {
						waitDialog.dismiss();
						showMesg("升级指令出错");
						return;
					}
					// The hex file follows the same flag priority as getServerVersion: zycfev.hex
					// for iszyev, z4cfev2.hex for iszshdev, z4cfev.hex otherwise.
					if (staticVal.iszyev) {
						flag = UpdateDiag.updateVCI(
								new File("/sdcard/ZyDiagSys/zycfev.hex"),
								"flash");
						if (flag == false) {
							waitDialog.dismiss();
							showMesg("升级数据出错");
							return;
						} else {
							FileUtil.deleteFile("/sdcard/ZyDiagSys/zycfev.hex");
							FileUtil.write("/sdcard/ZyDiagSys/version.txt",
									newVerName);
							waitDialog.dismiss();
							showMesg("VCI升级完成");
						}
					} else if (staticVal.iszshdev) {
						flag = UpdateDiag.updateVCI(new File(
								"/sdcard/ZyDiagSys/z4cfev2.hex"), "flash");
						if (flag == false) {
							waitDialog.dismiss();
							showMesg("升级数据出错");
							return;
						} else {
							FileUtil.deleteFile("/sdcard/ZyDiagSys/z4cfev2.hex");
							FileUtil.write("/sdcard/ZyDiagSys/version.txt",
									newVerName);
							waitDialog.dismiss();
							showMesg("VCI升级完成");
						}
					} else {
						flag = UpdateDiag.updateVCI(
								new File("/sdcard/ZyDiagSys/z4cfev.hex"),
								"flash");
						if (flag == false) {
							waitDialog.dismiss();
							showMesg("升级数据出错");
							return;
						} else {
							FileUtil.deleteFile("/sdcard/ZyDiagSys/z4cfev.hex");
							FileUtil.write("/sdcard/ZyDiagSys/version.txt",
									newVerName);
							waitDialog.dismiss();
							showMesg("VCI升级完成");
						}
					}
				}
			};
		}.start();
	}

	/**
	 * Posts a long toast to the UI thread, so the worker threads in startUpd and onActivityResult
	 * can call it.
	 */
	private void showMesg(final String str) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Toast.makeText(VCIupdate.this, str, Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A true flag opens a progress dialog held in progressDialog; false dismisses that dialog and
	 * toasts, so a false call expects an earlier true call.
	 */
	private void showDiag(final String title, final String str,
			final boolean flag) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (flag)
						progressDialog = ProgressDialog.show(VCIupdate.this,
								title, str);
					else {
						progressDialog.dismiss();
						Toast.makeText(VCIupdate.this, str, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, and its only button finishes the activity, closes Bluetooth
	 * and kills the whole process, so every path that shows it ends the app.
	 */
	private void showMesg1(final String title, final String str) {
		runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						VCIupdate.this);
				builder.setTitle(title);
				builder.setMessage(str);
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								VCIupdate.this.finish();
								BlueToothForJni.closeBlueTooth();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Shown by checkToUpdate when the server version equals version.txt; tapping outside does not
	 * close it.
	 */
	private void showDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("确认")
				.setMessage("当前固件版本已是最新")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						}).show();
		alertDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * If Bluetooth is off, it is enabled and the calling thread sleeps one second to give the
	 * adapter time to come on. With no open link the device picker starts for
	 * REQUEST_CONNECT_DEVICE. Otherwise the link is closed, bRun is cleared and the button image
	 * is set to lianjievci.
	 */
	public void onConnectButtonClicked(View v) {
		if (!this._bluetooth.isEnabled()) {
			Toast.makeText(this, " 打开蓝牙中...", Toast.LENGTH_SHORT).show();
			this._bluetooth.enable();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
			
		Button mb=(Button)this.findViewById(R.id.vci_link);
		if(!bRun) {
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
		}
		else if(bRun) {
			BlueToothForJni.closeBlueTooth();
			bRun = false;
			mb.setBackgroundResource(R.drawable.lianjievci);
		}
	}
	/**
	 * Only REQUEST_CONNECT_DEVICE with RESULT_OK is handled. The address and name extras come from
	 * DeviceListActivity, and the link is opened on a worker thread while a progress dialog shows.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) 
			{
				final String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);                // Get the device MAC address
				final String devname = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);                // Get the device name
				mactxt = address;
				showMesg("通信连接","正在连接VCI",true);
								
				new Thread()//线程等待蓝牙连接方法
				{
					public void run()
					{
						boolean vcilinked = false;
						vcilinked = BlueToothForJni.openBlueTooth1(address);
						if(vcilinked == false) {
							showMesg1("通信连接","VCI连接失败,请重试!\n如果还是连接不上,请拔下VCI接头重新上电再进行测试!");
						}
						else {
							// bRun is set as soon as the link opens, before the serial check, so a
							// later button press closes the link whichever branch follows.
							bRun=true;
							String seria="";
							// A name equal to the text "null" after trimming counts as no serial.
							if(!devname.trim().equals("null")){
								seria = devname;
								// A name is accepted if it contains "ZS9112619" without being
								// exactly "ZS9112614796", or if it contains "ZS9300000000". Only
								// then are seria.txt (read by the update button to set the variant
								// flags) and bladdr.txt written.
								if((seria.contains("ZS9112619") && !seria.equals("ZS9112614796")) || seria.contains("ZS9300000000")) {
									FileUtil.write("/sdcard/ZyDiagSys/seria.txt", seria.trim());
									FileUtil.write("/sdcard/ZyDiagSys/bladdr.txt", address.trim());
									// The false flag closes the progress dialog opened before the
									// thread started and sets the link button image.
									showMesg("通信连接","VCI连接成功!",false);
								}
								else {
									showMesg1("通信连接","设备非法!\n请确认设备型号与软件是否对应!");
								}
							}
							else {
								showMesg1("通信连接","未能获取VCI序列号!");
							}
							

						}
					}
				}.start();
				
			}
		}
	}

	/**
	 * Works like showDiag, but the closing call also sets the link button to the duankaivci image.
	 */
	private void showMesg(final String title, final String str,
			final boolean flag) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (flag)
						progressDialog = ProgressDialog.show(VCIupdate.this,
								title, str);
					else {
						progressDialog.dismiss();
						link.setBackgroundResource(R.drawable.duankaivci);
						Toast.makeText(VCIupdate.this, str, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
