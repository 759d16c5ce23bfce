/*
 * Builds a full-screen list of car models, one row per init.xml file found under the
 * ZyDiagSys/CarInf/<spepath> folder on external storage. onCreate first reads the optional
 * info.txt into staticVal.spepath, then builds the scan path, collects the files with getAllFiles,
 * and fills the list through initView and getData. Tapping a row sets staticVal.dbPath and
 * Util.selectCarName from that row. It then calls init, which copies libDiag.so into the app's
 * private "libs" directory and loads it. DiagMenu opens only when that load returns 0.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ZotMenuActivity extends Activity {

	private static final String TAG = "Zotdis";
	private ListView mListView = null;
	private ZotMenuAdapter mAdapter;
	private Context mContext;
	private TextView tv;
	/**
	 * Rows shown in the list, indexed by the same position the click listener gets; built once by
	 * getData.
	 */
	private List<ZotMenu> menudis = null;
	/**
	 * Filled by getAllFiles with each file named exactly init.xml; getData reads it in the order
	 * the files were found.
	 */
	private ArrayList<File> listFile;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu_grid);
		tv = findViewById(R.id.menu_title);		
	
		// The trimmed contents of info.txt replace the default spepath, and so pick the CarInf
		// subfolder to scan; this has to run before path is built.
		if (FileUtil.isFileExist("/sdcard/ZyDiagSys/info.txt")) {
			File file = new File("/sdcard/ZyDiagSys/info.txt");
			staticVal.spepath=FileUtil.readFile(file).trim();
		}		
		listFile = new ArrayList<File>();
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			//构造外存中车型信息的目录
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "ZyDiagSys" + File.separator + "CarInf/"+staticVal.spepath;
		}
		else
		{
			//提示sd卡不存在
			Toast.makeText(this, "NO SD card", Toast.LENGTH_LONG).show();
			//并关闭界面
			finish();
		}
		
		// If storage is not mounted, path stays null, new File(null) throws inside getAllFiles and
		// is swallowed here; finish only schedules closing, so initView still runs, with an empty
		// list.
		try {
			getAllFiles(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}

	/**
	 * Makes one ZotMenu per collected init.xml, holding the display name and the file's full path;
	 * the click handler later derives folder names from that path.
	 */
	private List<ZotMenu> getData() // 生成显示的数据
	{
		int i = 0;	
		List<ZotMenu> data=new ArrayList<ZotMenu>();
		Log.v("diagmenu", "dddddd");		
		tv.setText("请选择测试车型");
		for (i = 0; i < listFile.size(); i++) {
			String pathstring = listFile.get(i).toString();
			Log.e("path",pathstring);
			// The match is case-sensitive, so only paths containing exactly "/ZOT/init.xml" are
			// left out of the list.
			if (!pathstring.contains("/ZOT/init.xml")) {
				File file = new File(pathstring);
				InputStream is = null;
				List<Version> list = null;
				try {
					is = new FileInputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				try {
					// If the file could not be opened or parsed, list stays null, the loop below
					// throws, and the catch drops this entry instead of adding a row.
					list = SaxPersonService.readXML(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String name;
				try {
					// The name starts with one space and appends each Version's language in order,
					// e.g. languages "EN" and "CN" give " ENCN".
					name = " ";
					for (Version p : list) {
						name = name + p.getLanguage();
					}
					Log.e("name",name);
					data.add(new ZotMenu(name, pathstring));
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}			
		return data;
	}
	
    /**
     * Depth-first walk that appends to listFile rather than replacing it; listFiles returns null
     * for a path that is not a readable directory, which ends that branch quietly.
     */
    private void getAllFiles(String dir) 
    {
        File dirname = new File(dir);
        File[] files = dirname.listFiles();
        if (files == null) {
            return;
        }
        for (File   file : files) {
            if (file.isDirectory()) //如果是目录，就递归选取
            {
                getAllFiles(file.toString());
            }           
            else 
            {
            	String filetype = file.getName();
            	if(filetype.equals("init.xml"))
            	{
            		listFile.add(file);
            	}
            }
        }
    }

	private void initView() {
		menudis = getData();
		mListView = findViewById(R.id.my_listView);
		mListView.setSelector(new ColorDrawable(0));
		mAdapter = new ZotMenuAdapter(this, menudis);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Example: ".../CarInf/Zot/ABC/init.xml" gives path1 = "ABC" (the containing
				// folder) and path3 = "Zot" (its parent); path3 is only logged.
				String path = menudis.get(position).getPath();

				int p = path.lastIndexOf("/");
				String path1 = path.substring(0, p);
				String path2 = path1.substring(0, path1.lastIndexOf("/"));
				Log.v(TAG, path1);
				path1 = path1.substring(path1.lastIndexOf("/") + 1);
				Log.v(TAG, path1);

				String path3 = path2;
				Log.v(TAG, path3);
				path3 = path3.substring(path3.lastIndexOf("/") + 1);
				Log.v(TAG, path3);

				// Only the containing folder name is taken from the row; the rest is rebuilt from
				// the fixed "/sdcard" prefix and spepath, which init relies on.
				staticVal.dbPath = "/sdcard/ZyDiagSys/CarInf/"+staticVal.spepath+File.separator
						+ path1 + File.separator;
				
				Util.selectCarName=menudis.get(position).getTxt();

				// Any nonzero result from init (-3, -1 or 1) shows the load error; only 0 moves on
				// to DiagMenu.
				if(init()!=0)
				{
					Toast.makeText(ZotMenuActivity.this,
							getString(R.string.loaderror), Toast.LENGTH_LONG)
							.show();
				}
				else
				{
					Intent intent = new Intent(ZotMenuActivity.this,
							DiagMenu.class);
					startActivity(intent);
				}

			}
		});
	}


	/**
	 * substring(7) drops the leading "/sdcard", so "/sdcard/ZyDiagSys/CarInf/Zot/ABC/" becomes
	 * "/ZyDiagSys/CarInf/Zot/ABC/libDiag.so", a path relative to external storage; dbPath must
	 * begin with those 7 characters.
	 */
	public int init()
	{
		mContext = this;
		return loadSO(this, staticVal.dbPath.substring(7)+"libDiag.so");
	}
	
	/**
	 * Returns 0 once loaded, -3 if the path has no file name, 1 if neither the per-model nor the
	 * shared libDiag.so exists, and -1 if copying or System.load fails.
	 */
	private int loadSO(Context context, String filePath) {
		// The private "libs" directory is emptied first, so the exists check below normally fails
		// and the selected model's file is copied fresh each time.
		deleteFiles(context.getDir("libs", MODE_PRIVATE));

		Pattern p = Pattern.compile("[/]+");
		try {
			// 获取SO路径：SD卡+配置文件名
			String localPath = Environment.getExternalStorageDirectory()
					+ filePath;
			Log.v(TAG, "localPath:" + localPath);
			// 拆分字符串，以“/”分割
			String[] tokens = p.split(filePath);
			// Splitting on runs of "/" takes the last token as the library's file name, e.g.
			// "libDiag.so".
			if (tokens == null || tokens.length <= 0|| tokens[tokens.length-1] == "" ) {
				Log.v(TAG, "File path error!");
				return -3;
			}

			File f = new File(localPath);
			if (!f.exists()) {
				Log.v(TAG, f.getAbsolutePath() + " is not fond!");
				// Falls back to one shared libDiag.so directly under ZyDiagSys when the model
				// folder has none.
				f = new File(Environment.getExternalStorageDirectory()+"/ZyDiagSys/libDiag.so");
				if (!f.exists()) {		
					return 1;
				}
			}

			FileInputStream fis = new FileInputStream(f);
			// The copy keeps the source name, so a file loaded from the fallback is still stored
			// under the name taken from filePath.
			File libFile = new File(context.getDir("libs", MODE_PRIVATE), tokens[tokens.length - 1]);
			// 文件不存在则复制
			if (!libFile.exists()) {
				Log.v(TAG, "### " + libFile.getAbsolutePath()
						+ " is not exists");

				FileOutputStream fos = new FileOutputStream(libFile);

				Log.v(TAG, "FileOutputStream:" + fos.toString()
						+ ",tokens:" + tokens[tokens.length - 1]);

				// The whole file is read into memory, then written to the private copy in one
				// call.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = -1;
				byte[] buffer = new byte[1024];
				while ((len = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				fos.write(baos.toByteArray());
				baos.close();
				fos.close();
			}

			fis.close();

			Log.v(TAG, "### System.load start");
			// Loads the private copy by absolute path, not the file on external storage.
			System.load(libFile.getAbsolutePath());
			Log.v(TAG, "### System.load End");

		} catch (Exception | UnsatisfiedLinkError e) {
			Log.v(TAG, "Exception   " + e.getMessage());
			e.printStackTrace();

			return -1;
		}

		return 0;
	}

	/**
	 * Deletes only the direct entries of dir; subdirectories are not emptied, and a null or
	 * missing directory is skipped.
	 */
	private static void deleteFiles(File dir) {
		if ((dir != null) && (dir.exists())
				&& (dir.isDirectory())) {
			File[] files = dir.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
	}

}
