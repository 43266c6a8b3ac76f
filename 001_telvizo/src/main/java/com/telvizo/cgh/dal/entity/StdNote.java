package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

/**
 * A standard note: a predefined note text a reviewer can attach to a record (cyto_std_notes).
 */
public class StdNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String text;

	public StdNote() {
	}

	public StdNote(String id, String name, String text) {
		this.id = id;
		this.name = name;
		this.text = text;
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return name;
	}
}
