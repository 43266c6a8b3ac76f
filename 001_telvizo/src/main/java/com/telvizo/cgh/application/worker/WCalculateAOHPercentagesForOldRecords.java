/*
 * Goes through the given record ids one at a time. For each record, the genome build gives the
 * autosomal length, and the record's LOH/AOH intervals are merged per chromosome into a count of
 * covered bases. The ratio is then written back to the record. getAutosomalLength and
 * getAutosomalLOHLength are static helpers that doJob combines. A failure is logged for its record
 * only, and the loop goes on with the rest.
 */
package com.telvizo.cgh.application.worker;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.Records;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/**
 * Works out the AOH (absence of heterozygosity) percentage of records analysed before it was
 * calculated: the length of the autosomes covered by the record's LOH intervals, over the
 * autosomal length of its genome build, as a percentage. It is stored under
 * qcmetrics.aohpercentageMap.AOH, and the record's property IS_AOH_PERCENTAGE_CALCULATED is set.
 */
public class WCalculateAOHPercentagesForOldRecords extends Worker {

    private static final Logger objLogger = Logger.getLogger(WCalculateAOHPercentagesForOldRecords.class.getName());

    /** Sum of the lengths of chromosomes 1-22 (GRCh37/hg19 and GRCh38/hg38 assemblies). */
    private static final long HG19_AUTOSOMES = 2881033286L;
    private static final long HG38_AUTOSOMES = 2875001522L;

    /**
     * Processed in list order; an empty list makes doJob return true without touching the
     * database.
     */
    private final List<String> recordIds;

    public WCalculateAOHPercentagesForOldRecords(List<String> recordIds) {
        this.recordIds = recordIds;
    }

    /** The autosomal length of the build; 0 when it is not known. */
    static long getAutosomalLength(String genomeBuild) {
        // A null build is treated as empty, so it falls through to 0. Matching is a
        // case-insensitive substring test, so "GRCh37.p13" or "HG19" both give the hg19 length,
        // and hg19/GRCh37 is tested first.
        String build = genomeBuild == null ? "" : genomeBuild.toLowerCase();
        if (build.contains("hg19") || build.contains("grch37")) {
            return HG19_AUTOSOMES;
        }
        if (build.contains("hg38") || build.contains("grch38")) {
            return HG38_AUTOSOMES;
        }
        // doJob treats 0 as "skip this record", which also keeps its percentage from dividing by
        // zero.
        return 0;
    }

    /** The bases of chromosomes 1-22 covered by the record's LOH intervals (overlaps counted once). */
    static long getAutosomalLOHLength(String recordId) {
        // Ordering by chrname then start groups each chromosome's intervals and sorts them by
        // start, which the single-pass merge below needs; chrname is compared as text, which
        // changes only the chromosome order, not the sum.
        List<Map<String, Object>> intervals = NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                "select chrname, start, stop from cyto_record_results where recordid = ? and upper(aberration_type) in ('LOH', 'AOH')"
                        + " and chrname in ('1','2','3','4','5','6','7','8','9','10','11','12','13','14','15','16','17','18','19','20','21','22') order by chrname, start",
                recordId);
        long total = 0;
        String chr = null;
        // Last base already counted on the current chromosome; -1 means none yet, so coveredTo + 1
        // is 0 and the interval's own start is used.
        long coveredTo = -1;
        for (Map<String, Object> interval : intervals) {
            long start = ((Number) interval.get("start")).longValue();
            long stop = ((Number) interval.get("stop")).longValue();
            // A new chromosome starts with nothing covered; chrname cannot be null here because
            // the query only returns the 22 listed names.
            if (!interval.get("chrname").equals(chr)) {
                chr = (String) interval.get("chrname");
                coveredTo = -1;
            }
            // Bounds are inclusive. Example on one chromosome, [100,200], [150,300], [400,450]:
            // 200-100+1 = 101, then 300-201+1 = 100, then 450-400+1 = 51, total 252. An interval
            // such as [120,180] that ends at or before coveredTo adds nothing.
            if (stop > coveredTo) {
                total += stop - Math.max(start, coveredTo + 1) + 1;
                coveredTo = stop;
            }
        }
        return total;
    }

    @Override
    public boolean doJob() {
        boolean allDone = true;
        Records records = new Records();
        for (String recordId : recordIds) {
            try {
                Record record = records.getRecordById(recordId);
                // A missing record also yields 0 and takes the same skip path as an unknown build.
                long autosomes = record != null ? getAutosomalLength(record.getGenomeBuild()) : 0;
                if (autosomes == 0) {
                    objLogger.error("No AOH percentage for record " + recordId + ": unknown record or genome build");
                    allDone = false;
                    continue;
                }
                // 100.0 forces floating-point division; e.g. 144051664 LOH bases on hg19 give 100
                // × 144051664 / 2881033286 ≈ 5.0.
                double percentage = 100.0 * getAutosomalLOHLength(recordId) / autosomes;
                // The property is saved before the qcmetrics update runs, so a failure in that
                // update leaves the property already stored.
                record.getProperties().put("IS_AOH_PERCENTAGE_CALCULATED", "true");
                records.saveProperties(record);
                // jsonb_set replaces the whole aohpercentageMap value with a one-key object
                // {"AOH": percentage}; the cast makes the bound parameter a JSON number.
                NewDatabaseConnectionManager.getJDBCTemplate().update(
                        "update cyto_record_subresults set qcmetrics = jsonb_set(qcmetrics, '{aohpercentageMap}',"
                                + " jsonb_build_object('AOH', ?::double precision)) where recordid = ?",
                        percentage, recordId);
            } catch (Exception e) {
                // Any exception is confined to this record; the loop continues with the next id.
                objLogger.error("Could not calculate the AOH percentage of record " + recordId, e);
                allDone = false;
            }
        }
        // True only when every record had a known build and raised no exception.
        return allDone;
    }
}
