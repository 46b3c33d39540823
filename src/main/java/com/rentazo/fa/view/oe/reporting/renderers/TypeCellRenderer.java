package com.rentazo.fa.view.oe.reporting.renderers;

import com.rentazo.fa.view.oe.reporting.Report;
import com.rentazo.fa.view.oe.reporting.ReportManager;
import com.rentazo.fa.view.oe.reporting.ReportTemplate;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The TypeCellRenderer displays the type of a report.
 */
public class TypeCellRenderer extends DefaultTableCellRenderer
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
			int templateId = report.getTemplateId();
			// A missing template or a null name leaves the cell empty; the text is cleared first
			// because the renderer is shared.
			setText("");
			ReportTemplate template = ReportManager.instance().getTemplate(templateId);
			if (template != null)
			{
				String name = template.getName();
				if (name != null)
				{
					setText(name);
				}
			}
		}
	}
}
