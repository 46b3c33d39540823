/*
 * Swaps the text handed to drawString for the display name OETargetUrgencyData gives it, then lets
 * the parent draw that name.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OETargetUrgencyData;

import java.awt.Graphics;

public class UrgencyOETableCellRenderer extends StringOETableCellRenderer
{
	@Override
	public void drawString(Graphics inG, String cellString)
	{
		cellString = OETargetUrgencyData.getDisplayNameFromString(cellString, false);
		super.drawString(inG, cellString);
	}
}
