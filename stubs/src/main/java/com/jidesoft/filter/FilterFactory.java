/*
 * Stand-in for JIDE's FilterFactory (commercial JIDE Grids, not served by any registry): a named
 * kind of column filter, such as "between" or "today", that builds a filter from the values the
 * user gives it.
 */
package com.jidesoft.filter;

import java.util.function.Predicate;

public interface FilterFactory {

    String getName();

    /** How many values the user gives, e.g. 2 for "between". */
    int getParameterCount();

    /** The filter accepting the cell values that pass, built from getParameterCount() values. */
    Predicate<Object> createFilter(Object... parameters);
}
