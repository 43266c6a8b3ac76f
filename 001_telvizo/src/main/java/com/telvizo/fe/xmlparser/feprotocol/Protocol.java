/*
 * Holds the one value taken from a protocol's XML, the QC metric set name, in an immutable field.
 */
package com.telvizo.fe.xmlparser.feprotocol;

/**
 * The data of a Feature Extraction protocol read from its XML: the QC metric set it reports with.
 */
public class Protocol {

	private final String metricSet;

	public Protocol(String metricSet) {
		this.metricSet = metricSet;
	}

	/** The name of the protocol's QC metric set; null when it has none. */
	public String getMetricSet() {
		return metricSet;
	}
}
