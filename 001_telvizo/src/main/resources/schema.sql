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
-- (0 waiting, 1 running), the default sample attribute file (SAF) mapping template (attribute ->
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
