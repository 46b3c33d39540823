package com.rentazo.fa.view.tm.container;

import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

/**
 * Implemented by TM panels that can install and uninstall a selection table.
 */
public interface SelectionTMPanel {
    void installSelectionTable(final TreeTMTable table);
    void uninstallSelectionTable(final TreeTMTable table);
}
