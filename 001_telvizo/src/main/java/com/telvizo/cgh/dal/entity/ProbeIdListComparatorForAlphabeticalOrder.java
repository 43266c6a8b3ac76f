/*
 * Sorts probe ID lists by name without regard to case, so "abc" and "ABC" compare as equal.
 */
package com.telvizo.cgh.dal.entity;

import java.util.Comparator;

/**
 * Orders ProbeIdLists by name, ignoring case.
 */
public class ProbeIdListComparatorForAlphabeticalOrder implements Comparator<ProbeIdList> {

    @Override
    public int compare(ProbeIdList a, ProbeIdList b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
