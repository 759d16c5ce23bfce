/*
 * getProperties turns the host, the port and the validate flag into the mail.smtp.host,
 * mail.smtp.port and mail.smtp.auth keys that a JavaMail session reads. The port starts as "25"
 * and authentication as off until the setters change them. Every other field is a plain value with
 * a getter and setter, except the host and port, which have setters only.
 */
package com.quabetia.vpad;

import java.io.File;
import java.util.Properties;

/**
 * 发送邮件所需的信息: 服务器, 账号, 收发地址, 主题, 内容, 附件
 */
public class MailSenderInfo {
	private String mailServerHost;
	private String mailServerPort = "25";
	private boolean validate = false;
	private String userName;
	private String password;
	private String fromAddress;
	private String toAddress;
	private String subject;
	private String content;
	/**
	 * Stays null until setAttachFiles is called.
	 */
	private File[] attachFiles;

	public Properties getProperties() {
		Properties p = new Properties();
		// Properties is a Hashtable, so put throws NullPointerException when mailServerHost was
		// never set.
		p.put("mail.smtp.host", mailServerHost);
		p.put("mail.smtp.port", mailServerPort);
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public File[] getAttachFiles() {
		return attachFiles;
	}

	public void setAttachFiles(File[] attachFiles) {
		this.attachFiles = attachFiles;
	}
}
