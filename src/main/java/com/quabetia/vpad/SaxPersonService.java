/*
 * Parses an XML stream with a namespace-aware SAX parser that has external general and parameter
 * entities turned off, and returns the Version list collected by XMLContentHandler. The stream is
 * closed only after a successful parse; a parse error propagates with the stream still open.
 */
package com.quabetia.vpad;

import java.io.FileInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/*
 *  那些具体的SAX解析 ，都交给了XMLContentHandler 去实现，如果将来要修改解析XML代码，只需要在XMLContentHandler 中修改
 *  
 *  ,其中readXML这个方法的参数stream是要解析的xml文档，
 *  返回解析得到的Version集合
 */

public class SaxPersonService {
	public static List<Version> readXML(java.io.InputStream stream ) //得到流之后我们就可以得到SAX解析器
			throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		XMLContentHandler handler = new XMLContentHandler();
		parser.parse(stream, handler);
		stream.close();
		return handler.getVersions();
	}
}
