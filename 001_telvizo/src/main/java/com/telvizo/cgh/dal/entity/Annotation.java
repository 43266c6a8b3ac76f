package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

/**
 * An aberration classification (annotation) a reviewer can give, e.g. "Pathogenic"; disabled ones
 * are not offered.
 */
public class Annotation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private boolean enabled = true;

	public Annotation() {
	}

	public Annotation(String id, String name, boolean enabled) {
		this.id = id;
		this.name = name;
		this.enabled = enabled;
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

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return name;
	}
}
