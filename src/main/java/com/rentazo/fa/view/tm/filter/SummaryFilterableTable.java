/*
 * Turns filter settings into table filters on the wrapped TreeTMTable. A non-empty FU filter list,
 * or a non-null targets filter, is installed on the table. A null or empty input clears that
 * domain's filter instead.
 */
package com.rentazo.fa.view.tm.filter;

import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.filter.TargetsTableFilter;
import com.rentazo.fa.view.tm.filter.fu.FuFilter;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.util.List;

public class SummaryFilterableTable extends ColumnsFilterableTable implements FuFilterDataProvider {

	public SummaryFilterableTable(final TreeTMTable tmTable) {
		super(tmTable);
	}

	@Override
	public void setFuFilters(final List<FuFilter> fuFilters) {
		// Null and an empty list are treated the same way: both clear the FU domain and install
		// nothing.
		if (fuFilters != null && !fuFilters.isEmpty()) {
			FuTableFilter fuTableFilter = new FuTableFilter(fuFilters);
			tmTable.setTableFilter(fuTableFilter);
		} else {
			tmTable.clearTableFilter(TableFilter.FilterDomain.FU);
		}
	}
	
	public void setTargetsTableFilter(final TargetsTableFilter targetsFilter) {
    	if (targetsFilter != null) {
    		tmTable.setTableFilter(targetsFilter);
    	}
    	else {
    		tmTable.clearTableFilter(TableFilter.FilterDomain.TARGETS);
    	}
	}

}
