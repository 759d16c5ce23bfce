/*
 * The name is set only in the constructor and has no getter here.
 */
package com.quabetia.vpad;

/**
 * 列表菜单项(Step.jniGetListName的一行)
 */
public class MenuDiag {
	private String name;

	public MenuDiag(String name) {
		this.name = name;
	}
}
