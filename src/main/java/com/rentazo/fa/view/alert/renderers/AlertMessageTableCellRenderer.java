package com.rentazo.fa.view.alert.renderers;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Cell of an alert's message: the message's first line, with the whole message as the tooltip.
 */
@SuppressWarnings("serial")
public class AlertMessageTableCellRenderer extends AlertDefaultTableCellRenderer
{
	public AlertMessageTableCellRenderer()
	{
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String message = value == null ? "" : value.toString();
		int lineEnd = message.indexOf('\n');
		setText(lineEnd >= 0 ? message.substring(0, lineEnd) : message);
		setToolTipText(message.isEmpty() ? null : message);
		return comp;
	}
}
