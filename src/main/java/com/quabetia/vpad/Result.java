/*
 * A value object whose three fields are set only by the constructor; no setter changes them
 * afterwards.
 */
package com.quabetia.vpad;

/**
 * FTP上传结果: 是否成功, 用时(ms), 上传字节数
 */
public class Result {
	private boolean succeed;
	private long time;
	private long size;

	public Result(boolean succeed, long time, long size) {
		this.succeed = succeed;
		this.time = time;
		this.size = size;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public long getTime() {
		return time;
	}

	public long getSize() {
		return size;
	}
}
