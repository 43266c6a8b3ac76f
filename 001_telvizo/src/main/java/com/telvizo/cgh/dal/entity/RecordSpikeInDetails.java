/*
 * A plain bean that Jackson fills from one JSON object. The no-argument constructor and the
 * setters let Jackson bind identifier, logRatio and threshold, and the annotation makes it skip
 * unknown keys instead of failing the read. No comparison of logRatio with threshold happens here.
 */
package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One spike-in probe of a record (an element of the JSON list cyto_record_subresults.spikein_probes):
 * the spike-in identifier, its observed log ratio and the threshold a match needs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordSpikeInDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	/**
	 * A primitive double, so a key missing from the JSON leaves it at 0.0.
	 */
	private double logRatio;
	private double threshold;

	public RecordSpikeInDetails() {
	}

	public RecordSpikeInDetails(String identifier, double logRatio, double threshold) {
		this.identifier = identifier;
		this.logRatio = logRatio;
		this.threshold = threshold;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public double getLogRatio() {
		return logRatio;
	}

	public void setLogRatio(double logRatio) {
		this.logRatio = logRatio;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}
}
