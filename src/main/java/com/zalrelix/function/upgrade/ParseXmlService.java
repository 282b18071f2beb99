/*
 * Parses an XML stream with the DOM parser into a map from each direct child element of the root
 * to its trimmed text. The text of nested elements joins their parent's value, and a repeated name
 * keeps its last value. The stream is closed even when parsing throws, and parse errors reach the
 * caller.
 */
package com.zalrelix.function.upgrade;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads app_version.xml: each element under the root gives a key and its text, e.g.
 * &lt;update&gt;&lt;vcode&gt;101&lt;/vcode&gt;&lt;vname&gt;1.0.1&lt;/vname&gt;&lt;apkname&gt;wecare&lt;/apkname&gt;&lt;url&gt;http://config.example/apks/&lt;/url&gt;&lt;/update&gt;
 */
public class ParseXmlService {
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> r_map = new HashMap<String, String>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream).getDocumentElement();
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					r_map.put(node.getNodeName(), node.getTextContent().trim());
				}
			}
		} finally {
			inStream.close();
		}
		return r_map;
	}
}
