package com.quabetia.vpad;

/**
 * 车型图标: 标题和car.png的绝对路径
 */
public class Picture {
	private String title;
	private String imageId;

	public Picture(String title, String imageId) {
		this.title = title;
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageId() {
		return imageId;
	}
}
