/*
 * Callbacks for setting or clearing a selected tree-table node and for refreshing a monitored row.
 */
package com.rentazo.fa.view.tm.monitor;

import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

public interface MonitorSelectionListener
{
    void setSelectedNode(TreeTableNodes treeTableRow);

    void clearSelectedNode();

    void updateMonitoredRow(TreeTableRow treeTableRow);
}
