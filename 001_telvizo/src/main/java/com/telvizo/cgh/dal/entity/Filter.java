/*
 * A SupportingFile with a type string that is fixed at construction; its text form is its name
 * rather than its id.
 */
package com.telvizo.cgh.dal.entity;

/**
 * A data filter an analysis method can apply (design, feature, array or metric set level).
 */
public class Filter extends SupportingFile {

	private static final long serialVersionUID = 1L;

	/** DESIGN, FEATURE, ARRAY or METRIC_SET. */
	private final String type;

	public Filter(String id, String name, String type) {
		super(id, name);
		this.type = type;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return getName();
	}
}
