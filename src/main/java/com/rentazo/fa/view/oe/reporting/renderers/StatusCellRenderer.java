/*
 * Turns a report's integer state into a word for the status column. setValue maps codes 0 through
 * 5 to a word and sets it as the text, and paintComponent paints only as the superclass does.
 */
package com.rentazo.fa.view.oe.reporting.renderers;

import com.rentazo.fa.view.oe.reporting.Report;

import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The StatusCellRenderer displays the the status of a report.
 */
public class StatusCellRenderer extends DefaultTableCellRenderer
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
			int state = report.getState();
			// A state outside 0 to 5 matches no case, so this empty string clears any text left
			// from the previous cell.
			String message = "";
			switch (state)
			{
			case 0:
				message = "initial";
				break;
			case 1:
				message = "pending";
				break;
			case 2:
				message = "rejected";
				break;
			case 3:
				message = "active";
				break;
			case 4:
				message = "complete";
				break;
			case 5:
				message = "Error";
				break;
			}
			setText(message);
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
	}
}
