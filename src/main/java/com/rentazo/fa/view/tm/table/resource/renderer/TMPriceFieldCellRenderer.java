/*
 * Renders trade-manager price cells through PriceFieldCellRenderer, giving it the order message
 * taken from the row's tree node.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.view.oe.renderers.PriceFieldCellRenderer;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import javax.swing.JTable;

public class TMPriceFieldCellRenderer extends PriceFieldCellRenderer implements AlignmentTableCellRenderer {

	@Override
	protected SymbolOrderMessage getSymbolOrderMessage(JTable table, Object value, int rowIndex, int columnIndex) {
		// Values that are not a ColumnValue give no message. Otherwise the node's first order is
		// used, or null if the node has none.
		if (!(value instanceof ColumnValue)) {
			return null;
		} else {
			return ((ColumnValue) value).getTreeTableNode().getOrders().stream().findFirst().orElse(null);
		}
	}

	@Override
	public void setAlignmentHint(AlignmentHint alignmentHint) {
		// this is intentionally left blank
	}
}
