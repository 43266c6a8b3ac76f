/*
 * Sorts genotype references by name, ignoring case; a null reference or a null name throws
 * NullPointerException.
 */
package com.telvizo.cgh.dal.entity;

import java.util.Comparator;

/**
 * Orders GenotypeReferences by name, ignoring case.
 */
public class GenotypeComparatorForAphabeticalOrder implements Comparator<GenotypeReference> {

    @Override
    public int compare(GenotypeReference a, GenotypeReference b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
