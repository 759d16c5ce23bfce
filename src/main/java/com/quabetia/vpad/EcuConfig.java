/*
 * Thin wrapper over native configuration calls: init loads the configuration at a given address
 * and returns the refreshed value-and-unit string, and the indexed getters then read item names,
 * values and units. writeCFG sends the current configuration frames. initPickSub enters an item's
 * sub-level, whose options are read with getSubSum and getSubContent, and setSelectSubToDiag
 * writes the chosen one.
 */
package com.quabetia.vpad;

/***
* 
* EcuConfig.java 发送当前的配置更改至诊断仪
* 
***/
public class EcuConfig {
	
	private static native int jniInitConfig(long address);
	private static native String jniFlashConfigValAndUnit();
	private static native int jniGetConfigSum();
	private static native String jniGetConfigContent(int index);
	private static native String jniGetConfigVal(int index);
	private static native String jniGetConfigUnit(int index);
	private static native String jniSendConfigFrames();
	private static native int jniInitConfigSub(int index);//进入下级
	private static native int getConfigSubSum();//获取下级个数
	private static native String jniGetConfigSubContent(int index);//获取下级内容
	private static native int jniSetSelectConfigSubToFrames(int index);//向诊断仪写入选中下级

	/**
	 * The int result of jniInitConfig is not checked; the caller only gets the string from the
	 * refresh that follows.
	 */
	String init(long add)
	{
		jniInitConfig(add);
		return jniFlashConfigValAndUnit();
	}
	
	int getSum()
	{
		return jniGetConfigSum();
	}
	
	String getContent(int index)
	{
		return jniGetConfigContent(index);
	}
	
	String getContentVal(int index)
	{
		return jniGetConfigVal(index);
	}
	
	String getContentUnit(int index)
	{
		return jniGetConfigUnit(index);
	}
	
	String writeCFG()
	{
		return jniSendConfigFrames();
	}
	
	/**
	 * Must run before getSubSum and getSubContent so that they describe this item's sub-level.
	 */
	void initPickSub(int index)
	{
		jniInitConfigSub(index);
	}
	
	int getSubSum()
	{
		return getConfigSubSum();
	}
	
	String getSubContent(int index)
	{
		return jniGetConfigSubContent(index);
	}
	
	int setSelectSubToDiag(int index)
	{
		return jniSetSelectConfigSubToFrames(index);
	}
}
