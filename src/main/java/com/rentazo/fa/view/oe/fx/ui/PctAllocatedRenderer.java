/*
 * Renders allocation percentage cells and, for rows flagged SHOW_PCT_BAR, colors them by status.
 * The cell text is parsed to a number; for bunched order rows the percentage is recomputed from
 * the order message instead. The side comes from the row object, getAllocStatus maps side and
 * amount to an index into ALLOC_STATUS_COLORS, and that color is applied at alpha 192 with a bold
 * font.
 */
package com.rentazo.fa.view.oe.fx.ui;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.oe.fx.FxAllocation;
import com.rentazo.fa.view.oe.fx.FxBunchedOrderTablePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JTable;

public class PctAllocatedRenderer extends XTableRenditor
{
	private static final String FULLY_ALLOCATED_TEXT = "Fully Allocated";
	private static final String UNDER_ALLOCATED_TEXT = "Under Allocated";
	private static final String OVER_ALLOCATED_TEXT = "Over Allocated!";
	private static final String ZERO = "0.0";

	public static final long SHOW_PCT_BAR = 1;

	Color paintColor = null;
	public static final Color ACCENT = new Color(255,157,64);

	public static final int FULLY_ALLOCATED = 0;
	public static final int UNDER_ALLOCATED = 1;
	public static final int OVER_ALLOCATED = 2;

	/**
	 * Both arrays are indexed by the FULLY, UNDER and OVER_ALLOCATED constants.
	 */
	public static final String[] ALLOC_STATUS_TEXT = {	FULLY_ALLOCATED_TEXT,
															UNDER_ALLOCATED_TEXT,
															OVER_ALLOCATED_TEXT};
	public static final Color[] ALLOC_STATUS_COLORS = {	Color.green.darker().darker(),
																		ACCENT,
																		Color.red.darker()};

	/**
	 * parse reads the leading number of the text in the default locale's format; text that does
	 * not start with a number throws ParseException.
	 */
	DecimalFormat inputAmountFormat = new DecimalFormat();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Reset on each call because one renderer instance paints many cells.
		paintColor = null;
		// A null value reads as "0.0"; empty or unparseable text leaves amount at 0.
		String str = value == null ? ZERO : value.toString().trim();
		Double amount = 0.0;
		if (!str.isEmpty())
		{
			try
			{
				amount = inputAmountFormat.parse(str).doubleValue();
			}
			catch (ParseException e)
			{
				Log.err(this, "error parsing: " + str);
			}
		}
		if (!str.isEmpty() && rowObject != null && rowObject.isFlagSet(SHOW_PCT_BAR))
		{
			String side = null;
			if (rowObject instanceof FxBunchedOrderTablePanel.FxBunchedOrderRow)
			{
				FxBunchedOrderTablePanel.FxBunchedOrderRow order = (FxBunchedOrderTablePanel.FxBunchedOrderRow) rowObject;
				// message field ids: 26 side, 1301 allocated amount, 1101 total amount
				side = order.getMessage().findField(26).getDisplayString();

				Double amtAllocated = order.getMessage().getDoubleValue(1301);
				Double totalAmt = order.getMessage().getDoubleValue(1101);
				// For example, 750000 allocated of 1000000 gives 75.0; a missing or zero total
				// keeps the parsed cell value.
				if (amtAllocated != null && totalAmt != null && totalAmt != 0)
				{
					amount = 100. * amtAllocated / totalAmt;
				}
			}
			else if (rowObject instanceof FxAllocation)
			{
				FxAllocation alloc = (FxAllocation) rowObject;
				side = alloc.getSide();
			}
			else
			{
				Log.err(this, "unsupported row type: " + rowObject.getClass().getSimpleName());
			}
			// An unsupported row type leaves side null, which gives UNDER_ALLOCATED.
			paintColor = ALLOC_STATUS_COLORS[getAllocStatus(side, amount)];
			paintColor = new Color(paintColor.getRed(), paintColor.getGreen(), paintColor.getBlue(), 192);
			c.setBackground(paintColor);
			c.setFont(c.getFont().deriveFont(Font.BOLD));
		}
		return c;
	}

	/**
	 * For side BUY in any case, exactly 100 is full and above 100 is over. Any other non-null side
	 * uses -100 the same way: exactly -100 is full and below it is over. Everything else,
	 * including a null side, is under, so a buy at 99.99 or a sell at -50 is under. Equality is
	 * exact, so a value that differs from 100 only by rounding also counts as under.
	 */
	public static int getAllocStatus(String side, Double amount)
	{
		int returnValue = UNDER_ALLOCATED;
		if (side != null)
		{
			if (side.toUpperCase().equalsIgnoreCase("BUY"))
			{
				if (amount == 100.)
				{
					returnValue = FULLY_ALLOCATED;
				}
				else if (amount > 100)
				{
					returnValue = OVER_ALLOCATED;
				}
			}
			else
			{
				if (amount == -100.)
				{
					returnValue = FULLY_ALLOCATED;
				}
				else if (amount < -100)
				{
					returnValue = OVER_ALLOCATED;
				}
			}
		}
		return returnValue;
	}

}
