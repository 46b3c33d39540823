/*
 * Callbacks for table-level changes to ExtendedProperties: function value edits, deletions,
 * additions and selection moves with column and node, plus switches that show or hide the hotkey
 * and function columns.
 */
package com.rentazo.fa.view.properties.action;

import com.rentazo.fa.data.properties.ExtendedProperties;

import javax.swing.tree.DefaultMutableTreeNode;

public interface HotKeyTableListener
{
    public void tableFunctionValueChanged( ExtendedProperties eProps, Object newValue );

    public void tablePropertiesDeleted( ExtendedProperties eProps);

    public void tablePropertiesAdded(ExtendedProperties eProps);

    public void tableSelectionChanged(ExtendedProperties eProps, int col, DefaultMutableTreeNode updatedNode);

    public void setHotKeyColumnVisible(boolean set);

    public void setFunctionColumnVisible(boolean set);
}
