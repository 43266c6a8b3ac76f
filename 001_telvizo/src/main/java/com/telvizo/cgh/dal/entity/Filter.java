package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

/**
 * A data filter an analysis method can apply (design, feature, array or metric set level).
 */
public class Filter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** DESIGN, FEATURE, ARRAY or METRIC_SET. */
	private String type;

	public Filter() {
	}

	public Filter(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return name;
	}
}
