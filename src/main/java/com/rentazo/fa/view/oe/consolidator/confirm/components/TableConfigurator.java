/*
 * Defines objects that set up a JTable, undo that setup and release their resources.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import javax.swing.JTable;

public interface TableConfigurator {
    public void configureTable(JTable table);

    public void unconfigureTable(JTable table);

    public void cleanup();
}
