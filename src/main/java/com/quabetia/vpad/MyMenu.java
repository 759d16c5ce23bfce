/*
 * An immutable text wrapper whose getText supplies each row label in MyMenuAdapter.
 */
package com.quabetia.vpad;

public class MyMenu {
	private String text;

	public MyMenu(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
