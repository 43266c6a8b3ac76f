/*
 * Declares read access to an array's id, name, design and named attributes; getAttribute may throw
 * CGHException, though MicroArray's own version declares no exception.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.cgh.exception.CGHException;

/**
 * The array a record was analysed from, as a record hands it out. Reading an attribute may need
 * the database; MicroArray is the one implementation.
 */
public interface IMicroArray {

	String getId();

	String getName();

	Design getDesign();

	String getAttribute(String name) throws CGHException;
}
