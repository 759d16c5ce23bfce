/*
 * Fetches a JSON catalog of car model packages, lists those that are not installed or whose
 * installed version differs, and downloads and installs them. onCreate starts the catalog request;
 * `handler` parses it on the UI thread into mFileList, which backs the list adapter. A row is
 * started alone through onItemDo, or the "all" button runs batches through a polling thread. Each
 * DownloadThread streams a zip, unpacks it under carPath, copies init.xml and car.png into
 * carCPath, then bumps `count` and records its result in `sigdone`. The waiting threads read those
 * two fields to remove finished rows. A separate FTP upload path reports through mHandler.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownActivity extends Activity implements DownImpl {
	/**
	 * Base URL for both the catalog file and every package, since each row's URL is downPath plus
	 * its fileName.
	 */
	private String downPath = Util.server("http://203.0.113.10:8056/ZSUPD/Z4KJEV/");
	private String carVersion = "z4cfev.json";
	/**
	 * carPath receives the unpacked package; carCPath gets copies of init.xml and car.png, and the
	 * catalog parser treats car.png there as the sign of a finished install.
	 */
	private String carPath = "/sdcard/ZyDiagSys/CarInf/";
	private String carCPath = "/sdcard/ZyDiagSys/CarInfCP/";
	/**
	 * Folder the zip is written to; isPathAllowed rejects zip names that would resolve outside it.
	 */
	private String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	private ListView mLvFile = null;
	/**
	 * Codes for `handler`; the MSG_ codes below reuse the values 1 to 7 but go only to mHandler,
	 * so they never meet these.
	 */
	protected static final int JSONSTRING = 0;

	protected static final int UPDATEDOWN = 1;
	protected static final int UPDATEDIS = 2;
	protected static final int UPDATESIG = 3;
	protected static final int UPDATESIGDIS = 4;
	protected static final String TAG = "DownActivity";
	private static final int MSG_LOAD_FROM_SERVER_SUCESS = 1;
	private static final int MSG_LOAD_FROM_SDCARD_SUCESS = 2;
	private static final int MSG_UPLOAD_SUCESS = 3;
	private static final int MSG_DOWNLOAD_SUCESS = 4;
	private static final int MSG_DOWNLOAD_FAILURE = 5;
	private static final int MSG_UPLOAD_FAILURE = 6;
	private static final int MSG_LOAD_FROM_SERVER_FAILURE = 7;
	public static int progress;
	private static long time = System.currentTimeMillis();
	public static boolean OPENTHREAD = true;// true表示开启，false表示关闭。
	public static int ThreadCount = 4;

	/**
	 * Number of DownloadThreads finished since the batch thread last reset it; incremented under
	 * the activity lock because several downloads end concurrently.
	 */
	private volatile int count = 0;
	/**
	 * Rows per batch: 1 or 4, fewer for the last batch, and 0 ends the batch loop.
	 */
	private volatile int batchSize = 0;
	// 单个下载结束的车型文件名 -> 是否已安装
	private final Map<String, Boolean> sigdone = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Set when the next batch may start; the batch thread clears it and posts UPDATEDOWN.
	 */
	private volatile boolean downedflag = false;
	private Button allLoad;

	private List<Version> versions = null;

	private List<FileInfo> mFileList = null;
	// 适配器
	private FileListAdapter mAdapter = null;

	public List<File> file = new ArrayList<File>();

	private String newVerJSON;
	private WaitDialog waitDialog;
	private ProgressDialog progressDialog;
	private boolean linkflag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.download);

		mLvFile = (ListView) findViewById(R.id.lvFile);
		allLoad = (Button) findViewById(R.id.allup);
		// 初始化文件列表
		mFileList = new ArrayList<FileInfo>();
		waitDialog = new WaitDialog(this);
		waitDialog.setContent(getString(R.string.loading));
		waitDialog.show();
		// The reply is handled on the main thread after onCreate returns, so mAdapter below exists
		// before JSONSTRING uses it.
		getJson(downPath + carVersion);

		// 创建文件列表适配器
		mAdapter = new FileListAdapter(this, mFileList, this);
		// 给listView绑定适配器
		mLvFile.setAdapter(mAdapter);

		allLoad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Greyed out and disabled so the batch loop can only be started once.
				allLoad.setTextColor(0xff838b8b);
				allLoad.setEnabled(false);
				new Thread() {

					@Override
					public void run() {
						// getLastVisiblePosition is -1 when the list has no laid-out rows;
						// batchSize stays 0 and nothing downloads.
						if (mLvFile.getLastVisiblePosition() == -1) {
							Log.e("kkkk", "zzzz");
							batchSize = 0;

						} else {

							// Visible row count, e.g. first 0 and last 5 give 6 rows, so batchSize
							// 4; 2 visible rows give batchSize 1.
							batchSize = mLvFile.getLastVisiblePosition() - mLvFile.getFirstVisiblePosition();
							batchSize = batchSize + 1;
							if (batchSize < 4) {
								batchSize = 1;
							} else {
								batchSize = 4;
							}
							Log.e("down", String.valueOf(mLvFile.getFirstVisiblePosition()));
							Log.e("down", String.valueOf(mLvFile.getLastVisiblePosition()));
							Log.e("down", String.valueOf(batchSize));
							downedflag = true;
							count = 0;

							// Polls until UPDATEDIS sets batchSize to 0. Whenever downedflag is
							// set it posts UPDATEDOWN to start the top batchSize rows; once count
							// reaches batchSize it resets count and posts UPDATEDIS to drop those
							// rows and choose the next size.
							while (batchSize != 0) {
								if (downedflag) {
									downedflag = false;
									sendMessage(UPDATEDOWN);
								}
								if (count == batchSize) {
									Log.e("ccccccc", "zzzzzzz");
									count = 0;

									sendMessage(UPDATEDIS);
								}
							}

						}
					}
				}.start();
			}
		});

	}

	@Override
	public void onItemDo(View item, final int position) {
		final FileInfo fi = mFileList.get(position);
		new Thread() {

			@Override
			public void run() {
				Message msg1 = Message.obtain();
				msg1.what = UPDATESIG;
				msg1.obj = fi;
				handler.sendMessage(msg1);

				boolean flag = true;
				while (flag) {
					// Removing the entry consumes it, so a later retry of the same file waits for
					// its own new result.
					Boolean installed = sigdone.remove(fi.getFileName());
					if (installed != null) {
						msg1 = Message.obtain();
						msg1.what = UPDATESIGDIS;
						msg1.obj = fi;
						if (installed)
							handler.sendMessage(msg1);
						flag = false;
					}
				}

			}
		}.start();

	}

	/**
	 * Downloads the catalog on a background thread and posts the body, decoded as gb2312, as
	 * JSONSTRING. A non-200 status or a network error instead opens a dialog whose button closes
	 * the activity.
	 */
	private void getJson(final String url) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpGet httpRequest = new HttpGet(url);
				try {
					HttpResponse httpResponse =

							new DefaultHttpClient().execute(httpRequest);

					int statusCode = httpResponse.getStatusLine().getStatusCode();
					Log.e(TAG, "statusCode = " + statusCode);
					if (statusCode == 200) {
						Message msg = Message.obtain();
						msg.what = JSONSTRING;
						msg.obj = EntityUtils.toString(httpResponse.getEntity(), "gb2312");
						handler.sendMessage(msg);
					} else {
						showMesg1("出错信息", getString(R.string.severerror));
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					showMesg1("出错信息", getString(R.string.severerror));
				} catch (IOException e) {
					e.printStackTrace();
					showMesg1("出错信息", "网络连接出错!请检查网络");
				}
			}
		}).start();
	}

	/**
	 * Created during activity construction, so it runs on the main thread and may touch the
	 * ListView and adapter.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Within a multi-target entry, 1 means a target still lacking car.png was found and 0
			// means every target already has one.
			int uninstalledFound = 1;
			switch (msg.what) {
			case JSONSTRING:
				newVerJSON = (String) msg.obj;

				try {
					JSONArray jsonObjs = new JSONArray(newVerJSON);

					int k = 0;
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = jsonObjs.getJSONObject(i);
						String zipname = jsonObj.getString("fileName");
						// Model name is the zip name without its extension, e.g. "abc.zip" gives
						// "abc", used to build the folder paths.
						String carname = zipname.substring(0, zipname.lastIndexOf("."));
						String unzip = jsonObj.getString("unZippath");
						if (!isPathAllowed(zipname, carname, unzip)) {
							Log.e(TAG, "invalid path: " + zipname);
							continue;
						}
						// unZippath may list several targets separated by "|". The first target
						// without car.png is chosen; e.g. "a/|b/" where only a/ has it picks "b/".
						// If all have it, the text up to the first slash, here "a/", is used for
						// the version check.
						if (unzip.contains("|")) {
							String[] unzips = unzip.split("[|]");
							uninstalledFound = 0;
							for (int n = 0; n < unzips.length; n++) {
								if (!FileUtil.isFileExist(carCPath + unzips[n] + carname + "/car.png")) {
									unzip = unzips[n];
									// Pushing n past the end stops the loop at the first match.
									n = unzips.length + 10;
									uninstalledFound = 1;
								}

							}
							if (uninstalledFound == 0) {
								unzip = unzip.substring(0, unzip.indexOf("/") + 1);
							}

						}
						// 已安装且版本相同、图标存在的车型不再列出
						if (FileUtil.isFileExist(carPath + unzip + carname + "/init.xml")) {
							Log.e("kkkk", "llll");
							Log.e("zzz", carname);
							Log.e("uuu", jsonObj.getString("unZippath"));

							// If init.xml cannot be opened, filec stays null, readXML fails into
							// the catch below, and the version becomes the placeholder.
							FileInputStream filec = null;
							try {
								File filename = new File(carPath + unzip + carname + "/init.xml");
								filec = new FileInputStream(filename);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							try {
								versions = SaxPersonService.readXML(filec);
							} catch (Exception e) {
								e.printStackTrace();
								versions = new ArrayList<Version>();
							}

							// The last parsed Version wins; with none, " " trims to "" and only
							// matches an empty catalog version.
							String version = " ";
							for (Version ve : versions) {
								version = ve.getVersion();
							}
							if (version.trim().equals(jsonObj.getString("version").trim())
									&& FileUtil.isFileExist(carCPath + unzip + carname + "/car.png")) {
								continue;
							}
						}
						try {
							FileInfo fileInfo = new FileInfo();
							// k counts only the rows actually listed, so ids run 0, 1, 2 with no
							// gaps from skipped entries.
							fileInfo.setId(k);
							Log.v(TAG, String.valueOf(i));
							fileInfo.setFileName(jsonObj.getString("fileName"));
							Log.v(TAG, jsonObj.getString("fileName"));
							fileInfo.setDownName(jsonObj.getString("carName"));
							Log.v(TAG, jsonObj.getString("carName"));
							fileInfo.setUrl(downPath + jsonObj.getString("fileName"));
							Log.v(TAG, fileInfo.getUrl());
							fileInfo.setUnZippath(jsonObj.getString("unZippath"));
							Log.v(TAG, fileInfo.getUnZippath());
							fileInfo.setVersion(jsonObj.getString("version"));
							fileInfo.setDate(jsonObj.getString("date"));
							fileInfo.setDepict(jsonObj.getString("depict"));

							// Added only after every field was read, so an entry missing a key is
							// logged and left out.
							mFileList.add(fileInfo);

							k += 1;

						} catch (Exception e) {
							Log.e("download", e.getMessage());
						}

					}

					// Reached only on a successful parse; after a JSONException the toast shows
					// and the wait dialog stays open.
					waitDialog.dismiss();
					mAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DownActivity.this, getString(R.string.severerror), Toast.LENGTH_LONG).show();
				}

				break;

			case UPDATEDOWN:
				// Pairs child view i with mFileList.get(i) for the first batchSize rows; a row
				// whose view lookup throws is logged and not started.
				for (int i = 0; i < batchSize; i++) {
					Log.e("dddddd", "cccccc");
					try {
						// 获取索引为i的View
						View view = mLvFile.getChildAt(i);
						Button btStart = (Button) view.findViewById(R.id.btStart);
						btStart.setVisibility(View.GONE);
						ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.pbprogress);
						TextView tvProgress = (TextView) view.findViewById(R.id.tvProgress);
						download(mFileList.get(i).getUrl(), mFileList.get(i).getFileName(), root, pbProgress, tvProgress,
								mFileList.get(i).getUnZippath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case UPDATEDIS:

				// The rows started by UPDATEDOWN are the first batchSize entries, so removing
				// index 0 that many times drops exactly them.
				for (int i = 0; i < batchSize; i++) {
					mFileList.remove(0);

				}
				Log.e("downnnn", String.valueOf(mFileList.size()));
				if (mFileList.size() == 0) {
					batchSize = 0;
				}
				mAdapter.notifyDataSetChanged();
				if (mFileList.size() != 0) {

					if (mLvFile.getLastVisiblePosition() == -1) {
						Log.e("jjjj", "gggg");

						batchSize = 0;

					} else {
						Log.e("hhhh", "gggg");
						Log.e("lastvis", String.valueOf(mLvFile.getLastVisiblePosition()));
						Log.e("firstvis", String.valueOf(mLvFile.getFirstVisiblePosition()));

						// Next size comes from the laid-out child count, capped by the rows left;
						// e.g. 7 children and 6 rows give 4, 7 children and 2 rows give 2.
						int nextBatchSize = mLvFile.getChildCount();
						nextBatchSize = nextBatchSize < 4 ? 1 : 4;
						Log.e("discount1=", String.valueOf(nextBatchSize));

						if (nextBatchSize > mFileList.size()) {
							batchSize = mFileList.size();
						} else {
							batchSize = nextBatchSize;
						}

					}

				}
				Log.e("down11", String.valueOf(batchSize));

				if (mFileList.size() != 0) {
					Log.e("lllll", "jjjjjjj");
					// Lets the polling batch thread post UPDATEDOWN for the next batch.
					downedflag = true;
				}

				break;
			case UPDATESIG:
				// Finds the row by FileInfo equality, then offsets by the first visible position
				// to reach its on-screen child view.
				int position = mFileList.indexOf(msg.obj);

				// 获取该位置当前显示的View
				View view = mLvFile.getChildAt(position - mLvFile.getFirstVisiblePosition());
				Button btStart = (Button) view.findViewById(R.id.btStart);
				btStart.setVisibility(View.GONE);
				ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.pbprogress);
				TextView tvProgress = (TextView) view.findViewById(R.id.tvProgress);
				download(mFileList.get(position).getUrl(), mFileList.get(position).getFileName(), root, pbProgress,
						tvProgress, mFileList.get(position).getUnZippath());

				break;
			case UPDATESIGDIS:
				mFileList.remove(msg.obj);

				mAdapter.notifyDataSetChanged();
				break;

			}
		}
	};
	/**
	 * Receives the results of uploadData, closes its progress dialog, and after a successful
	 * upload empties the collect folder.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_FROM_SERVER_SUCESS:
				Log.e(TAG, "connect success");

				break;
			case MSG_UPLOAD_SUCESS:
				showDiag("上传数据", "正在上传数据...", false);// close dialog
				Result result = (Result) msg.obj;
				if (result != null && result.isSucceed()) {
					Log.e(TAG, "uploading ok...time:" + result.getTime() + " and size:" + result.getSize());

					deleteFiles(new File(staticVal.collectPath));
				} else {
					Log.e(TAG, "uploading fail");

				}
				break;
			case MSG_LOAD_FROM_SERVER_FAILURE:
				showDiag("上传数据", "正在上传数据...", false);// close dialog
				Log.e(TAG, "connect faile");

				break;
			case MSG_UPLOAD_FAILURE:
				showDiag("上传数据", "正在上传数据...", false);// close dialog
				Log.e(TAG, "upload fail");

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Built in the DownloadThread constructor, which runs on the main thread from `handler`, so
	 * progress updates land on the main thread where views may be changed.
	 */
	public class MyHandler extends Handler {

		private ProgressBar progressBar;
		private TextView textView;

		public MyHandler(ProgressBar pb, TextView tv) {
			this.progressBar = pb;
			this.textView = tv;
		}

		@Override
		public void handleMessage(Message msg) {
			this.progressBar.setProgress(msg.arg1);
			this.textView.setText(msg.arg1 + "%");
			super.handleMessage(msg);
		}
	}

	/**
	 * Posts an empty message with the given code to `handler`.
	 */
	public void sendMessage(int id) {
		if (handler != null) {
			Message message = Message.obtain(handler, id);
			handler.sendMessage(message);
		}
	}

	private void download(String url, String filename, String targetPath, ProgressBar pb, TextView tv, String unzipPath) {

		new DownloadThread(url, filename, targetPath, pb, tv, unzipPath).start();
	}

	/**
	 * Streams one package to disk, reports percent progress through MyHandler, then installs it in
	 * the finally block and reports completion through `count` and `sigdone`.
	 */
	public class DownloadThread extends Thread {

		private String url = "";
		private String targetPath = "";
		private String filename = "";
		private String unzipPath = "";
		private long hasDownload = 0;
		private int len = -1;
		private byte[] buffer = new byte[4096];
		private long size = 0;
		private int rate = 0;
		private MyHandler myHandler = null;
		private Message msg = null;
		private ProgressBar pb = null;
		private TextView tv = null;

		public DownloadThread(String url, String filename, String targetPath, ProgressBar pb, TextView tv, String unzipPath) {
			this.url = url;
			this.targetPath = targetPath;
			this.filename = filename;
			this.pb = pb;
			this.tv = tv;
			this.unzipPath = unzipPath;
			this.myHandler = new MyHandler(pb, tv);
		}

		@Override
		public void run() {

			// The zip goes into targetPath; an existing file of that name is overwritten by the
			// stream below.
			File f = new File(targetPath + this.filename);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			boolean downed = false;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				size = conn.getContentLength();
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(f);
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					hasDownload += len;

					// Percent of Content-Length received, e.g. 409600 of 819200 bytes gives 50.
					rate = (int) (hasDownload * 100 / size);
					msg = new Message();
					msg.arg1 = rate;
					myHandler.sendMessage(msg);
					System.out.println(rate + "%");

				}
				downed = true;

			} catch (ConnectException ce) {
				ce.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 下载完成才解压并复制车型文件; 下载或解压出错时提示出错, 单个下载的车型留在列表中
				try {
					// Turning a failed download into an exception sends it through the same catch
					// as a failed unpack, so both show the error dialog and report false.
					if (!downed)
						throw new IOException("download failed: " + url);

					String carname = this.filename.substring(0, this.filename.lastIndexOf("."));
					if (unzipPath.contains("|")) {
						String[] unzips = unzipPath.split("[|]");
						for (int n = 0; n < unzips.length; n++) {
							// Each listed target gets its own unpacked copy plus init.xml and
							// car.png in carCPath, so the catalog check finds every target
							// installed.
							ZipUtil.upZipFile(new File("/sdcard/" + this.filename), carPath + unzips[n]);
							FileUtil.creatSDDir(carCPath + unzips[n] + carname);
							FileUtil.copyFile(new File(carPath + unzips[n] + carname + "/init.xml"), carCPath + unzips[n] + carname
									+ "/init.xml");
							FileUtil.copyFile(new File(carPath + unzips[n] + carname + "/car.png"), carCPath + unzips[n] + carname
									+ "/car.png");
						}
					} else {
						ZipUtil.upZipFile(new File("/sdcard/" + this.filename), carPath + unzipPath);
						FileUtil.creatSDDir(carCPath + unzipPath + carname);
						FileUtil.copyFile(new File(carPath + unzipPath + carname + "/init.xml"), carCPath + unzipPath + carname
								+ "/init.xml");
						FileUtil.copyFile(new File(carPath + unzipPath + carname + "/car.png"), carCPath + unzipPath + carname
								+ "/car.png");
					}
					// The zip is deleted only after a successful unpack and copy.
					FileUtil.deleteFile(new File("/sdcard/" + this.filename));
				} catch (Exception e2) {
					e2.printStackTrace();
					downed = false;
					showMesg1("出错信息", "网络连接出错!请检查网络");
				}
				// `+=` on a volatile is not atomic, so concurrent finishes are serialized on the
				// activity.
				synchronized (DownActivity.this) {
					count += 1;
				}
				Log.e("count=", String.valueOf(count));
				// Put after count is raised, with true only when download and install both
				// succeeded; onItemDo's thread waits for this entry.
				sigdone.put(this.filename, downed);

			}

		}

	}

	/**
	 * Shows an alert on the UI thread; its only button finishes the activity, so every error ends
	 * this screen.
	 */
	private void showMesg1(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(DownActivity.this);
				dialog.setTitle(title);
				dialog.setMessage(msg);
				dialog.setCancelable(false);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						DownActivity.this.finish();

					}
				});
				dialog.create().show();
			}

		});
	}

	/**
	 * Accepts an entry only if the zip name stays inside both root and /sdcard/, and each "|"
	 * separated target joined with the model name stays inside both carPath and carCPath; e.g. a
	 * fileName of "../x.zip" fails.
	 */
	private boolean isPathAllowed(String zipname, String carname, String unzip) {
		if (!isInside(root, root + zipname) || !isInside("/sdcard/", "/sdcard/" + zipname)) {
			return false;
		}
		for (String part : unzip.split("[|]")) {
			if (!isInside(carPath, carPath + part + carname) || !isInside(carCPath, carCPath + part + carname)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares canonical paths and requires a separator after the base, so
	 * "/sdcard/ZyDiagSys/CarInf" does not accept "/sdcard/ZyDiagSys/CarInfCP/x". The base itself
	 * is not inside, and a canonicalization error returns false.
	 */
	private static boolean isInside(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			return p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the package file under the ZenDown folder when it exists, otherwise null.
	 */
	private File isFileOk(FileInfo fi) {
		File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZenDown/");
		File file = new File(root, fi.getFileName());
		if (file.exists()) {
			return file;
		}
		return null;
	}

	/**
	 * Finishes the activity and then ends the whole process.
	 */
	public void click(View view) {
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private FTP ftp;

	/**
	 * Connects on a background thread, replacing any earlier connection, then uploads the file to
	 * the "\\" remote folder. A failed connect sets linkflag false so the upload is skipped; every
	 * outcome is posted to mHandler.
	 */
	private void uploadData(final File file, final String host, final String user, final String pwd) throws IOException {
		showDiag("更新数据", "正在更新数据...", true);
		new Thread() {
			public void run() {
				try {
					if (ftp != null) {
						ftp.closeConnect();
					}
					ftp = new FTP(host, user, pwd);
					ftp.openConnect();

					Message msg1 = mHandler.obtainMessage(MSG_LOAD_FROM_SERVER_SUCESS);
					mHandler.sendMessage(msg1);
				} catch (Exception e) {
					linkflag = false;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(DownActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
						}
					});
					mHandler.obtainMessage(MSG_LOAD_FROM_SERVER_FAILURE).sendToTarget();
					e.printStackTrace();
				}
				if (linkflag) {
					Log.e("DDDCC", "UUUU");
					try {
						Result result = ftp.uploading(file, "\\");
						Message msg1 = mHandler.obtainMessage(MSG_UPLOAD_SUCESS);
						msg1.obj = result;
						mHandler.sendMessage(msg1);
					} catch (IOException e) {
						mHandler.obtainMessage(MSG_UPLOAD_FAILURE).sendToTarget();
						e.printStackTrace();
					}
				}

			}
		}.start();
	}

	/**
	 * show=true opens a new progress dialog; false dismisses the one last stored, and errors such
	 * as no dialog yet are only logged.
	 */
	private void showDiag(final String title, final String msg, final boolean show) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (show)
						progressDialog = ProgressDialog.show(DownActivity.this, title, msg);
					else
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Deletes only the direct entries of dir; File.delete fails on a subfolder that still has
	 * contents.
	 */
	private static void deleteFiles(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;

		for (File file : dir.listFiles()) {
			file.delete(); // 删除所有文件
		}
	}
}
