/*
 * Holds, in one instance created when the class loads, the state the screens share: an int-keyed
 * map of loose values, the model collections, the workflow under edit with its saved copy, the
 * sign-off upload queue and the genome build. Callers reach it through getInstance, then read or
 * write by key or through the named accessors. The map and the mutable fields are guarded by the
 * instance lock. The collection objects are created once and handed out as the same objects on
 * every call.
 */
package com.telvizo.cgh.application.framework;

import com.telvizo.cgh.dal.entity.Designs;
import com.telvizo.cgh.dal.entity.Experiments;
import com.telvizo.cgh.dal.entity.Filters;
import com.telvizo.cgh.dal.entity.GeneLists;
import com.telvizo.cgh.dal.entity.GenotypeReferences;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.dal.entity.ProbeIdLists;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.Records;
import com.telvizo.cgh.dal.entity.ReferenceSamples;
import com.telvizo.cgh.dal.entity.StdNotes;
import com.telvizo.cgh.dal.entity.Tracks;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.Workflows;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The program's one store of shared values, keyed by the ints of CytoWorkspaceKeys and the
 * literal keys the screens use, plus the model: the collections (read from the database when
 * asked) and the workflow being edited.
 */
public class WorkSpace {

    /**
     * Used only to log database failures while the genome build is looked up.
     */
    private static Logger objLogger = Logger.getLogger(WorkSpace.class.getName());

    /**
     * Built during class initialisation, so every caller of getInstance gets this same object and
     * no lazy-creation race can arise.
     */
    private static final WorkSpace INSTANCE = new WorkSpace();

    /** The genome build the record search uses when nothing else names one. */
    public static final String FALLBACK_GENOME_BUILD = "hg19";

    /**
     * A plain HashMap, so every access goes through the synchronized get, set and remove. A key
     * never set and a key set to null both read back as null.
     */
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();

    /** The supporting files and the model collections, each read from the database when asked for. */
    private final GeneLists geneLists = new GeneLists();
    /**
     * These are final and created with the workspace, so their getters never return null and
     * return the same object each time. Those getters are not synchronized, so any guarding of the
     * collections' own contents is up to the collections.
     */
    private final GenotypeReferences genotypeReferences = new GenotypeReferences();
    private final ProbeIdLists probeIdLists = new ProbeIdLists();
    private final ReferenceSamples referenceSamples = new ReferenceSamples();
    private final Tracks tracks = new Tracks();
    private final Workflows workflows = new Workflows();
    private final Designs designs = new Designs();
    private final MicroArrays microArrays = new MicroArrays();
    private final Records records = new Records();
    private final Experiments experiments = new Experiments();
    private final Filters filters = new Filters();
    private final StdNotes stdNotes = new StdNotes();

    /** The workflow (analysis run) being set up, its copy as last saved, and their previous values. */
    private Workflow selectedWorkflow;
    private Workflow backupWorkflow;
    /**
     * A separate map copied from the backup's parameters when the backup is set, so later edits to
     * that workflow's parameter map do not reach it.
     */
    private Map<String, String> backupParameterSets;
    private Workflow lastSelectedWorkflow;
    private Workflow lastSelectedBackupWorkflow;
    private Map<String, String> lastBackupParameterSets;
    /**
     * False until set, since no other value is assigned here.
     */
    private boolean importArraysPresent;

    /** What sign-off queued for upload to a partner: the records and their job names. */
    private ArrayList<Record> recordsToSendListAfterSignOff;
    /**
     * Set apart from the record list, so callers must keep the two lists the same length and in
     * step.
     */
    private ArrayList<String> jobNameListAfterSignOff;
    /** The report types chosen for the Bench Lab CNV upload. */
    private List<String> cartageniaSelectedReportsList;

    /**
     * Null until setBuidName is called, and getBuidName falls back to its lookup chain whenever it
     * is null.
     */
    private String buidName;

    public static WorkSpace getInstance() {
        return INSTANCE;
    }

    /**
     * The key is autoboxed, and an unknown key gives null, so callers must null-check and cast the
     * result.
     */
    public synchronized Object get(int key) {
        return values.get(key);
    }

    /**
     * Replaces any earlier value under the key, and passing null stores null rather than removing
     * the entry.
     */
    public synchronized void set(int key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns the value that was stored, or null if the key was absent.
     */
    public synchronized Object remove(int key) {
        return values.remove(key);
    }

    public GeneLists getListOfGeneList() {
        return geneLists;
    }

    public GenotypeReferences getGenotypeReferences() {
        return genotypeReferences;
    }

    public ProbeIdLists getProbeIdLists() {
        return probeIdLists;
    }

    public ReferenceSamples getReferenceSamples() {
        return referenceSamples;
    }

    public Tracks getTracks() {
        return tracks;
    }

    /** The analysis methods. */
    public Workflows getWorkflows() {
        return workflows;
    }

    public Designs getDesigns() {
        return designs;
    }

    public MicroArrays getMicroArrays() {
        return microArrays;
    }

    public Records getRecords() {
        return records;
    }

    public Experiments getExperiments() {
        return experiments;
    }

    public Filters getFilters() {
        return filters;
    }

    public StdNotes getStdNotes() {
        return stdNotes;
    }

    /** The workflow being set up in the Workflow screen; null before one is chosen. */
    public synchronized Workflow getSelectedWorkflow() {
        return selectedWorkflow;
    }

    public synchronized void setSelectedWorkflow(Workflow selectedWorkflow) {
        this.selectedWorkflow = selectedWorkflow;
    }

    /** The copy of the selected workflow as last saved, to tell whether it changed. */
    public synchronized Workflow getBackupWorkflow() {
        return backupWorkflow;
    }

    /** Keeps the copy and, as the backup parameter sets, a copy of its parameters. */
    public synchronized void setBackupWorkflow(Workflow backupWorkflow) {
        this.backupWorkflow = backupWorkflow;
        // The copy is taken now, so parameter changes made later to the kept workflow do not show
        // in getBackupParameterSets, and a null workflow clears both fields.
        this.backupParameterSets = backupWorkflow == null ? null
                : new HashMap<String, String>(backupWorkflow.getParameters());
    }

    /** The parameters (key to value) of the backup workflow when it was kept. */
    public synchronized Map<String, String> getBackupParameterSets() {
        return backupParameterSets;
    }

    public synchronized void setLastSelectedWorkflow(Workflow lastSelectedWorkflow) {
        this.lastSelectedWorkflow = lastSelectedWorkflow;
    }

    public synchronized void setLastSelectedBackupWorkflow(Workflow lastSelectedBackupWorkflow) {
        this.lastSelectedBackupWorkflow = lastSelectedBackupWorkflow;
    }

    public synchronized void setLastBackupParameterSets(Map<String, String> lastBackupParameterSets) {
        this.lastBackupParameterSets = lastBackupParameterSets;
    }

    /** Whether the workflow being set up has arrays to import (data or image files). */
    public synchronized boolean isImportArraysPresent() {
        return importArraysPresent;
    }

    public synchronized void setImportArraysPresent(boolean importArraysPresent) {
        this.importArraysPresent = importArraysPresent;
    }

    /** The signed-off records queued for upload to a partner; null when none are queued. */
    public synchronized ArrayList<Record> getRecordsToSendListAfterSignOff() {
        return recordsToSendListAfterSignOff;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through the getter.
     */
    public synchronized void setRecordsToSendListAfterSignOff(ArrayList<Record> records) {
        this.recordsToSendListAfterSignOff = records;
    }

    /** The job names of the queued records, in the same order; null when none are queued. */
    public synchronized ArrayList<String> getJobNameListAfterSignOff() {
        return jobNameListAfterSignOff;
    }

    public synchronized void setJobNameListAfterSignOff(ArrayList<String> jobNames) {
        this.jobNameListAfterSignOff = jobNames;
    }

    public synchronized List<String> getCartageniaSelectedReportsList() {
        return cartageniaSelectedReportsList;
    }

    public synchronized void setCartageniaSelectedReportsList(ArrayList<String> reports) {
        // The list object passed in is stored as is and handed back through the getter as a List.
        this.cartageniaSelectedReportsList = reports;
    }

    /**
     * The genome build the record search works on: the one set here; else the default genome
     * build of the common settings or of CGHAnalytics.properties (DEFAULT_GENOME_BUILD); else the
     * build with stored genes, or of the newest design; else hg19.
     */
    public synchronized String getBuidName() {
        // A value set here wins over every other source and is returned untrimmed.
        if (buidName != null) {
            return buidName;
        }
        // Settings count only when they are a Map, and null or any other type skips straight to
        // the properties lookup.
        Object settings = get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
        if (settings instanceof Map) {
            // The CytoWorkspaceKeys constant is tried as the key first and the literal string
            // second, so a map filled under either key is read.
            Object build = ((Map<?, ?>) settings).get(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD);
            if (build == null) {
                build = ((Map<?, ?>) settings).get("DEFAULT_GENOME_BUILD");
            }
            // Blank values count as missing: a stored "  " trims to length 0, and the search goes
            // on to the next source.
            if (build != null && build.toString().trim().length() > 0) {
                return build.toString().trim();
            }
        }
        // With a null default, an absent property gives null and the database is consulted.
        String build = CGHUtil.getProperty("DEFAULT_GENOME_BUILD", null);
        if (build != null && build.trim().length() > 0) {
            return build.trim();
        }
        try {
            // Picks the build that most gene rows are stored under, with ties going to the
            // alphabetically first name; for example, 3 rows of hg19 and 5 of hg38 give hg38.
            build = NewDatabaseConnectionManager.queryForObject(
                    "select genomebuild from cyto_genes group by genomebuild order by count(*) desc, genomebuild limit 1", null,
                    String.class, null);
            if (build == null) {
                // Runs only when the gene table gave nothing, and takes the design with the
                // highest id as the newest.
                build = NewDatabaseConnectionManager.queryForObject(
                        "select genomebuild from cyto_designs order by id desc limit 1", null, String.class, null);
            }
        } catch (RuntimeException e) {
            // The failure is logged and not rethrown, and if the first query throws, the design
            // table is not tried.
            objLogger.error("Genome build not readable: " + e);
        }
        // Nothing is cached, so each call with buidName unset repeats the lookups and queries
        // while holding the instance lock, and other synchronized calls wait meanwhile.
        return build != null ? build : FALLBACK_GENOME_BUILD;
    }

    public synchronized void setBuidName(String buidName) {
        // Passing null restores the lookup chain on the next getBuidName call.
        this.buidName = buidName;
    }
}
