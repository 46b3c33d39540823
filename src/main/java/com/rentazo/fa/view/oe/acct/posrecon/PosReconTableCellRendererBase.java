/*
 * Base cell renderer for every column. It sets the dialog font and left alignment, groups
 * quantities in 7 and 11, shows prices in 8 and 12 with two decimals, and adds tooltips to 13 and
 * 14. fixColorsOfComponent then either highlights a side or quantity mismatch for reconcile types
 * above 10 or applies even and odd row striping.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PosReconTableCellRendererBase extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;
	/**
	 * Whole numbers with thousands grouping, for example 12345 shows as "12,345".
	 */
	private static final DecimalFormat QTY_FORMAT = new DecimalFormat("#,###");
	/**
	 * Always two decimals with grouping: 1234.5 shows as "1,234.50" and 0.5 as "0.50".
	 */
	private static final DecimalFormat AVG_PX_FORMAT = new DecimalFormat("###,###,##0.00");

	/**
	 * Reconcile types above 10 use their last digit: 5 or 6 chooses which side's columns are
	 * highlighted, and the file or Rentazo source swaps them. For example, type 15 with the file
	 * source highlights column 6 or 7 when side or quantity differ.
	 */
	protected static void fixColorsOfComponent(final Component comp, final PosReconTableModel model, final int row, final int col)
	{
		final PosReconTableRow rowData = model.getRowData(row);

		final int type = rowData.getReconType();
		// Types of 10 or less skip straight to the row striping.
		if (type > 10)
		{
			boolean doReconHilite = false;
			final String reconSide = rowData.getSourceSide();
			final String reconQty = rowData.getSourceQty();

			final String posSide = rowData.getCurrentSide();
			final String posQty = rowData.getCurrentQty();

			if (model.getIsUseFileSource())
			{
				switch (type % 10)
				{
				case 5:
					if (col == 6)
					{
						doReconHilite = !reconSide.equals(posSide);
					}
					else if (col == 7)
					{
						doReconHilite = !reconQty.equals(posQty);
					}
					break;

				case 6:
					if (col == 10)
					{
						doReconHilite = !reconSide.equals(posSide);
					}
					else if (col == 11)
					{
						doReconHilite = !reconQty.equals(posQty);
					}
					break;
				}
			}
			else // is neo
			{
				switch (type % 10)
				{
				case 5:
					if (col == 10)
					{
						doReconHilite = !reconSide.equals(posSide);
					}
					else if (col == 11)
					{
						doReconHilite = !reconQty.equals(posQty);
					}
					break;

				case 6:
					if (col == 6)
					{
						doReconHilite = !reconSide.equals(posSide);
					}
					else if (col == 7)
					{
						doReconHilite = !reconQty.equals(posQty);
					}
					break;
				}
			}

			// Returns early so the striping below does not overwrite the highlight.
			if (doReconHilite)
			{
				comp.setForeground(PosReconUtil.RECON_FG);
				comp.setBackground(PosReconUtil.RECON_BG);
				return;
			}
		}

		final ColorScheme scheme = LAFSettings.getColorScheme();
		// Row 0 takes the even colour and row 1 the odd one.
		final Color bg = row % 2 == 0 ? scheme.getBackgroundColorEven() : scheme.getBackgroundColorOdd();
		final Color fg = LAFSettings.getColorScheme().getForegroundColor();

		comp.setForeground(fg);
		comp.setBackground(bg);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column)
	{
		final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (comp instanceof JLabel)
		{
			final JLabel label = (JLabel) comp;
			label.setFont(LAFSettings.getDialogFont());

			// The renderer component is reused for every cell, so alignment and tooltip are reset
			// on each call before the column cases change them.
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setToolTipText(null);
			switch (column)
			{
			case 7:
			case 11:
				try
				{
					label.setHorizontalAlignment(SwingConstants.RIGHT);
					// Text that is not a whole number, such as "" or "1.5", throws here and is
					// caught, so the unformatted text from the base call stays.
					final int iVal = Integer.parseInt(value.toString());
					final String strVal = QTY_FORMAT.format(iVal);
					label.setText(strVal);
				}
				catch (final NumberFormatException ex)
				{
					// just do our normal processing
				}
				break;

			case 8:
			case 12:
				label.setHorizontalAlignment(SwingConstants.RIGHT);

				// Unlike quantities, a price that cannot be parsed is shown blank.
				final String priceStr = getPriceString(value == null ? null : value.toString());
				label.setText(priceStr);
				break;

			case 13:
			case 14:
				// Sets the tooltip to the cell text so long text in the reason and action columns
				// can be read in full.
				label.setToolTipText(label.getText());
				break;
			}
		}

		final PosReconTableModel model = (PosReconTableModel) table.getModel();

		PosReconTableCellRendererBase.fixColorsOfComponent(comp, model, row, column);

		return comp;
	}

	/**
	 * Null or empty input gives "". "1234.5" becomes "1,234.50". "1,234.5" fails the first parse
	 * and succeeds once the commas are removed. Any other text gives "".
	 */
	static String getPriceString(final String value)
	{
		String retval = "";
		if (value != null && !value.isEmpty())
		{
			try
			{
				final double dval = Double.parseDouble(value);
				retval = AVG_PX_FORMAT.format(dval);
			}
			catch (final NumberFormatException ex)
			{
				try
				{
					// retry without grouping separators
					final String newValue = value.replaceAll(",", "");
					final double dval = Double.parseDouble(newValue);
					retval = AVG_PX_FORMAT.format(dval);
				}
				catch (final NumberFormatException ex2)
				{
					// ignore and just use normal processing
				}
			}
		}

		return retval;
	}
}
