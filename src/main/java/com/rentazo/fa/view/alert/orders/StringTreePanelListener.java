/*
 * Callback through which SearchableStringTreePanel hands the expression text of a double-clicked
 * item to its owner.
 */
package com.rentazo.fa.view.alert.orders;

public interface StringTreePanelListener {
    void setSelectedString(String s);
}
