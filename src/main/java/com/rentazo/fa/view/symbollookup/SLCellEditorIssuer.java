/*
 * Cell editor for the issuer column of the symbol-lookup results table. It draws the cell with its
 * own SLCellRenderer. When the edited row is an issuer row, it records that row's expanded state
 * and offers the opposite state as the editor value. It then queues stopCellEditing on the event
 * thread, so one click commits the toggle. Cancelling puts the recorded original state back as the
 * value.
 */
package com.rentazo.fa.view.symbollookup;

import com.rentazo.fa.data.symbollookup.SLRow;
import com.rentazo.fa.data.symbollookup.SLRowIssuer;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class SLCellEditorIssuer extends AbstractCellEditor implements TableCellEditor
{
	private SLCellRenderer	cellRenderer			= new SLCellRenderer();
	/**
	 * Both flags start true; rows that are not issuer rows leave them as the previous edit set
	 * them.
	 */
	private boolean				originalIsExpanded	= true;
	private boolean				currentIsExpanded		= true;

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object inValue, final boolean isSelected, final int row, final int column)
	{
		final Component renderer = cellRenderer.getTableCellRendererComponent(table, inValue, isSelected, true, row, column);

		// The table may be sorted or have moved columns, so view indexes are converted before the
		// model is asked about the row.
		final int modelRow = table.convertRowIndexToModel(row);
		final int modelColumn = table.convertColumnIndexToModel(column);
		final SLResultsPagePanel.SLTableModel tableModel = (SLResultsPagePanel.SLTableModel) table.getModel();
		if (tableModel.isIssuerColumn(modelColumn))
		{
			SLRowIssuer issuerRow = null;

			final SLRow slRow = tableModel.getRowObjectAt(modelRow);
			if (slRow instanceof SLRowIssuer)
			{
				issuerRow = (SLRowIssuer) slRow;
				originalIsExpanded = issuerRow.isExpanded();
				// Example: an expanded issuer row gives originalIsExpanded true and an editor
				// value of false, i.e. collapse.
				currentIsExpanded = !originalIsExpanded;
			}
		}

		// editing only toggles the expanded state, so finish it right away
		SwingUtilities.invokeLater(() -> stopCellEditing());

		return renderer;
	}

	@Override
	public Object getCellEditorValue()
	{
		// Autoboxed to Boolean; this is the value the table hands to its model when editing stops.
		return currentIsExpanded;
	}

	@Override
	public boolean stopCellEditing()
	{
		return super.stopCellEditing();
	}

	@Override
	public boolean isCellEditable(final EventObject anEvent)
	{
		return super.isCellEditable(anEvent);
	}

	// restore the original expanded state
	@Override
	protected void fireEditingCanceled()
	{
		// Resets the value first, so any listener reading getCellEditorValue during the cancel
		// event sees the unchanged state.
		currentIsExpanded = originalIsExpanded;
		super.fireEditingCanceled();
	}

}
