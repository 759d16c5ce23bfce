package com.quabetia.vpad;

/**
 * 柴油车型图标: 图片路径和car.ini中的名称
 */
public class DieselPic {
	private String imageId;
	private String title;

	public DieselPic(String imageId, String title) {
		this.imageId = imageId;
		this.title = title;
	}

	public String getImageId() {
		return imageId;
	}

	public String getTitle() {
		return title;
	}
}
