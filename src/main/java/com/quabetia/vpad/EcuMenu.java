/*
 * Navigates a native ECU menu tree and keeps the path of menu addresses in
 * staticVal.ecuLayerAddress, with staticVal.ecuPos as the current depth. init resolves a system
 * id, connects and loads the root menu at depth 0. afterTouch moves down to a child menu,
 * afterBack moves up or exits the ECU at the root, and flashMenu reloads the current level.
 * Failures come back as marker strings instead of a menu load result.
 */
package com.quabetia.vpad;

import android.util.Log;

/**
 * 
 * EcuMenu.java ECU 菜单层级导航
 * 
 * ***/
public class EcuMenu {
	static native int jniEnterEcu(long addr);
	static native void jniExitEcu();
	static native long jniGetSysIdAddr(int sysCase);
	static native String jniLoadEcuMenu(long groupId);
	static native long jniGetEcuMenuAddress(int position);
	static native String jniGetEcuTitle();
	static native String jniGetEcuMenuContent(int item);
	static native int jniGetEcuMenuSum();
	static native String jniGetEcuMenuMode(int i);
	static native String jniVciDownLoadFlieName(long sysTableNo);
	
	public String init(int sysId)
	{
		Log.v("ECUmenusysid", Integer.valueOf(sysId).toString());
		long addr = jniGetSysIdAddr(sysId);
		Log.e("ECUmenu", Long.valueOf(addr).toString());
		// A zero address returns "getSysError" before any connection attempt.
		if(addr==0L)
		{
			return "getSysError";
		}
		int rv = jniEnterEcu(addr);//尝试连接
		Log.e("ecumenuRV", Integer.valueOf(rv).toString());
		// A result of zero or below returns a connection-failure message, leaving ecuPos and the
		// address path unchanged.
		if(rv<=0)//连接失败
		   {
			   return "通信连接失败,请重测!";
		   }
		staticVal.ecuPos = 0;
		staticVal.ecuLayerAddress[0] = addr;
		Log.e("addr", Long.valueOf(addr).toString());
		return jniLoadEcuMenu(staticVal.ecuLayerAddress[0]);
	}
	public String getVciDownLoadFlieName(int sysId) {
		long addr = jniGetSysIdAddr(sysId);
		Log.e("ECUmenu", Long.valueOf(addr).toString());
		// Returns the literal string "null", not a null reference.
		if (addr == 0L)
			return "null";
		return jniVciDownLoadFlieName(addr);
	}
	public String afterTouch(int position)
	{
		long addr = jniGetEcuMenuAddress(position);
		if(addr==0L)
		{
			return "ErrorGetMenuAddress";
		}
		// Moves one level down, e.g. ecuPos 1 becomes 2 and the child address is stored at index
		// 2.
		staticVal.ecuPos += 1;
		staticVal.ecuLayerAddress[staticVal.ecuPos] = addr;		
		return jniLoadEcuMenu(staticVal.ecuLayerAddress[staticVal.ecuPos]);
	}
	
	public String afterBack()
	{
		// At the root it exits the ECU and returns "Layer0" without loading a menu; otherwise it
		// steps up one level and reloads that stored address.
		if(staticVal.ecuPos==0)
		{
			jniExitEcu();
			return "Layer0";
		}
		else
		{
			staticVal.ecuPos -= 1;
			return jniLoadEcuMenu(staticVal.ecuLayerAddress[staticVal.ecuPos]);
		}
	}
	public void exitEcu()
	{
		jniExitEcu();
	}
	public String flashMenu()
	{
		return jniLoadEcuMenu(staticVal.ecuLayerAddress[staticVal.ecuPos]);
	}
	public int getSum()
	{
		return jniGetEcuMenuSum();
	}
	
	public String getTitle()
	{
		return jniGetEcuTitle();
	}
	
	public String getContent(int index)
	{
		return jniGetEcuMenuContent(index);
	}
	
	public String getMode(int i)
	{
		return jniGetEcuMenuMode(i);
	}
	
	/**
	 * Looks up the address just as afterTouch does, but without changing depth.
	 */
	public long getMenuAddr(int index)
	{
		return jniGetEcuMenuAddress(index);
	}
}
