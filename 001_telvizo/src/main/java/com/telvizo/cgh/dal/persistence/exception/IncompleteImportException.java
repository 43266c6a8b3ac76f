/*
 * A checked exception with no message or state; callers tell it by type.
 */
package com.telvizo.cgh.dal.persistence.exception;

/**
 * Thrown when an entity read from the database is only partly imported.
 */
public class IncompleteImportException extends Exception {

    private static final long serialVersionUID = 1L;
}
