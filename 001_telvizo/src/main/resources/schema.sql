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
