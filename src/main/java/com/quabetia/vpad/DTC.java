/*
 * Each method forwards to a static native call and returns its result unchanged; only init drops
 * the native return value. The indexed getters read the list left by the last init, and clsDtc
 * passes its own address to the native clear.
 */
package com.quabetia.vpad;

/**
 * 故障码读取与清除. 故障码列表保存在底层库中, 新建的DTC对象读到的是最近一次读取的结果.
 */
public class DTC {
	static native int jniInitDtc(long addr);
	static native int jniGetDtcSum();
	static native String jniGetDtcCode(int i);
	static native String jniGetDtcStatus(int i);
	static native String jniGetDtcContent(int i);
	static native int jniClearDtc(long addr);
	static native String jniGetDtcTips();

	public void init(long readAddr) {
		jniInitDtc(readAddr);
	}

	public int getSum() {
		return jniGetDtcSum();
	}

	public String getCode(int i) {
		return jniGetDtcCode(i);
	}

	public String getStatus(int i) {
		return jniGetDtcStatus(i);
	}

	public String getContent(int i) {
		return jniGetDtcContent(i);
	}

	public int clsDtc(long addr) {
		return jniClearDtc(addr);
	}

	public String getTips() {
		return jniGetDtcTips();
	}
}
