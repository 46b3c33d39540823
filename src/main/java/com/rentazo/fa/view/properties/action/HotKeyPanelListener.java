/*
 * Callback reporting a selection change, with the properties, the column index and the updated
 * tree node.
 */
package com.rentazo.fa.view.properties.action;

import com.rentazo.fa.data.properties.ExtendedProperties;

import javax.swing.tree.DefaultMutableTreeNode;

public interface HotKeyPanelListener
{
    public void selectionChanged ( ExtendedProperties eProps, int col, DefaultMutableTreeNode updatedNode);
}
