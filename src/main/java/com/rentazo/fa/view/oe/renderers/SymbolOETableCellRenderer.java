package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.util.OEUtil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * <code>SymbolOETableCellRenderer</code> This extension of StringOETableCellRenderer is for rendering Symbol columns.
 */
public class SymbolOETableCellRenderer extends StringOETableCellRenderer
{

	public SymbolOETableCellRenderer()
	{
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
	{
		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		// Replaces the value the superclass stored, so painting shows the preferred-symbology
		// string. Passing true lets a fallback symbol appear when no preferred one is found.
		theCellObject = this.getPreferredSymboDisplayString(inValue, true);

		return this;
	}

	/**
	 * Delegation function
	 */
	protected String getPreferredSymboDisplayString(Object inValue, boolean retDefaultIfPrefNotFound)
	{
		// Uses the row field set by the superclass call, so this only makes sense after
		// getTableCellRendererComponent has run for the cell.
		return getPreferredSymboDisplayString(inValue, tableModel.getRow(row), retDefaultIfPrefNotFound);
	}

	/**
	 * Lookup order: the option-strategy case; the adaptor's preferred symbol string; the order
	 * message's alternate ID for the preferred symbology; the row's own alternate ID; then, only
	 * if defaults are allowed, the symbol data's own symbol, the "T" alternate ID and the raw
	 * value. Never returns null.
	 */
	public static String getPreferredSymboDisplayString(Object inValue, Object inRowObj, boolean retDefaultIfPrefNotFound)
	{

		/** Are we doing something special for this kind of option?? */
		String value = null;

		// Any non-null result here, including "" for an option strategy, skips every lookup below.
		value = checkSpecialCasesForSymbol(inValue, inRowObj, getPreferredSymbology(), retDefaultIfPrefNotFound);

		if (value == null)
		{
			String prefSymbology = getPreferredSymbology();

			/*
			 * first check is for if this is an adaptor
			 */
			if (inRowObj instanceof MessageTableRowAdaptor)
			{
				SymbolData symbolData = ((MessageTableRowAdaptor) inRowObj).getSymbolData();

				if (symbolData != null)
				{
					/*
					 * Okay, so let's first pull the value straight from the Symbol data if we have it
					 */

					value = symbolData.getPreferredSymbolString();

					if (value == null || value.length() == 0)
					{
						OEMessage message = ((MessageTableRowAdaptor) inRowObj).getOrderMessage();
						/*
						 * This is a real funky thing, though at this point we know we don't have a preferred symbol...
						 * buuuut, it might be for the symbolOE_Symbol, which we can just pull right from the audit
						 * message
						 */
						if (prefSymbology != null && message instanceof OETradeMessage)
							value = ((OETradeMessage) message).getAlternateID(prefSymbology);

					}
				}

			}

			/*
			 * Now.. we are assuming at this point we DO NOT have symbol data...
			 */
			if ((value == null || value.length() == 0))
			{
				/*
				 * Method signature constraints mean then we might be dealing with a trade message having passed in the
				 * row's table row object
				 */
				if (inRowObj instanceof OETradeMessage && prefSymbology != null)
					value = ((OETradeMessage) inRowObj).getAlternateID(prefSymbology);

			}

			if ((value == null || value.length() == 0) && retDefaultIfPrefNotFound)
			{
				/*
				 * If we don't retrun a default IF preferred symbol wasn't found, then there is no point in checking
				 * for a default...
				 */
				if (inRowObj instanceof MessageTableRowAdaptor)
				{
					SymbolData symbolData = ((MessageTableRowAdaptor) inRowObj).getSymbolData();

					if (symbolData != null)
					{
						value = symbolData.getRentazoSymbol();

					}

				}
				if ((value == null || value.length() == 0) && (inRowObj instanceof OETradeMessage))
				{
					value = ((OETradeMessage) inRowObj).getAlternateID("T");
				}

			}

			if (value == null || value.length() == 0)
			{

				if (retDefaultIfPrefNotFound)
				{
					if (inRowObj instanceof OETradeMessage)
						inValue = ((OETradeMessage) inRowObj).getSymbol();
				}
				
				if (inValue != null)
				{
					value = inValue.toString();
					
					// Removes the "symbology=" tag from the raw value. With no preferred symbology
					// the prefix is the string "null=".
					final String prefix = prefSymbology + "=";
					
					if (value.contains(prefix))
					{
						value = value.replace(prefix, "");
					}
				}
			}

		}
		/*
		 * dumb check if we have a null string
		 */
		if (value == null)
		{
			value = "";
		}

		return value;

	}

	/**
	 * Returns null when the row is not an option-strategy message, so the caller goes on with its
	 * normal lookup. For option strategies it always returns a non-null string, "" when nothing is
	 * found.
	 */
	protected static String checkSpecialCasesForSymbol(Object inValue, Object inRowObj, String symbology, boolean retDefaultIfPrefNotFound)
	{

		String symbol = null;
		OEMessage inMessage = null;

		if (inRowObj instanceof MessageTableRowAdaptor)
			inMessage = ((MessageTableRowAdaptor) inRowObj).getOrderMessage();
		else if (inRowObj instanceof OEMessage)
		{
			inMessage = (OEMessage) inRowObj;

		}
		/*
		 * If we are an option... (and we are displaying the underlying)
		 */
		if (inMessage != null && inMessage.isOptionStrategy())
		{
			boolean getUnderlying = false;

			OEMessage message = null;

			// The leg symbol is skipped only when no default is wanted and a preferred symbology
			// other than "T" is set. The result is then "", which also bypasses the caller's
			// fallbacks.
			if (!retDefaultIfPrefNotFound && symbology != null && !"T".equalsIgnoreCase(symbology))
			{
				getUnderlying = false;
			}
			else
			{
				getUnderlying = true;
			}

			if (getUnderlying)
			{
				message = OEUtil.getLegFromMessage(inMessage);

				if (message != null)
				{
					symbol = message.getSymbol();
				}

				if (symbol == null || symbol.length() == 0)
				{
					// default to original message symbol in case leg symbol unavailable
					symbol = inMessage.getSymbol();
				}
			}

			if (symbol == null)
			{
				symbol = "";
			}

		}

		return symbol;

	}

	/**
	 * Null when there is no master user or portfolio. Callers treat null as having no preferred
	 * symbology.
	 */
	protected static String getPreferredSymbology()
	{
		String symbology = null;
		/*
		 * Default symbology of the master user's portfolio, if there is one.
		 */
		if (UserData.getMasterUser() != null && UserData.getMasterUser().getPortfolio() != null)
		{
			symbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
		}
		return symbology;
	}

	/**
	 * Maps the column's header item to a symbology. Returns null for headers that are not
	 * OELogViewItem and when any exception occurs during the lookup.
	 */
	protected String getAlternateSymbology()
	{
		int columnType = -1;
		String symbology = null;
		try
		{

			TableColumn tc = columnModel.getColumn(column);

			Object headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());

			if (headerItem instanceof OELogViewItem)
			{
				columnType = ((OELogViewItem) headerItem).getMessageInfoID();

				symbology = OEFieldSymbolAltId.mapSourceID(columnType);

			}

		}

		catch (Exception e)
		{
		}

		return symbology;
	}

}
