/*
 * Holds one analysis method's identity, ownership flags and an insertion-ordered parameter map,
 * plus a transient dirty flag. setKeyValue changes a parameter and raises the flag, and callers
 * clear it through setDirtyWorkflowFlag. copy gives the new object its own parameter map.
 * getParameters exposes the live map, and editing it directly does not raise the flag.
 */
package com.telvizo.cgh.dal.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analysis method (workflow): its identity, who owns it and its parameters (key to value).
 * Rows of cyto_workflows; the parameters are the jsonb column parameters.
 */
public class Workflow implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Owner of the methods that come with the program. */
	public static final String GLOBAL_OWNER = "GLOBAL";

	private String id;
	private String name;
	/** The application context the method belongs to, e.g. "CGH". */
	private String type;
	private String owner_id;
	private String descrption;
	private boolean shared;
	private boolean published;
	private boolean snpSettingApplied;
	/**
	 * A LinkedHashMap keeps parameters in the order they were first added; putting a key again
	 * keeps its position.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	/**
	 * Transient, so a deserialized workflow starts with the flag false, whatever it was when
	 * written.
	 */
	private transient boolean dirtyWorkflowFlag;

	public Workflow() {
	}

	public Workflow(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	/** A copy with its own parameter map, so changes to one do not show in the other. */
	public Workflow copy() {
		Workflow copy = new Workflow(id, name, type);
		copy.owner_id = owner_id;
		copy.descrption = descrption;
		copy.shared = shared;
		copy.published = published;
		copy.snpSettingApplied = snpSettingApplied;
		// putAll copies references to the same immutable String values, so the two maps can change
		// independently.
		copy.parameters.putAll(parameters);
		// The copy inherits the dirty state, so a change not yet saved stays marked in it too.
		copy.dirtyWorkflowFlag = dirtyWorkflowFlag;
		return copy;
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

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getDescrption() {
		return descrption;
	}

	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public boolean isSNPSettingApplied() {
		return snpSettingApplied;
	}

	public void setSNPSettingApplied(boolean snpSettingApplied) {
		this.snpSettingApplied = snpSettingApplied;
	}

	/** The value of a parameter; null when the method does not have it. */
	public String getKeyValue(String key) {
		return parameters.get(key);
	}

	/** Sets a parameter (null removes it) and marks the method changed. */
	public void setKeyValue(String key, String value) {
		if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, value);
		}
		// The flag is raised even when the value is unchanged or the key to remove was absent.
		dirtyWorkflowFlag = true;
	}

	/** The parameters, live: key to value. */
	public Map<String, String> getParameters() {
		return parameters;
	}

	public boolean isDirtyWorkflowFlag() {
		return dirtyWorkflowFlag;
	}

	public void setDirtyWorkflowFlag(boolean dirtyWorkflowFlag) {
		this.dirtyWorkflowFlag = dirtyWorkflowFlag;
	}

	@Override
	public String toString() {
		// Returns the name alone, possibly null.
		return name;
	}
}
