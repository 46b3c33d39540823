/*
 * Renders the side and quantity columns (6, 7, 10, 11) on top of the base renderer, showing sides
 * as Long or Short. On a row that is not yet reconciled, each cell is compared with its partner on
 * the other side, and a mismatch is coloured with the current-side or source-side difference
 * colours.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import java.awt.Component;

import javax.swing.JTable;

public class PosReconTableCellRenderer extends PosReconTableCellRendererBase
{
	/**
	 * Pairs side 6 with 10 and quantity 7 with 11; other columns give -1, which turns off the
	 * comparison.
	 */
	private int getOppositeColumn(final int col)
	{
		int retval = -1;
		switch (col)
		{
		case 6:
			retval = 10;
			break;

		case 7:
			retval = 11;
			break;

		case 10:
			retval = 6;
			break;

		case 11:
			retval = 7;
			break;

		default:
			break;
		}

		return retval;
	}

	/**
	 * Text containing "Buy" becomes "Long", and "Buy" is tested before "Sell", so "Buy to Cover"
	 * shows as Long. Other values keep their toString, and null becomes "".
	 */
	private String getSideDisplayString(final Object value)
	{
		String retval = value == null ? "" : value.toString();
		if (value instanceof String)
		{
			final String tmpStr = (String) value;
			if (tmpStr.contains("Buy"))
			{
				retval = "Long";
			}
			else if (tmpStr.contains("Sell"))
			{
				retval = "Short";
			}
		}

		return retval;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column)
	{
		// Null becomes "" so the toString comparison further down cannot fail.
		Object newValue = value == null ? "" : value;
		if (column == 6 || column == 10)
		{
			newValue = getSideDisplayString(newValue);
		}

		// The base call sets the text, the alignment and the stripe or reconcile colours; the
		// difference colours below override those.
		final Component comp = super.getTableCellRendererComponent(table, newValue, isSelected, hasFocus, row, column);

		final boolean isReconciled = ((PosReconTableModel) table.getModel()).isReconciled(row);

		if (!isReconciled)
		{
			final int oppCol = getOppositeColumn(column);

			if (oppCol != -1)
			{
				final PosReconTableModel dataModel = (PosReconTableModel) table.getModel();

				Object oppValue = dataModel.getValueAt(row, oppCol);
				if (oppValue == null)
				{
					oppValue = "";
				}
				if (column == 6 || column == 10)
				{
					oppValue = getSideDisplayString(oppValue);
				}

				// Sides are compared after both are mapped to Long or Short, so "Buy" against "Buy
				// to Cover" matches; quantities are compared as raw text.
				if (!oppValue.toString().equals(newValue.toString()))
				{
					// Both cells of a mismatched pair get coloured, because each one is compared
					// with the other when it is rendered.
					switch (column)
					{
					case 6:
					case 7:
						comp.setForeground(PosReconUtil.DIF_POS_FG);
						comp.setBackground(PosReconUtil.DIF_POS_BG);
						break;

					case 10:
					case 11:
						comp.setForeground(PosReconUtil.DIF_RECON_FG);
						comp.setBackground(PosReconUtil.DIF_RECON_BG);
						break;

					default:
						break;
					}
				}
			}
		}
		return comp;
	}
}
