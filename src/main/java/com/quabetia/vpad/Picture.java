/*
 * Both fields are fixed by the constructor; there are no setters.
 */
package com.quabetia.vpad;

/**
 * 车型图标: 标题和car.png的绝对路径
 */
public class Picture {
	private String title;
	private String imagePath;

	public Picture(String title, String imagePath) {
		this.title = title;
		this.imagePath = imagePath;
	}

	public String getTitle() {
		return title;
	}

	public String getImagePath() {
		return imagePath;
	}
}
