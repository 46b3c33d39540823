/*
 * Table model for editing the legs of an existing option strategy order, using a fixed ten-column
 * layout. getValueAt checks the inherited summary rows first, then shows each leg's side and
 * contract, quotes, leaves quantity, original quantity, edit ratio, new quantity and reference id.
 * setValueAt turns typed or combo-box input into leg changes, fires the matching table events and
 * recalculates the credit/debit. The leg data lives in the inherited optionStrategyModel, while
 * the option chain and ticket mode come from tablePanel. The constructor must register the quote
 * columns with the superclass before any rendering, since this layout differs from the base one.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionSymbolComboBoxItem;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.util.Util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class EditOptionStrategyTableModel extends OptionStrategyTableModel
{
    /**
     * The order must match the *_IDX constants and EDIT_DEFAULT_COLUMN_WIDTHS; all three describe
     * ten columns.
     */
    protected static String[] EDIT_COLUMN_NAMES = { COLUMN_LEGNO, "Contract", 
    	            COLUMN_BID, COLUMN_MID, COLUMN_ASK, "Lvs Qty", "Orig Qty", 
    	            "Ratio", "New Qty", COLUMN_REFID };

    public static final int[] EDIT_DEFAULT_COLUMN_WIDTHS = { 50, 200, 50, 50, 50, 65, 65, 50, 65, 100 };

    public static final int DESC_IDX = 1;

    public static final int BID_EDIT_IDX = 2;

    public static final int MID_EDIT_IDX = 3;

    public static final int ASK_EDIT_IDX = 4;

    public static final int LEAVES_IDX = 5;

    public static final int ORIG_QTY_IDX = 6;

    public static final int EDIT_RATIO_IDX = 7;

    public static final int NEW_QTY_IDX = 8;

    public static final int REFID_EDIT_IDX = 9;

    public EditOptionStrategyTableModel(OptionStrategyTablePanel tablePanel)
    {
        super(tablePanel);
        // Tells the inherited summary and quote code where bid, ask and mid sit in this layout.
        this.setBidIdx(BID_EDIT_IDX);
        this.setAskIdx(ASK_EDIT_IDX);
        this.setMidIdx(MID_EDIT_IDX);
        setColumnNames(EDIT_COLUMN_NAMES);
        setDefaultColumnWidths(EDIT_DEFAULT_COLUMN_WIDTHS);
    }

    public boolean isCellEditable(int row, int column)
    {
    	// While the ticket mode is 2, no cell can be edited.
    	if(tablePanel.getTicket().getMode()==2)
    	{
    		return false;
    	}
    	// The RefID column is never editable
    	if(column == REFID_EDIT_IDX)
    	{
    		return false;
    	}
        // Outside those cases, only multiplier rows in columns 10, 11 or 12 return true.
        if (isMultiplierRow(row)
        		&& (column == 10
        				|| column == 12
        				|| column == 11
        	      )
        )
        {
            return true;
        }
        return false;
    }

    /**
     * Summary rows are answered by the superclass. For leg rows, a null leg or an unknown column
     * yields an empty string.
     */
    public Object getValueAt(int row, int column)
    {
        String value = "";
        Object o = getSummaryRowValue(row, column, BID_EDIT_IDX, ASK_EDIT_IDX, MID_EDIT_IDX);
        if (o != null)
        {
            return o;
        }
        OptionStrategyLeg leg = optionStrategyModel.getLeg(row);
        if (leg != null)
        {
            switch (column)
            {
                case 0:
                    value = String.valueOf(leg.getLegNum());
                    break;

                case DESC_IDX:
                    // The extra space after BUY keeps sizes aligned with SELL. For example, "BUY
                    // 10  " and "SELL  10  " are the same length.
                    value = fixNull(leg.getSide()) +  "  " +
                            ("BUY".equals(leg.getSide()) ? " " : "") + String.valueOf(leg.getSize()) + "  ";
                    if (leg instanceof OptionStrategyEquityLeg)
                    {
                        if (leg.getSymbol() != null)
                        {
                            value +=  leg.getSymbol().getDisplaySymbolString() + "  ";
                        }
                        // An equity leg stops after its symbol, with no call/put, expiry or
                        // strike.
                        break;
                    }

                    value += fixNull(leg.getCallPut()) +  "  " + //CALL or PUT
                    		 fixNull(leg.getExpireDateDisplay()) + "  " +
                    		 fixNull(leg.getStrikePriceString());

                    break;

                case BID_EDIT_IDX:
                    // Quotes are blank when market data is not allowed. A NaN quote becomes blank.
                    // If formatting throws, the raw string from getBidString is kept.
                    if (isMarketDataAllowed)
                    {
                        value = leg.getBidString();
                        if (value != null)
                        {
                            try
                            {
                                Double d = leg.getBid();
                                value = ((d.isNaN()) ? "" : priceFormat.format(d));
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                    break;
                case MID_EDIT_IDX:
                    if (isMarketDataAllowed)
                    {
                        value = leg.getMidString();
                        if (value != null)
                        {
                        	try
                        	{
                                Double d = leg.getMid();
                                value = ((d.isNaN()) ? "" : priceFormat.format(d));
                        	}
                        	catch (Exception e)
                        	{
                        	}
                        }
                    }
                    break;
                case ASK_EDIT_IDX:
                    if (isMarketDataAllowed)
                    {
                        value = leg.getAskString();
                        if (value != null)
                        {
                        	try
                        	{
                                Double d = leg.getAsk();
                                value = ((d.isNaN()) ? "" : priceFormat.format(d));
                        	}
                        	catch (Exception e)
                        	{
                        	}
                        }
                    }
                    break;
                case LEAVES_IDX:
                    // A leaves quantity of zero or less shows as blank; the original and new
                    // quantity columns below behave the same way.
                    if (leg.getLeavesQty() > 0)
                    {
                        value = String.valueOf(leg.getLeavesQty());
                    }
                    break;

                case ORIG_QTY_IDX:
                    if (leg.getSize() > 0)
                    {
                        value = String.valueOf(leg.getSize());
                    }
                    break;
                case EDIT_RATIO_IDX:
                    // The ratio is always shown, even when it is 0.
                    value = String.valueOf(leg.getEditRatio());
                	break;

                case NEW_QTY_IDX:
                    if (leg.getNewQty() > 0)
                    {
                        value = String.valueOf(leg.getNewQty());
                    }
                	break;

                case REFID_EDIT_IDX:
                    value = leg.getRefId();
                	break;
             }
        }
        return value;

    }

    /**
     * Input is turned into an upper-case string, and an empty string becomes null. Each column
     * case then either keeps the leg's current value for null or unmatched input, or updates the
     * leg and fires an update event.
     */
    public void setValueAt(Object value, int row, int column)
    {
        String strValue = null;
        if (value != null)
        {
            strValue = value.toString();
        }
        // In ticket mode 1, a ratio edit on a multiplier row is dropped before any other checks.
        if (isMultiplierRow(row) && column == EDIT_RATIO_IDX && tablePanel.getTicket().getMode() == 1)
        {
            return;
        }
        // Only rows before the debit/credit row map to legs; edits to later rows are dropped.
        if (row < 0 || row >= getDebitCreditRow())
        {
        	return;
        }
        if ((strValue != null) && (strValue.length() == 0))
        {
            strValue = null;
        }
        if (strValue != null)
        {
            strValue = strValue.toUpperCase();
        }
        boolean doLimitPriceUpdate = true;
        if ((value != null) && (value.equals(getValueAt(row, column))))
        {
            // value unchanged, no limit price update
            doLimitPriceUpdate = false;
        }
        OptionStrategyLeg leg = optionStrategyModel.getLeg(row);
        String newValue = null;
        OptionData optionData = null;
        switch (column)
        {
            // Only the first letter counts: B gives BUY, S gives SELL. For example, "sell 5" gives
            // SELL. Anything else, including null, keeps the current side.
            case DESC_IDX:
                if (strValue == null)
                {
                    newValue = leg.getSide();
                }
                else if (strValue.charAt(0) == 'B')
                {
                    newValue = "BUY";
                }
                else if (strValue.charAt(0) == 'S')
                {
                    newValue = "SELL";
                }
                else
                {
                    newValue = leg.getSide();
                }
                if (!Util.equals(leg.getSide(), newValue))
                {
                    leg.setSide(newValue);
                    fireTableCellUpdated(row, column);
                }
                break;

            // Column 3 parses a whole number as the ratio. Blank or non-numeric input gives 1, so
            // "abc" sets the ratio to 1. Nothing happens unless the ratio differs from the leg's
            // current one.
            case 3:
                int ratio = 1;
                if ((strValue != null) && (strValue.length() > 0))
                {
                    try
                    {
                        ratio = Integer.parseInt(strValue);
                    }
                    catch (NumberFormatException e1)
                    {
                        // ignore, just update to 1, the default
                    }
                }
                if (!Util.equals(new Integer(ratio), new Integer(leg.getRatio())))
                {
                    leg.setRatio(ratio);
                    // When adjustRatios reports a change, the ticket quantity is reset to the
                    // model's greatest common denominator without firing. The other rows are
                    // repainted, the open editor is closed, and the user is told later.
                    if (OptionStrategyUtils.adjustRatios(tablePanel.getStrategyModel()))
                    {
                        tablePanel.getTicket().setQuantityQuietly(tablePanel.getStrategyModel().getGreatestCommonDenominator());
                        for (int adjustedRow = 0; adjustedRow < getRowCount(); adjustedRow++)
                        {
                            if (adjustedRow != row)
                            {
                                fireTableCellUpdated(adjustedRow, column);
                            }
                        }
                        tablePanel.closeEditor();
                        // Show the message later, after the current event processing has finished
                        new InvokeLater(tablePanel)
                        {
                            public void run()
                            {
                                // Give the table panel a moment to refresh first
                                try {Thread.sleep(75); } catch(InterruptedException ie){ie.printStackTrace();}
                                   JOptionPane.showMessageDialog((Component)getObject(),
                                   "Your Ratios and Quantity have been reset\r\nbased on a new greatest common denominator");
                            }
                        }.invoke();
                    }
                    fireTableCellUpdated(row, column);
                    // After any ratio change the limit price is flagged as not initialized, and
                    // the credit/debit is recomputed at once.
                    optionStrategyModel.setLimitPriceInitialized(false);
                    calculateCreditDebit();
                }
                doLimitPriceUpdate = false;
                break;

            // Column 5 reads C as CALL and P as PUT, and ignores any other input. On a change, it
            // looks in the chain for the matching contract of the other type. If one is found, the
            // whole leg takes that contract's properties. If not, only call/put is set and the
            // symbol is cleared, so the reference id cell is repainted too.
            case 5:
                boolean isCall = false;
                if (strValue == null)
                {
                	newValue = null;
                }
                else if (strValue.charAt(0) == 'C')
                {
                	newValue = "CALL";
                    isCall = true;
                }
                else if (strValue.charAt(0) == 'P')
                {
                	newValue = "PUT";
                }
                else
                {
                	newValue = null;
                }
                if ((newValue != null) && (!Util.equals(leg.getCallPut(), newValue)))
                {
                    optionData = OptionStrategyUtils.getOptionDataForSideChange(leg.getSymbol(), tablePanel.getOptionChain(), isCall);
                    if (optionData != null) // then expire date and strike price also match the new side
                    {
                        OptionStrategyUtils.setLegProperties(leg, optionData);
                        fireTableRowsUpdated(row, row);
                    }
                    else
                    {
                        leg.setCallPut(newValue);
                        leg.setSymbol((String) null);
                        fireTableCellUpdated(row, column);
                        fireTableCellUpdated(row, REFID_EDIT_IDX);
                    }
                }
                break;

            case NEW_QTY_IDX:
                // actually this is "open" or "close" (i.e., actually "position")
                newValue = leg.getPosition();
                if (strValue == null)
                {
                	strValue = newValue;
                }
                // Input works as a prefix: "O" gives OPEN and "C" or "CL" gives CLOSE. Input
                // matching neither keeps the current position, and empty input has already been
                // replaced by that position.
                if ("OPEN".startsWith(strValue))
                {
                	newValue = "OPEN";
                }
                else if ("CLOSE".startsWith(strValue))
                {
                	newValue = "CLOSE";
                }
                if (!Util.equals(leg.getPosition(), newValue))
                {
                    leg.setPosition(newValue);
                    fireTableCellUpdated(row, column);
                }
                doLimitPriceUpdate = false;
                break;

            // Takes a combo item directly, or matches typed text against the expiry months. The
            // months are loaded from the chain once and cached in expMonths; the first exact or
            // prefix match wins.
            case ORIG_QTY_IDX:
                ExpireMonthComboBoxItem newExpMonth = null;
                if (value instanceof ExpireMonthComboBoxItem)
                {
                    newExpMonth = (ExpireMonthComboBoxItem) value;
                }
                else if (strValue != null)
                {
                    if ((expMonths == null) || (expMonths.length == 0))
                    {
                        expMonths = OptionStrategyUtils.getExpMonths(tablePanel.getOptionChain());
                    }
                    if (expMonths != null)
                    {
                        for (Object o : expMonths)
                        {
                            if (o instanceof ExpireMonthComboBoxItem)
                            {
                                String expMonth = o.toString();
                                if (strValue.equals(expMonth) || expMonth.startsWith(strValue))
                                {
                                    newExpMonth = (ExpireMonthComboBoxItem) o;
                                    break;
                                }
                            }
                        }
                    }
                }
                if ((newExpMonth != null) && (!Util.equals(leg.getExpireDateDisplay(), newExpMonth.toString())))
                {
                    // A new expiry clears strike, symbol and quotes, since the old contract no
                    // longer fits the leg.
                    leg.setExpireDate(newExpMonth.getCalendar());
                    leg.setStrikePrice(null);
                    leg.setSymbol((String) null);
                    leg.clearBidAsk();
                    fireTableRowsUpdated(row, row);
                }
                break;

            case 7:
                StrikePriceComboBoxItem item;
            	if (value instanceof StrikePriceComboBoxItem)
            	{	
            		item = (StrikePriceComboBoxItem) value;
                    optionData = item.getOptionData();
            	}
            	else if (strValue != null)
            	{
            		// Takes the first strike, in array order, whose string starts with the typed
            		// text. For example, "205" picks "2050.00" if that comes before "2055.00". A
            		// typed match equal to the current strike is then discarded.
            		StrikePriceComboBoxItem[] strikes = OptionStrategyUtils.getStrikePrices(tablePanel.getOptionChain(), leg);
            		for(int i=0; i<strikes.length; i++)
            		{
            			if(strikes[i].getStrikePriceString().startsWith(strValue))
            			{
            				optionData = strikes[i].getOptionData();
            				break;
            			}
            		}
            		
            		if (optionData != null)
            		{
            			String lastStrikePrice = leg.getStrikePriceString();
            			String newStrikePrice = optionData.getStrikePriceString();
            			if (Util.equals(lastStrikePrice, newStrikePrice))
            				optionData = null;
            		}
            	}     		
                if (optionData != null)
                {
                    OptionStrategyUtils.setLegProperties(leg, optionData);
                    fireTableRowsUpdated(row, row);
                }
                break;

            // Column 9 takes an option symbol from a combo item, or looks up the typed text in the
            // chain. When a contract is found, it replaces every leg property.
            case 9:
                if (value instanceof OptionSymbolComboBoxItem)
                {
                    OptionSymbolComboBoxItem symbolItem = (OptionSymbolComboBoxItem) value;
                    optionData = symbolItem.optionData;
                }
                else if (strValue != null)
                {
                    optionData = OptionStrategyUtils.getOptionData(tablePanel.getOptionChain(), strValue);
                }
                if (optionData != null)
                {
                    OptionStrategyUtils.setLegProperties(leg, optionData);
                    fireTableRowsUpdated(row, row);
                }
                break;

            default:
                break;
        }
        // Runs for every edit that got past the early returns, even when nothing changed.
        calculateCreditDebit();
    }
}
