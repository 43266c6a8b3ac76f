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
