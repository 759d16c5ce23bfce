/*
 * Drives a paged live-data read over the Com link. init loads the item names through native code,
 * pickList fixes which item indices are read, and startPageInf gets the command frames of a page
 * from native code, turns them into bytes and starts a single-thread scheduler that calls
 * sendFrame 50 ms after each run ends. sendFrame handles one frame per call using the static
 * framePos: it sends any preload frames first, stores the reply in fromFramesBytesArrayBuf and
 * sets lineTroubleSta on failure. flashValAndUnit passes the stored replies to native code to get
 * value and unit strings. Frame buffers, position and status are static, so all instances share
 * one polling run, and pickList must come before startPageInf and getPickContent.
 */
package com.quabetia.vpad;

import android.util.Log;

import com.quabetia.vpad.bluetooth.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Stream {
	private long streamModeAddr;
	private int pageIndexFirst;
	private	int pageIndexNum;
	/**
	 * Item indices chosen by pickList; they are passed to the native calls and used by
	 * getPickContent to index content.
	 */
	private int[] indexList;
	private String[] content;
	private String[] pickContent;
	private String[] pickVal;
	private String[] pickUnit;	
	/**
	 * One command frame per entry returned by jniGetStreamFrames, in the same order.
	 */
	static byte[][] toFramesBytesArrayBuf;
	/**
	 * Reply buffer per frame; it starts as 4096 zero bytes and is replaced by an array of the
	 * reply's own length once a reply arrives or is copied from an identical frame.
	 */
	static byte[][] fromFramesBytesArrayBuf;
	/**
	 * Piece count from countPieces: 1 means the frame has no preloads, and n means n-1 preload
	 * frames are sent before the main frame.
	 */
	static int[] preFrameCount;
	static byte[][][] preFrames;
	private static ScheduledExecutorService service;
	private static boolean flagLoopSend;
	/**
	 * Index of the next frame sendFrame handles; it goes back to 0 after the last frame.
	 */
	private static int framePos;
	private static int frameNum;
	/**
	 * Set true by startPageInf and set false each time sendFrame finishes a full pass over all
	 * frames.
	 */
	private static boolean onesLoop;
	static String lineTroubleTips;
	/**
	 * 0 means normal. sendFrame sets 1 when a send fails and 2 on a null or negative reply, and
	 * only pickList sets it back to 0.
	 */
	static int lineTroubleSta;
	
	public Stream(){
	}
	/**
	 * Copies the item names for modeadr. Each name's index is the value used by pickList and
	 * getPickContent.
	 */
	public void init(long modeadr){
		streamModeAddr = modeadr;
		String names[] = jniGetStreamContent(streamModeAddr);
		
		this.content = new String[names.length];
		for(int i=0;i<names.length;i++)
		{
			content[i] = names[i];
		}
	}
	/**
	 * Copies the chosen indices and clears the trouble status, so polling can run again after a
	 * failure.
	 */
	public void pickList(int[] tempList){
		lineTroubleSta = 0;
		
		indexList = new int[tempList.length];
		for(int i = 0;i<tempList.length;i++)
		{
			indexList[i] = tempList[i];
		}		
	}
	/**
	 * Each native result holds the value and the unit separated by two single quotes, so
	 * "12.5''km/h" splits into "12.5" and "km/h". A result without the separator makes indexOf
	 * return -1 and substring throw; the exception is caught, and the later entries of the new
	 * arrays stay null.
	 */
	public void flashValAndUnit()
	{
		Log.e("streamdata",Utils.bytesToHexString(fromFramesBytesArrayBuf[0]));
		
		try{
			String[] valAndUnit = jniFlashValAndUnit(streamModeAddr, pageIndexFirst,
					pageIndexNum, indexList,fromFramesBytesArrayBuf,frameNum);
			pickVal = new String[valAndUnit.length];
			pickUnit = new String[valAndUnit.length];
			for(int i = 0;i<valAndUnit.length;i++)
			{
				pickVal[i] = valAndUnit[i].substring(0,valAndUnit[i].indexOf("\'\'"));
				pickUnit[i] = valAndUnit[i].substring(valAndUnit[i].indexOf("\'\'")+2,
						valAndUnit[i].length());
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	public int getLineTroubleSta()
	{
		return lineTroubleSta;
	}
	public String getLineTroubleTips()
	{
		if(lineTroubleSta!=0){
			lineTroubleTips = "通信中断或汽车无应答!请检查线路并重测.";
		} else {
			lineTroubleTips = "通信正常";
		}
		return lineTroubleTips;
	}	
	
	/**
	 * A frame string with no '}' is used as one hex frame. Otherwise it is split on '/', every
	 * piece after the first drops its leading character, and all pieces but the last are preloads.
	 * For "A/}B/}C", countPieces gives 3, A and B become preFrames[i][0] and [1], and C becomes
	 * the main frame.
	 */
	public void startPageInf(int startPage,int pageitem){
		Log.e("startpage",String.valueOf(startPage));
		Log.e("pageitem",String.valueOf(pageitem));
		this.pageIndexFirst = startPage;
		this.pageIndexNum = pageitem;
		
		onesLoop = true;
		try{
			String[] frames = jniGetStreamFrames(streamModeAddr, startPage,
																pageitem, indexList);
			frameNum = frames.length;
			//发送命令帧
			toFramesBytesArrayBuf = new byte[frameNum][];
			//接收数据帧
			fromFramesBytesArrayBuf = new byte[frameNum][];
			//预加载命令帧（包括先前加载帧）
			preFrames = new byte[frameNum][][];
			//记录有无先前加载
			preFrameCount = new int[frameNum];
			
			byte[] frameBytes;
			for(int i=0;i<frameNum;i++)
			{
				//记录检测预加载零个或多个
				preFrameCount[i] = countPieces("[}]",frames[i]);
				Log.e("sdfad", String.valueOf(preFrameCount[i]));
				String frHex;
				if(preFrameCount[i] == 1)
				{
					frHex = frames[i];
				}
				else
				{
					preFrames[i] = new byte[preFrameCount[i]-1][];
					String[] preFramesStr = frames[i].split("[/]");
					for(int j = 0;j<preFrameCount[i]-1;j++)
					{
						String preFrameHex;
						if(j==0){
							preFrameHex = preFramesStr[j];
						} else {
							preFrameHex = preFramesStr[j].substring(1);
						}
						Log.e("SDFD", preFrameHex);
						frameBytes = jniStrToFrame(preFrameHex);
						preFrames[i][j] = new byte[frameBytes.length];
						
						Log.e("AAAAAA", Utils.bytesToHexString(preFrames[i][j]));
						for(int k=0;k<frameBytes.length;k++)
						{
							preFrames[i][j][k] = frameBytes[k];
						}
					}
					frHex = preFramesStr[preFramesStr.length-1].substring(1);
				}
				Log.e("dkkkggggg", frHex);
				frameBytes = jniStrToFrame(frHex);
				toFramesBytesArrayBuf[i] = new byte[frameBytes.length];
				for(int j=0;j<frameBytes.length;j++)
				{
					toFramesBytesArrayBuf[i][j] = frameBytes[j];
				}
				
				//开辟数据接收区
				fromFramesBytesArrayBuf[i] = new byte[4096];
				for(int j=0;j<4096;j++)
				{
					fromFramesBytesArrayBuf[i][j] = 0;
				}
			}
			// flashValAndUnit runs right after the task is scheduled and does not wait for any
			// reply, so it may decode buffers that still hold zeros.
			runnableStream();
			flashValAndUnit();
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	/**
	 * Returns 1 when t has no '}'. Otherwise it returns the number of pieces from splitting t on
	 * the regex s; String.split drops trailing empty pieces, so "A}" counts 1, and a t made only
	 * of separators, such as "}", gives 0 and returns -1.
	 */
	public int countPieces(String s,String t){
		Log.e("STREAN", s);
		Log.e("STREAN", t);
			
		if(t.indexOf("}")==-1)
		{
			return 1;
		}
		int count = t.split(s).length;
		if (count==0) {
		    System.out.println("t do not founded in s");
		    return -1;
		}
		return count;	
	}	
	
   /**
    * Does nothing when no loop is running. shutdown lets the current sendFrame finish, and the
    * loop then blocks in 100 ms steps until the executor ends. The flag is cleared even if the
    * wait is interrupted.
    */
   public static void cancelPageInf(){
        try {
            if(!flagLoopSend) return;                   // 不在循环发送,不取消
            service.shutdown();
    		while(!service.awaitTermination(100,TimeUnit.MILLISECONDS));
        }catch (InterruptedException e) {
            System.out.println("cancelPageInf()"+ e.getMessage());
        }
        flagLoopSend = false;
    }	
	
	public String[] getContent(){
		return this.content;
	}
	
	/**
	 * Maps each picked index to its name, so init and pickList must have run first.
	 */
	public String[] getPickContent(){
		pickContent = new String[indexList.length];
		
		for(int i=0;i<indexList.length;i++)
		{
			pickContent[i] = this.content[indexList[i]];
		}
		return this.pickContent;
	}
	
	public String[] getPickVal(){
		return this.pickVal;
	}
	
	public String[] getPickUnit(){
		return this.pickUnit;
	}
	
	   /**
	    * Any earlier executor is stopped before a new one is made, so only one polling task runs,
	    * and the pass restarts at frame 0.
	    */
	   private static void runnableStream() {
	        if (service != null) {
	            cancelPageInf();
	        }
	        framePos = 0;          // 未发送
	        Runnable task = new Runnable() {
	            @Override
	            public void run() {
	            	sendFrame();
	            }
	        };
	        
	        service =  Executors.newSingleThreadScheduledExecutor();
	        // 第二个参数为首次执行的延时时间，第三个参数为定时执行的间隔时间
	        service.scheduleWithFixedDelay(task, 0, 50, TimeUnit.MILLISECONDS);
	        flagLoopSend = true;
	    }
	   
	   /**
	    * Returns 1 to continue, or 0 when a trouble status is set. The scheduler ignores the
	    * result, so after trouble each later run returns at once until pickList clears the status.
	    */
	   private static int sendFrame() {
			
			//return 0:出错退出 return 1:循环继续
			if(lineTroubleSta != 0)
			{
				return 0;
			}
			
			// A frame without preloads that matches an earlier frame byte for byte takes that
			// frame's reply instead of being sent. The copy advances framePos and ends this call,
			// so the next call handles the next frame together with its preloads.
			if (preFrameCount[framePos] == 1) 
			{
				Log.e("dfadf", "fadsfdfdfdfd");
				//之前有相同的帧就复制其应答数据
				for (int j = 0; j < framePos; j++) 
				{
					if (cmpFrame(toFramesBytesArrayBuf[j],toFramesBytesArrayBuf[framePos]) == 0) 
					{
						int l = fromFramesBytesArrayBuf[j].length;
						fromFramesBytesArrayBuf[framePos] = new byte[l];
						for (int k = 0; k < l; k++) {
							fromFramesBytesArrayBuf[framePos][k] = fromFramesBytesArrayBuf[j][k];
						}
						framePos++;
						// 发完所有列表数据
						if (framePos == frameNum){
							Log.e("yyyyy", "kkkkkkk");
							onesLoop = false;
							framePos = 0;
							return 1;
						}
						return 1;
					}
				}
			} 
			else
			{
				// Preload frames are sent in order, and each reply is read and discarded before
				// the main frame is sent.
				for(int n=0;n<preFrameCount[framePos]-1;n++)
				{
					Log.e("KKKKKK", Utils.bytesToHexString(preFrames[framePos][n]));
					Com.sendBytesToVCI(preFrames[framePos][n]);
					Com.receiveBytesFromVCI();
				}
			}
			
			// A nonzero send result sets status 1; framePos stays where it is, so later runs stop
			// at the check above.
			if (Com.sendBytesToVCI(toFramesBytesArrayBuf[framePos]) != 0) {
				lineTroubleSta = 1;
			} else {
				Log.e("fdadfdd","ZZZZZZZ");
				Log.e("framePos=",String.valueOf(framePos));
				Log.e("frameNum=",String.valueOf(frameNum));
				
				byte[] rt = Com.receiveBytesFromVCI();
				
				// A reply whose byte 5 has 8 in its high nibble counts as a negative answer; for
				// example 0x83 & 0xF0 = 0x80. It sets status 2 and framePos does not move.
				if(rt == null || (rt[5] & 0xF0) == 0x80)
				{
					lineTroubleSta = 2;
				}
				else{ 
					Log.e("nnn","hhh");
					fromFramesBytesArrayBuf[framePos] = new byte[rt.length];
					
					for(int i=0;i<rt.length;i++)
					{
						fromFramesBytesArrayBuf[framePos][i] = rt[i];
					}
					Log.e("ooo","pppp");
					framePos++;
					Log.e("framePos22=",String.valueOf(framePos));
				}
			}
			
			//数据流正常运行
			if (framePos == frameNum) 
			{
				Log.e("llll", "kkkkkkk");
				onesLoop = false;
				framePos = 0;		
				return 1;
			}
			Log.e("oneloop",String.valueOf(onesLoop));
			return 1;
	   }
	   /**
	    * Returns 0 when both arrays hold the same bytes, -2 when the lengths differ, and -1 at the
	    * first byte that differs.
	    */
	   private static int cmpFrame(byte[] a,byte[] b){
		   
			if(a.length!=b.length)
			{
				return -2;
			}
			
			for(int i = 0;i<a.length;i++){
				if(a[i] != b[i])
					return -1;
			}
			return 0;
		}

	public boolean isOnesLoop(){
		return onesLoop;
	}
	private static native String[] jniFlashValAndUnit(long modeadr, int startPage,
			int pageitem, int[] tempList, byte[][] fromFrames, int frameNum);
	
    private native String[] jniGetStreamContent(long modeadr);
    private static native String[] jniGetStreamFrames(long modeadr, int startPage,
			int pageitem, int[] tempList);
    private static native byte[] jniStrToFrame(String frameStr);
}
