/*
 * Runs a polling loop that reads live values for a chosen set of stream items, using native
 * helpers and the VCI link in Com. init loads the item names, initStr loads per-item content and
 * pickList records the chosen indexes. startPageInf then gets the request frames for a page,
 * converts them to bytes and starts a scheduler that sends one frame per tick through sendFrame.
 * Replies are kept per frame in static buffers that are shared by every instance, and
 * flashValAndUnit turns them into value and unit strings.
 */
package com.quabetia.vpad;

import android.util.Log;

import com.quabetia.vpad.bluetooth.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StrKang {
	private static ScheduledExecutorService service = null;
	private long streamModeAddr;
	private int[] indexList;
	private int pageIndexFirst;
	private int pageIndexNum;
	private String[] content;
	private String[] mainContent;
	private String[] pickContent;
	private String[] pickVal;
	private String[] pickUnit;
	
	static String lineTroubleTips;
	static int lineTroubleSta = 0; //0 normal 1 vcitrouble 2 carnoresponse
	
	private static int frameNum;
	private static boolean flagLoopSend = false;
	/**
	 * Set by startPageInf and cleared once sendFrame has handled every frame of the page one time,
	 * so isOnesLoop reports whether a full pass has finished.
	 */
	private static boolean onesLoop = false;

	/*
	 * buffer to comm init
	 */
	static byte[][] toFramesBytesArrayBuf = null;
	static byte[][] fromFramesBytesArrayBuf = null;
	static int[] preFrameCount = null;
	static byte[][][] preFrames = null;
	
	private static native byte[] jniStrToFrame(String frameStr);
	private static native String[] jniGetStreamFrames(long stmAdr,int pagebegin,int pagenum,int[] rndIndex);
	private native String[] jniGetStreamContent(int smax,int[] spage);
	private native String[] jniGetStrkangMainContent(long strptr);
	private static native String[] jniFlashValAndUnit(long stmAdr, int pagebegin, int pagenum,int[] rndIndex, byte[][] fromFrames,int frameNum);
	public void init(long stmAdr){
		streamModeAddr = stmAdr;
		String[] contentTmp = jniGetStrkangMainContent(streamModeAddr);
		mainContent = new String[contentTmp.length];
		for(int i = 0 ; i < contentTmp.length; i++ )
			mainContent[i] = contentTmp[i];
	}
	public void initStr(int[] listIndex){
		String[] contentTmp = jniGetStreamContent(listIndex.length,listIndex);
		content = new String[contentTmp.length];
		for(int i=0;i < contentTmp.length;i++)
			content[i] = contentTmp[i];
	}
	/**
	 * The stored indexes pick the page frames and the entries of getPickContent. Clearing the
	 * status here lets sendFrame resume after line trouble.
	 */
	public void pickList(int[] listIndex){
		lineTroubleSta = 0;
		indexList = new int[listIndex.length];
		for(int i = 0 ;i < listIndex.length; i++)
			indexList[i] = listIndex[i];
	}
	/**
	 * Each native result is split at its first two-quote marker, so "12.5''V" gives value "12.5"
	 * and unit "V". An entry without the marker throws inside the loop, and the catch ends it,
	 * leaving later entries null.
	 */
	public void flashValAndUnit(){

		Log.e("streamdata",Utils.bytesToHexString(fromFramesBytesArrayBuf[0]));
		try{
			String[] valAndUnit = jniFlashValAndUnit(streamModeAddr, pageIndexFirst, pageIndexNum,indexList, fromFramesBytesArrayBuf,frameNum);
			pickVal =  new String[valAndUnit.length];
			pickUnit = new String[valAndUnit.length];
			for(int i = 0 ;i <  valAndUnit.length; i++){
				pickVal[i] = valAndUnit[i].substring(0, valAndUnit[i].indexOf("''"));
				pickUnit[i] = valAndUnit[i].substring(valAndUnit[i].indexOf("''") + 2,valAndUnit[i].length());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int getLineTroubleSta(){
		return lineTroubleSta;
	}
	public String getLineTroubleTips(){
		if(lineTroubleSta != 0){
			lineTroubleTips = "通信中断或汽车无应答!请检查线路并重测.";//trouble
		}else{
			lineTroubleTips = "通信正常"; //normal
		}
		return lineTroubleTips;
	}
	/**
	 * Must follow init and pickList. It builds the byte frames for the page, sizes the per-frame
	 * buffers, restarts the sending loop and reads values once. Any failure is caught and printed,
	 * leaving the buffers only partly built.
	 */
	public void startPageInf(int beginPage,int pagenums){
		Log.e("startpage", Integer.valueOf(beginPage).toString());
		Log.e("pageitem", Integer.valueOf(pagenums).toString());
		pageIndexFirst  = beginPage;
		pageIndexNum = pagenums;
		onesLoop = true;
		
		try{
			String[] frames = jniGetStreamFrames(streamModeAddr, pageIndexFirst, pageIndexNum,indexList);
			frameNum = frames.length;
			/*
			 * malloc mem for comm Buf
			 */

			toFramesBytesArrayBuf = new byte [frameNum][];
			fromFramesBytesArrayBuf = new byte [frameNum][];
			preFrames = new byte[frameNum][][];
			preFrameCount = new int[frameNum];
			
			for(int i = 0; i < frameNum; i++){
				/*
				 * if countPieces > 1
				 * preFrame exsits
				 */
				preFrameCount[i] = countPieces("[}]", frames[i]);
				Log.e("sdfad",String.valueOf(preFrameCount[i]));
				String frameSend;
				if(preFrameCount[i] == 1){
					frameSend = frames[i];
				}else{
					// A frame string such as "A/}B/}C" splits at "}" into 3 pieces, so it has 2
					// prefix frames. Splitting at "/" gives "A", "}B" and "}C". The leading "}" is
					// dropped from every piece but the first, so A and B become prefix frames and
					// C becomes the frame whose reply is kept.
					preFrames[i] = new byte[preFrameCount[i] - 1][];
					String[] strSplit =  frames[i].split("[/]");
					for(int j = 0; j < preFrameCount[i] - 1; j++){
						String strTmp;
						if(j == 0){
							strTmp = strSplit[j];
						}else{
							strTmp = strSplit[j].substring(1);
						}
						Log.e("SDFD",strTmp);
						byte[] preFrameSend = jniStrToFrame(strTmp);
						preFrames[i][j] = new byte[preFrameSend.length];
						Log.e("AAAAAA",Utils.bytesToHexString(preFrames[i][j]));
						for(int k = 0; k < preFrameSend.length; k++)
							preFrames[i][j][k] = preFrameSend[k];
					}
					frameSend = strSplit[strSplit.length - 1].substring(1);
				}
				Log.e("dkkkggggg",frameSend);
				byte[] frameSendJ = jniStrToFrame(frameSend);
				toFramesBytesArrayBuf[i] = new byte[frameSendJ.length];
				for(int j = 0; j < frameSendJ.length; j++)
					toFramesBytesArrayBuf[i][j] = frameSendJ[j];
				fromFramesBytesArrayBuf[i] = new byte[4 * 1024];// 4k
				for(int j = 0; j < 4 * 1024; j++)
					fromFramesBytesArrayBuf[i][j] = 0;
			}
			runnableStream();
			flashValAndUnit();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 without splitting when there is no "}". Otherwise it counts the pieces of a regex
	 * split, which drops trailing empty pieces, so "A/}B/}" counts 2. Input made only of
	 * separators yields no pieces and returns -1.
	 */
	public int countPieces(String seperator, String inputStr){
		Log.e("STREAN",seperator);
		Log.e("STREAN",inputStr);
		if(inputStr.indexOf("}") == -1){
			return 1;
		}
		String [] array = inputStr.split(seperator); 
		int count = array.length; 
		if(count==0){ 
		System.out.println("t do not founded in s"); 
		return -1; 
		} else { 
		
		return count; 
		} 
	}
	
	/**
	 * Blocks, polling every 100 ms, until any sendFrame already running has returned. flagLoopSend
	 * is cleared even if the wait is interrupted.
	 */
	public static void cancelPageInf(){

		if(flagLoopSend){

			service.shutdown();
			try{
				while (!service.awaitTermination(100, TimeUnit.MILLISECONDS));
			} catch(InterruptedException e){
				System.out.println("cancelPageInf()"+e.getMessage());
			}
			flagLoopSend = false;
		}
	}
	public String[] getContent(){
		return content;
	}
	public String[] getMainContent(){
		return mainContent;
	}
	public String[] getPickContent(){
		pickContent = new String[indexList.length];
		for(int i = 0;i < pickContent.length; i++)
			pickContent[i] = content[indexList[i]];
		return pickContent;
	}
	public String[] getPickVal(){
		return pickVal;
	}
	public String[] getPickUnit(){
		return pickUnit;
	}
	
	private static int framePos;
	/**
	 * Cancels any earlier loop so only one scheduler sends, then restarts at frame 0. Each run is
	 * followed by a 50 ms gap after it ends, so VCI exchanges never overlap.
	 */
	private static void runnableStream() {
		if(service != null)
			cancelPageInf();
		framePos = 0;
		Runnable r = new Runnable() 
		{ 
		   public void run() 
		   { 
		     sendFrame();
		   } 
		};
		 
		service = Executors.newSingleThreadScheduledExecutor(); 
		 
		service.scheduleWithFixedDelay(r, 0, 50, TimeUnit.MILLISECONDS);

		flagLoopSend = true;
	}
	
	/**
	 * Handles one frame per tick and returns 0 only while line trouble blocks sending. A frame
	 * with prefix frames is always sent, after its prefixes, whose replies are read and dropped.
	 * Any other frame copies the reply of an identical earlier frame instead of sending: if frames
	 * 0 and 3 are byte-equal, frame 3 reuses frame 0's reply. framePos advances only on a good or
	 * reused reply and wraps to 0 after the last frame.
	 */
	private static int sendFrame(){
		int i = 0;
		if(lineTroubleSta != 0){
			return 0;
		}
		if(preFrameCount[framePos] == 1){
			Log.e("dfadf","fadsfdfdfdfd");
			/*
			 * reuse the response of an identical earlier frame
			 */
			for(i = 0; i < framePos; i++){
				if(cmpFrame(toFramesBytesArrayBuf[i], toFramesBytesArrayBuf[framePos]) == 0){
					int len = fromFramesBytesArrayBuf[i].length;
					fromFramesBytesArrayBuf[framePos] = new byte[len];
					for(int k = 0; k < len; k++)
						fromFramesBytesArrayBuf[framePos][k] = fromFramesBytesArrayBuf[i][k];
					if(++framePos == frameNum){
						onesLoop = false;
						framePos = 0;
						return 1;
					}
					return 1;
				}
			}
		}else{
			/*
			 * send preFrame
			 */
			for(i = 0; i < preFrameCount[framePos] - 1; i++){
				Log.e("KKKKKK",Utils.bytesToHexString(preFrames[framePos][i]));
				Com.sendBytesToVCI(preFrames[framePos][i]);
				Com.receiveBytesFromVCI();
			}
		}
			if(Com.sendBytesToVCI(toFramesBytesArrayBuf[framePos]) != 0){
				lineTroubleSta = 1;
			}else{
				Log.e("fdadfdd","ZZZZZZZ");
				byte fromFrame[];
				fromFrame = Com.receiveBytesFromVCI();
				// A null reply, or one whose byte 5 has 0x8 as its high nibble, sets status 2 and
				// leaves framePos on this frame.
				if(fromFrame == null || (fromFrame[5] & 0xF0) == 0x80){
					lineTroubleSta = 2;
				}else{
					fromFramesBytesArrayBuf[framePos] = new byte[fromFrame.length];
					for(i = 0; i < fromFrame.length; i++){
						fromFramesBytesArrayBuf[framePos][i] = fromFrame[i];
					}
					framePos++;
				}
			}
			if(framePos == frameNum){
				onesLoop =  false;
				framePos = 0;
			}
		return 1;
	}
	/*
	 * compare src and des: 0 equal, -1 content differs, -2 length differs
	 */
	private static int cmpFrame(byte[] src, byte[] des){
		if(src.length != des.length){
			return -2;
		}
		for(int i = 0; i < src.length; i++){
			if(src[i] != des[i]){
				return -1;
			}
		}
		return 0;
	}
	public boolean isOnesLoop(){
		return onesLoop;
	}
}
