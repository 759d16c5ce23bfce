/*
 * Lets the user pick a car entry from an index file and then loads that car's native diagnostic
 * library before opening DiagMenu. onCreate restores the breadcrumb title from a text file and
 * builds the list. getData reads "name = path" lines into MenuSpec items. A click stores the
 * chosen path in the shared staticVal fields, then init copies the library into private storage
 * and loads it. The index and title paths are kept in small files so they survive when the static
 * fields hold their defaults.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SpecaMenuActivity extends Activity{
	 private static final String TAG = "Specdis";
	    private ListView mListView = null;
		private SpecaMenuAdapter mAdapter;
		private List<MenuSpec> menudis=null;
		private TextView tv,titxt;
		private Context mContext;
		List<String> strList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
               
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.menu_grid);
        tv=findViewById(R.id.menu_title);
        titxt=findViewById(R.id.txt);
        
		// A non-empty breadcrumb is saved first, then always read back, so an empty selectStr is
		// restored from the last saved value.
		if(!Util.selectStr.equals(""))
			FileUtil.write("/sdcard/ZyDiagSys/callHead.txt", Util.selectStr);
		Util.selectStr=FileUtil.readFile(new File("/sdcard/ZyDiagSys/callHead.txt")).trim();
		titxt.setText(Util.selectStr);
        strList=new ArrayList<String>();
        initView();

	}
	private void initView() {
		menudis = getData();

		mListView = findViewById(R.id.my_listView);
		mAdapter=new SpecaMenuAdapter(this,menudis);
        
        mListView.setAdapter(mAdapter);
        //Click a listView item trigger listener 
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
            @Override   
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            	
            	staticVal.isLcalled=true;
            	String carpath=menudis.get(position).getMenu();
    			// The menu path is split at its last slash, e.g. "A/B/menu" gives dbPath
    			// ".../CarInf/A/B/" and LcallMenu "menu"; with no slash the folder part is empty
    			// and the whole path is the menu.
    			staticVal.dbPath="/sdcard/ZyDiagSys/CarInf/"+carpath.substring(0,carpath.lastIndexOf("/")+1);
    			Log.e(TAG, staticVal.dbPath);
    			staticVal.LcallMenu=carpath.substring(carpath.lastIndexOf("/")+1);
    			Log.e(TAG, staticVal.LcallMenu);
            	Util.selectCarName=menudis.get(position).getName();
    			// Builds the breadcrumb shown as the title, e.g. "Brand" becomes "Brand>Model".
    			Util.selectStr+=">";
    			Util.selectStr+=menudis.get(position).getName();
       			// Only a zero result from init means the library loaded; any other code shows the
       			// load error and stays here.
       			if(init()!=0){
       	        	
       	        	Toast.makeText(SpecaMenuActivity.this, getString(R.string.loaderror), Toast.LENGTH_LONG).show();
       	        }else{
       				Intent myIntent = new Intent(SpecaMenuActivity.this,DiagMenu.class);  
       				startActivity(myIntent);
       			
       	        }
       			
    			} 
            });

	  	}
    private List<MenuSpec> getData() {  
		List<MenuSpec> list =new ArrayList<MenuSpec>();
		Log.v("diagmenu", "dddddd");
		 // The index path is recorded only when dbPath is not the default, so reading the file
		 // back yields the last real selection.
		 if(!staticVal.dbPath.equals("/sdcard/ZyDiag/"))
		 FileUtil.write("/sdcard/ZyDiagSys/called.txt", staticVal.dbPath+"index.txt");
		 String str=FileUtil.readFile(new File("/sdcard/ZyDiagSys/called.txt")).trim();
		 Log.e(TAG, str);
		 strList=FileUtil.readFile(new File(str),1,1000);
		tv.setText(getString(R.string.selcar));
		for (int i = 0; i < strList.size(); i++) {
			String stra=strList.get(i);
			Log.e("strddd", stra);
			// Text before the first "=" and text after it, both trimmed, fill the two MenuSpec
			// fields; a line with no "=" makes substring throw.
			MenuSpec bz = new MenuSpec(
					stra.substring(0,stra.indexOf("=")).trim(),
					stra.substring(stra.indexOf("=")+1).trim());
			list.add(bz);
		}

        return list;  
    } 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
		}	
		// Returning true consumes every key, so keys other than Back do nothing here.
		return true;	
	}
	public int init(){
		mContext = this;
		// substring(7) removes the leading "/sdcard", e.g. "/sdcard/ZyDiagSys/CarInf/A/" becomes
		// "/ZyDiagSys/CarInf/A/libDiag.so", which is then appended to the external storage
		// directory.
		return loadSO(this,staticVal.dbPath.substring(7)+"libDiag.so");
	}
	private int loadSO(Context context,String libPath){
		File path=context.getDir("libs", Context.MODE_PRIVATE);
		// Emptying the private libs directory means the exists check below normally finds nothing,
		// so a fresh copy of the chosen library is made on each load.
		deleteFiles(path);
		
		// Splitting on runs of slashes leaves the library file name as the last token.
		Pattern pattern = Pattern.compile("[/]+");
		// Load Libraries from external storage path	
		try{
			String localPath=Environment.getExternalStorageDirectory()+libPath;
			Log.v(TAG, "localPath:"+localPath);
			String[] tokens = pattern.split(libPath);
			if(tokens!=null && tokens.length>0 && tokens[tokens.length-1]!=""){				
				
				// Read the library from external storage
				File file = new File(localPath);
				if(!file.exists()){
					Log.v(TAG,file.getAbsolutePath()+" is not fond!");
					// Falls back to a shared libDiag.so; result 1 means neither file exists.
					file = new File(Environment.getExternalStorageDirectory()+"/ZyDiagSys/"+"libDiag.so");
					if(!file.exists())
						return 1;// library file not found
				}
				FileInputStream fis = new FileInputStream(file);

				//create a temporary file for writing
				File libDir = context.getDir("libs",Context.MODE_PRIVATE);

				// The copy keeps the name from libPath even when the fallback file is the source.
				File libFile = new File(libDir,tokens[tokens.length-1]);
				
				if(!libFile.exists())
				{
					Log.v(TAG,"### " + libFile.getAbsolutePath() + " is not exists");
					FileOutputStream fos = new FileOutputStream(libFile);
					Log.v(TAG,"FileOutputStream:" + fos.toString()+",tokens:"+tokens[tokens.length-1]);

					//read and write the entire file
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int bytesRead;
					byte[] buf = new byte[1024];
					// The whole file is buffered in memory and written in one call.
					while ((bytesRead = fis.read(buf)) != -1) {
						baos.write(buf, 0, bytesRead);
					}
					fos.write(baos.toByteArray());
					baos.close();
					fos.close();
				}
				fis.close();
				// load the native library
				Log.v(TAG,"### System.load start");
				// System.load needs an absolute path, and loads the private copy rather than the
				// external file.
				System.load(libFile.getAbsolutePath());
				Log.v(TAG,"### System.load End");

				return 0;
			}
			Log.v(TAG,"File path error!");
			// Result codes: 0 loaded, 1 not found, -3 no file name, -1 any exception or link
			// error.
			return -3;
		} catch (Exception | UnsatisfiedLinkError e) {
			Log.v(TAG,"Exception   "+e.getMessage());
			e.printStackTrace();

			return -1;
		}
	}
	/**
	 * Deletes only direct children of the directory; subdirectories are not descended.
	 */
	private static void deleteFiles(File path) {
		if (null != path && path.exists() && path.isDirectory()) {
			File[] files = path.listFiles();
			for (File f : files) {
				f.delete();
			}
		}
	}
	
}
