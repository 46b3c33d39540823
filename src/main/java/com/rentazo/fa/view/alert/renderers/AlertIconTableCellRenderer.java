package com.rentazo.fa.view.alert.renderers;

import com.rentazo.fa.view.alert.AlertImages;
import com.rentazo.fa.view.alert.AlertModelInterface;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

/**
 * The DEFAULT table renderer for used by tables controlled by textfields (textfield editors)!!!...
 * put no logic here!
 *
 */
@SuppressWarnings("serial")
public class AlertIconTableCellRenderer extends AlertDefaultTableCellRenderer
{
	/**
	 * Requires an AlertModelInterface table model; any other model throws ClassCastException at
	 * the cast below.
	 */
	public AlertIconTableCellRenderer()
	{
		super();
	}
	
    /* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		int mrow = table.convertRowIndexToModel(row);
		int mcolumn = table.convertColumnIndexToModel(column);
	
		AlertModelInterface model = (AlertModelInterface)(table.getModel());
		
		// Looked up by model indices so it matches the superclass's bold/italic choice, now with
		// an icon added.
		boolean active = model.isAlertActive(mrow, mcolumn);

		if (active == true)
		{
			setFont(table.getFont().deriveFont(Font.BOLD));
			setIcon(AlertImages.ACTIVE_ICON);
		}
		else
		{
			// non active gets this font.... 
			setFont(table.getFont().deriveFont(Font.ITALIC));
			setIcon(AlertImages.INACTIVE_ICON);
		}
		
        return this;
	}
}
