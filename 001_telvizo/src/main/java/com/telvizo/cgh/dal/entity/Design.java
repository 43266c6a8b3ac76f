/*
 * A Serializable bean for one row of the design table, filled either through setters by
 * Designs.mapRow or by the four-argument constructor, which leaves species unset and imported and
 * defaultDesign false. isSNP is fixed per class: this class answers false and DesignWrapper
 * overrides it with true, so SNP status comes from which class was built, not from a field.
 */
package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

/**
 * A microarray design: its identifier (AMADID_date, e.g. 021924_20080101), its name (the
 * AMADID), the genome build it is annotated on and its type ("CGH", "expression", ...).
 */
public class Design implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String genomeBuild;
	private String type;
	private String species;
	private boolean imported;
	private boolean defaultDesign;

	/**
	 * Used by the row mapper, which fills every field through the setters.
	 */
	public Design() {
	}

	public Design(String id, String name, String genomeBuild, String type) {
		this.id = id;
		this.name = name;
		this.genomeBuild = genomeBuild;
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

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public void setGenomeBuild(String genomeBuild) {
		this.genomeBuild = genomeBuild;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSpecies() {
		return species;
	}

	public void setSpecies(String species) {
		this.species = species;
	}

	/** Whether the design's probe data has been imported (not only registered). */
	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	/** Whether this is the default design of its AMADID. */
	public boolean isDefaultDesign() {
		return defaultDesign;
	}

	public void setDefaultDesign(boolean defaultDesign) {
		this.defaultDesign = defaultDesign;
	}

	/** False for a CGH design; true for an SNP design (DesignWrapper). */
	public boolean isSNP() {
		return false;
	}

	/**
	 * Shows the identifier only; a design with no id returns null.
	 */
	@Override
	public String toString() {
		return id;
	}
}
