package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAllocationStatus;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JTable;

public class AllocationStatusCellRenderer extends StringOETableCellRenderer
{
	private static final Color REJECTED_FG = Color.black;
	private static final Color REJECTED_BG = new Color(0xFF, 0xB4, 0x48);

	private String displayString = null;

	@Override
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
	{
		// The superclass call has to run first, because theCellObject and row are read right after
		// it.
		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
		// The renderer is shared by all cells, so this is reset each call; otherwise a cell with
		// no value would keep the previous cell's width in getPreferredSize.
		displayString = "";

		if (theCellObject != null)
		{
			final String cellString = theCellObject.toString();

			displayString = getAllocStatusString(cellString);
			// The cell object is replaced, so that later use of it sees the combined status text
			// and not the raw value.
			theCellObject = displayString;
		}

		return this;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();

		// The width only grows to fit the text in the table font; it is never made narrower than
		// the superclass size.
		if (displayString != null && !displayString.isEmpty() && theTable != null)
		{
			FontMetrics fm = theTable.getFontMetrics(theTable.getFont());
			int w = fm.stringWidth(displayString);
			if (w > dim.width)
			{
				dim.width = w;
			}
		}

		return dim;
	}

	/**
	 * Overridden to add color for the allocation status column
	 *
	 * @param message the OEMessage
	 * @return the colors for the specified OEMessage
	 */
	@Override
	protected OETableCellRenderer.Colors getColors(OEMessage message)
	{
		// use the default colors except when the allocation status is rejected, then assign
		// black on an orange background

		OETableCellRenderer.Colors colors = super.getColors(message);

		if (message != null && colors != null)
		{
			// Only an OEFieldLong status of 6 changes the colors; a missing field or any other
			// value keeps the defaults.
			OEField field = message.findField(1722);
			if (field instanceof OEFieldLong)
			{
				int status = ((OEFieldLong) field).getInteger();
				if (status == 6)
				{
					colors.bgColor = REJECTED_BG;
					colors.fgColor = REJECTED_FG;
				}
			}
		}

		return colors;
	}

	/**
	 * Get the string representing the full allocation status string
	 *
	 * @param cellString the cell text
	 * @return the allocation status text, combined with the cell text where applicable
	 */
	private String getAllocStatusString(String cellString)
	{
		// The cell text is returned unchanged when the row has no message, field 1722 is absent or
		// 0, or the status has no display text.
		String fullCellString = cellString;
		OEMessage message = getOEMessage(row);
		if (message != null)
		{
			OEField field = message.findField(1722);
			if (field instanceof OEFieldLong)
			{
				int status = ((OEFieldLong) field).getInteger();
				if (status != 0)
				{
					String statusText = OEFieldAllocationStatus.getDisplayString(status);
					if (statusText != null && !statusText.isEmpty())
					{
						fullCellString = statusText;

						// With status text "S" and cell text "C", an allocated view shows "S" and
						// any other message shows "S, C"; empty cell text gives just "S".
						if (!isAllocatedView(message))
						{
							if (cellString != null && cellString.length() > 0)
							{
								fullCellString = statusText + ", " + cellString;
							}
						}
					}
				}
			}
		}

		return fullCellString;
	}

	/**
	 * Get the OEMessage that the table row represents
	 *
	 * @param inRow the zero-based row
	 * @return the OEMessage
	 */
	private OEMessage getOEMessage(int inRow)
	{
		OEMessage oeMessage = null;
		Object object = tableModel.getRowMessage(inRow);
		if (object instanceof OEMessage)
		{
			oeMessage = (OEMessage) object;
		}

		return oeMessage;
	}

	/**
	 * Determine if the OEMessage is a messaged only describing an allocated order.
	 *
	 * @param message the OEMessage to check
	 * @return true if the OEMessage is an allocated view message
	 */
	private boolean isAllocatedView(OEMessage message)
	{
		boolean allocated = false;
		// Only message ID 236 counts as an allocated view.
		if (message != null && message.getID() == 236)
		{
			allocated = true;
		}

		return allocated;
	}
}
