/*
 * Adds a final enabled flag to SupportingFile's id and name; it never changes after construction.
 */
package com.telvizo.cgh.dal.entity;

/**
 * An aberration classification (annotation) a reviewer can give, e.g. "Pathogenic"; disabled ones
 * are not offered.
 */
public class Annotation extends SupportingFile {

	private static final long serialVersionUID = 1L;

	private final boolean enabled;

	public Annotation(String id, String name, boolean enabled) {
		super(id, name);
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		// Anything that renders the annotation through toString shows its name.
		return getName();
	}
}
