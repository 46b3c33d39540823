/*
 * Contract for handing the table a list of FU filters.
 */
package com.rentazo.fa.view.tm.filter;

import com.rentazo.fa.view.tm.filter.fu.FuFilter;

import java.util.List;

public interface FuFilterDataProvider extends ColumnFilterDataProvider
{
    public void setFuFilters(final List<FuFilter> fuFilters);
}
