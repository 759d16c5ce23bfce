/*
 * Offers two choices. Each points staticVal.dbPath at a different data folder, sets both AC-test
 * flags, and loads that folder's libDiag.so as a native library before opening DiagMenu. Loading
 * copies the library from external storage into the app's private "libs" directory, which is
 * emptied first, and then calls System.load on the copy. Any failure shows a load-error toast and
 * keeps the user on this screen, while the static flags and dbPath stay changed.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

public class SelACtest extends Activity  implements View.OnClickListener   {
	private final static String TAG = "Selactest";
	private Button zaiche,liche;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selactest);
		
		zaiche  = findViewById(R.id.zaiche);
		liche   = findViewById(R.id.liche);
		
		zaiche.setOnClickListener(this);
		liche.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Both cases run the same steps and differ only in the folder stored in dbPath.
			case R.id.liche:
				staticVal.isACtest = true;
				staticVal.isACtestBack = true;
				staticVal.dbPath = "/sdcard/ZyDiagSys/CarInf/Oth/CFDeviceAC/";
				if(FileUtil.isFileExist(staticVal.dbPath+"libDiag.so") == false){
					Toast.makeText(this, getString(R.string.loaderror), Toast.LENGTH_LONG).show();
				}else{
					// init returns 0 only after a successful load; 1, -1 and -3 are all failures.
					if( init() != 0){
						Toast.makeText(this, getString(R.string.loaderror), Toast.LENGTH_LONG).show();
					}else{
						Intent intent = new Intent(SelACtest.this, DiagMenu.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.zaiche:

				staticVal.isACtest = true;
				staticVal.isACtestBack = true;
				staticVal.dbPath = "/sdcard/ZyDiagSys/CarInf/Oth/ACTESTCF/";
				if(FileUtil.isFileExist(staticVal.dbPath+"libDiag.so") == false){
					Toast.makeText(this, getString(R.string.loaderror), Toast.LENGTH_LONG).show();
				}else{
					if( init() != 0){
						Toast.makeText(this, getString(R.string.loaderror), Toast.LENGTH_LONG).show();
					}else{
						Intent intent = new Intent(SelACtest.this, DiagMenu.class);
						startActivity(intent);
					}
				}
				break;
			default:
				break;
		} 
	}
    /***
     * 加载当前dbPath下的诊断库
     */
	public int init(){
		mContext=this;
		return loadSO(this, staticVal.dbPath.substring(7) + "libDiag.so");
	}
	/***
	 * 加载diag库
	 */
	
	private int loadSO(Context context, String fileName) 
	{
		int ret = -1;
		
		File libFile;
		File dir = context.getDir("libs", Context.MODE_PRIVATE);
		// The private directory is emptied on every call, so the exists check further down
		// normally fails and a fresh copy is written each time.
		deleteFiles(dir);
		Pattern pattern = Pattern.compile("[/]+");
		String[] tokens = null; 
		String localPath = null;
		
		try {
			localPath = Environment.getExternalStorageDirectory() + fileName;
			
			Log.v(TAG, "localPath:" + localPath);
			// Splitting on runs of '/' leaves the file name as the last token, and the copy keeps
			// that name.
			tokens = pattern.split(fileName);
			if (tokens == null || tokens.length <= 0
					|| tokens[tokens.length - 1] == "") {
				Log.v(TAG, "File path error!");
				ret = -3;
			}else {
				libFile = new File(localPath);
				ret = 0;
				if (!libFile.exists()) {
					Log.v(TAG, libFile.getAbsolutePath()+" is not fond!");
					// Falls back to a library at the ZyDiagSys root when the folder-specific one
					// is missing.
					libFile =  new File(Environment.getExternalStorageDirectory() + "/ZyDiagSys/" + "libDiag.so");
					if(!libFile.exists()){
						ret = 1;
						return ret;
					}
				    
				}
				
				FileInputStream fin =new FileInputStream(libFile);
				
				libFile = new File(dir, tokens[tokens.length - 1]);
				if (!libFile.exists()) {
					Log.v(TAG, "### "+libFile.getAbsolutePath()+" is not exists");
					FileOutputStream fos = new FileOutputStream(libFile);
					Log.v(TAG, "FileOutputStream:"+fos.toString()+",tokens:"+tokens[tokens.length - 1]);
					int len=0;
					int size = 1024;
					// The whole library is read into memory and then written out in a single call.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[size];
					while((len=fin.read(buf))!=-1){
						bos.write(buf,0,len);
					}
					fos.write(bos.toByteArray());
					bos.close();
					fos.close();
				}
				fin.close();
				Log.v(TAG, "### System.load start");
				// System.load needs an absolute path, and loads the private copy, not the external
				// file.
				System.load(libFile.getAbsolutePath());
				Log.v(TAG, "### System.load End");
			}
		} catch (Exception | UnsatisfiedLinkError e) {
			Log.v(TAG, "Exception   "+e.getMessage());
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
	/***
	 *  删除文件
	 */
	private static void deleteFiles(File f) 
	{
		if (f != null && f.exists() && f.isDirectory()){
			File[] childFiles = f.listFiles();
			for (File childFile : childFiles) {
				childFile.delete();
			}
		}
	}
}
