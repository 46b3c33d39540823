/*
 * Adds setters to column-filter access for the other filter kinds: selected tree nodes, OE
 * actions, wave and targets filters.
 */
package com.rentazo.fa.view.tm.filter;

import com.rentazo.fa.data.tm.filter.TargetsTableFilter;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;

import java.util.List;

public interface DetailsFilterDataProvider extends ColumnFilterDataProvider {

    void setSelectionFilters(List<AbstractTreeTableNode> selectedNodes);

    void setOEActionsFilters(OEActionsTableFilter filter);

    void setWaveFilter(WaveTableFilter filter);

    void setTargetsFilter(TargetsTableFilter set);
}
