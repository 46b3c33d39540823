/*
 * An empty JPanel subclass whose constructor adds no content.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import javax.swing.JPanel;

public class RowTable extends JPanel {

    public RowTable() {
    }
}
