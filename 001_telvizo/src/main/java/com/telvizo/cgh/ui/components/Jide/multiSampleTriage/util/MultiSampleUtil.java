/*
 * Static checks over lists of records; the private constructor keeps the class from being
 * instantiated.
 */
package com.telvizo.cgh.ui.components.Jide.multiSampleTriage.util;

import java.util.List;
import java.util.Objects;

import com.telvizo.cgh.dal.entity.Record;

/**
 * Checks on the records loaded together into a triage view.
 */
public final class MultiSampleUtil {

    private MultiSampleUtil() {
    }

    /** Whether all the records were analyzed on the same genome build (true for none or one). */
    public static boolean isOfSameGenomeBuild(List<Record> records) {
        if (records == null || records.isEmpty()) {
            return true;
        }
        // The first record's build is the reference; Objects.equals counts two null builds as
        // equal, but one null and one set build as different.
        String build = records.get(0).getGenomeBuild();
        for (Record record : records) {
            if (!Objects.equals(build, record.getGenomeBuild())) {
                return false;
            }
        }
        return true;
    }
}
