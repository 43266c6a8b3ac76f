/*
 * Adds the note text, fixed at construction, to the id and name of a SupportingFile.
 */
package com.telvizo.cgh.dal.entity;

/**
 * A standard note: a predefined note text a reviewer can attach to a record (cyto_std_notes).
 */
public class StdNote extends SupportingFile {

	private static final long serialVersionUID = 1L;

	private final String text;

	public StdNote(String id, String name, String text) {
		super(id, name);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		// Wherever the note is turned into a string, the name shows, not the text.
		return getName();
	}
}
