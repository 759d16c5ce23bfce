/*
 * A read-only record of one quick-test system: id, text and mode are set once in the constructor
 * and only read back.
 */
package com.quabetia.vpad;

/**
 * 快速测试的系统: 系统号, 名称, 模式
 */
public class ScanCarSys {
	private int id;
	private String text;
	private String mode;

	public ScanCarSys(int id, String text, String mode) {
		this.id = id;
		this.text = text;
		this.mode = mode;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getMode() {
		return mode;
	}
}
