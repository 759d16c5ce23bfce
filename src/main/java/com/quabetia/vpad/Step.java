/*
 * Wraps a native step engine that walks a sequence of "$" entries, each describing one screen. The
 * entry count and the current position live on the native side; init builds them only when the
 * count is zero. Button touches ask native code which action applies, and myScript turns the
 * result into the next screen's info or "Exit", advancing the position for "Next". dispStr is a
 * static field shared by every instance.
 */
package com.quabetia.vpad;

import android.util.Log;

public class Step {
	/********************************************************************************
	 * 保存与Step相关的变量											*
	 ********************************************************************************/
	public static String dispStr;		//动态提示信息

	
	/********************************************************************************
	 * Step对象加载函数												*
	 ********************************************************************************/
	public void init(long myAddrID)
	{
		Log.e("dddd",Long.valueOf(myAddrID).toString());
		Log.e("ddddddd", "vvvvvvvv");
		//当$码数量为0时才需要初始化
		if(0 == jniGetDollarNum())
		{
			Log.e("ddddddd", "ffffffff");
			// A non-zero count means a sequence is already running, so its current position is
			// kept instead of rebuilt.
			jniInitStepInfo(myAddrID);
			Log.e("ffffff", "dfadfadsf");
		}
		else
		{Log.e("ddddddd", "aaaaaaa");
		}
	}
	
	/********************************************************************************
	 * 进入到输入界面时需要做的初始化操作											*
	 ********************************************************************************/
	public String getInputShortTips()
	{
		return jniInputShortTips();
	}
	
	public int getInputLen()
	{
		return jniGetInputLen();
	}
	
	/********************************************************************************
	 * 从jni中获取信息												*
	 ********************************************************************************/
	// 获取按钮的数量
	public int getButtonNum()
	{
		return jniGetButtonNum();
	}
	
	// 按钮的显示信息
	public String getButtonName(int number)
	{
		return jniGetButtonName(number);
	}

	
	// 所有按钮显示信息链表的地址
	public long getButtonStrAddr()	
	{
		return jniGetButtonStrAddr();
	}
	
	// $的显示信息
	public String getDollarArg()
	{
		return jniGetDollarArg();
	}
	
	// 延时的时间
	public long getDelaymsTime()
	{
		return jniGetDelaymsTime();
	}
	
	public long getDollarAddr()
	{
		// Looks up the native address of the "$" entry at the current position.
		return jniGetDollarAddr(jniGetCurrentDollarPos());
	}
	
	/********************************************************************************
	 * 触摸按钮后操作												*
	 ********************************************************************************/
	public String touchButton(int number)
	{
		// 发送命令的方式
		switch(jniGetAfterTouchButtonLogic(number)) 			
		{
		// The native logic string picks the action; the send cases pass the current entry address
		// and the button number, and any unrecognised string is treated as "Exit".
		case "Exit":	// 退出该Wiats界面
			return myScript("Exit");
		case "Next":	// 进入下一个$模块
			return myScript("Next");
		case "ButtonSend":
			return myScript(jniButtonSend(jniGetDollarAddr(jniGetCurrentDollarPos()), number));
		case "InputSend":
			// The typed text is taken from SpecFuncActivity and sent with the button number.
			return myScript(jniInput(jniGetDollarAddr(jniGetCurrentDollarPos()), number, SpecFuncActivity.InputStr()));
		}
				
		return myScript("Exit");
	}
	/**
	 * Only "Exit" and "Next" have an effect; any other text exits.
	 */
	public String touchButtonVM(String info)			// 触摸按钮后的行为将会有这里决定
	{
		switch(info)
		{
		case "Exit":	// 退出该Wiats界面
			return myScript("Exit");
		case "Next":	// 进入下一个$模块
			return myScript("Next");
		}
				
		return myScript("Exit");
	}

	/**
	 * Resolves an action to what the caller shows next. For example with 3 entries at position 2,
	 * "Next" moves to 3, which is not below the count, so the result is "Exit". Otherwise the
	 * native face info is fetched again while it answers "Continue", and any other answer is
	 * returned unchanged.
	 */
	private String myScript(String ss) {
		// 判断有无下一步操作，不存在则退出该界面
		if(ss.equals("Next")) {
			jniSetCurrentDollarPos(jniGetCurrentDollarPos() + 1);
			ss = "Continue";
		}
		while(ss.equals("Continue")) {
			// 退出界面前将按钮数量致0,因为新的一个$界面可能不会用到触摸模块
			jniSetButtonNum(0);
			if(jniGetCurrentDollarPos() >= jniGetDollarNum()) {	
				ss = "Exit";
				break;
			}
			ss = jniGetFaceInfo(jniGetDollarAddr(jniGetCurrentDollarPos()));
		}
		if(ss.equals("Exit")) {
			// 仅将$码的数量致0
			jniSetDollarNum(0);
		}
		return ss;
	}

	/********************************************************************************
	 * 待机界面的flash提示符发生变化												*
	 ********************************************************************************/
	public static void flashTips(String s)
	{
		// Being static, the latest tip is seen by every Step instance and any reader of dispStr.
		dispStr = s;
	}
	
	/********************************************************************************
	 * 点击列表中的某项后产生的现象												*
	 ********************************************************************************/	
	public String afterTouchList(int n)
	{
		return jniTouchListName(n);
	}
	
	/********************************************************************************
	 * 调用另一个Activity函数后返回
	 ********************************************************************************/
	public static String getInputStr() {
		return SpecFuncActivity.InputStr();
	}

	/**
	 * These are implemented in a native library that must already be loaded, or the first call
	 * throws UnsatisfiedLinkError.
	 */
	static native int jniInitStepInfo(long myAddrID);
	static native int jniGetDollarNum();
	static native int jniGetButtonNum();
	static native void jniSetButtonNum(int n);
	static native String jniGetButtonName(int num);
	static native long jniGetButtonStrAddr();
	public static native String jniGetDollarArg();
	static native long jniGetDollarAddr(int num);
	static native long jniGetDelaymsTime();
	static native void jniSetDollarNum(int num);
	static native int jniGetCurrentDollarPos();
	static native void jniSetCurrentDollarPos(int num);
	static native String jniGetFaceInfo(long add);
	static native String jniGetAfterTouchButtonLogic(int num);
	static native String jniButtonGoto(int num);
	static native String jniButtonSend(long add, int num); 
	static native String jniTouchListName(int num);
	static native void jniExitStep();
	static native String jniInput(long add, int num, String input);
	static native int jniGetListSum();
	static native String jniGetListName(int num);
	static native int jniGetInputLen();
	public static native String jniInputBoxInfoCheckAndSave();
	public static native String jniInputShortTips();
}
