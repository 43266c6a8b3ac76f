/*
 * Turns the search dialog's conditions into PostgreSQL text with "?" placeholders and a list of
 * values for them. buildCriteria runs once per instance, on the first call of any public method,
 * and walks the conditions in order. For each one, condition maps the attribute to a column, a
 * JSON key or an exists subquery and hands it to compare, which writes the test and appends its
 * values to criteriaValues. Text and values come from the same pass, so the values stay in the
 * order of their "?". getParameterizedQuery then adds the constructor's filters and copies the
 * values, plus its own, into queryValues.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.RecordSearchCriteriaParameters;
import com.telvizo.cgh.metrics.cytometrics.QCMetricSettings;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.JSONUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the SQL of an advanced record search: the records (r = cyto_records, with w =
 * cyto_workflow_job, m = cyto_microarray and s = cyto_record_subresults) that meet the conditions,
 * each condition joined to the next one by its logical operator, read from left to right.
 *
 * The values (and attribute names used as JSON keys) are kept as parameters:
 * getParameterizedQuery gives the SQL with "?" and getQueryParameters their values, in order.
 * getFinalQueryForAttribute gives the conditions only, with "?" too, and getFinalQueryParameters
 * their values: callers that append their own clauses (" and r.state = 4 ", LIMIT ? OFFSET ?)
 * bind these values first, then their own.
 */
public class RecordSearchQueryCreator {

    /** The submission times as the search dialog writes them. */
    public static final String TIME_FORMAT = "dd-MMM-yyyy HH:mm:ss";

    /**
     * The microarray and subresults are left joins, so a record without them still comes out, with
     * m and s null and their tests seeing null. The workflow job is an inner join, so a record
     * without a job never comes out.
     */
    private static final String FROM = " from cyto_records r join cyto_workflow_job w on (w.workflowid = r.workflowid)"
            + " left join cyto_microarray m on (m.id = r.arrayid) left join cyto_record_subresults s on (s.recordid = r.recordid)";

    /** The columns of the record data (getParameterizedQuery(false)). */
    private static final String RECORD_COLUMNS = "r.recordid, r.workflowid, m.gdn, w.other_settings ->> 'ANALYSIS_METHOD_NAME' as method,"
            + " w.userid, w.submission_time";

    /** The QC status as the review table shows it ("Pass" or "Evaluate"). */
    private static final String QC_STATUS = "(case when lower(coalesce(s.properties ->> 'IS_RECORD_PASSED', '')) in ('true', 'pass')"
            + " then 'Pass' else 'Evaluate' end)";

    /** A text that is a decimal number, so it may be cast to numeric (no "?" in it: see inline). */
    private static final String NUMBER_PATTERN = "'^[-+]{0,1}[0-9]*[.]{0,1}[0-9]+([eE][-+]{0,1}[0-9]+){0,1}$'";

    private final List<RecordSearchCriteriaParameters> criteria;
    private final String fromSubmissionTime;
    private final String toSubmissionTime;
    private final boolean completedOnly;
    private final boolean bySubmissionTime;

    /**
     * Null until buildCriteria runs. After that it holds the conditions in parentheses, or "" when
     * none applied, and a non-null value stops any rebuild.
     */
    private String criteriaSql;
    /**
     * The values of the "?" in criteriaSql. They are filled once, by the first build, and shared
     * by getFinalQueryParameters and every getParameterizedQuery.
     */
    private final List<Object> criteriaValues = new ArrayList<Object>();
    /**
     * Rebuilt by each getParameterizedQuery: criteriaValues, then the two time bounds when
     * bySubmissionTime is set. Empty until the first such call.
     */
    private final List<Object> queryValues = new ArrayList<Object>();
    private boolean anyQueryAppended;

    /**
     * @param criteria the conditions, in the order the user set them
     * @param fromSubmissionTime, toSubmissionTime the submission time range ("dd-MMM-yyyy HH:mm:ss")
     * @param completedOnly only completed (signed-off) records, state 4
     * @param bySubmissionTime only records of jobs submitted in the range and finished
     */
    public RecordSearchQueryCreator(List<RecordSearchCriteriaParameters> criteria, String fromSubmissionTime,
            String toSubmissionTime, boolean completedOnly, boolean bySubmissionTime) {
        // The list is kept, not copied, and read only at the first build, so later changes to it
        // are not seen.
        this.criteria = criteria == null ? new ArrayList<RecordSearchCriteriaParameters>() : criteria;
        this.fromSubmissionTime = fromSubmissionTime;
        this.toSubmissionTime = toSubmissionTime;
        this.completedOnly = completedOnly;
        this.bySubmissionTime = bySubmissionTime;
    }

    /** Whether at least one condition made it into the where clause of the last query built. */
    public boolean isAnyQueryAppended() {
        buildCriteria();
        return anyQueryAppended;
    }

    /**
     * The search's SQL with "?" parameters (their values: getFinalQueryParameters): "select
     * distinct(r.workflowid) from ... where (conditions)" for workflowIdsOnly, else the record data
     * (recordid, workflowid, gdn, method, userid, submission_time). It has no where clause when no
     * condition was given. The status and time filters are left to the caller (the workflow job w
     * is always joined, so it may filter on w.submission_time whatever bySubmissionTime is).
     */
    public String getFinalQueryForAttribute(boolean workflowIdsOnly, boolean bySubmissionTime) {
        buildCriteria();
        // criteriaSql carries its own parentheses, so a caller that appends " and ..." leaves how
        // its ORs bind unchanged.
        return select(workflowIdsOnly) + (anyQueryAppended ? " where " + criteriaSql : "");
    }

    /** The values of the parameters of getFinalQueryForAttribute, in order. */
    public Object[] getFinalQueryParameters() {
        buildCriteria();
        return criteriaValues.toArray();
    }

    /**
     * The search's SQL with "?" parameters (see getQueryParameters): the conditions, then the
     * completed-only and submission-time filters given to the constructor.
     */
    public String getParameterizedQuery(boolean workflowIdsOnly) {
        buildCriteria();
        // Cleared first, so a second call does not repeat the values.
        queryValues.clear();
        queryValues.addAll(criteriaValues);
        List<String> clauses = new ArrayList<String>();
        if (anyQueryAppended) {
            clauses.add(criteriaSql);
        }
        if (completedOnly) {
            // No "?" here, so queryValues needs no entry for it.
            clauses.add("r.state = 4");
        }
        if (bySubmissionTime) {
            // This clause comes after the conditions, so its two "?" take the two values added
            // next, in from-to order. A null time binds null, which makes the range test never
            // true.
            clauses.add("w.submission_time >= ? and w.submission_time <= ? and w.status not in (0, 1, 4, 5)");
            queryValues.add(toTimestamp(fromSubmissionTime));
            queryValues.add(toTimestamp(toSubmissionTime));
        }
        String sql = select(workflowIdsOnly) + (clauses.isEmpty() ? "" : " where " + String.join(" and ", clauses));
        // Only the record data is sorted: newest submission first, with recordid breaking ties.
        return workflowIdsOnly ? sql : sql + " order by w.submission_time desc, r.recordid";
    }

    /** The values of the parameters of the last getParameterizedQuery, in order. */
    public Object[] getQueryParameters() {
        return queryValues.toArray();
    }

    private static String select(boolean workflowIdsOnly) {
        return "select " + (workflowIdsOnly ? "distinct(r.workflowid)" : RECORD_COLUMNS) + FROM;
    }

    /** A submission time as the dialog writes it ("24:00:00" is the next midnight). */
    static Timestamp toTimestamp(String time) {
        if (time == null) {
            return null;
        }
        try {
            // English month abbreviations such as "Jan" parse whatever the default locale is. A
            // new formatter per call means no calls share one.
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
            // Lenient, so a field past its range rolls over: hour 24 becomes 00:00 of the next
            // day, and minute 60 becomes the next hour.
            format.setLenient(true);
            Date date = format.parse(time.trim());
            return new Timestamp(date.getTime());
        } catch (ParseException e) {
            // Unchecked, so a bad time reaches whoever called getParameterizedQuery.
            throw new IllegalArgumentException("not a time (" + TIME_FORMAT + "): " + time);
        }
    }

    // ---------------------------------------------------------------- conditions

    private void buildCriteria() {
        // Built once: later calls reuse criteriaSql and criteriaValues, so no value is added
        // twice.
        if (criteriaSql != null) {
            return;
        }
        criteriaValues.clear();
        StringBuilder sql = new StringBuilder();
        String pendingOperator = null;
        int appended = 0;
        for (RecordSearchCriteriaParameters condition : criteria) {
            // A condition without an attribute or value is dropped together with its own operator.
            // The operator of the last condition kept then joins the next one kept.
            if (condition == null || condition.getAttributeName() == null || condition.getValue() == null) {
                continue;
            }
            String clause = condition(condition);
            if (clause == null) {
                continue;
            }
            // With c1 (AND), c2 (OR) and c3, the text goes "c1", then "(c1 AND c2)", then "((c1
            // AND c2) OR c3)". Only "(" is inserted at the front, so the "?" keep their order.
            if (appended == 0) {
                sql.append(clause);
            } else {
                // left to right: ((c1 op c2) op c3)
                sql.insert(0, "(").append(' ').append(pendingOperator).append(' ').append(clause).append(')');
            }
            appended++;
            // Anything but "OR" in any case, null included, joins with AND. The operator of the
            // last condition is never used.
            pendingOperator = "OR".equalsIgnoreCase(condition.getLogicalOperator()) ? "OR" : "AND";
        }
        anyQueryAppended = appended > 0;
        // The outer parentheses keep the whole condition together when other clauses are joined to
        // it with "and".
        criteriaSql = anyQueryAppended ? "(" + sql + ")" : "";
    }

    /** The SQL of one condition; its values are added to criteriaValues in the order of their "?". */
    private String condition(RecordSearchCriteriaParameters condition) {
        // The attribute is matched case-sensitively against the names below, after trimming.
        String attribute = condition.getAttributeName().trim();
        String op = operator(condition.getCondition());
        String value = condition.getValue().trim();

        // aberrations (cyto_record_results rr) of the record
        switch (attribute) {
        case "Aberration Size":
            // The size, probe count and log ratio are compared as numbers. The other aberration
            // fields are compared as text.
            return aberration("(rr.stop - rr.start)", op, value, true);
        case "No. of Probes":
            return aberration("rr.probes", op, value, true);
        case "Mean log ratio":
            return aberration("rr.amplitude", op, value, true);
        case "Aberration Type":
            return aberration("rr.aberration_type", op, value, false);
        case "Aberration State":
            return aberration("rr.aberration_state", op, value, false);
        case "Classifications":
            return aberration("rr.classification", op, value, false);
        case "Interval Notes":
            return aberration("rr.notes", op, value, false);
        case "Aberration in Chromosome":
            // Only a leading lowercase "chr" is cut, so "chr7" and "7" both test against "7",
            // while "Chr7" is kept as is.
            return aberration("rr.chrname", op, value.replaceFirst("^chr", ""), false);
        case "Suppressed":
            // The boolean becomes the words the dialog offers, so it is compared as text; a null
            // suppressed gives 'Un-Suppressed'.
            return aberration("(case when rr.suppressed then 'Suppressed' else 'Un-Suppressed' end)", op, value, false);
        case "Sample Notes":
            // A record matches when any one of its notes has a title that meets the condition.
            return exists("cyto_record_notes n", "n.recordid = r.recordid", "(n.note ->> 'title')", op, value, false);
        case "Standard Notes":
            return exists("cyto_record_notes n join cyto_std_notes sn on (sn.id = n.note ->> 'stdNoteId')",
                    "n.recordid = r.recordid", "sn.name", op, value, false);
        case "Genome Build":
            // The design is found through r.designid, so each record tests its own design's build.
            return exists("cyto_designs d", "d.id = r.designid", "d.genomebuild", op, value, false);
        case "User Spike-In":
        case "Expected Spike-In":
            // Two dialog names lead to the same column and test.
            return compare("s.expected_spikein", op, value, false);
        case "Calculated Spike-In":
        case "Observed Spike-In":
            return compare("s.observed_spikein", op, value, false);
        case "Spike-In Result":
            return compare("(s.additional_info ->> 'Result')", op, value, false);
        default:
            break;
        }

        if (attribute.startsWith("QcMetric")) {
            // "QcMetricX" gives the metric "X", the rest of the name.
            String metric = attribute.substring("QcMetric".length());
            if ("QC Status".equals(metric)) {
                return compare(QC_STATUS, op, value, false);
            }
            if ("Dye Flip".equals(metric)) {
                // Dye Flip is compared as text; every other metric below is compared as a number.
                return compare(json("s.qcmetrics", metric), op, value, false);
            }
            return compare(json("s.qcmetrics", metric), op, value, true);
        }
        if (Arrays.asList(QCMetricSettings.COLUMNS_PLOIDY).contains(attribute)) {
            // The key path, built from CytoUtil's alias and index for this attribute, is added
            // before compare adds the value, matching the order of the two "?".
            criteriaValues.add(JSONUtil.jsonKeyPath(CytoUtil.getPloidyScoreAlias(attribute),
                    String.valueOf(CytoUtil.getPloidyScoreIndex(attribute))));
            return compare("(s.qcmetrics -> 'ploidyScoresMap' #>> cast(? as text[]))", op, value, true);
        }

        // sample attributes: a plain column of the microarray, an editable record attribute
        // (cyto_record_subresults.notes) or one of the microarray's other attributes
        String column = MicroArray.COLUMN_ATTRIBUTES.get(attribute);
        if (column != null) {
            return compare("m." + column, op, value, false);
        }
        if (CytoUtil.getRecordAttributeNames().contains(attribute)) {
            // The record's editable attributes are read from the s.notes JSON under the
            // attribute's own name.
            return compare(json("s.notes", attribute), op, value, false);
        }
        return compare(json("m.properties", attribute), op, value, false);
    }

    /** The JSON column's value under the key, as text; the key is a parameter. */
    private String json(String column, String key) {
        // Added before the caller's comparison value, since this "?" comes first in the text.
        criteriaValues.add(JSONUtil.jsonKeyPath(key));
        return "(" + column + " #>> cast(? as text[]))";
    }

    /**
     * The record has an aberration whose expression meets the condition; for "!=", the record has
     * no aberration whose expression equals the value.
     */
    private String aberration(String expression, String op, String value, boolean numeric) {
        return exists("cyto_record_results rr", "rr.recordid = r.recordid", expression, op, value, numeric);
    }

    private String exists(String from, String join, String expression, String op, String value, boolean numeric) {
        // "!=" becomes "not exists ... =". A record with no row at all matches, and one with any
        // equal row fails, even if its other rows differ.
        boolean negate = "<>".equals(op);
        String test = compare(expression, negate ? "=" : op, value, numeric);
        return (negate ? "not " : "") + "exists (select 1 from " + from + " where " + join + " and " + test + ")";
    }

    /**
     * The expression compared with the value: "NA" stands for no value; "iLike" is "contains",
     * ignoring case; numeric compares numbers (texts that are no number never match).
     */
    private String compare(String expression, String op, String value, boolean numeric) {
        // Only the exact text "NA" counts. "=" matches null or empty, every other operator matches
        // a non-empty value, and no value is bound.
        if ("NA".equals(value)) {
            return "=".equals(op) ? "coalesce(" + expression + "::text, '') = ''"
                    : "coalesce(" + expression + "::text, '') <> ''";
        }
        if ("ILIKE".equals(op)) {
            // Backslashes are doubled first, so the ones added for "%" and "_" stay single: "5%_a"
            // becomes "%5\%\_a%". An empty value gives "%%" and matches every row.
            criteriaValues.add("%" + value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
            return "coalesce(" + expression + "::text, '') ilike ?";
        }
        if (numeric) {
            // BigDecimal takes "1e3" or "-0.5" but not "5 kb". A JSON key already added needs its
            // "?" kept, or every later value would shift by one.
            BigDecimal number;
            try {
                number = new BigDecimal(value);
            } catch (NumberFormatException e) {
                // never true; the expression is kept, as it may hold a parameter
                return "(false and " + expression + " is not null)";
            }
            // Bound as BigDecimal to compare with the numeric cast below.
            criteriaValues.add(number);
            // the expression is written once, as it may hold a parameter
            String asNumber = "(select case when v.t ~ " + NUMBER_PATTERN + " then v.t::numeric end from (select "
                    + expression + "::text as t) v)";
            // Text that is no number, or null, makes the cast null. coalesce turns the null test
            // into true, so such rows count as different: "abc" against 5 matches.
            if ("<>".equals(op)) {
                return "coalesce(" + asNumber + " <> ?, true)";
            }
            // For "=", "<" and ">" a null cast never matches. The pattern takes ".5" and "-1.5e3"
            // but not "5." or "1,5".
            return asNumber + " " + op + " ?";
        }
        criteriaValues.add(value);
        if ("<>".equals(op)) {
            // Null is taken as '', so it differs from any non-empty value.
            return "coalesce(" + expression + "::text, '') <> ?";
        }
        if ("<".equals(op) || ">".equals(op)) {
            // Compared as text, not as numbers: "10" < "9" holds.
            return expression + "::text " + op + " ?";
        }
        // A null never equals the value.
        return expression + "::text = ?";
    }

    /** The SQL operator of a condition of the dialog. */
    private static String operator(String condition) {
        // Null or any unknown text gives "=". Matching is case-sensitive after trimming, so
        // "Contains" also gives "=".
        if (condition == null) {
            return "=";
        }
        switch (condition.trim()) {
        case "!=":
            return "<>";
        case "<":
            return "<";
        case ">":
            return ">";
        case "iLike":
        case "contains":
            return "ILIKE";
        default:
            return "=";
        }
    }
}
