/*
 * Remembers the most recent header height and gives access to the table whose header it measures.
 */
package com.rentazo.fa.view.tm.table.tree;

import javax.swing.JTable;

public interface TableHeaderHeightProvider {
	public int getLastHeaderHeight();

	public void setLastHeaderHeight(int height);

	public JTable getHeaderTable();

}
