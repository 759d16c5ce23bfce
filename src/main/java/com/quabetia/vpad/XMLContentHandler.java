/*
 * SAX handler that builds a list of Version objects, one per root element, from the text of its
 * language_cn and version children. Parse a document with it, then read getVersions.
 */
package com.quabetia.vpad;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler {
	private List<Version> versions;
	private Version version;
	private String preTag;// 作用是记录解析时的上一个节点名称
	/**
	 * Buffer for the current element's text. SAX may split one text node over several characters
	 * calls, so pieces are appended here and cleared at the matching end tag.
	 */
	private String text = "";
	

	@Override
	public void startDocument() throws SAXException {
		// 文档开始解析时调用
		versions = new ArrayList<Version>();// 初始化版本集合
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text outside a root element, or under any other tag, is dropped.
		if (null != version) {
			String data = new String(ch, start, length);
			if ("language_cn".equals(preTag)) {
				text = text + data;
			} else if ("version".equals(preTag)) {
				text = text + data;
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// 当遇到开始标记的时候，调用这个方法
		if ("root".equals(localName)) {
			version = new Version();// 初始化一个版本对象
		}
		preTag = localName;// 将解析的节点名称赋给preTag

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// 遇到结束标记的时候，会调用这个方法
		if (null != version && "language_cn".equals(localName)) {
			version.setLanguage(text);
			text = "";
		} else if (null != version && "version".equals(localName)) {
			version.setVersion(text);
			text = "";
		} else if (null != version && "root".equals(localName)) {
			versions.add(version);
			version = null;
		}

		// Clearing preTag stops whitespace between a closing tag and the next opening tag from
		// being added to text.
		preTag = null;
	}

	/**
	 * Null until startDocument runs; each new parse replaces the list.
	 */
	public List<Version> getVersions() {
		return versions;
	}

}
