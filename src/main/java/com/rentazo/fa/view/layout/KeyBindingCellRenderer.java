/*
 * Adds nothing to DefaultTableCellRenderer, so cells render exactly as its default.
 */
package com.rentazo.fa.view.layout;

import javax.swing.table.DefaultTableCellRenderer;

public class KeyBindingCellRenderer extends DefaultTableCellRenderer {
}
