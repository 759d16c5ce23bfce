/*
 * One row of the quick-test result list. Its text and status can be replaced through setters, so
 * an existing row can be rewritten in place; id, mode and flag keep their constructed values.
 */
package com.quabetia.vpad;

/**
 * 快速测试结果行. flag: 扫描结束后保留该行; fault: 状态为"故障|N"
 */
public class ScanMenu {
	private int id;
	private String text;
	private String mode;
	/**
	 * The status text shown for the row; setStatu replaces it.
	 */
	private String statu;
	private boolean flag;
	private boolean fault;

	public ScanMenu(int id, String text, String mode, String statu, boolean flag, boolean fault) {
		this.id = id;
		this.text = text;
		this.mode = mode;
		this.statu = statu;
		this.flag = flag;
		this.fault = fault;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMode() {
		return mode;
	}

	public String getStatu() {
		return statu;
	}

	public void setStatu(String statu) {
		this.statu = statu;
	}

	public boolean getFlag() {
		return flag;
	}
}
