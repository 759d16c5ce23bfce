/*
 * Both fields are set once in the constructor and read only through the getters.
 */
package com.quabetia.vpad;

/**
 * index.txt中的一行: 名称=菜单路径
 */
public class MenuSpec {
	private String name;
	private String menu;

	public MenuSpec(String name, String menu) {
		this.name = name;
		this.menu = menu;
	}

	public String getName() {
		return name;
	}

	public String getMenu() {
		return menu;
	}
}
