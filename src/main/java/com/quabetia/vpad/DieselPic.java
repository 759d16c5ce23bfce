/*
 * Both values are fixed in the constructor and can only be read afterwards.
 */
package com.quabetia.vpad;

/**
 * 柴油车型图标: 图片路径和car.ini中的名称
 */
public class DieselPic {
	private String imagePath;
	private String title;

	public DieselPic(String imagePath, String title) {
		this.imagePath = imagePath;
		this.title = title;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getTitle() {
		return title;
	}
}
