/*
 * An immutable wrapper around one text string given at construction.
 */
package com.quabetia.vpad;

public class MyACT {
	private String text;

	public MyACT(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
