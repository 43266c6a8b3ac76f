package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;

/**
 * Reads and writes the values of one kind of object by id and key, wherever they are kept (the
 * database or serialized files).
 */
public interface CghDAO {

    /** The value under the key of the object with this id; null when it has none. */
    Object getValue(String id, String key, Object arg) throws CGHException;

    /** Sets the value under the key of the object with this id. */
    void setValue(String id, String key, Object value) throws CGHException;

    /** Forgets the object with this id. */
    void delete(String id) throws CGHException;
}
