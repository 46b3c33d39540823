package com.rentazo.fa.view.oe.reporting.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.view.oe.reporting.Report;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The DeliveryDestinationTableCellRenderer displays the list of destination e-mail addresses for
 * report table.
 */
public class DeliveryDestinationTableCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object value)
	{
		// One renderer instance paints every cell, so a non-Report value leaves the previous
		// cell's text in place; a null field list shows no addresses.
		if (value instanceof Report)
		{
			StringWriter buffer = new StringWriter();
			Report report = (Report) value;
			List<OEField> destFields = report.getFields(908);
			if (destFields != null)
			{
				for (Iterator<OEField> iter = destFields.iterator(); iter.hasNext();)
				{
					OEField item = iter.next();
					buffer.append(item.getDisplayString());
					// A separator goes only between items, so three fields give "a, b, c", and an
					// empty list sets empty text.
					if (iter.hasNext())
					{
						buffer.append(", ");
					}
				}
			}
			setText(buffer.toString());
		}
	}
}
