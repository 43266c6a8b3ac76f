/*
 * Stand-in for JIDE Grids' PageNavigationSupport (commercial JIDE, not served by any registry): a
 * model shown one page of records at a time, which answers the page counts.
 */
package com.jidesoft.paging;

public interface PageNavigationSupport {

    /** The page shown, from 0. */
    int getCurrentPage();

    void setCurrentPage(int page);

    int getPageSize();

    void setPageSize(int pageSize);

    /** The number of pages, 0 when there are no records. */
    int getPageCount();

    int getTotalRecordCount();
}
