/*
 * Scans a list of vehicle systems one at a time on a background thread and shows a live list of
 * results. Once the last system has reported, only the systems that answered stay in the list, and
 * tapping one opens diagnosis. The scan thread and the thread started on a tap both put the
 * interface box into the memory section the system needs (flash, or RAM after loading RAM code if
 * that has not been done yet), then enter the ECU through native calls. The worker threads do not
 * touch views; they post numbered messages to handler, which edits list and refreshes the adapter
 * on the UI thread. clickenable stays false until the last system reports, and while it is false
 * taps are ignored and back only shows a dialog.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoScanMenu extends Activity{
	/**
	 * sys, text and mode are parallel arrays from the launching intent; onCreate reads text and
	 * mode at every index of sys, so both must be at least as long as sys.
	 */
	private int[] sys;//系统号
    
	private String[] text;//文本，
	private String[] mode;//模式，
	/**
	 * addr and pos are not used here except to be passed back to DiagMenu when back is pressed.
	 */
	private long[] addr;//返回的菜单地址
	
	/**
	 * Id of the tapped system. It is set on the UI thread before init() starts the thread that
	 * reads it.
	 */
	private int sysEnter;
	private EcuMenu ecumenu=new EcuMenu();
	ListView scanListview;
	
	private int pos=0;
	
	
    private ProgressDialog progressDialog;
   
	/**
	 * Number of systems. It bounds the scan loop, and index sum-1 is the one that ends the scan in
	 * the handler.
	 */
	private int sum;

    private ScanMenuAdapter myAdapter;
    /**
     * Written by whichever worker thread is running. It is true when the system's download file
     * name is anything other than "flash".
     */
    private boolean isSram=false;
    private DTC dtc=new DTC();
    
    /**
     * True only when the current system gave a DTC address and dtc was initialised from that
     * address.
     */
    private boolean isRead=false;
    
    /**
     * Any failed step in init() clears this. While it is false the ECU is not entered and message
     * 1 carries sysID 0.
     */
    private 	boolean initFlag=true;
    
    /**
     * The scan thread reads this once, before its loop. The thread clears it after each system's
     * result, and the handler sets it back.
     */
    private boolean flag = true;
    private boolean clickenable=false;
    
    /**
     * Backs the adapter: row 0 shows progress, row 1 is a running label naming the system being
     * scanned, and each later row is one result. After the scan, allRows keeps every row and list
     * keeps only the answered systems.
     */
    List<ScanMenu> list = new ArrayList<ScanMenu>();
	List<ScanCarSys> scanSystems = new ArrayList<ScanCarSys>();
	List<ScanMenu> allRows = new ArrayList<ScanMenu>();
    
	 /**
	  * Runs on the UI thread. The scan thread posts 8 (system answered) or 9 (no answer) with obj
	  * set to its index in scanSystems. The init thread posts 1 when entering is done and 2 to 7 when a
	  * mode switch fails.
	  */
	 final Handler handler = new Handler() {
         public void handleMessage(Message msg) {
        		
             switch(msg.what){
             
             case 1:
        		// Dismisses the progress dialog shown on the tap, then opens diagnosis for sysID
        		// even when entry left it at 0.
        		showDiag(getString(R.string.comlink),getString(R.string.scaning), false);

            	int sysID = (Integer)msg.obj;
                Log.e("sel11", Integer.valueOf(sysID).toString());
                Intent intent = new Intent(AutoScanMenu.this,DiagSys.class);
        		intent.putExtra("sysID",  sysID);
     	        startActivity(intent);	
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
      			 Toast.makeText(AutoScanMenu.this, "跳转失败!",Toast.LENGTH_LONG).show();
            	 break;		
             case 6:
   			 Toast.makeText(AutoScanMenu.this, "不在flash段!",Toast.LENGTH_LONG).show();
         	 break;
             case 7:
      			 Toast.makeText(AutoScanMenu.this, "不在ram段!",Toast.LENGTH_LONG).show();
            	 break;		
             case 8:
             {
            	int i = (Integer)msg.obj;  
            	Log.e("sysIDDDDDDDDDDDD=",Integer.valueOf(i).toString());
            	// arg1 is the fault count read by the scan thread, or -1 when it set no DTC address.
            	if(msg.arg1 >= 0)
            	{
                	if(msg.arg1==0){
                		list.add(new ScanMenu(scanSystems.get(i).getId(),scanSystems.get(i).getText(),scanSystems.get(i).getMode(),"正常",true,false));
                	}else
                	{
                		list.add(new ScanMenu(scanSystems.get(i).getId(),scanSystems.get(i).getText(),scanSystems.get(i).getMode(),"故障|"+msg.arg1,true,true));
                	}            		
            	}else{
            		list.add(new ScanMenu(scanSystems.get(i).getId(),scanSystems.get(i).getText(),scanSystems.get(i).getMode(),"存在",true,false));
            	}
            	// Example: with sum=5 and i=2, the value is 2*100/4 = 50%. The last index gives
            	// 100%, and a single system also gives 100%.
            	list.get(0).setStatu(Integer.valueOf(sum > 1 ? i*100/(sum-1) : 100).toString()+"%");
            	// Row 1 is relabelled with the next system, so it keeps naming the system the scan
            	// thread works on now.
            	if(i!=(sum-1))
            		list.get(1).setText(scanSystems.get(i+1).getText());
            	if(i==sum-1)
            	{
            		// 扫描结束，只保留已配置的系统
            		Log.e("dfdaf", "fadfad");
            		for(int j=0;j<list.size();j++)
            		{
            			allRows.add(list.get(j));
            		}
            		list.clear();
            		// The loop starts at 1 to skip the progress row. Only rows built in case 8
            		// have flag true, so the running label and every 未配置 row are dropped.
            		for(int k=1;k<allRows.size();k++)
            		{
            			Log.e("list2", "fdadfa");	
            			if(allRows.get(k).getFlag())
            			{
            				list.add(allRows.get(k));
            			}
            		}
            		 clickenable=true;
            	}
            	
            	myAdapter.notifyDataSetChanged();
            	flag = true;        		
        		break;
             }
             case 9:
            	 {

            		int i = (Integer)msg.obj;
             		// This row is built with flag false, so the end-of-scan filter drops it.
             		list.add(new ScanMenu(scanSystems.get(i).getId(),scanSystems.get(i).getText(),scanSystems.get(i).getMode(),"未配置",false,false));
            		list.get(0).setStatu(Integer.valueOf(sum > 1 ? i*100/(sum-1) : 100).toString()+"%");
                	if(i!=(sum-1))
                		list.get(1).setText(scanSystems.get(i+1).getText());
                	if(i==sum-1)
                	{
                		Log.e("dfdaf1111", "fadfad");
                		for(int j=0;j<list.size();j++)
                		{
                			allRows.add(list.get(j));
                		}
                		list.clear();
                		for(int k=1;k<allRows.size();k++)
                		{
                			Log.e("list2", "fdadfa");	
                			if(allRows.get(k).getFlag())
                			{
                				Log.e("kdfkak", "fadfa");
                				list.add(allRows.get(k));
                			}                			
                		}
                		 clickenable=true;
                	}
                	myAdapter.notifyDataSetChanged();
                	flag = true;        		
            		break;
            	 }
             
              default:break;
             
          }                                           
        }                 
      };
      
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);                        
  	        Intent intent=this.getIntent();
  	        
  	        // If "ID" is missing, sys is null and sys.length below throws.
  	        sys=intent.getIntArrayExtra("ID");
      		pos=intent.getIntExtra("POS", -1);
      		addr=intent.getLongArrayExtra("LAYERADDR");
      		text=intent.getStringArrayExtra("TEXT");
      		mode=intent.getStringArrayExtra("MODE");
            requestWindowFeature(Window.FEATURE_NO_TITLE);
      		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);        
      		setContentView(R.layout.autoscan_main);
      		scanListview=(ListView) findViewById(R.id.list);
      		sum = sys.length;
      		for (int i = 0; i < sys.length; i++) {
      			scanSystems.add(new ScanCarSys(sys[i], text[i],mode[i] ));
      		}
      		// Progress row with id -1. Its flag is false, so it is excluded after the scan.
      		list.add(new ScanMenu(-1,"扫描进度","","0%",false,false));
      		// Indexes scanSystems at 0, so an empty ID array throws here.
      		list.add(new ScanMenu(scanSystems.get(0).getId(),scanSystems.get(0).getText(),scanSystems.get(0).getMode(),"扫描中...",false,false));
      
      		myAdapter = new ScanMenuAdapter(this,list);
      		scanListview.setAdapter(myAdapter);
      		// The scan starts only after myAdapter is assigned, because the handler calls
      		// notifyDataSetChanged on it for every result.
      		this.sysScan();
        
              scanListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

  				@Override
  				public void onItemClick(AdapterView<?> parent, View view,
  						int position, long id) {
  					if(clickenable==true)
  					{
  						staticVal.scanjump=true;
  						
  					
  						// Modes containing "Enter:" need the box switched and the ECU entered
  						// first. init() does that off the UI thread, and its message 1 opens
  						// DiagSys. Other modes open DiagSys directly with the row's id.
  						if(list.get(position).getMode().contains("Enter:"))
  						{
  							Util.selectCarSys = list.get(position).getText();
  							Log.v("selectCAr",Util.selectCarSys );
  							// The dialog shown here is dismissed by case 1 when init() finishes.
  							showDiag(getString(R.string.comlink),getString(R.string.scaning), true);

  			            	sysEnter = list.get(position).getId();
  			            	init();
  						}else{
  							int sysID = list.get(position).getId();
  		 	 	        	Log.e("dddddddddddddddddd", Integer.valueOf(sysID).toString());
  		 	 	            Intent intent = new Intent(AutoScanMenu.this,DiagSys.class);
  		 	 	        	intent.putExtra("sysID",  sysID);
  		 	 		        startActivity(intent);
  						}  						
  					}      
  				}
              });
      }
      /**
       * Shows progressDialog when b is true and dismisses it when b is false, always on the UI
       * thread. The catch keeps a failed show or dismiss from crashing, for example a dismiss
       * while progressDialog is still null.
       */
      private void showDiag(final String title, final String info, final boolean b) {
  		runOnUiThread(new Runnable() {

  			@Override
  			public void run() {
  				try {
  				if (b) {
  						progressDialog = ProgressDialog.show(AutoScanMenu.this, title, info);
  					} else {
  						progressDialog.dismiss();
  					}
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  			}
  		});
  	}
      /**
       * Starts a new thread for each tap. In order, it picks the memory section from the system's
       * download file, prepares the box, enters the ECU if no step failed, and always posts
       * message 1.
       */
      private void init()
      {
          new Thread(){
          	

  	  		public void run() {
	          
  
  	  			String str  ;
  	  			
  				int sysID= 0;
  				// "flash" means the system runs from flash. Any other name is a file under
  				// staticVal.dbPath that is loaded into RAM.
  				str = ecumenu.getVciDownLoadFlieName(sysEnter);
  				Log.e("autoscan", str.toString());
  				if(str.equals("flash"))
  				{
  					isSram=false;
		        
  				}else{
  					isSram=true;		        
  				}	        
  				initFlag=true;
			    
  		        // RAM code is loaded once per process, tracked by staticVal.downloaded. Later
  		        // entries skip straight to switching to the "ram" section.
  		        if(isSram ==true && staticVal.downloaded==false)
  		        {
  		        	// The box jumps to "iap" only when it is not already there, and the 1 s wait
  		        	// follows only a jump that reported success, before the section is checked
  		        	// again.
  		        	if(!"iap".equals(UpdateDiag.checkIAP()) && UpdateDiag.jumpSection("iap"))
  		        		android.os.SystemClock.sleep(1000);
  		        	  str =UpdateDiag.checkIAP();
  					if("iap".equals(str))
  					{
  				        
  				        // Preparing the RAM section comes first, then the file is written. Each
  				        // failure clears initFlag and posts 3 or 4.
  				        if(UpdateDiag.downSection("ram")==false)
  				        {
  				        	initFlag=false;
  				        	 Message msg = new Message();
  					         msg.what = 3;
  					         handler.sendMessage(msg);
  				        }else{	
  				        	staticVal.downloading=true;
  				        	if(UpdateDiag.updateVCI(new  File(staticVal.dbPath + ecumenu.getVciDownLoadFlieName(sysEnter)) ,"ram")==false)
  					        {
  							    initFlag=false;
              	        	    Message msg = new Message();
                    	        msg.what = 4;
  					            handler.sendMessage(msg);			    
       				        }else{
  	        	       			// After a successful load the box is reset between two waits (200
  	        	       			// ms and 800 ms) before the flags record that loading is finished.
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
  							        	    staticVal.downloading=false;
  							        	    staticVal.downloaded=true;
  					        }	  					
  				          }  
  				 	}else{
  				 		// The box is still not in iap: it tries to jump once more, posts 2 and the
  				 		// ECU is not entered.
  				 		UpdateDiag.jumpSection("iap");
  				 		initFlag=false;
  				 		Message msg = new Message();
  				 		msg.what = 2;
  				 		handler.sendMessage(msg);
  				 	}     	
  	        }else if(isSram ==false){
							        
		         str= UpdateDiag.checkIAP();
		         Log.v("Diagsys", "ddddd");
		         // A null answer from checkIAP skips the switch to flash entirely.
		         if(str!=null && !str.equals("flash"))
		         {
		        	
			           // A failed jump posts 5 but still waits and checks again, so a box still in
			           // the wrong section also posts 6.
			           if(UpdateDiag.jumpSection("flash")==false)
			           {
				           	initFlag=false;	        	  
					        Message msg = new Message();
					         msg.what = 5;
					        handler.sendMessage(msg);
			           }			           
			           try {
			               	  Thread.sleep(1000);
			           } catch (InterruptedException e) {
			                    e.printStackTrace();
			           }
			  		   if(!"flash".equals(UpdateDiag.checkIAP()))
			  		   {
			  			   initFlag=false;
			  			   Message msg = new Message();
			  			   msg.what = 6;
			  		   	   handler.sendMessage(msg);
			  		   }		    
		         }      		  	
           }
	      	  		 
	        // This block also runs in the same pass right after a fresh load, because downloaded
	        // has just become true.
	        if(isSram ==true && staticVal.downloaded)
            {
				if(!"ram".equals(UpdateDiag.checkIAP()))
				{
					if(UpdateDiag.jumpSection("ram")==false)
					{
						initFlag=false;
						Message  msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					}
					  try {
			               	  Thread.sleep(1000);
						  } catch (InterruptedException e) {
						   e.printStackTrace();
					   }
						if(!"ram".equals(UpdateDiag.checkIAP()))
						{
							initFlag=false;
					        Message msg = new Message();
						    msg.what = 7;
						    handler.sendMessage(msg);
					    }
	        		    
	                 }
	        	   }
  	

	       
	       	if(initFlag==true)
	       	
	       	{
	      		{
	      			try {
	      				// Looks up the address for the system id and enters the ECU. sysID stays 0
	      				// if this throws.
	      				sysID = EcuMenu.jniEnterEcu(EcuMenu.jniGetSysIdAddr(sysEnter));
	      				Log.e("mysys", Integer.valueOf(sysID).toString());
	      				
	      			} catch (Exception e) {
	      				e.printStackTrace();
	      			}
	      		}
	      	}
	      	// Posted whether entry succeeded or not. obj is 0 when initFlag was false or the
	      	// native call threw.
	      	Message msg = new Message();
	      	msg.what = 1;
	      	msg.obj = sysID;
	      	handler.sendMessage(msg);
	      }
	    }.start();
      }
      /**
       * Starts one thread that walks the systems in index order. It uses the same section logic as
       * init() but has no initFlag, so failures only post messages, and it does no reset after a
       * load. Every system index posts exactly one 8 or 9 message, so index sum-1 is the last one
       * the handler sees.
       */
      private void sysScan() {
	
  		new Thread() {
  			
  			public void run() {
  				String str  ;
  			    // flag is checked once, before the loop, not for each system.
  			    if(flag){
  			    	for(int i=0;i<sum;i++)
  			    	{
  			    		try {
  			    			str = ecumenu.getVciDownLoadFlieName(scanSystems.get(i).getId());
  			    			Log.e("autoscan", str.toString());
  			    			if(str.equals("flash"))
  			    			{
  			    				isSram=false;
  			    			}else{
  			    				isSram=true;
  			    			}
  			    			
  			    	        if(isSram ==true && staticVal.downloaded==false)
  			    	        {
  			    	        	if(!"iap".equals(UpdateDiag.checkIAP()) && UpdateDiag.jumpSection("iap"))
  			    	        		android.os.SystemClock.sleep(1000);
  			    	        	str =UpdateDiag.checkIAP();
  			    				if("iap".equals(str))
  			    				{
  			    			        
  			    			        if(UpdateDiag.downSection("ram")==false)
  			    			        {
  			    			        	 Message msg = new Message();
  			    				         msg.what = 3;
  			    				         handler.sendMessage(msg);
  			    			        }else{	
  			    			        	staticVal.downloading=true;
  			    			        	if(UpdateDiag.updateVCI(new  File(staticVal.dbPath + ecumenu.getVciDownLoadFlieName(scanSystems.get(i).getId())) ,"ram")==false)
  			    				        {
  			    		        	        Message msg = new Message();
  		   		         	        msg.what = 4;
  			    			                handler.sendMessage(msg);
  			   
  			    				        }else{
  			    				        	    staticVal.downloading=false;
  										     		staticVal.downloaded=true;
  			    				        }	  					
  			    			          }  
  			    				}else{
  			    					// Unlike init(), here only a failed jump posts 2, and the loop
  			    					// still goes on to enter the ECU.
  			    					if(UpdateDiag.jumpSection("iap")==false)
  			    					{
  			    						Message msg = new Message();
  			    						msg.what = 2;
  			    						handler.sendMessage(msg);
  			    					}
  			    				}
  			    	        }else if(isSram ==false){
  									        
          						         str= UpdateDiag.checkIAP();
      							         Log.v("Diagsys", "ddddd");
      							         if(str!=null && !str.equals("flash"))
      							         {
      							        	
      								           if(UpdateDiag.jumpSection("flash")==false)
      								           {				        	 
      									        Message msg = new Message();
      									         msg.what = 5;
      									         handler.sendMessage(msg);
      								           }			           
      								           try {
      								               	  Thread.sleep(1000);
      								           } catch (InterruptedException e) {
      								                    e.printStackTrace();
      								           }
      								  		   if(!"flash".equals(UpdateDiag.checkIAP()))
      								  		   {
      								  			   Message msg = new Message();
      								  			   msg.what = 6;
      								  		   	   handler.sendMessage(msg);
      								  		   }		    
      							         }      		  	
  			           }
  			    		 
  			    	        if(isSram ==true && staticVal.downloaded)
  			                   {
  			    	        		if(!"ram".equals(UpdateDiag.checkIAP()))
  					    		    {
  			    	        		    if(UpdateDiag.jumpSection("ram")==false)
  			    	        		    {
  			    	        		    Message  msg = new Message();
  			    	        		   msg.what = 5;
  			    	        	   handler.sendMessage(msg);
  			    	        		    }
  			    	        				  try {
  			    								   Thread.sleep(1000);
  			    							  } catch (InterruptedException e) {
  			    									e.printStackTrace();
  			    								  }
      	        				       if(!"ram".equals(UpdateDiag.checkIAP()))
      	        					   {
  						                   Message msg = new Message();
          					               msg.what = 7;
          					               handler.sendMessage(msg);
       					               }
  			    	        				
  			    	                   }
  			    	        	   }
  			    		 

  			    		
  			    			
  			    			
  			    			Log.e("autoscan", "dddddddd");
  			    			Log.e("id", Integer.valueOf(scanSystems.get(i).getId()).toString());	
  			    			int sysID =0;
  			    			{	
  			    				
  			    				try {
  			    					// Both are reset before entering, so a nonzero address
  			    					// afterwards comes from this system's entry and not from an
  			    					// earlier one.
  			    					staticVal.readDtcPosAddr=0;
  			    					isRead=false;
  			    					sysID = EcuMenu.jniEnterEcu(EcuMenu.jniGetSysIdAddr(scanSystems.get(i).getId()));
  			    					// Faults are read only when entry returned a positive id and
  			    					// set an address. Otherwise arg1 becomes -1 and the row shows
  			    					// 存在.
  			    					if(sysID>0&&staticVal.readDtcPosAddr!=0){
  			    						dtc.init(staticVal.readDtcPosAddr);
  			    						isRead=true;
  			    					}
  			    					// The ECU is exited after each system so the next entry starts
  			    					// fresh. This is skipped when a call above throws.
  			    					ecumenu.exitEcu();
  			    					
  			    				} catch (Exception e) {
  			    					e.printStackTrace();
  			    				}
  			    			}
  			    			Log.e("autoscan", Integer.valueOf(sysID).toString());	
  			    			if(sysID>0)
  			    			{
  			    				flag = false;
  			    				Message msg = new Message();
  			    				msg.what = 8;
  			    				msg.obj = i;
  			    				// Example: 3 stored faults give arg1=3 and the row status "故障|3";
  			    				// 0 gives 正常.
  			    				msg.arg1 = isRead ? dtc.getSum() : -1;
  			    				handler.sendMessage(msg);
					            
  						    }else{
  						    	    flag = false;
  						    	    Message msg = new Message();
  			    	        	    msg.what = 9;
  			    	        	    msg.obj = i;
  			    	        	    handler.sendMessage(msg);
  						 }
  			    		} catch (Exception e) {
  						e.printStackTrace();
  						// A system that threw still gets its row (未配置), so the last one ends the scan.
  						Message msg = new Message();
  						msg.what = 9;
  						msg.obj = i;
  						handler.sendMessage(msg);
  			    			}
  			    		}
  			    	}
  			       
  			}
  		}.start();
      }
      /**
       * Shows a long toast on the UI thread. The handler uses it for codes 2 to 4, while codes 5
       * to 7 build their toasts directly since the handler already runs on the UI thread.
       */
      private void showMesg(final String msg){
    		runOnUiThread(new Runnable() {
    			
    			public void run() {
    				try {
    				Toast.makeText(AutoScanMenu.this, msg,Toast.LENGTH_LONG).show();
    				
    				}catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		});
    	}
      /**
       * Once the scan is finished, back returns to DiagMenu with the pos and addr it was launched
       * with and finishes this screen. Before that, back only shows a dialog and the scan keeps
       * going. super.onKeyDown is not called, and every key returns false.
       */
      public boolean onKeyDown(int keyCode, KeyEvent event) {
  		if (keyCode == KeyEvent.KEYCODE_BACK)
      	{
      		if(clickenable==true)
  			{
      			flag = false;
		  		 staticVal.scanback=true;
		         Intent intent = new Intent(AutoScanMenu.this, DiagMenu.class);
		         intent.putExtra("POS", pos);
		         intent.putExtra("LAYERADDR", addr);
		         startActivity(intent);
		         finish();
  			}else{
  				AlertDialog.Builder builder = new AlertDialog.Builder(AutoScanMenu.this);
  				builder.setTitle(getString(R.string.tishi));
  				builder.setMessage(getString(R.string.tuichu));
  				builder.setPositiveButton(getString(R.string.ok), new  DialogInterface.OnClickListener() {
  					@Override
  					public void onClick(DialogInterface dialog, int which) {
  						dialog.dismiss();

  					}
  				});
  				builder.create().show();
  			}
		}
			return false ;
  	}
}
