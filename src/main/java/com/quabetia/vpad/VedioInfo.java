/*
 * A mutable holder of a single path, which stays null until setPath is called.
 */
package com.quabetia.vpad;

/**
 * 报告文件(ZyDiagSys/Report下)
 */
public class VedioInfo {
	private String path;

	public VedioInfo() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
