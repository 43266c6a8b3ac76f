/*
 * Parses protocol XML from a string with DOM and takes out the metric set name, preferring a
 * MetricSet element to a MetricSet attribute.
 */
package com.telvizo.fe.xmlparser.feprotocol;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a Feature Extraction protocol's XML.
 */
public class ProtocolParser {

	/**
	 * The protocol's data. Its metric set is the text of the first MetricSet element, or else the
	 * MetricSet attribute of the first element that has one.
	 */
	public Protocol getProtocolData(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With this feature set, a document that has a DOCTYPE declaration fails to parse and
		// throws.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		NodeList elements = document.getElementsByTagName("MetricSet");
		if (elements.getLength() > 0) {
			String text = elements.item(0).getTextContent().trim();
			// An empty element gives null, and the attribute search is then not tried.
			return new Protocol(text.isEmpty() ? null : text);
		}
		NodeList all = document.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (element.hasAttribute("MetricSet")) {
				// Elements are visited in document order; the attribute value is returned
				// untrimmed and may be empty.
				return new Protocol(element.getAttribute("MetricSet"));
			}
		}
		return new Protocol(null);
	}
}
