/*
 * Shows a searchable grid of vehicle entries and, on tap, routes to a diagnostic menu or loads
 * native libraries first. onCreate builds `cars` in one of two ways: from `allmenu.txt` lines of
 * the form title|path, or by walking the CarInfCP/NER tree for car.png files, titling each from
 * its folder's init.xml and ordering by sort.txt. Pinyin sets are kept in two lists indexed like
 * `cars`; the search watcher uses them to refill `filtered`, the list shared with the adapter.
 * onItemClick derives product and kind from the image path, sets static fields on staticVal and
 * Util, and bumps count.txt. It then starts a menu activity, or calls init/loadSO, which copy each
 * .so into the private libs dir and load it.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ShowCarData extends Activity implements AdapterView.OnItemClickListener {

	private static final String TAG = "Mydis";
	private RelativeLayout headerLayout;
	private LinearLayout btnline;
	private TextView numText;
	private Button btnDel, btnSelectAll, btnCancel, btnClear;
	private boolean isState;
	private GridView gridView;
	private ShowCarAdapter adapter;
	private Context mContext;
	private String libPath = "/libDiag.so";
	/**
	 * Lines of sort.txt, each key=index; null when sort.txt is absent, which makes getSortIndex
	 * return 999 for every entry.
	 */
	private List<String> strList = null;
	private Step actStep = new Step();
	/**
	 * All entries; index i here matches index i in pinYinList and pinYinAllList, so the order must
	 * not change after onCreate builds those lists.
	 */
	private List<Picture> cars = new ArrayList<Picture>();
	private EditText search;
	/**
	 * The list handed to ShowCarAdapter; it is cleared and refilled in place, so the adapter keeps
	 * seeing the same object.
	 */
	private List<Picture> filtered = new ArrayList<Picture>();
	private List<Set<String>> pinYinList;
	private List<Set<String>> pinYinAllList;
	/**
	 * Subfolder under CarInfCP that is listed or scanned; set in onCreate.
	 */
	private String mypath;
	private ArrayList<File> listFile;
	/**
	 * Absolute scan root; stays null when external storage is not mounted.
	 */
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.showcarmenu);
		// Util.selectKind ends with a backslash, which onItemClick strips before appending ">" and
		// the car name.
		mypath="/NER";
		Util.selectKind=getString(R.string.ner)+"\\";
		gridView = findViewById(R.id.grid_view);
		search = findViewById(R.id.search);
		// Each allmenu.txt line is expected to hold both "|" and "ZyDiagSys". For example,
		// Foo|/x/ZyDiagSys/CarInfCP/NER/A/B/car.png checks
		// /sdcard/ZyDiagSys/CarInfCP/NER/A/B/car.png and, if it exists, adds title Foo with the
		// full text after "|" as the image path.
		if (FileUtil.isFileExist("/sdcard/ZyDiagSys/CarInfCP"+mypath+"/allmenu.txt")) {
			List<String> list1 = FileUtil.readFile(new File("/sdcard/ZyDiagSys/CarInfCP"+mypath+"/allmenu.txt"), 1, 200);
			cars = new ArrayList<Picture>();
			for (int i = 0; i < list1.size(); i++) {
				String s = list1.get(i);
				Log.e("kkkkjjj", "/sdcard/"+s.substring(s.indexOf("ZyDiagSys")));
				if (FileUtil.isFileExist("/sdcard/"+s.substring(s.indexOf("ZyDiagSys")))) {
					Log.e("lllllll", "dddd");
					Picture b = new Picture(s.substring(0,s.indexOf("|")), s.substring(s.indexOf("|")+1));
					cars.add(b);
				}
			}
		}else{
			// Without allmenu.txt, every car.png under the root is collected, and initData builds
			// titles from the sibling init.xml.
			listFile = new ArrayList<File>();
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+"ZyDiagSys" + File.separator +"CarInfCP"+mypath;
			}else{
				// finish only schedules closing, so execution continues with path null; the
				// exception that getAllFiles then raises is caught below.
				finish();
			}
			try {
				getAllFiles(path);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// strList must be loaded before initData, because initData's sort calls getSortIndex,
			// which reads it.
			if (FileUtil.isFileExist(path+"/sort.txt")) {
				strList = FileUtil.readFile(new File(path+"/sort.txt"), 1, 200);
			}
			initData();
		}

		// Built only after cars is final, so pinYinList.get(i) and pinYinAllList.get(i) describe
		// cars.get(i).
		pinYinList = new ArrayList<Set<String>>();
		pinYinAllList = new ArrayList<Set<String>>();
		PinYin4j pinYin4j = new PinYin4j();

		for (int i = 0; i < cars.size(); i++) {
			Log.e("zzzzz", "AAA");
			pinYinList.add(pinYin4j.getPinyin(cars.get(i).getTitle()));
			pinYinAllList.add(pinYin4j.getAllPinyin(cars.get(i).getTitle()));
			Log.e("zzzzz", "BBB");
		}
		Log.e("zzzzz", "CCCC");
		filtered.clear();
		filtered.addAll(cars);
		adapter = new ShowCarAdapter(this, filtered);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("aaaa", "zzzzz");
				// The query is lowercased before it is compared with titles and pinyin strings.
				String p = search.getText().toString().toLowerCase();
				// An empty query restores every entry; setting the adapter again also redraws the
				// grid from the start.
				if (p.equals("")) {
					List<Picture> tmpList = new ArrayList<Picture>();
					for (int i = 0; i < cars.size(); i++) {
						tmpList.add(cars.get(i));
					}
					filtered.clear();
					Log.e("aaaa", "cccc");
					filtered.addAll(tmpList);
					adapter.notifyDataSetChanged();
					gridView.setAdapter(adapter);
				} else {
					List<Picture> tmpList = new ArrayList<Picture>();
					for (int i = 0; i < cars.size(); i++) {
						Picture b = cars.get(i);
						if (b.getTitle().contains(p)) {
							tmpList.add(b);
						} else {

							// Reached only when the title did not match; one entry can be added
							// here twice, once per loop, so duplicates are removed below.
							for (String py : pinYinList.get(i)) {// 遍历文字对应的全拼

								if (py.contains(p)) {
									tmpList.add(b);
									break;
								}
							}
							for (String py_all : pinYinAllList.get(i)) {// 遍历每一个拼音后再拼起来整体匹配，比如：shen，han

								if (py_all.contains(p)) {
									tmpList.add(b);
									break;
								}

							}
						}
					}
					// No match leaves filtered empty, so the grid shows nothing.
					if (tmpList.size() == 0) {
						filtered.clear();
						filtered.addAll(tmpList);
						adapter.notifyDataSetChanged();
					} else {

						// Keeps the first occurrence of each image path by scanning j from the end
						// down to i+1. For example, [A,B,A] with i=0 removes index 2, giving
						// [A,B].
						for (int i = 0; i < tmpList.size(); i++) {// 去除重复项
							for (int j = tmpList.size() - 1; j > i; j--) {
								if (tmpList
										.get(i)
										.getImagePath()
										.equals(tmpList.get(j).getImagePath())) {
									tmpList.remove(j);
								}
							}
						}
						Log.e("dddd", tmpList.get(0).getTitle());
						filtered.clear();
						filtered.addAll(tmpList);
						adapter.notifyDataSetChanged();
						Log.e("cccc", filtered.get(0).getTitle());
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Builds one MenuDiag per name reported by the native Step list; jniGetListSum is queried
	 * again on each loop test.
	 */
	private List<MenuDiag> getData() {
		MenuDiag menu;
		MenuDiag[] listName = new MenuDiag[Step.jniGetListSum()]; // 创建MenuDiag,用于存一组同级别菜单的数据
		List<MenuDiag> mList = new ArrayList<MenuDiag>(); // 创建List,用于存放多个的listName
		for (int i = 0; i < Step.jniGetListSum(); i++) {
			menu = new MenuDiag(Step.jniGetListName(i));
			listName[i] = menu;
			mList.add(listName[i]);
		}
		return mList;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap proceeds only when seria.txt exists and its trimmed content passes the model
		// check; otherwise a tip dialog is shown.
		if (FileUtil.isFileExist("/sdcard/ZyDiagSys/seria.txt")) {

			String serria = FileUtil
					.readFile(new File("/sdcard/ZyDiagSys/seria.txt")).trim();
			if (serria.contains("ZS91") && !serria.equals("ZS9112614796")
					|| serria.contains("ZS9300000000")) {
				// The image must sit at .../CarInfCP/product/kind/car.png. For example,
				// /sdcard/ZyDiagSys/CarInfCP/NER/ZOTNER/car.png gives kind ZOTNER and product NER,
				// and sp becomes /sdcard/ZyDiagSys/CarInf/NER/ZOTNER.
				String imagePath = filtered.get(position).getImagePath();
				String sp = imagePath.substring(0, imagePath.lastIndexOf("/"));
				Log.v(TAG, sp);
				String kind = sp.substring(sp.lastIndexOf("/") + 1);
				Log.v(TAG, kind);
				sp = sp.substring(0, sp.lastIndexOf("/"));
				Log.v(TAG, sp);
				String product = sp.substring(sp.lastIndexOf("/") + 1);
				Log.v(TAG, product);
				sp = sp.substring(0, sp.lastIndexOf("/"));
				sp = sp.substring(0, sp.lastIndexOf("/") + 1)
						+ "CarInf/"+product+File.separator
						+ kind;
				Log.e("tm5path=",sp);
				// Same folder as sp, with a hard-coded /sdcard root and a trailing slash; the
				// branches below compare it with literal paths.
				staticVal.dbPath = "/sdcard/ZyDiagSys/CarInf" + File.separator
						+ product + File.separator + kind + File.separator;
				String carname = filtered.get(position).getTitle();
				
				// Per-entry tap counter, stored in the same folder as car.png; getPickCount reads
				// this file. Content that is not a number makes parseLong throw.
				String countPath = "/sdcard/ZyDiagSys/CarInfCP" + File.separator
						+ product + File.separator + kind + File.separator
						+ "count.txt";
				if (FileUtil.isFileExist(countPath)) {
					long code = Long.parseLong(FileUtil
							.readFile(new File(countPath)).trim());
					FileUtil.write(countPath, Long.toString(code + 1));
				} else {
					FileUtil.write(countPath, "1");
				}
				Util.selectCarName = carname;
				// For example, selectKind X\ with car name Y gives selectStr X>Y.
				Util.selectStr = Util.selectKind.substring(0,
						Util.selectKind.length() - 1)
						+ ">" + carname;
				System.out.println("selectcarname" + Util.selectCarName);
				// The six fixed folders each write a tag to info.txt and open ZotMenuActivity.
				// After them, any folder with index.txt opens SpecaMenuActivity. One Oth folder
				// launches another installed app when staticVal.isExtIns is set. Everything else
				// loads native libraries and opens DiagMenu.
				if (staticVal.dbPath.equals("/sdcard/ZyDiagSys/CarInf/Chn/ZOT/")) {
					staticVal.spepath = "Zot";
					FileUtil.write("/sdcard/ZyDiagSys/info.txt", staticVal.spepath);
					startActivity(new Intent(ShowCarData.this,
							ZotMenuActivity.class));
				} else if (staticVal.dbPath.equals("/sdcard/ZyDiagSys/CarInf/NER/ZOTNER/")) {
					staticVal.spepath = "ZOTNER";
					FileUtil.write("/sdcard/ZyDiagSys/info.txt", staticVal.spepath);
					startActivity(new Intent(ShowCarData.this,
							ZotMenuActivity.class));
				} else if (staticVal.dbPath.equals("/sdcard/ZyDiagSys/CarInf/NER/HANTNER/")) {
					staticVal.spepath = "HANTNER";
					FileUtil.write("/sdcard/ZyDiagSys/info.txt", staticVal.spepath);
					startActivity(new Intent(ShowCarData.this,
							ZotMenuActivity.class));
				} else if (staticVal.dbPath.equals("/sdcard/ZyDiagSys/CarInf/NER/DORTNER/")) {
					staticVal.spepath = "DORNER";
					FileUtil.write("/sdcard/ZyDiagSys/info.txt", staticVal.spepath);
					startActivity(new Intent(ShowCarData.this,
							ZotMenuActivity.class));
				} else if (staticVal.dbPath.equals("/sdcard/ZyDiagSys/CarInf/Chn/HANT/")) {
					staticVal.spepath = "Hant";
					FileUtil.write("/sdcard/ZyDiagSys/info.txt", staticVal.spepath);
					startActivity(new Intent(ShowCarData.this,
							ZotMenuActivity.class));
				} else if (staticVal.dbPath.equals("/sdcard/ZyDiagSys/CarInf/Chn/DORT/")) {
					staticVal.spepath = "Dor";
					FileUtil.write("/sdcard/ZyDiagSys/info.txt", staticVal.spepath);
					startActivity(new Intent(ShowCarData.this,
							ZotMenuActivity.class));
				} else if (FileUtil.isFileExist(staticVal.dbPath + "index.txt")) {
					startActivity(new Intent(ShowCarData.this,
							SpecaMenuActivity.class));
				} else if (staticVal.dbPath.equals("/sdcard/ZyDiagSys/CarInf/Oth/ABIMM/") && staticVal.isExtIns) {

					PackageManager packageManager = this.getPackageManager();

					Intent intent = packageManager
							.getLaunchIntentForPackage("com.yscoco.autorepair");
					startActivity(intent);
				} else {
					// init returns nonzero when the CarInf folder is missing or any .so fails to
					// load; DiagMenu is then not started.
					if (init(sp) != 0) {
						Toast.makeText(this, getString(R.string.loaderror), Toast.LENGTH_LONG)
								.show();
					} else {
						// isDemo is only ever set to true here, never reset.
						if (staticVal.dbPath.equals("/sdcard/ZyDiagSys/CarInf/Oth/demo/")) {
							staticVal.isDemo = true;
						}
						staticVal.currentPage = false;

						startActivity(new Intent(ShowCarData.this, DiagMenu.class));
					}
				}
			} else {
				showTips("设备非法!\n请确认设备型号与软件是否对应!");
			}
		} else {
			showTips("首次使用请先进设置里面配对连接VCI设备");
		}

	}

	/**
	 * 读取每个car.png所在目录下的init.xml文件，按其内容生成车型列表
	 */
	public void initData() {
		// Replaces cars with one entry per collected car.png. The title is a space followed by
		// language and version for each Version, concatenated: (en,1.0),(zh,2.0) gives " en  1.0zh
		// 2.0". If readXML throws, example stays null and the for-each throws, which is caught
		// below, so that entry is skipped.
		cars = new ArrayList<Picture>();
		for (int i = 0; i < listFile.size(); i++) {
			String s = listFile.get(i).toString();
			Log.e("path", s);
			String s1 = s.substring(0, s.lastIndexOf("/") + 1);
			File file = new File(s1 + "init.xml");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			List<Version> example = null;
			try {
				example = SaxPersonService.readXML(fis); // 调用工具类解析xml文档
			} catch (Exception e) {
				e.printStackTrace(); // 解析产生异常就捕获异常并且输出来
			}
			try {
				String name = " ";
				for (Version person : example) {
					name = name + person.getLanguage() + "  "
							+ person.getVersion();
				}
				Log.e("name", name);
				Picture b = new Picture(name, s);
				cars.add(b); // 添加到车型列表
			} catch (Exception e) {
				e.printStackTrace(); // 捕获异常并输出来
			}
		}
		// Collections.sort is stable, so entries with equal sort indexes keep their scan order.
		if (FileUtil.isFileExist(path+"/sort.txt")) {
			Collections.sort(cars, new SortIndexCompare());
		}
	}

	/**
	 * 读取选择次数，用于按选择次数降序进行排序
	 * 
	 * @param imagePath
	 * @return
	 */
	long getPickCount(String imagePath) {
		// Reads count.txt beside the image; 0 when absent.
		String sp = imagePath.substring(0, imagePath.lastIndexOf("/") + 1)
				+ "count.txt";
		if (FileUtil.isFileExist(sp)) {
			return Long.parseLong(FileUtil.readFile(new File(sp)).trim());
		} else {
			return 0;
		}
	}

	/**
	 * 取排序序号，排序条件在sort.txt中
	 * 
	 * @param imagePath
	 * @return
	 */
	int getSortIndex(String imagePath) {
		Log.e("fdfdfd", imagePath);
		// The first line whose key (text before its last "=") occurs in imagePath wins. For
		// example, ZOTNER=3 matched against .../ZOTNER/car.png returns 3. No match returns 999,
		// which places the entry after every indexed one.
		if (strList == null) {
			return 999;
		} else {
			for (int i = 0; i < strList.size(); i++) {
				if (imagePath.contains(strList.get(i).substring(0,
						strList.get(i).lastIndexOf("=")))) {
					String st = strList.get(i)
							.substring(strList.get(i).lastIndexOf("=") + 1)
							.trim();
					Log.e("chinadd", st);
					return Integer.parseInt(st);
				}
			}
			return 999;
		}
	}

	/**
	 * Orders higher tap counts first but treats counts within 5 of each other as equal. For
	 * example, lhs 3 vs rhs 10 returns 1 because 3+5<10, while 10 vs 6 returns 0.
	 */
	class PickCountCompare implements Comparator<Picture> {

		@Override
		public int compare(Picture lhs, Picture rhs) {
			if ((getPickCount(lhs.getImagePath()) + 5) < getPickCount(rhs.getImagePath())) {
				return 1;
			} else if (getPickCount(lhs.getImagePath()) > (getPickCount(rhs
					.getImagePath()) + 5)) {
				return -1;
			} else {
				return 0;
			}
		}

	}

	/**
	 * Ascending by sort index; each comparison rescans strList up to four times.
	 */
	class SortIndexCompare implements Comparator<Picture> {

		@Override
		public int compare(Picture lhs, Picture rhs) {
			if (getSortIndex(lhs.getImagePath()) < getSortIndex(rhs.getImagePath())) {
				return -1;
			} else if (getSortIndex(lhs.getImagePath()) > getSortIndex(rhs.getImagePath())) {
				return 1;
			} else {
				return 0;
			}

		}

	}

	/**
	 * 获取路径path下的所有名为 car.png的文件
	 * 
	 * @param path
	 */
	private void getAllFiles(String path) {

		// Depth-first search; listFiles returns null for a non-directory or on an I/O error, which
		// ends that branch. The result order follows listFiles.
		File file = new File(path);
		File[] subFile = file.listFiles();
		if (subFile == null) {
			return;
		}
		for (File tmp : subFile) {
			if (tmp.isDirectory()) {
				getAllFiles(tmp.toString());
			} else if (tmp.getName().equals("car.png")) {
				listFile.add(tmp);
				System.out.println(tmp.getAbsolutePath());
			}
		}
	}

	/**
	 * One-button dialog that only dismisses itself.
	 */
	private void showTips(String showString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tishi));
		builder.setMessage(showString);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Loads a single fixed library through loadSO and returns its status code.
	 */
	public int loadaes() {
		mContext = this;
		return loadSO(this, "/ZyDiagSys/libppjjaa.so");
	}


	/**
	 * path is the CarInf entry folder. Each .so in it is passed to loadSO relative to external
	 * storage: substring(7) drops the seven-character "/sdcard" prefix, so
	 * /sdcard/ZyDiagSys/CarInf/NER/X/ plus a.so gives /ZyDiagSys/CarInf/NER/X/a.so. Loading stops
	 * at the first nonzero result.
	 */
	public int init(String path) {
		mContext = this;
		if (!new File(path).isDirectory()) {
			return 1;
		}
		ArrayList<String> list = getFileName(path, ".so");
		for (String file : list) {
			Log.e(TAG, "result:" + file);
			int result = loadSO(mContext, (staticVal.dbPath.substring(7) + file));
			if (result != 0) {
				return result;
			}
		}

		return 0;
	}


	/**
	 * Returns the names, not the paths, of non-directory files whose trimmed, lowercased name ends
	 * with tail, so tail must be lowercase. listFiles returns null for a missing folder, which
	 * init guards against with its isDirectory check.
	 */
	public ArrayList<String> getFileName(String fileAlbumPath, String tail) {
		ArrayList<String> list = new ArrayList<String>();
		File[] listTemp = new File(fileAlbumPath).listFiles();
		for (int i = 0; i < listTemp.length; i++) {
			if (!listTemp[i].isDirectory()) {
				String filename = listTemp[i].getName();
				Log.e("fileaddddd=", filename);
				if (filename.trim().toLowerCase().endsWith(tail)) {
					list.add(filename);
				}
			}
		}
		return list;
	}

	/**
	 * Returns 0 on success, 1 when neither the requested file nor the fallback libDiag.so exists,
	 * -3 for an empty file name, and -1 on any exception or link error. The private libs dir is
	 * emptied first, so each call copies a fresh file.
	 */
	private int loadSO(Context context, String soName) {
		deleteFiles(context.getDir("libs", Context.MODE_PRIVATE));
		Pattern pattern = Pattern.compile("[/]+");
		try {
			String soPath = Environment.getExternalStorageDirectory() + soName;
			Log.v(TAG, "localPath:" + soPath);
			// Splits on runs of "/"; the last token names the copy in the libs dir, even when the
			// fallback library is the file actually copied.
			String tokens[] = pattern.split(soName);
			if (tokens == null || tokens.length <= 0
					|| tokens[tokens.length - 1] == "") {
				Log.v(TAG, "File path error!");
				return -3;
			}
			File soFile = new File(soPath);
			if (!soFile.exists()) {
				Log.v(TAG, soFile.getAbsolutePath() + " is not fond!");
				soFile = new File(Environment
						.getExternalStorageDirectory() + "/ZyDiagSys/libDiag.so");
				if (!soFile.exists()) {
					return 1;
				}
			}
			FileInputStream is = new FileInputStream(soFile);
			File dir = context.getDir("libs", Context.MODE_PRIVATE);
			File dstfile = new File(dir, tokens[tokens.length - 1]);
			// The whole source is buffered in memory, then written in one call.
			if (!dstfile.exists()) {
				Log.v(TAG, "### " + dstfile.getAbsolutePath()
						+ " is not exists");
				FileOutputStream os = new FileOutputStream(dstfile);
				Log.v(TAG, "FileOutputStream:" + os.toString() + ",tokens:"
						+ tokens[tokens.length - 1]);
				ByteArrayOutputStream ostr = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int length;
				while ((length = is.read(buf)) != -1) {
					ostr.write(buf, 0, length);
				}
				os.write(ostr.toByteArray());

				ostr.close();
				os.close();
			}
			is.close();
			Log.v(TAG, "### System.load start");
			// Loads from the private copy's absolute path, not from external storage.
			System.load(dstfile.getAbsolutePath());
			Log.v(TAG, "### System.load End");
		} catch (Exception | UnsatisfiedLinkError e) {
			Log.v(TAG, "Exception   " + e.getMessage());
			e.printStackTrace();
			return -1;
		}
		return 0;

	}

	/**
	 * Deletes only the direct children of the folder; File.delete fails on non-empty subfolders,
	 * so those remain.
	 */
	private static void deleteFiles(File files) {
		if (files == null) {
			return;
		}
		if (!files.exists()) {
			return;
		}
		if (!files.isDirectory()) {
			return;
		}
		File[] tmps = files.listFiles();
		for (File tmp : tmps) {
			tmp.delete();
		}
	}

}
