/*
 * All five fields are set once in the constructor and exposed through getters only, so a changed
 * fault code needs a new object.
 */
package com.quabetia.vpad;

/**
 * 故障码: 码, 状态, 内容, 帮助页路径; flag为true表示有帮助页
 */
public class MyDtc {
	private String id;
	private String statu;
	private String text;
	private String path;
	private boolean flag;

	public MyDtc(String id, String statu, String text, String path, boolean flag) {
		this.id = id;
		this.statu = statu;
		this.text = text;
		this.path = path;
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public String getStatu() {
		return statu;
	}

	public String getText() {
		return text;
	}

	public String getPath() {
		return path;
	}

	public boolean getFlag() {
		return flag;
	}
}
