/*
 * Holds a protocol's name and its full XML text as an immutable pair; the text is the file's
 * content, not a path.
 */
package com.telvizo.fe.dal.persistent.hibernate;

/**
 * A Feature Extraction (FE) protocol: its name and its definition (the protocol's XML text).
 */
public class FEProtocol {

	private final String name;
	private final String xmlFile;

	public FEProtocol(String name, String xmlFile) {
		this.name = name;
		this.xmlFile = xmlFile;
	}

	public String getName() {
		return name;
	}

	/** The protocol's XML text. */
	public String getXmlFile() {
		return xmlFile;
	}
}
