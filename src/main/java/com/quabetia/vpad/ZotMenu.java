/*
 * An immutable pair of a display text and its path, both set only in the constructor.
 */
package com.quabetia.vpad;

/**
 * 菜单项: 显示文字和对应init.xml的路径
 */
public class ZotMenu {
	private String txt;
	private String path;

	public ZotMenu(String txt, String path) {
		this.txt = txt;
		this.path = path;
	}

	public String getTxt() {
		return txt;
	}

	public String getPath() {
		return path;
	}
}
