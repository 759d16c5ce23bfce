/*
 * A plain record built with the no-arg constructor and filled through setters. id and date can be
 * set but have no getter here, while every other field has a matching getter. Nothing in this
 * class checks values or relations between fields, so callers decide what a valid entry looks
 * like.
 */
package com.quabetia.vpad;

/**
 * 可下载的车型数据文件. progress: 0-100
 */
public class FileInfo {
	private int id;
	private String fileName;
	private String downName;
	private String url;
	private String unZippath;
	private String version;
	private String date;
	private String depict;
	private int progress;

	public FileInfo() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDownName() {
		return downName;
	}

	public void setDownName(String downName) {
		this.downName = downName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUnZippath() {
		return unZippath;
	}

	public void setUnZippath(String unZippath) {
		this.unZippath = unZippath;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDepict() {
		return depict;
	}

	public void setDepict(String depict) {
		this.depict = depict;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
