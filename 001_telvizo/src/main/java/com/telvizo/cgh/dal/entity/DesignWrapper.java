/*
 * Marks a design as SNP-capable by its class alone: it adds no fields, only overrides isSNP to
 * true, and Designs.mapRow builds it when the issnp column is true.
 */
package com.telvizo.cgh.dal.entity;

/**
 * A design that also carries SNP probes (cyto_designs.issnp): a CGH+SNP design.
 */
public class DesignWrapper extends Design {

	private static final long serialVersionUID = 1L;

	public DesignWrapper() {
	}

	public DesignWrapper(String id, String name, String genomeBuild, String type) {
		super(id, name, genomeBuild, type);
	}

	@Override
	public boolean isSNP() {
		return true;
	}
}
