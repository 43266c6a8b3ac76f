/*
 * Keeps every attribute of an array in one Properties map, whether the value came from the jsonb
 * properties or from a plain column, so getAttribute reads both the same way. MicroArrays.mapRow
 * fills the map, and saveMicroArray splits it back into columns through COLUMN_ATTRIBUTES. The
 * design is loaded lazily from designIdentifier and cached; setDesignIdentifier drops the cache
 * and setDesign keeps the two fields in step.
 */
package com.telvizo.cgh.dal.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * An imported microarray (a row of cyto_microarray): its id, name, design and its attributes. The
 * attributes hold the jsonb properties and, under their display names, the plain columns (Global
 * Display Name, Polarity, Green Sample, Red Sample, Gender, Array ID, DLRSD).
 */
public class MicroArray implements IMicroArray, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String GLOBAL_DISPLAY_NAME = "Global Display Name";
	public static final String ARRAY_ID = "Array ID";
	public static final String BARCODE = "barcode";
	/** Properties key set once the import of the array has finished (spelt as stored). */
	public static final String IMPORT_COMPLETE_KEY = "IS_IMPORT_COPMPLETE";

	/** Attribute (display name) to its plain column of cyto_microarray. */
	public static final Map<String, String> COLUMN_ATTRIBUTES = new LinkedHashMap<String, String>();
	static {
		// The LinkedHashMap keeps this insertion order, which is the order mapRow copies the
		// columns in; an attribute listed here is searched in its column by
		// getMicroArrayByAttribute instead of in the jsonb properties.
		COLUMN_ATTRIBUTES.put(GLOBAL_DISPLAY_NAME, "gdn");
		COLUMN_ATTRIBUTES.put("Polarity", "polarity");
		COLUMN_ATTRIBUTES.put("Green Sample", "greensample");
		COLUMN_ATTRIBUTES.put("Red Sample", "redsample");
		COLUMN_ATTRIBUTES.put("Gender", "gender");
		COLUMN_ATTRIBUTES.put(ARRAY_ID, "arrayid");
		COLUMN_ATTRIBUTES.put("DLRSD", "dlrsd");
	}

	private String id;
	private String name;
	private String designIdentifier;
	/**
	 * Transient, so it is not serialized; after deserialization getDesign reads it again from the
	 * database by designIdentifier.
	 */
	private transient Design design;
	/**
	 * Final and returned live by getAttributes, so every change goes through this one map;
	 * Properties cannot hold null values, which is why setAttribute removes on null.
	 */
	private final Properties attributes = new Properties();

	public MicroArray() {
	}

	public MicroArray(String id, String name, String designIdentifier) {
		this.id = id;
		this.name = name;
		this.designIdentifier = designIdentifier;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The array's name; its global display name when no other name was given. */
	@Override
	public String getName() {
		// Falls back to the Global Display Name attribute, and returns null when neither is set,
		// as for an array built with only an id.
		return name != null ? name : attributes.getProperty(GLOBAL_DISPLAY_NAME);
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The identifier of the array's design (AMADID_date). */
	public String getDesignIdentifier() {
		return designIdentifier;
	}

	public void setDesignIdentifier(String designIdentifier) {
		this.designIdentifier = designIdentifier;
		// Dropped so that the next getDesign loads the design of the new identifier instead of
		// returning the old cached one.
		this.design = null;
	}

	/** The design, read from the database on first use; null when it is not registered. */
	@Override
	public Design getDesign() {
		// Only the first call queries the database; an unregistered identifier leaves design null,
		// so every later call queries again.
		if (design == null && designIdentifier != null) {
			design = new Designs().getDesignById(designIdentifier);
		}
		return design;
	}

	public void setDesign(Design design) {
		this.design = design;
		// A null design leaves designIdentifier unchanged, so the next getDesign loads the design
		// from the database again.
		if (design != null) {
			this.designIdentifier = design.getId();
		}
	}

	/** An attribute's value; null when the array does not have it. */
	@Override
	public String getAttribute(String name) {
		if (name == null) {
			return null;
		}
		String value = attributes.getProperty(name);
		// An array with no "barcode" attribute answers with its "Array ID" attribute instead, so
		// Array ID 253 also gives barcode 253.
		if (value == null && BARCODE.equals(name)) {
			value = attributes.getProperty(ARRAY_ID);
		}
		return value;
	}

	/** Sets an attribute; a null value removes it. Saving is the persistence layer's job. */
	public void setAttribute(String name, String value) {
		// Properties throws on a null value, so a null clears the attribute instead of being
		// stored.
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.setProperty(name, value);
		}
	}

	/** All attributes, live. */
	public Properties getAttributes() {
		return attributes;
	}

	/** The barcode (array id) the array was scanned with. */
	public String getBarCode() {
		return getAttribute(BARCODE);
	}

	public boolean isImportComplete() {
		// Any value other than "true" in any letter case, or no value at all, counts as not
		// complete.
		return "true".equalsIgnoreCase(attributes.getProperty(IMPORT_COMPLETE_KEY));
	}

	public void setImportComplete(boolean complete) {
		// Stored as the text "true" or "false" in the same map, so it is saved along with the
		// other attributes in properties.
		attributes.setProperty(IMPORT_COMPLETE_KEY, String.valueOf(complete));
	}

	@Override
	public String toString() {
		return getName();
	}
}
