/*
 * Runs a layered vehicle-diagnostics menu over a Bluetooth interface. On creation a worker thread
 * opens the link through BlueToothForJni, retrying once after power-cycling the adapter. It may
 * push a firmware file to the interface and makes sure the interface reports its "flash" section.
 * It then initializes or restores CarMenu and posts message 9, so the UI thread builds the list in
 * initView. Taps dispatch on CarMenu.getMode: some modes open other activities, some descend a
 * level, and "Enter:" and "CarMenu:" modes run init() on a worker thread, which enters the ECU and
 * reports back through handler. Worker threads and handler share fields such as idCount, sys,
 * search, savedPosition and initFlag, plus statics in staticVal and Util.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetia.vpad.bluetooth.BlueToothForJni;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiagMenu extends Activity {

    /**
     * Shared by showMesg and showDiag: a call with flag true stores a new dialog here, and a call
     * with flag false dismisses whatever is stored, so every show must be paired with one later
     * dismiss.
     */
    private ProgressDialog progressDialog;
    private TextView textTile;
    private TextView txt;
    /**
     * System ID handed to init(). It is taken from the number after the colon of a "CarMenu:"
     * mode, or from carMenu.getSysID for "Enter:" and "Enter*" items.
     */
    private int sys;
    /**
     * Set by init() from the download file name of the system: any name other than "flash" selects
     * the RAM-image path.
     */
    private boolean isSram = false;
    /**
     * Cleared by worker threads whenever a section jump, download or check fails, and read to
     * decide whether to enter the ECU or post message 12; it is reset to true only at the start of
     * init().
     */
    private boolean initFlag = true;
    /**
     * Tells handler case 1 how to read the ECU result: false for "CarMenu:" items, which descend a
     * menu level, and true for "Enter:" items, which open DiagSys.
     */
    private boolean search = false;
    private boolean success = false;
    /**
     * True when the firmware hex file is present and neither device flag was set from the serial
     * file; it makes the link thread call updVCI.
     */
    private boolean isVCIupd = false;
    /**
     * Becomes false only when both Bluetooth open attempts fail, which stops menu loading in the
     * link thread.
     */
    private boolean linkFlag =true ;
    /**
     * Text of the tapped "Enter*" item, sent as ACTNAME when handler case 12 opens
     * SpecFuncActivity.
     */
    private String specFuncName = "";
    private EcuMenu ecumenu = new EcuMenu();
    /**
     * Current menu depth, starting at 1. Each descent adds one and each back press removes one;
     * when it drops below 1 the activity exits.
     */
    private int idCount = 1;
    /**
     * Position of the tapped "CarMenu:" item, kept so handler case 1 can call afterTouch on it
     * once the worker thread reports a result.
     */
    private int savedPosition ;
    private String itemMode;
    private boolean conect = false;
    private boolean isJump = false;
    /**
     * The dbPath in force before an "Enter/" jump; it is passed to LoadSoLib together with the new
     * path held in cpPath.
     */
    private String bakPath = "";
    private String cpPath = "";
    private String libPath = "/libDiag.so";
    private MyMenuAdapter mAdapter;
    
    private ListView mListView = null;
    private GridView myGridView = null;
    /**
     * Menu model whose current level is read through getSum, getContent, getMode and getSysID, and
     * which is moved with afterTouch and afterBack.
     */
    private CarMenu carMenu = new CarMenu();
    private List<MyMenu> menudis = null;
    

    private TextView tv;
    private TextView titxt;
    private View CustomView;
    private Context mContext;
    private static final String TAG="Mydis";
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When coming back from a LoadSoLib jump, depth and the layer-address array are restored
        // from the intent (depth defaults to -1 if the extra is missing). The isJumpBack branch
        // later turns the depth into carPos.
        if(staticVal.isJumpBack == true){
        	idCount = getIntent().getIntExtra("idCount",-1);
        	staticVal.carLayerAddress = getIntent().getLongArrayExtra("LAYERADDR");
        }
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.menu_grid);


        
        // If the serial file exists, its trimmed text is tested for the listed markers; a match
        // sets a device flag that later cancels the firmware update.
        if(FileUtil.isFileExist("/sdcard/ZyDiagSys/seria.txt")){
        	String serinumber = FileUtil.readFile(new File("/sdcard/ZyDiagSys/seria.txt")).trim();
            if(serinumber.contains("ZS91116133")){
                staticVal.iszyev =true;
            }
            
            if(serinumber.contains("ZS9112617")){
                staticVal.iszshdev =true;
            }
            
            if(serinumber.contains("ZS9112619")){
                staticVal.iszshdev =true;
            }
        }
        
        // A firmware hex file on storage requests an interface update; the two checks below cancel
        // that request for either device flag.
        if(FileUtil.isFileExist("/sdcard/ZyDiagSys/CarInf/Base/BaseCF/z4cfev.hex"))
		{
        	Log.e("upd", "true");
			isVCIupd = true;
		}

        if(staticVal.iszyev){
        	isVCIupd = false;
        }
        
        if(staticVal.iszshdev){
        	isVCIupd = false;
        }
        
        
        // The two branches match in their link handling. In this one getFileKey runs whenever
        // loading goes ahead. In the other, getFileKey runs only after a successful switch into
        // flash, and loadAAEESSPP.AAEESSPP runs only if getFileKey returns true.
        if(staticVal.isSPecDevice){
        	// In demo mode no link dialog is shown and the Bluetooth block is skipped; linkFlag
        	// keeps its initial true, so menu loading still happens.
        	if(!staticVal.isDemo)
        	showMesg(getString(R.string.bluetoothlink), getString(R.string.bluelinking), true);
    		// Opening the link, the sleeps and the native section calls all block, so they run off
    		// the UI thread; every UI change goes through runOnUiThread or handler.
    		new Thread(){
    			public void run(){
    				if(!staticVal.isDemo){
    					linkFlag = true;
    					// If the link is already up, the open is skipped and only the link dialog
    					// is dismissed.
    					if (BlueToothForJni.isConnected() == false)
    				    {
    				    	boolean opResult = false;
    						   
    				    	try {
    						   opResult =  BlueToothForJni.openBlueTooth();
    							} catch (Exception e1) {
    								e1.printStackTrace();
    							}
    					   
    				    	// Retry once after power-cycling the Bluetooth adapter
    				    	if (opResult == false){
    				    		try {
    				    			
    				    			BlueToothForJni.closeBlueTooth();
    				    			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
    				    			ba.disable();
    								sleep(500);
    								Log.e("jjjkkk", "opdoafkfdk");
    				    			ba.enable();
    								sleep(4000);
    								opResult = BlueToothForJni.openBlueTooth();
    							} catch (Exception e1) {
    								e1.printStackTrace();
    							}
    				    			
    				    	}
    				    	
    				    	
    				    	// Both attempts failed. linkFlag false blocks menu loading, and the
    				    	// alert from showMesg1 closes Bluetooth and kills the process when OK
    				    	// is pressed.
    				    	if(opResult == false){
    				    		linkFlag = false;
    				    		showMesg1(getString(R.string.bluetoothlink), getString(R.string.linkerror));
    				    	}
    				    	else{
    				    		// The interface is reset and given 1 s before any section query or
    				    		// update.
    				    		try {
        							
        							Log.e("upd", "true1");
        							Util.resetVCI();
        							sleep(1000);
        						} catch (Exception e1) {
        							e1.printStackTrace();
        						}
    				    		
    				    		
    				    		// updVCI dismisses the link dialog itself as its first step, so
    				    		// only the no-update path dismisses it here.
    				    		if(isVCIupd){
    				    			Log.e("upd", "true2");
    								updVCI();
    							}
    							else{
    								showMesg(getString(R.string.bluetoothlink), getString(R.string.linkered), false);
    							}
    				    	}
    				    }else{
    				    	showMesg(getString(R.string.bluetoothlink), getString(R.string.linkered), false);
    				    }
    				}
    				
    				// Loading dialog stays up until handler case 9 dismisses it.
    				if(linkFlag){
    					showMesg(getString(R.string.tishi), getString(R.string.loading), true);
    					
    					Log.e("dienu",String.valueOf(staticVal.scanback));
    					Log.e("die",String.valueOf(staticVal.menuConut));
    					
    					// checkIAP reports the section the interface is running; a null answer is
    					// handled the same as "flash".
    					String iapStr = UpdateDiag.checkIAP();
    					Log.v("Diagsys", "ddddd");
    					if(iapStr == null || iapStr.equals("flash")) {
    						UpdateDiag.getFileKey();
    					}else{
    						// A failed jump posts message 5 as a toast, but the flow goes on.
    						// After 1 s the section is checked again, and message 6 is posted if
    						// it is still not flash.
    						if(!UpdateDiag.jumpSection("flash"))
    						{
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
    						
    						if(!"flash".equals(UpdateDiag.checkIAP())){
    							initFlag = false;
    							Message msg = new Message();
    							msg.what = 6;
    							handler.sendMessage(msg);
    						}else{
    							UpdateDiag.getFileKey();
    						}
    						
    					}
    					// The menu is restored in one of three ways. A return from another screen
    					// (isback or scanback) sets depth to carPos + 1 and reflashes, e.g. carPos
    					// 2 gives idCount 3. A LoadSoLib jump back runs init, then sets carPos
    					// from depth, then reflashes. A fresh start only runs init.
    					if(staticVal.isback|| staticVal.scanback){
    						staticVal.isback = false;
    						staticVal.scanback = false;
    						Log.e("diagmenu", "aaaaaaaaaaaaaaaaaaa");
    						idCount = staticVal.carPos+1;
    						try {
    							carMenu.flashMenu();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
    					}else if(staticVal.isJumpBack == true){
    						staticVal.isJumpBack = false;
    						Log.v("diagmenu", "jjj");
    						try {
    							carMenu.init();
    							// carPos must be set before flashMenu; e.g. idCount 3 from the
    							// intent gives carPos 2.
    							staticVal.carPos = idCount-1;
    							carMenu.flashMenu();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
    						Log.v("diagmenu", "kkk");
    					}else{
    						Log.v("diagmenu", "dddd");
    						try {
								carMenu.init();
							} catch (Exception e) {
								e.printStackTrace();
							}
    						Log.v("diagmenu", "eeeee");
    					}

						// Message 9 is posted even if the menu calls threw, so the loading dialog
						// is always dismissed and the view is built whenever linkFlag is true.
						Message msg = new Message();
						msg.what = 9;
						handler.sendMessage(msg);
    				}
    			}
    		}.start();
        }
        else
        {
        	// Same link sequence as the special-device branch; only the loading step below
        	// differs.
        	if(!staticVal.isDemo)
        	showMesg(getString(R.string.bluetoothlink), getString(R.string.bluelinking), true);
    		new Thread(){
    			public void run(){
    				if(!staticVal.isDemo){
    					linkFlag = true;
    					if (BlueToothForJni.isConnected() == false)
    				    {
    				    	boolean opResult = false;
    						   
    				    	try {
    						   opResult =  BlueToothForJni.openBlueTooth();
    							} catch (Exception e1) {
    								e1.printStackTrace();
    							}
    					   
    				    	// Retry once after power-cycling the Bluetooth adapter
    				    	if (opResult == false){
    				    		try {
    				    			
    				    			BlueToothForJni.closeBlueTooth();
    				    			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
    				    			ba.disable();
    								sleep(500);
    								Log.e("jjjkkk", "opdoafkfdk");
    				    			ba.enable();
    								sleep(4000);
    								opResult = BlueToothForJni.openBlueTooth();
    							} catch (Exception e1) {
    								e1.printStackTrace();
    							}
    				    			
    				    	}
    				    	
    				    	
    				    	if(opResult == false){
    				    		linkFlag = false;
    				    		showMesg1(getString(R.string.bluetoothlink), getString(R.string.linkerror));
    				    	}
    				    	else{
    				    		try {
    							
    							Util.resetVCI();
    							sleep(1000);
    						} catch (Exception e1) {
    							e1.printStackTrace();
    						}
    				    		
    				    		if(isVCIupd){
    								
    								updVCI();

    							}
    							else{
    								showMesg(getString(R.string.bluetoothlink), getString(R.string.linkered), false);
    							}
    				    	}
    				    }else{
    				    	showMesg(getString(R.string.bluetoothlink), getString(R.string.linkered), false);
    				    }
    				}
    				if(linkFlag){
					showMesg(getString(R.string.tishi), getString(R.string.loading), true);
					
					Log.e("dienu",String.valueOf(staticVal.scanback));
					Log.e("die",String.valueOf(staticVal.menuConut));
					
					String iapStr = UpdateDiag.checkIAP();
					Log.v("Diagsys", "ddddd");
					// Nothing more is done when the interface is already in flash or gives no
					// answer.
					if(iapStr == null || iapStr.equals("flash")) {
						
					}else{
						if(!UpdateDiag.jumpSection("flash"))
						{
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
						
						if(!"flash".equals(UpdateDiag.checkIAP())){
							initFlag = false;
							Message msg = new Message();
							msg.what = 6;
							handler.sendMessage(msg);
						}else{
							// getFileKey runs only after a successful switch into flash, and its
							// result gates the loadAAEESSPP.AAEESSPP call.
							if(UpdateDiag.getFileKey()){
								loadAAEESSPP.AAEESSPP();
							}
						}
						
					}
				

				
					if(staticVal.isback|| staticVal.scanback){
						staticVal.isback = false;
						staticVal.scanback = false;
						Log.e("diagmenu", "aaaaaaaaaaaaaaaaaaa");
						idCount = staticVal.carPos+1;
						try {
							carMenu.flashMenu();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}else if(staticVal.isJumpBack == true){
						staticVal.isJumpBack = false;
						Log.v("diagmenu", "jjj");
						try {
							carMenu.init();
							staticVal.carPos = idCount-1;
							carMenu.flashMenu();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						Log.v("diagmenu", "kkk");
					}else{
						Log.v("diagmenu", "dddd");
						try {
							carMenu.init();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("diagmenu", "eeeee");
					}

    				Message msg = new Message();
    				msg.what = 9;
    				handler.sendMessage(msg);
					}
    			}
    		}.start();
    		
        }
    }
    
    /**
     * Runs on the link worker thread. It gets the interface into its "iap" section, opens the
     * flash section with downSection, then writes the hex file with updateVCI. Every outcome ends
     * with a flag-false showMesg call, which dismisses the update dialog; the title and text
     * passed with it are ignored.
     */
    private void updVCI(){
    	Log.e("updat", "updvci");
    	showMesg(getString(R.string.bluetoothlink), getString(R.string.linkered), false);
    	showMesg(getString(R.string.vciupdate), getString(R.string.vciupdating), true);
		// A jump is tried only when the interface is not already in iap, and the 1 s wait happens
		// only if that jump reports success.
		if(!"iap".equals(UpdateDiag.checkIAP()) && UpdateDiag.jumpSection("iap"))
			android.os.SystemClock.sleep(1000);
		String iapStr = UpdateDiag.checkIAP();
		if("iap".equals(iapStr)) {
			if(!UpdateDiag.downSection("flash"))
			{
				showMesg(getString(R.string.vciupdate), getString(R.string.upderror), false);
			}
			else if(!UpdateDiag.updateVCI(new File("/sdcard/ZyDiagSys/CarInf/Base/BaseCF/z4cfev.hex"),"flash"))
			{
				showMesg(getString(R.string.vciupdate), getString(R.string.upddataerror), false);
			}
			else {
				// Deleting the hex file after a good write means isVCIupd stays false on the next
				// launch, so the update is not repeated.
				FileUtil.deleteFile("/sdcard/ZyDiagSys/CarInf/Base/BaseCF/z4cfev.hex");
				showMesg(getString(R.string.vciupdate), getString(R.string.updatsucces), false);
			}
		}else{
			// Not in iap after the attempt: one more jump is requested and a jump error is shown.
			UpdateDiag.jumpSection("iap");
			showMesg(getString(R.string.vciupdate), getString(R.string.jumperror), false);
		}
}
    
    /**
     * flag true creates and stores a new ProgressDialog; flag false dismisses the stored one and
     * ignores title and str. Wrapping in runOnUiThread lets worker threads call it. A dismiss with
     * no dialog stored throws inside the try and is only printed.
     */
    private void showMesg(final String title, final String str, final boolean flag){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(flag)
						progressDialog = ProgressDialog.show(DiagMenu.this, title,str);
					else
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    /**
     * Non-cancelable alert used when the Bluetooth link cannot be opened; its OK button closes the
     * link, finishes and kills the process, so nothing after it runs.
     */
    private void showMesg1(final String title, final String str){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(DiagMenu.this);
					builder.setTitle(title);
					builder.setMessage(str);
					builder.setCancelable(false);
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BlueToothForJni.closeBlueTooth();
							finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					builder.create().show();
			}
		});
	}
    
    /**
     * Non-cancelable alert whose OK button only dismisses it.
     */
    private void showMesg2(final String title, final String str){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(DiagMenu.this);
					builder.setTitle(title);
					builder.setMessage(str);
					builder.setCancelable(false);
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
			}
		});
	}
    
    /**
     * Rebuilds the whole content view for the current CarMenu level and attaches a fresh click
     * listener. It runs after each descent, after back, and from handler cases 1 and 9. isACtest
     * picks the grid layout; otherwise the list layout is used, and the title views and breadcrumb
     * are bound.
     */
    private void initView()
	{ 
       Log.e("carmenusum", String.valueOf(carMenu.getSum()));
		 if(staticVal.isACtest){
			setContentView(R.layout.activity_main1);
		}else{
			setContentView(R.layout.menu_grid);
			tv = (TextView)findViewById(R.id.menu_title);
			titxt = (TextView)findViewById(R.id.txt);
			titxt.setText(Util.selectStr); 
		}
		// getData writes the level title into tv, so tv must already point at a view before this
		// call.
		menudis = getData();
	      
		if(staticVal.isACtest){
			myGridView=(GridView)findViewById(R.id.grid_view);
		}else{
			mListView = (ListView)findViewById(R.id.my_listView);
		}
		mAdapter = new MyMenuAdapter(this,menudis);
		if(staticVal.isACtest){
			myGridView.setAdapter(mAdapter);
		}else{
			mListView.setAdapter(mAdapter);
		}
		if(staticVal.isACtest){
			// The grid and list listeners have the same body; a change to one must be copied to
			// the other.
			myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Every tap clears isACtest, so the next initView uses the list layout.
					staticVal.sysback = false;
					staticVal.isACtest = false;
					// Branch order matters because later tests use contains: exact "CarMenu" comes
					// before "CarMenu:" and before any other mode containing "CarMenu", and
					// "Enter:", "Enter*" and "Enter/" come before plain "Enter". For example
					// "Enter/x" would also match contains("Enter").
					itemMode = carMenu.getMode(position);
					staticVal.modeAdr = CarMenu.jniGetCarMenuAddress(position);
					// matches needs the whole string to fit, so menu2func is true only for the
					// exact modes Spec, Act, Str or Ecu.
					staticVal.menu2func = itemMode.matches("Spec|Act|Str|Ecu");
					Log.v("idCount", String.valueOf(idCount));
					TextView txid = (TextView)view.findViewById(R.id.txId);
					// The breadcrumb gains ">" plus the item text; onKeyDown cuts it back at the
					// last ">".
					Util.selectStr = Util.selectStr+">";
					Util.selectStr = Util.selectStr+txid.getText().toString();

					// The item text is recorded at the current carPos; the "Enter" branches later
					// join slots 0 through carPos into selectAllPath.
					staticVal.selectCarMenu[staticVal.carPos] = txid.getText()
							.toString();
					Log.v(TAG, itemMode);
					Log.v(TAG, String.valueOf(position));
					Log.v(TAG, String.valueOf(staticVal.modeAdr));
					if (itemMode.equals("Read"))
					{
						
						Intent intent = new Intent(DiagMenu.this, ReadDtcCode.class);
						startActivity(intent);
					}
					else if (itemMode.equals("Clear"))
					{
						Intent intent = new Intent(DiagMenu.this, ClearCode.class);
						startActivity(intent);
					}
					else if (itemMode.equals("Spec"))
					{
						Intent intent = new Intent(DiagMenu.this, SpecFuncActivity.class);
						startActivity(intent);
					}
					else if (itemMode.equals("Act"))
					{
						TextView ff = (TextView)view.findViewById(R.id.txId);
						String actName = ff.getText().toString();
						Intent intent = new Intent(DiagMenu.this, ActActivity.class);
						intent.putExtra("ACTNAME", actName);
						startActivity(intent);
					}
					else if (itemMode.equals("Str"))
					{
						Intent intent = new Intent(DiagMenu.this, StreamActivity.class);
						startActivity(intent);
					}
					else if (itemMode.equals("Scan")){
						// Scan keeps the current depth in menuConut and has initScan load the scan
						// list into carMenu. scanset is held at 1 while each entry's ID, text and
						// mode are copied into three parallel arrays of getSum length.
						// AutoScanMenu then gets the arrays, and this activity finishes.
						staticVal.scanback = false;
						staticVal.scanset = 1;
						staticVal.menuConut = idCount;
						carMenu.initScan(position);
				    	int sum = carMenu.getSum();
				    	int autoSysID[] = new int [sum];
				    	String sysTexts[] = new String[sum];
				    	String sysModes[] = new String[sum];
				    	for (int i = 0; i < sum; i++){
				    		Log.e("auto", String.valueOf(carMenu.getSysID(i)));
				    		Log.e("auto",carMenu.getContent(i));
				    		Log.e("auto",carMenu.getMode(i));
				    		autoSysID[i] = carMenu.getSysID(i);
				    		sysTexts[i] = carMenu.getContent(i);
				    		sysModes[i] = carMenu.getMode(i);
				    	}
				    	staticVal.scanset = 0;
						Intent intent = new Intent(DiagMenu.this, AutoScanMenu.class);
			            intent.putExtra("ID", autoSysID);
			            intent.putExtra("TEXT", sysTexts);
			            intent.putExtra("MODE", sysModes);
						startActivity(intent);
						finish();	
					}
					else if (itemMode.equals("Ecu")){
						Intent intent = new Intent(DiagMenu.this, EcuInfoActivity.class);
						startActivity(intent);
					}
					else if (itemMode.equals("CarMenu")){
						// Exact "CarMenu" is a submenu: depth goes up, the model descends to the
						// tapped entry, and the view is rebuilt.
						staticVal.scanback = false;
						idCount += 1;
						carMenu.afterTouch(position);
						initView();
					}
					else if (itemMode.contains("CarMenu:")){
						// The number after the colon is the system ID, e.g. "CarMenu: 12" gives
						// 12; a non-numeric suffix makes parseInt throw. search false and
						// savedPosition let handler case 1 descend on success.
						sys = Integer.parseInt(itemMode.substring(itemMode.indexOf(":")+1 ).trim());
						showDiag(getString(R.string.comlink), getString(R.string.scaning),true);
						savedPosition = position;
						search = false;
						init();
						
					}
					else if (itemMode.contains("CarMenu")){
						staticVal.scanback = false;
						// Any other mode containing "CarMenu" stores the text after "/" as
						// chassis, e.g. "CarMenu/X1" gives "X1". With no "/", indexOf returns -1
						// and substring(0) keeps the whole mode.
						staticVal.chassis = itemMode.substring(itemMode.indexOf("/")+1 ).trim();
						Log.e("carmenu/", staticVal.chassis);
						idCount += 1;
					carMenu.afterTouch(position);
					initView();
					}
					else if (itemMode.contains("Enter:"))
					{
						// "Enter:" records the chosen system name, shows the scan dialog and runs
						// init() with search true, so handler case 1 opens DiagSys on a non-zero
						// result.
						TextView txtmp = (TextView)view.findViewById(R.id.txId);
						Util.selectCarSys = txtmp.getText().toString();
					Log.v("selectCAr", Util.selectCarSys);
						showDiag(getString(R.string.comlink), getString(R.string.scaning),true);
						sys = carMenu.getSysID(position);
						search = true;
						init();

					} else if (itemMode.contains("Enter*")){
						// "Enter*" marks menu2step, looks up the system's address into modeAdr,
						// shows the link dialog, then makes sure the interface is in flash before
						// handler case 12 opens SpecFuncActivity.
						TextView txtmp = (TextView)view.findViewById(R.id.txId);
						    specFuncName = txtmp.getText().toString();
						    staticVal.menu2step = true;
                        sys = carMenu.getSysID(position);
                        Log.e("sysddd=", String.valueOf(sys));
                        staticVal.modeAdr = EcuMenu.jniGetSysIdAddr(sys);
                        Log.e("sysaddr=", String.valueOf(staticVal.modeAdr));
                        showMesg(getString(R.string.comlink), getString(R.string.linking), true);

                        new Thread()
                        {
                            @Override
                            public void run()
                            {

                                String iapStr = UpdateDiag.checkIAP();
                                Log.v("Diagsys", "ddddd");
                                // Already in flash, or no answer: case 12 is posted at once,
                                // without the section work below.
                                if(iapStr == null || iapStr.equals("flash")) {
                                    Message msg = new Message();
                                    msg.what = 12;
                                    handler.sendMessage(msg);
                                }else{
                                    // From any other section the interface is first moved into
                                    // iap, then into flash, with a 1 s wait after each jump.
                                    if(!iapStr.equals("iap")){
                                        if(!UpdateDiag.jumpSection("iap"))
                                        {
                                            initFlag = false;
                                            Message msg = new Message();
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }

                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    if(!UpdateDiag.jumpSection("flash"))
                                    {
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

                                    if(!"flash".equals(UpdateDiag.checkIAP())){
                                        initFlag = false;
                                        Message msg = new Message();
                                        msg.what = 6;
                                        handler.sendMessage(msg);
                                    }

                                    showMesg(getString(R.string.comlink), getString(R.string.linking), false);
                                    // Case 12 is posted only if no step above cleared initFlag;
                                    // failures have already posted their own toast messages.
                                    if(initFlag)
                                    {
                                        Message msg = new Message();
                                        msg.what = 12;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        }.start();

					}
					else if (itemMode.contains("Enter/"))
					{
						// "Enter/" switches to another diagnostic data set. The mode text from "/"
						// onward is appended to the CarInf base directory to form the new dbPath,
						// e.g. "Enter/Foo/" gives the base followed by "/Foo/". The old path is
						// kept in bakPath.
						isJump = true;
						TextView txtmp = (TextView)view.findViewById(R.id.txId);
						Util.selectCarSys = txtmp.getText().toString();
								Log.v("selectCAr1", Util.selectCarSys);
								// With recod 1, a line is appended to collect.txt: kind and car
								// name, a backslash, every recorded menu text up to carPos each
								// followed by a backslash, then a yyyyMMdd HHmmss timestamp. For
								// example entries A and B give "A\B\" before the time.
								if(staticVal.recod==1){
									Util.selectAllPath="";
									for(int i=0;i<=staticVal.carPos;i++){
										Util.selectAllPath += staticVal.selectCarMenu[i];
										Util.selectAllPath+="\\";
										
									}
									long time=System.currentTimeMillis();
									SimpleDateFormat    sdf =   new SimpleDateFormat("yyyyMMdd HHmmss");
									Date date = new Date(time);
									InfoPrint.write(
											"\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath+sdf.format(date).toString()+"\n",
											"collect.txt");
								}
								Log.e("iiiii", "pppppp");
                                int jumpSys = carMenu.getSysID(position);


                            bakPath = staticVal.dbPath;

							staticVal.dbPath = "/sdcard/ZyDiagSys/CarInf" +itemMode.substring(itemMode.indexOf("/"));
							Log.e("dbpath",staticVal.dbPath);
							cpPath = staticVal.dbPath;

                            Log.e("lllll", "88888");
							// Bluetooth is closed and the process is killed right after LoadSoLib
							// is started, so the intent extras carry depth, system ID, paths and
							// layer addresses to the next screen.
							BlueToothForJni.closeBlueTooth();
							Intent intent = new Intent(DiagMenu.this, LoadSoLib.class);
                                intent.putExtra("idCount",idCount);
                                intent.putExtra("sysID", jumpSys);
                            intent.putExtra("isJump",isJump);
							intent.putExtra("soPath", staticVal.dbPath);
							intent.putExtra("bakPath", bakPath);
							intent.putExtra("cpPath", cpPath);
							intent.putExtra("LAYERADDR", staticVal.carLayerAddress);
							Log.e("kkkkk", "jjjjj");
							DiagMenu.this.startActivity(intent);
							Log.e("kkkkk", "tttt");
							DiagMenu.this.finish();
							Log.e("kkkkk", "ssss");
							android.os.Process.killProcess(android.os.Process.myPid());
						
					}
					else if (itemMode.contains("Enter"))
					{
						// Plain "Enter" logs the path the same way, then opens DiagSys with the
						// item's system ID and finishes; no ECU entry happens here.
						TextView txtmp = (TextView)view.findViewById(R.id.txId);
						Util.selectCarSys = txtmp.getText().toString();
								Log.v("selectCAr", Util.selectCarSys);
								if(staticVal.recod==1){
									Util.selectAllPath="";
									for(int i=0;i<=staticVal.carPos;i++){
										Util.selectAllPath += staticVal.selectCarMenu[i];
										Util.selectAllPath+="\\";
									}
									long time=System.currentTimeMillis();
									SimpleDateFormat    sdf =   new SimpleDateFormat("yyyyMMdd HHmmss");
									Date date = new Date(time);
									InfoPrint.write("\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath+sdf.format(date).toString()+"\n", "collect.txt");
								}
								int jumpSys = carMenu.getSysID(position);


								Intent intent = new Intent(DiagMenu.this, DiagSys.class);
								intent.putExtra("sysID", jumpSys);
								startActivity(intent);
								finish();
						
					}
					else{
						// Any unmatched mode is treated as a submenu. An exception from afterTouch
						// is only printed, and the view is rebuilt anyway.
						staticVal.scanback = false;
					idCount += 1;
					try {
						carMenu.afterTouch(position);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					initView();
					}
				}
			});
		}else{
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					staticVal.sysback = false;
					staticVal.isACtest = false;
					itemMode = carMenu.getMode(position);
					staticVal.modeAdr = CarMenu.jniGetCarMenuAddress(position);
					staticVal.menu2func = itemMode.matches("Spec|Act|Str|Ecu");
					Log.v("idCount", String.valueOf(idCount));
					TextView txid = (TextView)view.findViewById(R.id.txId);
					Util.selectStr = Util.selectStr+">";
					Util.selectStr = Util.selectStr+txid.getText().toString();
					staticVal.selectCarMenu[staticVal.carPos] = txid.getText()
							.toString();
					Log.v(TAG, itemMode);
					Log.v(TAG, String.valueOf(position));
					Log.v(TAG, String.valueOf(staticVal.modeAdr));
					if (itemMode.equals("Read"))
					{
						
						Intent intent = new Intent(DiagMenu.this, ReadDtcCode.class);
						startActivity(intent);
					}
					else if (itemMode.equals("Clear"))
					{
						Intent intent = new Intent(DiagMenu.this, ClearCode.class);
						startActivity(intent);
					}
					else if (itemMode.equals("Spec"))
					{
						Intent intent = new Intent(DiagMenu.this, SpecFuncActivity.class);
						startActivity(intent);
					}
					else if (itemMode.equals("Act"))
					{
						TextView ff = (TextView)view.findViewById(R.id.txId);
						String actName = ff.getText().toString();
						Intent intent = new Intent(DiagMenu.this, ActActivity.class);
						intent.putExtra("ACTNAME", actName);
						startActivity(intent);
					}
					else if (itemMode.equals("Str"))
					{
						Intent intent = new Intent(DiagMenu.this, StreamActivity.class);
						startActivity(intent);
					}
					else if (itemMode.equals("Scan")){
						staticVal.scanback = false;
						staticVal.scanset = 1;
						staticVal.menuConut = idCount;
						carMenu.initScan(position);
				    	int sum = carMenu.getSum();
				    	int autoSysID[] = new int [sum];
				    	String sysTexts[] = new String[sum];
				    	String sysModes[] = new String[sum];
				    	for (int i = 0; i < sum; i++){
				    		Log.e("auto", String.valueOf(carMenu.getSysID(i)));
				    		Log.e("auto",carMenu.getContent(i));
				    		Log.e("auto",carMenu.getMode(i));
				    		autoSysID[i] = carMenu.getSysID(i);
				    		sysTexts[i] = carMenu.getContent(i);
				    		sysModes[i] = carMenu.getMode(i);
				    	}
				    	staticVal.scanset = 0;
						Intent intent = new Intent(DiagMenu.this, AutoScanMenu.class);
			            intent.putExtra("ID", autoSysID);
			            intent.putExtra("TEXT", sysTexts);
			            intent.putExtra("MODE", sysModes);
						startActivity(intent);
						finish();	
					}
					else if (itemMode.equals("Ecu")){
						Intent intent = new Intent(DiagMenu.this, EcuInfoActivity.class);
						startActivity(intent);
					}
					else if (itemMode.equals("CarMenu")){
						staticVal.scanback = false;
						idCount += 1;
						carMenu.afterTouch(position);
						initView();
					}
					else if (itemMode.contains("CarMenu:")){
						sys = Integer.parseInt(itemMode.substring(itemMode.indexOf(":")+1 ).trim());
						showDiag(getString(R.string.comlink), getString(R.string.scaning),true);
						savedPosition = position;
						search = false;
						init();
						
					}
					else if (itemMode.contains("CarMenu")){
						staticVal.scanback = false;
						staticVal.chassis = itemMode.substring(itemMode.indexOf("/")+1 ).trim();
						Log.e("carmenu/", staticVal.chassis);
						idCount += 1;
					carMenu.afterTouch(position);
					initView();
					}
					else if (itemMode.contains("Enter:"))
					{
						TextView txtmp = (TextView)view.findViewById(R.id.txId);
						Util.selectCarSys = txtmp.getText().toString();
					Log.v("selectCAr", Util.selectCarSys);
						showDiag(getString(R.string.comlink), getString(R.string.scaning),true);
						sys = carMenu.getSysID(position);
						search = true;
						init();

					} else if (itemMode.contains("Enter*")){
						TextView txtmp = (TextView)view.findViewById(R.id.txId);
						    specFuncName = txtmp.getText().toString();
						    staticVal.menu2step = true;
                        sys = carMenu.getSysID(position);
                        Log.e("sysddd=", String.valueOf(sys));
                        staticVal.modeAdr = EcuMenu.jniGetSysIdAddr(sys);
                        Log.e("sysaddr=", String.valueOf(staticVal.modeAdr));
                        showMesg(getString(R.string.comlink), getString(R.string.linking), true);

                        new Thread()
                        {
                            @Override
                            public void run()
                            {

                                String iapStr = UpdateDiag.checkIAP();
                                Log.v("Diagsys", "ddddd");
                                if(iapStr == null || iapStr.equals("flash")) {
                                    Message msg = new Message();
                                    msg.what = 12;
                                    handler.sendMessage(msg);
                                }else{
                                    if(!iapStr.equals("iap")){
                                        if(!UpdateDiag.jumpSection("iap"))
                                        {
                                            initFlag = false;
                                            Message msg = new Message();
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }

                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    if(!UpdateDiag.jumpSection("flash"))
                                    {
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

                                    if(!"flash".equals(UpdateDiag.checkIAP())){
                                        initFlag = false;
                                        Message msg = new Message();
                                        msg.what = 6;
                                        handler.sendMessage(msg);
                                    }

                                    showMesg(getString(R.string.comlink), getString(R.string.linking), false);
                                    if(initFlag)
                                    {
                                        Message msg = new Message();
                                        msg.what = 12;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        }.start();

					}
					else if (itemMode.contains("Enter/"))
					{
						isJump = true;
						TextView txtmp = (TextView)view.findViewById(R.id.txId);
						Util.selectCarSys = txtmp.getText().toString();
								Log.v("selectCAr1", Util.selectCarSys);
								if(staticVal.recod==1){
									Util.selectAllPath="";
									for(int i=0;i<=staticVal.carPos;i++){
										Util.selectAllPath += staticVal.selectCarMenu[i];
										Util.selectAllPath+="\\";
										
									}
									long time=System.currentTimeMillis();
									SimpleDateFormat    sdf =   new SimpleDateFormat("yyyyMMdd HHmmss");
									Date date = new Date(time);
									InfoPrint.write(
											"\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath+sdf.format(date).toString()+"\n",
											"collect.txt");
								}
								Log.e("iiiii", "pppppp");
                                int jumpSys = carMenu.getSysID(position);


                            bakPath = staticVal.dbPath;

							staticVal.dbPath = "/sdcard/ZyDiagSys/CarInf" +itemMode.substring(itemMode.indexOf("/"));
							Log.e("dbpath",staticVal.dbPath);
							cpPath = staticVal.dbPath;

                            Log.e("lllll", "88888");
							BlueToothForJni.closeBlueTooth();
							Intent intent = new Intent(DiagMenu.this, LoadSoLib.class);
                                intent.putExtra("idCount",idCount);
                                intent.putExtra("sysID", jumpSys);
                            intent.putExtra("isJump",isJump);
							intent.putExtra("soPath", staticVal.dbPath);
							intent.putExtra("bakPath", bakPath);
							intent.putExtra("cpPath", cpPath);
							intent.putExtra("LAYERADDR", staticVal.carLayerAddress);
							Log.e("kkkkk", "jjjjj");
							DiagMenu.this.startActivity(intent);
							Log.e("kkkkk", "tttt");
							DiagMenu.this.finish();
							Log.e("kkkkk", "ssss");
							android.os.Process.killProcess(android.os.Process.myPid());
						
					}
					else if (itemMode.contains("Enter"))
					{
						TextView txtmp = (TextView)view.findViewById(R.id.txId);
						Util.selectCarSys = txtmp.getText().toString();
								Log.v("selectCAr", Util.selectCarSys);
								if(staticVal.recod==1){
									Util.selectAllPath="";
									for(int i=0;i<=staticVal.carPos;i++){
										Util.selectAllPath += staticVal.selectCarMenu[i];
										Util.selectAllPath+="\\";
									}
									long time=System.currentTimeMillis();
									SimpleDateFormat    sdf =   new SimpleDateFormat("yyyyMMdd HHmmss");
									Date date = new Date(time);
									InfoPrint.write("\n"+Util.selectKind+Util.selectCarName+"\\"+Util.selectAllPath+sdf.format(date).toString()+"\n", "collect.txt");
								}
								int jumpSys = carMenu.getSysID(position);


								Intent intent = new Intent(DiagMenu.this, DiagSys.class);
								intent.putExtra("sysID", jumpSys);
								startActivity(intent);
								finish();
						
					}
					else{
						staticVal.scanback = false;
					idCount += 1;
					try {
						carMenu.afterTouch(position);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					initView();
					}
				}
			});
		}
	}
    
    /**
     * Shows a long toast through runOnUiThread; handler cases 2, 3 and 4 use it.
     */
    private void showMesg(final String str){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast.makeText(DiagMenu.this, str, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    /**
     * Same show-or-dismiss behavior as the three-argument showMesg and the same stored dialog; the
     * "Enter:" and "CarMenu:" taps use it for the scan dialog that handler case 1 dismisses.
     */
    private void showDiag(final String title, final String str, final boolean flag){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(flag)
						progressDialog = ProgressDialog.show(DiagMenu.this, title,str);
					else
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Worker that prepares the interface for system sys and enters its ECU. A system whose
	 * download name is not "flash" needs a RAM image. The image is downloaded through iap once,
	 * and later calls switch to the ram section. Flash systems are switched to flash instead. Each
	 * failure clears initFlag and posts a toast message. Message 1 is always posted at the end
	 * with the entry result.
	 */
	private void init(){
		new Thread(){
			public void run(){
				
				String fileName = ecumenu.getVciDownLoadFlieName(sys);
				Log.e("autoscan", fileName.toString());
					if(fileName.equals("flash")){
						isSram = false;
						}
						else {
							isSram = true;}

					// entered stays 0 when any step fails or the native call throws, and handler
					// case 1 treats 0 as failure.
					int entered = 0;
					initFlag = true;
					// staticVal.downloaded keeps its value across calls, so once an image has been
					// written, later calls skip the download.
					if(isSram == true && staticVal.downloaded == false)
					{
						if(!"iap".equals(UpdateDiag.checkIAP()) && UpdateDiag.jumpSection("iap"))
							android.os.SystemClock.sleep(1000);
						String iapStr = UpdateDiag.checkIAP();
						if("iap".equals(iapStr)) {
							// The ram section is opened first; the image is read from dbPath plus
							// the system's download file name.
							if(!UpdateDiag.downSection("ram"))
							{
								initFlag = false;
	                            Message msg = new Message();
	                            msg.what = 3;
	                            handler.sendMessage(msg);
							}
							else
							{
								staticVal.downloading = true;
								if(!UpdateDiag.updateVCI(new File(staticVal.dbPath+ecumenu.getVciDownLoadFlieName(sys)),"ram"))
								{
									initFlag = false;
                                    Message msg = new Message();
                                    msg.what = 4;
                                    handler.sendMessage(msg);
								}
								else
								{
									// After a good write the code waits 200 ms, resets the
									// interface, and waits 800 ms before marking the download
									// done.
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
						}else{
							UpdateDiag.jumpSection("iap");
							initFlag = false;
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
					if(isSram == false)
					{
						String iapStr = UpdateDiag.checkIAP();
						Log.v("Diagsys", "ddddd");
						if(iapStr == null || iapStr.equals("flash")) {

						}else{
							if(!UpdateDiag.jumpSection("flash"))
							{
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
							
							if(!"flash".equals(UpdateDiag.checkIAP())){
								initFlag = false;
	                            Message msg = new Message();
	                            msg.what = 6;
	                            handler.sendMessage(msg);
							}
							
							
						}
					}
					// This also runs straight after a fresh download, because downloaded was just
					// set to true above.
					if(isSram == true && staticVal.downloaded)
					{
						if(!"ram".equals(UpdateDiag.checkIAP()))
						{
							if(!UpdateDiag.jumpSection("ram"))
							{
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
							
							if(!"ram".equals(UpdateDiag.checkIAP())){
								initFlag = false;
	                            Message msg = new Message();
	                            msg.what = 7;
	                            handler.sendMessage(msg);
							}
						}
					}
					if(initFlag)
					{
						try{
						// The system ID is turned into its native address, and the ECU entry
						// result becomes the value sent in message 1.
						entered=EcuMenu.jniEnterEcu(EcuMenu.jniGetSysIdAddr(sys));

						Log.e("mysys", String.valueOf(entered));
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
					// Message 1 is posted even after failure messages, so handler case 1 always
					// dismisses the scan dialog.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = entered;
					handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sets the level title, then builds one MyMenu per entry of the current CarMenu level, in
	 * index order; an empty level gives an empty list.
	 */
	private List<MyMenu> getData() {
    	List<MyMenu> myMenu = new ArrayList<MyMenu>();
    	
    	
    	Log.v("diagmenu", "dddddd");
		tv.setText(carMenu.getTitle());
        	for (int i = 0; i < carMenu.getSum(); i++){
        		myMenu.add(
        		new MyMenu( carMenu.getContent(i))
				);
        	}
		return myMenu;
	}
    
    /**
     * Back moves up one level. Depth drops by one and the breadcrumb loses its last segment. At
     * depth 1 or more the model steps back and the view is rebuilt; below that the activity cleans
     * up and kills the process. The method returns true for every key, so other keys are consumed
     * too.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			idCount -= 1;
			if(Util.selectStr.contains(">")){
			    Util.selectStr = Util.selectStr.substring(0, Util.selectStr.lastIndexOf(">"));
			}
			Log.v(TAG, String.valueOf(idCount));
			// For example depth 2 becomes 1 and the menu steps back, while depth 1 becomes 0 and
			// the app exits.
			if(idCount >= 1){
				carMenu.afterBack();
				initView();
			}else{
				staticVal.isACtestBack = false;
				staticVal.isACtest = false;
				// For each of DIAG, DTC, MENU and TIPS, the .DB file is deleted only when the
				// matching .DBE file exists in dbPath.
				if(FileUtil.isFileExist(staticVal.dbPath+"DIAG.DBE")){
    				FileUtil.deleteFile(staticVal.dbPath+"DIAG.DB");
    			}
    			if(FileUtil.isFileExist(staticVal.dbPath+"DTC.DBE")){
    				FileUtil.deleteFile(staticVal.dbPath+"DTC.DB");
    			}
    			if(FileUtil.isFileExist(staticVal.dbPath+"MENU.DBE")){
    				FileUtil.deleteFile(staticVal.dbPath+"MENU.DB");
    			}
			    if(FileUtil.isFileExist(staticVal.dbPath+"TIPS.DBE")){
    				FileUtil.deleteFile(staticVal.dbPath+"TIPS.DB");
    			}
			    finish();
			    android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		return true;
	}
	
	 /**
	  * Built with the no-argument constructor while the activity is created, so it runs on the
	  * main thread's looper. Message codes: 1 ECU entry result, 2 iap jump failed, 3 section open
	  * failed, 4 image write failed, 5 section jump failed, 6 not in flash, 7 not in ram, 9 menu
	  * loaded, 12 open special function.
	  */
	 final Handler handler = new Handler()
	 {
         @Override
			public void handleMessage(Message msg) {

	        	 switch (msg.what) {
	        	 case 1:
	        	 {
	        		 // "CarMenu:" path: a positive result descends into the saved item. Otherwise
	        		 // a "no menu" screen replaces the list. idCount goes up in both cases, so the
	        		 // next back press counts this screen as a level.
	        		 if(!search){
	        			 if(((Integer)msg.obj).intValue()>0){
	        				 idCount += 1;
	        				    carMenu.afterTouch(savedPosition);

								showDiag(getString(R.string.comlink), getString(R.string.scaning),false);
								initView();
	        			 }else{
	        				    showDiag(getString(R.string.comlink), getString(R.string.scaning),false);
	         			        idCount += 1;
	         			        setContentView(R.layout.dtc_main1);
		             	        txt = (TextView)findViewById(R.id.dtctxt);
		             	        txt.setText(getString(R.string.nomenu));
	        			 }
	        		 }
	        		 else{
	        			 showDiag(getString(R.string.comlink), getString(R.string.scaning),false);
	        		// "Enter:" path: 0 shows a failure alert; any other value is passed as sysID
	        		// to DiagSys. That value is the one returned by jniEnterEcu, not sys.
	        		int mysys = ((Integer)msg.obj).intValue();
		        		 if(mysys == 0){
	        			    AlertDialog.Builder builder = new AlertDialog.Builder(DiagMenu.this);
	    					builder.setTitle(getString(R.string.dtctitle));
	    					builder.setMessage(getString(R.string.shibai));
	
	    					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
	    						
	    						public void onClick(DialogInterface dialog, int which){
	    							dialog.dismiss();
	    						} 
	    					});
	    					AlertDialog dialog = builder.create();
	    					dialog.show();  
		        		 }
		        		 else{
		        			    Log.e("sel11",String.valueOf(mysys));
		        			    
		        			    Intent intent = new Intent(DiagMenu.this, DiagSys.class);
								intent.putExtra("sysID", mysys);
								DiagMenu.this.startActivity(intent);
	    						finish();
		            	  
		        		 }
			             
	        		 }
	        		 break;}
	        	 case 2:
	        	 {
	        			showMesg(getString(R.string.jumperror));
	        		 
	        		 break;}
	        	 case 3:
	        	 {
	        		   showMesg(getString(R.string.upderror));
	        		 break;}
	        	 case 4:
	        	 {
	        		   showMesg(getString(R.string.upddataerror));
	        		 break;}
	        	 case 5:
	        	 {
	        		   Toast.makeText(DiagMenu.this, getString(R.string.jumperror),Toast.LENGTH_LONG).show();
	        		 break;}
	        	 case 6:
	        	 {
	        		   Toast.makeText(DiagMenu.this, getString(R.string.notflash),Toast.LENGTH_LONG).show();
	        		 break;}
	        	 case 7:
	        	 {
	        		   Toast.makeText(DiagMenu.this, getString(R.string.notram),Toast.LENGTH_LONG).show();
	        		 break;}
	        	 case 9:
	        	 {
	        		   // Dismisses the loading dialog from onCreate, binds the title views of the
	        		   // current layout, and builds the menu.
	        		   showMesg(getString(R.string.tishi), getString(R.string.loading), false);
	        		   
	        		    tv = (TextView)findViewById(R.id.menu_title);
	        			titxt = (TextView)findViewById(R.id.txt);
	        			titxt.setText(Util.selectStr);
	        		   
	        		   initView();
	        		   break;}
	        	 case 12:
	        	 {
					 // Opens the special function named by the tapped "Enter*" item, then finishes
					 // this activity.
					 Intent intent = new Intent(DiagMenu.this, SpecFuncActivity.class);
					 intent.putExtra("ACTNAME", specFuncName);
					 DiagMenu.this.startActivity(intent);
					 DiagMenu.this.finish();

	        		   break;}
	        	 }	 	 
	        }
	  };
	  
	  
	  
}
