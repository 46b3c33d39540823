/*
 * Callback that receives a tree-table row to update.
 */
package com.rentazo.fa.view.tm.table.tree;

import com.rentazo.fa.data.tm.treetable.TreeTableRow;

public interface NodeWatcher {
	void updateMonitoredRow(TreeTableRow node);
}
