-- The program's database schema (PostgreSQL 15). scripts/db.sh loads it; each statement can run again.

-- Users and what they may do; sign-in is the OS login name.
CREATE TABLE IF NOT EXISTS cyto_users (
    username text PRIMARY KEY,
    is_only_technician boolean NOT NULL DEFAULT true
);

CREATE TABLE IF NOT EXISTS cyto_user_privileges (
    username text NOT NULL REFERENCES cyto_users (username),
    privilege text NOT NULL,
    PRIMARY KEY (username, privilege)
);

-- Designs and the microarrays made on them.
CREATE TABLE IF NOT EXISTS cyto_designs (
    id text PRIMARY KEY,
    name text NOT NULL,
    genomebuild text NOT NULL
);

CREATE TABLE IF NOT EXISTS cyto_microarray (
    id text PRIMARY KEY,
    gdn text,
    polarity text,
    designid text
);

-- The supporting files of the navigator.
CREATE TABLE IF NOT EXISTS cyto_probeidlists (
    id text PRIMARY KEY,
    name text NOT NULL
);

CREATE TABLE IF NOT EXISTS cyto_tracks (
    id text PRIMARY KEY,
    name text NOT NULL
);

CREATE TABLE IF NOT EXISTS cyto_genelists (
    id text PRIMARY KEY,
    name text NOT NULL
);

CREATE TABLE IF NOT EXISTS cyto_genotype_references (
    id text PRIMARY KEY,
    name text NOT NULL
);

CREATE TABLE IF NOT EXISTS cyto_reference_samples (
    id text PRIMARY KEY,
    name text NOT NULL,
    trackid text,
    genotypeid text
);

CREATE TABLE IF NOT EXISTS cyto_spikein (
    identifier text PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS cyto_singlecell_references (
    name text PRIMARY KEY
);

-- The Ant tasks (002_cyto): whether a design carries SNP probes, the state of each workflow job
-- (0 running, 1 waiting), the default sample attribute file (SAF) mapping template (attribute ->
-- SAF column), the sample attributes, and the SAF rows saved, one per array id.
ALTER TABLE cyto_designs ADD COLUMN IF NOT EXISTS issnp boolean NOT NULL DEFAULT false;

CREATE TABLE IF NOT EXISTS cyto_workflow_job (
    workflowid text PRIMARY KEY,
    status integer NOT NULL
);

CREATE TABLE IF NOT EXISTS cyto_saf_mapping_templates (
    attribute text NOT NULL,
    safcolumn text NOT NULL,
    is_default boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS cyto_microarray_attributes (
    name text PRIMARY KEY,
    type text NOT NULL,
    datatype integer NOT NULL,
    listofvalues text[]
);

CREATE TABLE IF NOT EXISTS cyto_saf_rows (
    arrayid text PRIMARY KEY,
    filename text NOT NULL,
    greensample text,
    redsample text,
    polarity text,
    ferunstatus integer NOT NULL,
    attributes jsonb NOT NULL
);

-- Designs: type ('CGH', 'expression', ...), species, whether the probe data is imported and
-- whether the design is its AMADID's default (the AMADID is the id before the first '_').
ALTER TABLE cyto_designs ADD COLUMN IF NOT EXISTS type text NOT NULL DEFAULT 'CGH';
ALTER TABLE cyto_designs ADD COLUMN IF NOT EXISTS species text;
ALTER TABLE cyto_designs ADD COLUMN IF NOT EXISTS isimported boolean NOT NULL DEFAULT true;
ALTER TABLE cyto_designs ADD COLUMN IF NOT EXISTS is_default boolean NOT NULL DEFAULT false;

-- Microarrays: name, the plain sample columns and the other attributes (jsonb, by attribute name;
-- also IS_IMPORT_COPMPLETE, Status, Image Name, File Path, ...). arrayid is the array's barcode.
ALTER TABLE cyto_microarray ADD COLUMN IF NOT EXISTS name text;
ALTER TABLE cyto_microarray ADD COLUMN IF NOT EXISTS arrayid text;
ALTER TABLE cyto_microarray ADD COLUMN IF NOT EXISTS greensample text;
ALTER TABLE cyto_microarray ADD COLUMN IF NOT EXISTS redsample text;
ALTER TABLE cyto_microarray ADD COLUMN IF NOT EXISTS gender text;
ALTER TABLE cyto_microarray ADD COLUMN IF NOT EXISTS dlrsd text;
ALTER TABLE cyto_microarray ADD COLUMN IF NOT EXISTS properties jsonb NOT NULL DEFAULT '{}';
CREATE INDEX IF NOT EXISTS cyto_microarray_gdn ON cyto_microarray (gdn);

-- Feature Extraction parameters and statistics of each microarray (jsonb, by FE name).
CREATE TABLE IF NOT EXISTS cyto_microarray_statparams (
    microid text PRIMARY KEY,
    param jsonb NOT NULL DEFAULT '{}',
    stat jsonb NOT NULL DEFAULT '{}'
);

-- Sample attributes: how the screens treat them.
ALTER TABLE cyto_microarray_attributes ADD COLUMN IF NOT EXISTS orderinsaftable integer NOT NULL DEFAULT -1;
ALTER TABLE cyto_microarray_attributes ADD COLUMN IF NOT EXISTS iscustom boolean NOT NULL DEFAULT false;
ALTER TABLE cyto_microarray_attributes ADD COLUMN IF NOT EXISTS readonly boolean NOT NULL DEFAULT false;
ALTER TABLE cyto_microarray_attributes ADD COLUMN IF NOT EXISTS editable boolean NOT NULL DEFAULT true;
ALTER TABLE cyto_microarray_attributes ADD COLUMN IF NOT EXISTS showinproperties boolean NOT NULL DEFAULT true;
ALTER TABLE cyto_microarray_attributes ADD COLUMN IF NOT EXISTS filtercolumn boolean NOT NULL DEFAULT false;
ALTER TABLE cyto_microarray_attributes ADD COLUMN IF NOT EXISTS showingroupby boolean NOT NULL DEFAULT false;

-- Attributes defined in the application (record and sample attributes), e.g. editable record
-- attributes the reviewer fills in.
CREATE TABLE IF NOT EXISTS cyto_application_attributes (
    id text PRIMARY KEY,
    name text NOT NULL,
    editable boolean NOT NULL DEFAULT false,
    recordattribute boolean NOT NULL DEFAULT false,
    creationdate timestamp NOT NULL DEFAULT now()
);

-- Analysis methods (workflows): type is the application context ('CGH'); owner_id 'GLOBAL' for
-- the methods that come with the program; parameters (jsonb) key -> value.
CREATE TABLE IF NOT EXISTS cyto_workflows (
    id text PRIMARY KEY,
    name text NOT NULL UNIQUE,
    type text NOT NULL DEFAULT 'CGH',
    owner_id text NOT NULL DEFAULT 'GLOBAL',
    description text,
    shared boolean NOT NULL DEFAULT false,
    published boolean NOT NULL DEFAULT true,
    snpsettingapplied boolean NOT NULL DEFAULT false,
    parameters jsonb NOT NULL DEFAULT '{}'
);

-- The methods that come with the program: the workflow the Workflow screen starts from
-- (DEFAULT_WORKFLOW_NAME; its type keeps it out of the CGH method lists), the default CGH and
-- CGH+SNP methods and the single cell method.
INSERT INTO cyto_workflows (id, name, type, owner_id, description, shared, published, snpsettingapplied, parameters) VALUES
    ('DefaultDummyWorkflow', 'DefaultDummyWorkflow', 'Cyto Workflow', 'GLOBAL',
        'The workflow a new analysis run starts from.', true, false, false, '{}'),
    ('Workflow13155557251312507542', 'Default Analysis Method - CGH', 'CGH', 'GLOBAL',
        'Recommended analysis of CGH arrays.', true, true, false,
        '{"DESIGN_FILTER_FLAG": "false", "FEATURE_FILTER_FLAG": "false", "ARRAY_FILTER_FLAG": "false", "METRIC_SET_FILTER_FLAG": "false"}'),
    ('Workflow131555580613713245261', 'Default Analysis Method - CGH+SNP', 'CGH', 'GLOBAL',
        'Recommended analysis of CGH+SNP arrays.', true, true, true,
        '{"DESIGN_FILTER_FLAG": "false", "FEATURE_FILTER_FLAG": "false", "ARRAY_FILTER_FLAG": "false", "METRIC_SET_FILTER_FLAG": "false", "CALCULATE_PLOIDY_SCORE": "false"}'),
    ('WorkflowSingleCellRecommended', 'Single Cell Recommended Analysis Method', 'CGH', 'GLOBAL',
        'Recommended analysis of single cell arrays.', true, true, false,
        '{"DESIGN_FILTER_FLAG": "false", "FEATURE_FILTER_FLAG": "false", "ARRAY_FILTER_FLAG": "false", "METRIC_SET_FILTER_FLAG": "false"}')
    ON CONFLICT DO NOTHING;

-- Data filters an analysis method can apply (DESIGN, FEATURE, ARRAY or METRIC_SET level).
CREATE TABLE IF NOT EXISTS cyto_filters (
    id text PRIMARY KEY,
    name text NOT NULL,
    type text
);

-- Workflow jobs (one analysis of one microarray). status: 0 running, 1 waiting, 2 cancelled,
-- 3 completed, 4 aborted, 5 failed, 6 completed with error. workflow_type: 1 automated,
-- 2 manual, 4 single cell reference, 5 reanalyzed, 6 single cell. other_settings: the analysis
-- settings (ANALYSIS_METHOD_ID, ANALYSIS_METHOD_NAME, expName, ...); properties: the output folders
-- (JOB_OUTPUT_DIR, JOB_OUTPUT_FOLDER_NAME, SAMPLE_OUTPUT_DIR, GLOBAL_DISPLAY_NAME, SignedOff_Reports).
ALTER TABLE cyto_workflow_job ADD COLUMN IF NOT EXISTS name text;
ALTER TABLE cyto_workflow_job ADD COLUMN IF NOT EXISTS microarrayid text;
ALTER TABLE cyto_workflow_job ADD COLUMN IF NOT EXISTS submission_time timestamp NOT NULL DEFAULT now();
ALTER TABLE cyto_workflow_job ADD COLUMN IF NOT EXISTS completion_time timestamp;
ALTER TABLE cyto_workflow_job ADD COLUMN IF NOT EXISTS userid text;
ALTER TABLE cyto_workflow_job ADD COLUMN IF NOT EXISTS workflow_type integer NOT NULL DEFAULT 2;
ALTER TABLE cyto_workflow_job ADD COLUMN IF NOT EXISTS other_settings jsonb NOT NULL DEFAULT '{}';
ALTER TABLE cyto_workflow_job ADD COLUMN IF NOT EXISTS properties jsonb NOT NULL DEFAULT '{}';

-- Experiments: named groups of submitted jobs.
CREATE TABLE IF NOT EXISTS cyto_experiments (
    name text PRIMARY KEY,
    creationdate timestamp NOT NULL DEFAULT now()
);

-- Analysed records: the result of one job (workflowid) on one microarray (arrayid =
-- cyto_microarray.id). state 4 = completed. triage_status: the review status ('Reviewed').
CREATE TABLE IF NOT EXISTS cyto_records (
    recordid text PRIMARY KEY,
    workflowid text,
    arrayid text,
    designid text,
    state integer NOT NULL DEFAULT 0,
    name text,
    signoff boolean NOT NULL DEFAULT false,
    snpresult boolean NOT NULL DEFAULT false,
    triage_status text,
    creation_time timestamp NOT NULL DEFAULT now()
);
CREATE INDEX IF NOT EXISTS cyto_records_workflowid ON cyto_records (workflowid);
CREATE INDEX IF NOT EXISTS cyto_records_arrayid ON cyto_records (arrayid);

-- Per-record results (jsonb): additional_info (Result: Matched/Ambiguous/...), notes (editable
-- record attributes), qcmetrics (QC metric -> value, DerivativeLR_Spread, aohpercentageMap,
-- ploidyScoresMap), properties (IS_RECORD_PASSED, Audit History, GeneratedReports, ...) and the
-- spike-in probes (a list of {identifier, logRatio, threshold}).
CREATE TABLE IF NOT EXISTS cyto_record_subresults (
    recordid text PRIMARY KEY,
    expected_spikein text,
    observed_spikein text,
    additional_info jsonb NOT NULL DEFAULT '{}',
    notes jsonb NOT NULL DEFAULT '{}',
    qcmetrics jsonb NOT NULL DEFAULT '{}',
    properties jsonb NOT NULL DEFAULT '{}',
    spikein_probes jsonb
);

-- The aberrations (intervals) of each record: chrname without 'chr' (1..22, X, Y), start and stop
-- in bases, whether signed off, its type (Gain, Loss, LOH, ...), classification, probe count and
-- amplitude.
CREATE TABLE IF NOT EXISTS cyto_record_results (
    id bigserial PRIMARY KEY,
    recordid text NOT NULL,
    chrname text NOT NULL,
    start bigint NOT NULL,
    stop bigint NOT NULL,
    signoff boolean NOT NULL DEFAULT false,
    aberration_type text,
    classification text,
    probes integer,
    amplitude double precision
);
CREATE INDEX IF NOT EXISTS cyto_record_results_recordid ON cyto_record_results (recordid);

-- Notes on records (jsonb: text, stdNoteId, title, ...).
CREATE TABLE IF NOT EXISTS cyto_record_notes (
    id bigserial PRIMARY KEY,
    recordid text NOT NULL,
    note jsonb NOT NULL DEFAULT '{}'
);

-- The audit (triage) log of each record: entries with fields separated by U+00AB U+00E2 U+00E6.
CREATE TABLE IF NOT EXISTS cyto_record_audit_logs (
    id bigserial PRIMARY KEY,
    recordid text NOT NULL,
    logtime timestamp NOT NULL DEFAULT now(),
    userid text,
    entry text NOT NULL
);
CREATE INDEX IF NOT EXISTS cyto_record_audit_logs_recordid ON cyto_record_audit_logs (recordid);

-- Standard notes and aberration classifications (annotations) a reviewer can choose.
CREATE TABLE IF NOT EXISTS cyto_std_notes (
    id text PRIMARY KEY,
    name text NOT NULL,
    text text
);

CREATE TABLE IF NOT EXISTS cyto_annotations (
    id text PRIMARY KEY,
    name text NOT NULL,
    enabled boolean NOT NULL DEFAULT true
);

-- The genes of each genome build (the record search by gene): chromosome as 'chr1'.
CREATE TABLE IF NOT EXISTS cyto_genes (
    genomebuild text NOT NULL,
    chromosome text NOT NULL,
    symbol text NOT NULL,
    start bigint NOT NULL,
    stop bigint NOT NULL
);
CREATE INDEX IF NOT EXISTS cyto_genes_build_chromosome ON cyto_genes (genomebuild, chromosome);
-- A small gene set for the builds of the sample designs (hg19, hg38): RefSeq gene extents,
-- 1-based, rounded to the outer transcript ends. Loaded once: rows already there are kept.
INSERT INTO cyto_genes (genomebuild, chromosome, symbol, start, stop)
SELECT v.genomebuild, v.chromosome, v.symbol, v.start, v.stop FROM (VALUES
    ('hg19', 'chr1', 'NRAS', 115247085, 115259515),
    ('hg19', 'chr5', 'NSD1', 176560080, 176727214),
    ('hg19', 'chr7', 'ELN', 73442119, 73484237),
    ('hg19', 'chr7', 'EGFR', 55086725, 55275031),
    ('hg19', 'chr7', 'CFTR', 117120017, 117308718),
    ('hg19', 'chr8', 'MYC', 128748315, 128753680),
    ('hg19', 'chr11', 'HBB', 5246696, 5248301),
    ('hg19', 'chr11', 'PAX6', 31806340, 31839509),
    ('hg19', 'chr11', 'WT1', 32409321, 32457081),
    ('hg19', 'chr13', 'BRCA2', 32889617, 32973809),
    ('hg19', 'chr13', 'RB1', 48877883, 49056026),
    ('hg19', 'chr15', 'SNRPN', 25068794, 25223870),
    ('hg19', 'chr15', 'UBE3A', 25582381, 25684128),
    ('hg19', 'chr17', 'TP53', 7571720, 7590868),
    ('hg19', 'chr17', 'PMP22', 15133096, 15168674),
    ('hg19', 'chr17', 'RAI1', 17584787, 17714767),
    ('hg19', 'chr17', 'NF1', 29421945, 29704695),
    ('hg19', 'chr17', 'ERBB2', 37844167, 37884915),
    ('hg19', 'chr17', 'BRCA1', 41196312, 41277500),
    ('hg19', 'chr21', 'APP', 27252861, 27543446),
    ('hg19', 'chr22', 'TBX1', 19744226, 19771116),
    ('hg19', 'chr22', 'SHANK3', 51112843, 51171640),
    ('hg19', 'chrX', 'DMD', 31137345, 33357726),
    ('hg19', 'chrX', 'MECP2', 153287024, 153363188),
    ('hg19', 'chrY', 'SRY', 2654896, 2655740),
    ('hg38', 'chr1', 'NRAS', 114704464, 114716894),
    ('hg38', 'chr5', 'NSD1', 177133025, 177300213),
    ('hg38', 'chr7', 'ELN', 74028173, 74069907),
    ('hg38', 'chr7', 'EGFR', 55019017, 55211628),
    ('hg38', 'chr7', 'CFTR', 117480025, 117668665),
    ('hg38', 'chr8', 'MYC', 127736231, 127742951),
    ('hg38', 'chr11', 'HBB', 5225464, 5227071),
    ('hg38', 'chr11', 'PAX6', 31784779, 31817961),
    ('hg38', 'chr11', 'WT1', 32387775, 32435539),
    ('hg38', 'chr13', 'BRCA2', 32315474, 32400266),
    ('hg38', 'chr13', 'RB1', 48303747, 48481890),
    ('hg38', 'chr15', 'SNRPN', 24823637, 24978723),
    ('hg38', 'chr15', 'UBE3A', 25333728, 25439024),
    ('hg38', 'chr17', 'TP53', 7668402, 7687550),
    ('hg38', 'chr17', 'PMP22', 15229777, 15265326),
    ('hg38', 'chr17', 'RAI1', 17681458, 17811453),
    ('hg38', 'chr17', 'NF1', 31094927, 31377677),
    ('hg38', 'chr17', 'ERBB2', 39687914, 39730426),
    ('hg38', 'chr17', 'BRCA1', 43044295, 43125483),
    ('hg38', 'chr21', 'APP', 25880550, 26171128),
    ('hg38', 'chr22', 'TBX1', 19756703, 19783593),
    ('hg38', 'chr22', 'SHANK3', 50674415, 50733212),
    ('hg38', 'chrX', 'DMD', 31097677, 33339441),
    ('hg38', 'chrX', 'MECP2', 154021573, 154097717),
    ('hg38', 'chrY', 'SRY', 2786855, 2787699)
) AS v (genomebuild, chromosome, symbol, start, stop)
WHERE NOT EXISTS (SELECT 1 FROM cyto_genes g WHERE g.genomebuild = v.genomebuild AND g.symbol = v.symbol);

-- Probe-level data, written to the log ratio text of the zip export (WSaveDesignDataFromTables):
-- the probes of each design (chrname as in cyto_record_results) and, per record, the log ratio of
-- each probe.
CREATE TABLE IF NOT EXISTS cyto_design_probes (
    designid text NOT NULL,
    probename text NOT NULL,
    chrname text NOT NULL,
    start bigint NOT NULL,
    stop bigint NOT NULL,
    PRIMARY KEY (designid, probename)
);

CREATE TABLE IF NOT EXISTS cyto_record_logratios (
    recordid text NOT NULL,
    probename text NOT NULL,
    logratio double precision,
    PRIMARY KEY (recordid, probename)
);

-- The common default settings of the workflow screens (CGHUtil.saveDeafultSettingsToDatabase):
-- key (a CytoWorkspaceKeys constant as "CytoWorkspaceKeys.NAME", a design identifier, "CGH" or
-- "SNP"), its value as text, and whether the value is true/false.
CREATE TABLE IF NOT EXISTS cyto_default_settings (
    key text PRIMARY KEY,
    value text NOT NULL,
    isboolean boolean NOT NULL DEFAULT false
);
-- The default analysis method of CGH and of SNP designs (a design without its own entry), and
-- that an array may be analysed with its AMADID's design in the database rather than only the
-- design version its FE file names.
INSERT INTO cyto_default_settings (key, value, isboolean) VALUES ('CGH', 'Workflow13155557251312507542', false),
    ('SNP', 'Workflow131555580613713245261', false),
    ('CytoWorkspaceKeys.ALLOW_ANALYSIS_WITH_DIFF_DESGN_AS_FE', 'true', true) ON CONFLICT DO NOTHING;

-- The persistence layer (PersistenceManager, AbstractPersistenceType, RecordSearchQueryCreator).
-- Entities that may not be chosen any more: entitytype 'Analysis Method' (cyto_workflows.id) or
-- 'Spike-In' (cyto_spikein.identifier).
CREATE TABLE IF NOT EXISTS cyto_disabled_entities (
    entitytype text NOT NULL,
    entityid text NOT NULL,
    PRIMARY KEY (entitytype, entityid)
);

-- The Feature Extraction statistics (category 'stat', keys of cyto_microarray_statparams.stat) and
-- parameters ('param', keys of .param) the sample screens offer as columns; datatype 'float',
-- 'int', 'date' or 'string'; displayname the review column when it differs from the name.
CREATE TABLE IF NOT EXISTS cyto_fe_attributes (
    name text PRIMARY KEY,
    category text NOT NULL,
    datatype text NOT NULL DEFAULT 'string',
    displayname text
);
INSERT INTO cyto_fe_attributes (name, category, datatype, displayname) VALUES
    ('DerivativeOfLogRatioSD', 'stat', 'float', NULL),
    ('AnyColorPrcntFeatNonUnifOL', 'stat', 'float', NULL),
    ('gNonCtrlMedPrcntCVBGSubSig', 'stat', 'float', NULL),
    ('rNonCtrlMedPrcntCVBGSubSig', 'stat', 'float', NULL),
    ('gSpatialDetrendRMSFit', 'stat', 'float', NULL),
    ('rSpatialDetrendRMSFit', 'stat', 'float', NULL),
    ('TotalNumFeatures', 'stat', 'int', NULL),
    ('ArrayID', 'param', 'string', NULL),
    ('Author', 'param', 'string', NULL),
    ('ExtractionName', 'param', 'string', NULL),
    ('Protocol_Name', 'param', 'string', NULL),
    ('Protocol_Date', 'param', 'date', NULL),
    ('Scan_Date', 'param', 'date', NULL),
    ('ColorMode', 'param', 'int', 'FeatureExtractor ColorMode'),
    ('ComputerName', 'param', 'string', 'FeatureExtractor ComputerName'),
    ('DesignFileName', 'param', 'string', 'FeatureExtractor DesignFileName'),
    ('ExtractionTime', 'param', 'date', 'FeatureExtractor ExtractionTime'),
    ('PatternName', 'param', 'string', 'FeatureExtractor PatternName'),
    ('QCReportType', 'param', 'int', 'FeatureExtractor QCReportType'),
    ('ScanFileName', 'param', 'string', 'FeatureExtractor ScanFileName'),
    ('UserName', 'param', 'string', 'FeatureExtractor UserName'),
    ('Version', 'param', 'string', 'FeatureExtractor Version')
    ON CONFLICT DO NOTHING;

-- Feature Extraction protocols, the protocol used for the designs of a pattern ("<AMADID>X_1_1")
-- and the QC metric sets ("name:owner").
CREATE TABLE IF NOT EXISTS cyto_fe_protocols (
    name text PRIMARY KEY,
    metricset text,
    xmlfile text
);

CREATE TABLE IF NOT EXISTS cyto_fe_protocol_mappings (
    designpattern text PRIMARY KEY,
    protocolname text NOT NULL
);

CREATE TABLE IF NOT EXISTS cyto_metric_sets (
    name text NOT NULL,
    owner text NOT NULL DEFAULT '',
    PRIMARY KEY (name, owner)
);

-- Saved record searches: the search dialog's settings (jsonb: IntervalSearch, Int_Chr, ...,
-- Adv_Conditions, AllSearch).
CREATE TABLE IF NOT EXISTS cyto_record_search_queries (
    id text PRIMARY KEY,
    name text NOT NULL UNIQUE,
    owner text,
    data jsonb NOT NULL DEFAULT '{}',
    creationdate timestamp NOT NULL DEFAULT now()
);

-- The logs of the uploads of records to a partner ('Bench Lab CNV', ...), line by line.
CREATE TABLE IF NOT EXISTS cyto_partner_upload_logs (
    id bigserial PRIMARY KEY,
    recordid text NOT NULL,
    partner text,
    logtime timestamp NOT NULL DEFAULT now(),
    line text NOT NULL
);
CREATE INDEX IF NOT EXISTS cyto_partner_upload_logs_recordid ON cyto_partner_upload_logs (recordid);

-- The log of changes to the sample and record attributes (which setting got which value, when,
-- by whom) and the log of records deleted from the review table.
CREATE TABLE IF NOT EXISTS cyto_attribute_logs (
    id bigserial PRIMARY KEY,
    settingid text,
    attributevalue text,
    logtime timestamp NOT NULL DEFAULT now(),
    userid text
);

CREATE TABLE IF NOT EXISTS cyto_record_logs (
    id bigserial PRIMARY KEY,
    logtime timestamp NOT NULL DEFAULT now(),
    details text,
    userid text,
    message text,
    jobname text
);

-- Single cell references: the id (UUID) jobs name them by and the global display names of the
-- arrays they were built from. Aberrations: their review state ('Added', 'Edited',
-- 'Added_Edited'), whether suppressed, and the reviewer's interval notes.
ALTER TABLE cyto_singlecell_references ADD COLUMN IF NOT EXISTS id text;
ALTER TABLE cyto_singlecell_references ADD COLUMN IF NOT EXISTS gdns text[] NOT NULL DEFAULT '{}';
ALTER TABLE cyto_record_results ADD COLUMN IF NOT EXISTS aberration_state text;
ALTER TABLE cyto_record_results ADD COLUMN IF NOT EXISTS suppressed boolean NOT NULL DEFAULT false;
ALTER TABLE cyto_record_results ADD COLUMN IF NOT EXISTS notes text;

-- The sample attributes that come with the program (the Describe Samples table's combos, the
-- sample attribute file's checks): the reference samples offer the genotype references, Polarity
-- and Gender only their values.
INSERT INTO cyto_microarray_attributes (name, type, datatype, listofvalues, orderinsaftable, readonly, filtercolumn, showingroupby) VALUES
    ('Global Display Name', 'SINGLE_VALUED', 0, NULL, 1, false, true, false),
    ('Green Sample', 'MULTI_VALUED', 0, '{}', 2, true, true, true),
    ('Red Sample', 'MULTI_VALUED', 0, '{}', 3, true, true, true),
    ('Polarity', 'FIX_MULTI_VALUED', 1, '{1,-1}', 4, true, true, true),
    ('Gender', 'FIX_MULTI_VALUED', 0, '{Male,Female,Unknown}', 5, true, true, true),
    ('Status', 'SINGLE_VALUED', 0, NULL, 6, true, true, true)
    ON CONFLICT DO NOTHING;
-- The sample attributes that name each sample's output folder (":"-separated): none by default,
-- the sample's Global Display Name names it.
INSERT INTO cyto_default_settings (key, value) VALUES ('CytoWorkspaceKeys.SAMPLE_OUTPUT_DIR_SAMPLE_ATTRS', '')
    ON CONFLICT DO NOTHING;
