/*
 * A table header that paints through SpanningTableHeaderUI and keeps column reordering switched
 * off.
 */
package com.rentazo.fa.view.future.spreads.header;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class SpanningTableHeader extends JTableHeader {
	public SpanningTableHeader(TableColumnModel tcm, TableCellRenderer delegateRenderer) {
		super(tcm);

		setUI(new SpanningTableHeaderUI(delegateRenderer));
		
		setReorderingAllowed(false);
	}
	
	@Override
	public void setReorderingAllowed(boolean b) {
		this.reorderingAllowed = false;
	}
}
