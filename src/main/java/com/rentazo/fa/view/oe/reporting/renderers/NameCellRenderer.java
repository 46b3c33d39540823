package com.rentazo.fa.view.oe.reporting.renderers;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.view.oe.reporting.Report;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The NameCellRenderer displays the name of a report.
 */
public class NameCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object value)
	{
		if (value instanceof Report)
		{
			Report report = (Report) value;
			// Field 901 must be an OEFieldString, or the cast throws ClassCastException; a missing
			// field shows an empty name.
			OEFieldString nameField = (OEFieldString) report.getField(901);
			if (nameField != null)
			{
				String text = nameField.getDisplayString();
				setText(text);
			}
			else
			{
				setText("");
			}
		}
	}
}
