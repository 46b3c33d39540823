/*
 * A single no-argument callback, treeSelectionChanged, for notice of a selection change.
 */
package com.rentazo.fa.view.alert.orders;

public interface CheckTreeSelectionListener {
    public void treeSelectionChanged();
}
