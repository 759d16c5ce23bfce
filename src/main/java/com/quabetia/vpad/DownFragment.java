/*
 * Lists the vehicle data packages from a server JSON index that are missing or outdated on
 * external storage, downloads and unzips them one at a time or in batches, and first uploads any
 * locally collected data by FTP. onCreateView starts the FTP upload through uploadData and the
 * JSON fetch through getJson; the JSON arrives on `handler`, which fills mFileList for the
 * adapter. Each download runs in a DownloadThread, which reports byte progress to a per-row
 * MyHandler and, when done, bumps the shared count and records its result in sigdone. The batch
 * loop started by the allLoad button watches count to work through mFileList in groups, while
 * onItemDo watches sigdone to drop a single finished row. Upload progress and outcomes go through
 * mHandler and showDiag.
 */
package com.quabetia.vpad;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载更新界面
 */
public class DownFragment extends Fragment implements DownImpl {
	/**
	 * Message codes for mHandler in the FTP upload path; they share numbers with the codes for
	 * `handler` but are only ever sent to mHandler.
	 */
	private static final int MSG_LOAD_FROM_SERVER_SUCESS = 1;
	private static final int MSG_LOAD_FROM_SDCARD_SUCESS = 2;
	private static final int MSG_UPLOAD_SUCESS = 3;
	private static final int MSG_DOWNLOAD_SUCESS = 4;
	private static final int MSG_DOWNLOAD_FAILURE = 5;
	private static final int MSG_UPLOAD_FAILURE = 6;
	private static final int MSG_LOAD_FROM_SERVER_FAILURE = 7;
	/**
	 * Codes handled by `handler`: UPDATEDOWN starts a batch, UPDATEDIS retires a finished batch,
	 * UPDATESIG starts one row's download, and UPDATESIGDIS removes a row whose single download
	 * installed.
	 */
	protected static final int UPDATEDOWN = 1;
	protected static final int UPDATEDIS = 2;
	protected static final int UPDATESIG = 3;
	protected static final int UPDATESIGDIS = 4;
	public static int progress = 0;
	private static long time = System.currentTimeMillis();
	public static boolean OPENTHREAD = true;
	public static int ThreadCount = 4;

	private Button allLoad;
	/**
	 * Base URL of the package server; the JSON index URL and every package URL are this plus a
	 * file name.
	 */
	private String downPath = Util.server("http://203.0.113.1:8080/ZYALL/");
	private String carVersion = "EVupd.json";

	private String carPath = "/sdcard/ZyDiagSys/CarInf/"; // 车辆文件存储路径
	private String carCPath = "/sdcard/ZyDiagSys/CarInfCP/";// 车辆备份文件存储路径

	/**
	 * Downloaded archives are written under this root, which ends with a separator.
	 */
	private String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator; // 获得SD卡根目录

	private String newVerJSON;// 最新版本JSON数据
	private WaitDialog waitDialog;
	private ListView mLvFile = null;
	/**
	 * DownloadThreads finished in the current batch, successful or not; download threads increment
	 * it under a lock on the fragment, and the batch loop resets it.
	 */
	private volatile int count = 0;
	/**
	 * Rows in the current batch, 0 to 4; 0 ends the batch loop, and UPDATEDIS sets the size of
	 * each following batch.
	 */
	private volatile int batchSize = 0;
	// 单个下载结束的车型文件名 -> 是否已安装
	private final Map<String, Boolean> sigdone = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Set when a batch may start; the batch loop clears it and posts UPDATEDOWN, and UPDATEDIS
	 * sets it again while rows remain.
	 */
	private volatile boolean downedflag = false;
	private List<Version> versions = null;
	/**
	 * Rows shown by mAdapter, holding only packages that still need installing; batch and single
	 * downloads remove rows from it.
	 */
	private List<FileInfo> mFileList = null;
	private FileListAdapter mAdapter = null;

	public List<File> file = new ArrayList<File>();
	private ProgressDialog progressDialog;
	/**
	 * Cleared when the FTP connect fails; nothing here sets it back, so later uploadData calls on
	 * this instance skip the upload step.
	 */
	private boolean linkflag = true;
	private FTP ftp;

	/**
	 * Shows the wait dialog that the JSONSTRING case later dismisses, uploads collected data if
	 * any, and starts the JSON fetch; the adapter wraps mFileList itself, so rows added when the
	 * JSON arrives appear after notifyDataSetChanged.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download, container, false);
		mLvFile = (ListView) view.findViewById(R.id.lvFile);
		allLoad = (Button) view.findViewById(R.id.allup);
		mFileList = new ArrayList<FileInfo>();
		waitDialog = new WaitDialog(getActivity());
		waitDialog.setContent(getString(R.string.loading));
		waitDialog.show();
		try {
			if (FileUtil.isFileExist(staticVal.collectPath)) // 判断本地采集数据是否存在
			{
				// If collectPath is not a directory, list() returns null and the exception is
				// caught below, so the upload is skipped.
				if (new File(staticVal.collectPath).list().length > 0)// 文件夹下是否有文件
					try {
						// Only the host part of the FTP URL from Util.server is used; the whole
						// collect folder is uploaded.
						uploadData(new File(staticVal.collectPath), java.net.URI.create(Util.server("ftp://203.0.113.1")).getHost(), "YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
					} catch (IOException e) {
						e.printStackTrace();
					} // 上传服务器
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		getJson(downPath + carVersion);// 获取服务器上的JSON
		mAdapter = new FileListAdapter(getActivity().getApplicationContext(), mFileList, this);
		mLvFile.setAdapter(mAdapter);

		allLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is greyed and disabled and never re-enabled here, so the batch
				// download runs at most once per view.
				allLoad.setTextColor(0xff838b8b);
				allLoad.setEnabled(false);
				new Thread() {
					@Override
					public void run() {
						// -1 means the ListView has no laid-out rows, so nothing is downloaded and
						// the loop below never runs.
						if (mLvFile.getLastVisiblePosition() == -1) {
							Log.e("kkkk", "zzzz");
							batchSize = 0;
						} else {
							// Batch size is 1 when fewer than four rows are visible and 4
							// otherwise; for example rows 0 to 5 visible gives 6, so 4 rows
							// download at once.
							batchSize = mLvFile.getLastVisiblePosition() - mLvFile.getFirstVisiblePosition();
							batchSize = batchSize + 1;
							if (batchSize < 4) {
								batchSize = 1;
							} else
								batchSize = 4;
							Log.e("down", Integer.valueOf(mLvFile.getFirstVisiblePosition()).toString());
							Log.e("down", Integer.valueOf(mLvFile.getLastVisiblePosition()).toString());
							Log.e("down", Integer.valueOf(batchSize).toString());
							// downedflag true makes the first loop pass post UPDATEDOWN; count
							// restarts for this batch.
							downedflag = true;
							count = 0;
							// Polls without sleeping until UPDATEDIS finds mFileList empty or no
							// laid-out rows and sets batchSize to 0.
							while (batchSize != 0) {

								if (downedflag) {
									downedflag = false;
									sendMessage(UPDATEDOWN);

								}
								// Every thread of the batch has finished, whether it succeeded or
								// not, so the batch is retired on the handler; UPDATEDIS then sets
								// downedflag again if rows remain, which starts the next batch.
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

		return view;
	}

	/**
	 * UPDATESIG on the handler starts the DownloadThread, and this thread waits for the file's
	 * entry in sigdone, removing it when found; only a successful install posts UPDATESIGDIS, so a
	 * failed row stays in the list for another try.
	 */
	@Override
	public void onItemDo(final View v, final int pos) {
		final FileInfo fi = mFileList.get(pos);

		new Thread() {
			@Override
			public void run() {

				boolean sigdownedflag = true;

				Message msg = Message.obtain();
				msg.what = UPDATESIG;
				msg.obj = fi;
				handler.sendMessage(msg);
				// Busy-waits with no sleep or timeout; it ends only once a DownloadThread for this
				// file name has put its result.
				while (sigdownedflag) {

					Boolean installed = sigdone.remove(fi.getFileName());
					if (installed != null) {
						sigdownedflag = false;
						Message msg2 = Message.obtain();
						msg2.what = UPDATESIGDIS;
						msg2.obj = fi;
						if (installed)
							handler.sendMessage(msg2);

					}

				}
			}
		}.start();
	}

	/**
	 * 通过网络请求下载Json数据
	 *
	 * @param path
	 */
	private void getJson(final String path) {
		// Fetches off the UI thread; a 200 body, decoded as gb2312, goes to `handler` as
		// JSONSTRING, while any other status or an I/O error shows the blocking dialog that closes
		// the activity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 将URL与HttpGet对象建立
				HttpGet httpGet = new HttpGet(path);
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					Log.e(TAG, "statusCode = " + statusCode);
					if (statusCode == HttpStatus.SC_OK) {
						// 请求和响应都成功了
						Message msg = Message.obtain();
						msg.what = JSONSTRING;
						// 获取服务器传送过来的消息实体
						HttpEntity mEntity = httpResponse.getEntity();
						String response = EntityUtils.toString(mEntity, "gb2312"); // 将获取到的数据转化成string类型

						msg.obj = response;
						handler.sendMessage(msg);

					} else {
						showMesg1("出错信息", getString(R.string.severerror));
					}

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					showMesg1("出错信息", getString(R.string.severerror));
				} catch (IOException e1) {
					e1.printStackTrace();
					showMesg1("出错信息", "网络连接出错!请检查网络");
				}

			}
		}).start();
	}

	/**
	 * 主动向handler发送消息
     */
	public void sendMessage(int message) {
		// Lets the batch thread post UPDATEDOWN and UPDATEDIS to the handler; nothing is sent when
		// handler is null.
		if (handler != null) {
			Message msg = Message.obtain(handler, message);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Each call starts its own thread; pb and tv must be the row's own views, since progress is
	 * drawn into them.
	 */
	private void download(String url, String fileName, String targetPath, ProgressBar pb, TextView tv, String unzipPath) {

		new DownloadThread(url, fileName, targetPath, pb, tv, unzipPath).start();
	}

	/**
	 * Posts to the UI thread so worker threads can call it; the dialog can't be cancelled and its
	 * OK button finishes the host activity.
	 */
	private void showMesg1(final String title, final String msg) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(title);
				builder.setMessage(msg);
                builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});
				builder.create().show();

			}
		});

	}

	@SuppressWarnings("unused")
	private File isFileOk(FileInfo fileInfo) {
		File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZenDown/");
		File file = new File(dirs, fileInfo.getFileName());
		if (file.exists()) {
			return file;
		}
		return null;
	}

	/**
	 * Both paths are resolved canonically, so '..' segments and symlinks are followed before
	 * comparing; base "/a" with child "b/../../c" resolves to "/c" and returns false. Requiring
	 * the separator after the base keeps a sibling such as "/ab" from matching "/a". An I/O error
	 * rejects the path.
	 */
	private static boolean isInside(String base, String child) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String childPath = new File(base, child).getCanonicalPath();
			return childPath.equals(basePath) || childPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Accepts a server entry only if its zip name stays inside both roots (it is written under
	 * root but unzipped from "/sdcard/") and every '|'-separated unzip folder, alone and with the
	 * car name appended, stays inside carPath and carCPath.
	 */
	private boolean isEntryInside(String fileName, String unZippath, String carname) {
		if (!isInside(root, fileName) || !isInside("/sdcard/", fileName)) {
			return false;
		}
		// The brackets make '|' literal in the regex; a bare "|" pattern would split between every
		// character.
		for (String part : unZippath.split("[|]")) {
			if (!isInside(carPath, part) || !isInside(carPath, part + carname)
					|| !isInside(carCPath, part + carname)) {
				return false;
			}
		}
		return true;
	}

	protected static final String TAG = "DownActivity";

	protected static final int JSONSTRING = 0;

	/**
	 * Handles messages on the looper of the thread that created the fragment; worker threads reach
	 * it only through messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEDOWN:
				// Row view i is paired with list entry i, which line up when the first visible
				// position is 0; a failure for one row is printed and the other rows still start.
				for (int i = 0; i < batchSize; i++) {
					Log.e("dddddd", "cccccc");
					try {
						View v = mLvFile.getChildAt(i);
						Button bstart = (Button) v.findViewById(R.id.btStart);
						bstart.setVisibility(View.GONE);
						ProgressBar pb = (ProgressBar) v.findViewById(R.id.pbprogress);
						TextView tv = (TextView) v.findViewById(R.id.tvProgress);
						download(mFileList.get(i).getUrl(), mFileList.get(i).getFileName(), root, pb, tv,
								mFileList.get(i).getUnZippath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case UPDATEDIS:

				// Removes the batch from the front, matching the first batchSize entries that
				// UPDATEDOWN started.
				for (int j = 0; j < batchSize; j++) {
					mFileList.remove(0);
				}
				Log.e("downnnn", Integer.valueOf(mFileList.size()).toString());
				if (mFileList.size() == 0)
					batchSize = 0;
				mAdapter.notifyDataSetChanged();
				if (mFileList.size() != 0) {
					if (mLvFile.getLastVisiblePosition() == -1) {
						Log.e("jjjj", "gggg");
						batchSize = 0;
					}
					else {
						Log.e("hhhh", "gggg");
						Log.e("lastvis", Integer.valueOf(mLvFile.getLastVisiblePosition()).toString());
						Log.e("firstvis", Integer.valueOf(mLvFile.getFirstVisiblePosition()).toString());
						// Next batch: 4 rows, or 1 when fewer than four rows are laid out, capped
						// at the rows left; e.g. 6 left gives 4, then 2 left gives 2, then an
						// empty list gives 0 and the batch loop stops.
						int nextBatchSize = 4;
						if (mLvFile.getChildCount() < 4)
							nextBatchSize = 1;
						Log.e("discount1=", Integer.valueOf(nextBatchSize).toString());
						if (nextBatchSize > mFileList.size()) {
							batchSize = mFileList.size();

						} else {
							batchSize = nextBatchSize;

						}

					}

				}

				Log.e("down11", Integer.valueOf(batchSize).toString());
				// Re-arms the batch loop only when rows remain.
				if (mFileList.size() != 0) {
					Log.e("lllll", "jjjjjjj");
					downedflag = true;
				}
				break;
			case UPDATESIGDIS:
				// Removes the posted FileInfo by equals rather than by index, so earlier removals
				// don't change which row goes.
				mFileList.remove(msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			
			case UPDATESIG: {
				// Child views exist only for laid-out rows, so the list position is offset by the
				// first visible position.
				final int position = mFileList.indexOf(msg.obj);

				View v = mLvFile.getChildAt(position - mLvFile.getFirstVisiblePosition());
				Button bstart1 = (Button) v.findViewById(R.id.btStart);
				bstart1.setVisibility(View.GONE);
				ProgressBar pb = (ProgressBar) v.findViewById(R.id.pbprogress);
				TextView tv = (TextView) v.findViewById(R.id.tvProgress);
				download(mFileList.get(position).getUrl(), mFileList.get(position).getFileName(), root, pb, tv,
						mFileList.get(position).getUnZippath());

			}
				break;
			case JSONSTRING: {

				// 将json串保存到内存一份
				newVerJSON = (String) msg.obj;
				// Parses the index and keeps only packages not yet installed at the server's
				// version with a backed-up icon.
				boolean uninstalledFound = false;
				try {
					JSONArray jsonArray = new JSONArray(newVerJSON);
					// 循环对比车辆版本信息
					for (int i = 0, y = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// 获取车辆Json的版本号和图片路径，从备份里比较版本
						String zipname = jsonObject.getString("fileName");
						// Car name is the zip name without its last extension, e.g. "A6.zip" gives
						// "A6"; it names the unpacked folder.
						String carname = zipname.substring(0, zipname.lastIndexOf("."));
						String unzipPath = jsonObject.getString("unZippath");
						// For a multi-folder entry, the first folder whose backup icon is missing
						// is checked; if all have one, the text up to the first '/' is used. E.g.
						// "EV/|HEV/" with only EV/ backed up picks "HEV/"; with both backed up it
						// becomes "EV/".
						if (unzipPath.contains("|")) {
							uninstalledFound = false;
							String[] unzips = unzipPath.split("[|]");
							for (int j = 0; j < unzips.length; j++) {
								if (!FileUtil.isFileExist(carCPath + unzips[j] + carname + "/car.png")) {

									unzipPath = unzips[j];
									// Pushes j past the end to leave the loop at the first missing
									// folder.
									j = unzips.length + 10;
									uninstalledFound = true;
								}
							}
							if (!uninstalledFound) {
								unzipPath = unzipPath.substring(0, unzipPath.indexOf("/") + 1);
							}
						}
						boolean sameVersion = false;
						boolean iconBackedUp = false;
						boolean upToDate = false;
						if (FileUtil.isFileExist(
								carPath + unzipPath + carname + "/init.xml")) {
							Log.e("kkkk", "llll");
							Log.e("zzz", carname);
							Log.e("uuu", jsonObject.getString("unZippath"));
							FileInputStream is = null;
							try {
								File inputFile = new File(
										carPath + unzipPath + carname + "/init.xml");
								is = new FileInputStream(inputFile);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}
							try {

								// A parse error leaves an empty version list, so the compared
								// local version is empty after trimming.
								versions = SaxPersonService.readXML(is);
							} catch (Exception e1) {
								e1.printStackTrace();
								versions = new ArrayList<Version>();
							}

							String version = " ";
							// The last Version read wins.
							for (Version vp : versions) {
								version = vp.getVersion();

							}

							if (version.trim().equals(jsonObject.getString("version").trim())) {
								sameVersion = true;// 版本一致

							}
							if (FileUtil.isFileExist(
									carCPath + unzipPath + carname + "/car.png")) {
								iconBackedUp = true;// 备份车辆图片存在

							}
						}
						// A row is offered unless both the version matches and the backup icon
						// exists; the full unZippath from the JSON, not the chosen folder, is what
						// isEntryInside checks and what the row stores.
						upToDate = sameVersion && iconBackedUp;
						if (!upToDate && isEntryInside(zipname, jsonObject.getString("unZippath"), carname)) {
							FileInfo fileInfo;
							try {
								fileInfo = new FileInfo();
								// Ids count only the rows added, so they run 0, 1, 2 even when
								// entries are skipped.
								fileInfo.setId(y);
								Log.v(TAG, Integer.valueOf(i).toString());
								fileInfo.setFileName(jsonObject.getString("fileName"));
								Log.v(TAG, jsonObject.getString("fileName"));
								fileInfo.setDownName(jsonObject.getString("carName"));
								Log.v(TAG, jsonObject.getString("carName"));
								fileInfo.setUrl(downPath + jsonObject.getString("fileName"));
								Log.v(TAG, fileInfo.getUrl());
								fileInfo.setUnZippath(jsonObject.getString("unZippath"));
								Log.v(TAG, fileInfo.getUnZippath());
								fileInfo.setVersion(jsonObject.getString("version"));
								fileInfo.setDate(jsonObject.getString("date"));
								fileInfo.setDepict(jsonObject.getString("depict"));

								mFileList.add(fileInfo);
								y = y + 1;

							} catch (Exception e) {
								// A missing key drops just this entry; the rest of the index is
								// still processed.
								Log.e("download", e.getMessage());
							}
						}

					}
					// The wait dialog is dismissed only after a parse that completes; a
					// JSONException goes straight to the toast.
					waitDialog.dismiss();
					mAdapter.notifyDataSetChanged();

				} catch (JSONException e1) {

					e1.printStackTrace();
					Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_LONG).show();

				}
			}
				break;
			default:
				break;
			}
		}

	};

	public void click(View view) {
		getActivity().finish();
	}

	/**
	 * Downloads one package to targetPath plus its file name, unpacks it into each target folder
	 * and copies init.xml and car.png to the backup tree; whatever happens, it then counts itself
	 * toward the batch and records its result in sigdone.
	 */
	public class DownloadThread extends Thread {
		private String url = "";// 下载路径
		private String targetPath = "";// 下载目录
		private String filename = "";
		private String unzipPath = "";// 解压路径
		private long hasDownload = 0;// 已下载多少个字节
		private int len = -1;// 实际读取的字节数
		private byte[] buffer = new byte[1024 * 4];
		private long size = 0;// 长度
		private int rate = 0;// 百分比
		private MyHandler myHandler = null;// 修改界面
		private Message msg = null;
		private ProgressBar pb = null;
		private TextView tv = null;

		public DownloadThread(String url, String filename, String targetPath, ProgressBar pb, TextView tv,
				String unzipPath) {
			this.url = url;
			this.targetPath = targetPath;
			this.filename = filename;
			this.pb = pb;
			this.tv = tv;
			this.unzipPath = unzipPath;
			// Created on the thread that calls download, which here is the handler's, so progress
			// messages are handled there.
			myHandler = new MyHandler(this.pb, this.tv);
		}

		@Override
		public void run() {
			File file = new File(targetPath + filename);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			boolean downed = false;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				size = conn.getContentLength();
				// 读取输入流所得数据
				InputStream is = conn.getInputStream();
				// 输出到本地硬盘
				OutputStream os = new FileOutputStream(file);

				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					hasDownload += len;
					// Percentage done, e.g. 50,000 of 200,000 bytes gives 25; one message is sent
					// per buffer read.
					rate = (int) (hasDownload * 100 / size);
					msg = new Message();
					msg.arg1 = rate;
					myHandler.sendMessage(msg);// 发送msg信息

					System.out.println(rate + "%");
				}
				downed = true;

			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 对downFile进行处理-----start: 下载完成才解压; 下载或解压出错时提示出错, 单个下载的车型留在列表中
				try {
					// Throwing on a failed download routes it to the same catch as unzip errors,
					// so both show the error dialog and leave downed false.
					if (!downed)
						throw new IOException("download failed: " + url);
					String carname = filename.substring(0, filename.lastIndexOf("."));
					if (unzipPath.contains("|")) {// 存在多个路径
						String[] unzips = unzipPath.split("[|]");
						for (int j = 0; j < unzips.length; j++) {
							// Unpacks the same archive into each folder, then backs up init.xml
							// and car.png, which the JSON check later uses to treat the package as
							// current.
							ZipUtil.upZipFile(new File("/sdcard/" + filename), carPath + unzips[j]);

							// 填充downfile文件
							FileUtil.creatSDDir(carCPath + unzips[j] + carname);
							FileUtil.copyFile(new File(carPath + unzips[j] + carname + "/init.xml"),
									carCPath + unzips[j] + carname + "/init.xml");
							FileUtil.copyFile(new File(carPath + unzips[j] + carname + "/car.png"),
									carCPath + unzips[j] + carname + "/car.png");
						}
					} else {

						ZipUtil.upZipFile(new File("/sdcard/" + filename), carPath + unzipPath);

						// 填充downfile文件
						FileUtil.creatSDDir(carCPath + unzipPath + carname);
						FileUtil.copyFile(new File(carPath + unzipPath + carname + "/init.xml"),
								carCPath + unzipPath + carname + "/init.xml");
						FileUtil.copyFile(new File(carPath + unzipPath + carname + "/car.png"),
								carCPath + unzipPath + carname + "/car.png");
					}
					// The archive is deleted only after every unpack and copy succeeded.
					FileUtil.deleteFile(new File("/sdcard/" + filename));

				} catch (Exception e) {
					e.printStackTrace();
					downed = false;
					showMesg1("出错信息", "网络连接出错!请检查网络");
				}
				// count goes up even after a failure, so a batch always completes; sigdone gets
				// the real result for the single-download waiter.
				synchronized (DownFragment.this) {
					count++;
				}
				Log.e("count=", Integer.valueOf(count).toString());
				sigdone.put(filename, downed);
				// 对downFile-----end
			}
		}
	}

	/**
	 * Writes a percentage into one row's progress bar and label.
	 */
	public class MyHandler extends Handler {// 更新下载进度显示

		private ProgressBar progressBar;
		private TextView textView;

		public MyHandler(ProgressBar progressBar, TextView textView) {
			this.progressBar = progressBar;
			this.textView = textView;
		}

		@Override
		public void handleMessage(Message msg) {
			progressBar.setProgress(msg.arg1);
			textView.setText(msg.arg1 + "%");

			super.handleMessage(msg);
		}

	}
	
	/**
	 * Shows the upload progress dialog, then on a worker thread closes any earlier FTP connection,
	 * connects and uploads the folder to the remote "\\" path; mHandler receives the connect and
	 * upload outcomes and dismisses the dialog.
	 */
	private void uploadData(final File file, final String host, final String name, final String password)
            throws IOException {
        showDiag("更新数据", "正在更新数据...", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    if (ftp != null) {
                        ftp.closeConnect();
                    }
                    ftp = new FTP(host, name, password);
                    ftp.openConnect();
                    Message msg = mHandler.obtainMessage(MSG_LOAD_FROM_SERVER_SUCESS);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                	linkflag=false;
                	getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "连接服务器失败", Toast.LENGTH_LONG).show();
                        }
                    });
                    mHandler.obtainMessage(MSG_LOAD_FROM_SERVER_FAILURE).sendToTarget();
                    e.printStackTrace();
                }
                // Skips the upload when this or an earlier connect failed.
                if(linkflag){
                
                Log.e("DDDCC", "UUUU");
                try {
                    Result result = ftp.uploading(file, "\\");
                    Message msg = mHandler.obtainMessage(MSG_UPLOAD_SUCESS);
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    mHandler.obtainMessage(MSG_UPLOAD_FAILURE).sendToTarget();
                    e.printStackTrace();
                }
              }
            }
        }.start();
    }
	/**
	 * true shows a new ProgressDialog and keeps it in progressDialog; false dismisses that one.
	 * Both run on the UI thread, and an error such as dismissing before any show is only printed.
	 */
	private void showDiag(final String title, final String msg, final boolean flag) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (flag) {
                        progressDialog = ProgressDialog.show(getActivity(), title, msg);
                    }else {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
	
	/**
	 * Deletes the direct children of a directory but not the directory itself; File.delete does
	 * not remove a non-empty subfolder.
	 */
	private static void deleteFiles(File files) {
        if (files != null && files.exists()) {
            if (files.isDirectory()) {
                File[] fs = files.listFiles();
                for (File f : fs) {
                    f.delete();
                }
            }
        }
    }
	
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
           
            // After a successful upload the collected files are deleted, so the files removed here
            // are not sent again on the next visit.
            case MSG_UPLOAD_SUCESS:
                showDiag("上传数据", "正在上传数据...",false);
                Result result = (Result) msg.obj;
                if (result != null && result.isSucceed()) {
                    Log.e(TAG,"uploading ok...time:" + result.getTime() + " and size:" + result.getSize());
                    deleteFiles(new File(staticVal.collectPath));
                }else {
                    Log.e(TAG,"uploading fail");
                }
                break;
                
            case MSG_UPLOAD_FAILURE:
                showDiag("上传数据", "正在上传数据...",false);
                Log.e(TAG,"upload fail");
                break;
            case MSG_LOAD_FROM_SERVER_FAILURE:
                showDiag("上传数据", "正在上传数据...",false);
                Log.e(TAG,"connect faile");
                break;
            // A successful connect only logs; the dialog stays up until the upload outcome
            // arrives.
            case MSG_LOAD_FROM_SERVER_SUCESS:
                Log.e(TAG,"connect success");
                break;

            default:
                break;
            }
        }

    };

}
