/*
 * Sorts gene lists by name, ignoring case; a null list or a null name on either side throws
 * NullPointerException.
 */
package com.telvizo.cgh.dal.entity;

import java.util.Comparator;

/**
 * Orders GeneLists by name, ignoring case.
 */
public class GeneListComparatorForAlphabeticalOrder implements Comparator<GeneList> {

    @Override
    public int compare(GeneList a, GeneList b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
