/*
 * Holds two strings that stay null until their setters are called. Nothing here checks what is
 * stored.
 */
package com.quabetia.vpad;

/**
 * init.xml中的车型版本信息: <root><language_cn/><version/></root>
 */
public class Version {
	private String version;
	private String language;

	public Version() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
