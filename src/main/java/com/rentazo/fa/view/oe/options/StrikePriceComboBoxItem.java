/*
 * Wraps one option contract as a strike-price entry for a combo box, keeping the text shown apart
 * from the value used for identity. The constructor builds equalsString once, from the strike
 * string plus the display symbol. It then has the nested DisplayStringFactory build the shown text
 * for the current StrikeDisplayStyle, falling back to equalsString when the factory yields
 * nothing. setDisplayStyle rebuilds only the shown text, so equals, hashCode and compareTo are
 * unaffected by style. A separate key of strike, root, option type and exchange ignores the
 * display symbol, so items from different series can be paired.
 */
package com.rentazo.fa.view.oe.options;

import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.util.ExchangeCode;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class StrikePriceComboBoxItem implements Comparable
{
	/**
	 * Each style carries a sample string that shows its layout, with parts separated by two
	 * spaces.
	 */
	public enum StrikeDisplayStyle
	{
		PRICE_SYMBOL (" 144.50 OGBLG13;261;P0136500 "),
		ROOTSYMBOL_CALLPUT_PRICE (" SPXW160422  CALL  2050.00 "),
		PRICE_CALLPUT_ROOTSYMBOL (" 2050.00  CALL  SPXW160422 "),
		PRICE_CALLPUT_ROOT_DATE (" 2050.00  CALL  SPXW 22APR16 "),
		PRICE_CALLPUT_ROOT_NO_DATE (" 2050.00  CALL  SPXW "),
		PRICE_CALLPUT_ONLY (" 2050.00  CALL ");
		
		private final String prototypeDisplayValue;
		private StrikeDisplayStyle(String mysmpleVal)
		{
			this.prototypeDisplayValue = mysmpleVal;
		}

		public String getPrototypeDisplayValue() 
		{
			return prototypeDisplayValue;
		}
	}
	
	private static final StrikeDisplayStyle DEFAULT_DISPLAY_STYLE = StrikeDisplayStyle.PRICE_SYMBOL;
	private final OptionData optionData;

	private String displayString;
	private final boolean isTemp;
	/**
	 * Set once in the constructor. equals and hashCode read only this, so two items with different
	 * display styles can still be equal.
	 */
	private final String equalsString;
	/**
	 * Filled on the first call to getOptionSpreadsWizardStrikeString and reused after that.
	 */
	private String optionSpreadsWizardStrikeString = null;
	private StrikeDisplayStyle displayStyle = StrikeDisplayStyle.PRICE_SYMBOL;

	public StrikePriceComboBoxItem(OptionData optionData)
	{
		this(optionData, DEFAULT_DISPLAY_STYLE, false);
	}	

	public StrikePriceComboBoxItem(OptionData optionData, StrikeDisplayStyle displayStyle, boolean isTemp)
	{
		this.optionData = optionData;
		this.isTemp = isTemp;
		this.displayStyle = displayStyle;
		// Must be built before initDisplayString, because it is the fallback text when the factory
		// returns null or an empty string.
		this.equalsString = getStrikePriceString() + " " + optionData.getDisplaySymbolString();
		initDisplayString();
	}
	
	public void setDisplayStyle(StrikeDisplayStyle displayStyle)
	{
		this.displayStyle = displayStyle;
		initDisplayString();
	}
	
	/**
	 * The factory returns null when there is no option data, and an empty string when a style
	 * finds none of its parts; both cases show equalsString instead.
	 */
	private void initDisplayString()
	{
		this.displayString = DisplayStringFactory.getDisplayString(displayStyle, optionData, this.equalsString);
		if ((this.displayString == null) || (this.displayString.length() == 0))
		{
			this.displayString = this.equalsString;
		}
	}

	public OptionData getOptionData()
	{
		return optionData;
	}

	public double getStrikePrice()
	{
		return optionData.getStrikePrice();
	}

	/**
	 * Temporary items are bracketed. For example, the display "2050.00  CALL" becomes "[ 2050.00
	 * CALL ]".
	 */
	public String toString()
	{
		if (!isTemp)
			return this.displayString;
		return "[ " + this.displayString + " ]";
	}


	public String getStrikePriceString()
	{
		return optionData.getStrikePriceString();
	}

	public String getSymbolDisplayString()
	{
		return optionData.getDisplaySymbolString();
	}

	/**
	 * The hash uses only equalsString, the same field equals compares, so equal items always hash
	 * alike.
	 */
	public int hashCode()
	{
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((this.equalsString == null) ? 0 : this.equalsString.hashCode());
		return result;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof StrikePriceComboBoxItem))
			return false;
		final StrikePriceComboBoxItem other = (StrikePriceComboBoxItem) obj;
		String st1 = this.equalsString;
		String st2 = other.equalsString;
		if (st1 == null)
		{
			return st2 == null;
		} 
		else
		{
			return st1.equals(st2);
		}
	}

	public int compareTo(Object o)
	{
		if (o instanceof StrikePriceComboBoxItem)
		{
			// Each strike is rounded to whole cents and the cents are compared. Strikes that round
			// to the same cent compare as 0 and are then ordered by symbol, e.g. 2050.001 and
			// 2050.004 both give 205000.
			int x = Long.compare(Math.round(100 * this.getStrikePrice()),
					Math.round(100 * ((StrikePriceComboBoxItem) o).getStrikePrice()));
			if (x == 0)
			{
				x = this.getSymbolDisplayString().compareTo(((StrikePriceComboBoxItem) o).getSymbolDisplayString());
			}
			return x;
		}
		// Any non-item compares as 0, which means equal.
		return 0;
	}

	/**
	 * Special convenience method for use only on OptionSpreadsWizard, because
	 * it is ok to compare a PUT and a CALL and a StrikePrice.
	 * This will not compare symbols.
	 */
	public boolean isOptionSpreadsWizardMatch(StrikePriceComboBoxItem key)
	{
		if (key == null)
		{
			return false;
		}
		// Compares strike, root, option type and exchange ignoring case, but never the display
		// symbol.
		String s1 = key.getUniquePriceString();
		String s2 = this.getUniquePriceString();
		return s1.equalsIgnoreCase(s2);
	}

	public String getOptionSpreadsWizardStrikeString()
	{
		if (this.optionSpreadsWizardStrikeString == null)
		{
			optionSpreadsWizardStrikeString = getUniquePriceString();
		}
		return this.optionSpreadsWizardStrikeString;
	}

	private String getUniquePriceString()
	{
		return this.getStrikePriceString() + "  " + getUniqueSuffix();
	}

	/**
	 * Builds the root, then the option type in parentheses, then the exchange name, each joined by
	 * two spaces.
	 */
	public String getUniqueSuffix()
	{
		String optionType = OptionTypeAD.findOptionTypeString(optionData.getOptionType());
		String root = optionData.getChainConflictRootSymbol();
		String exchange = ExchangeCode.getExchangeCode(optionData.getExchangeInt()).getExchangeName();
		return root + "  (" + optionType + ")" + "  " + exchange;
	}

	private static class DisplayStringFactory
	{
		/**
		 * PRICE_SYMBOL uses strike plus display symbol joined by one space. Every other style
		 * joins its parts with two spaces through appendPart, which skips missing parts. An
		 * unknown style or all-missing parts leave the builder empty, so the default string is
		 * returned.
		 */
		public static String getDisplayString(StrikeDisplayStyle theDisplayStyle, OptionData theOptionData,
				String theDefaultString)
		{
			String displayStr = null;
			if (theOptionData == null)
			{
				return displayStr;
			}
			if (theDisplayStyle == StrikeDisplayStyle.PRICE_SYMBOL)
			{
				displayStr = getStrikePriceString(theOptionData) + " " + theOptionData.getDisplaySymbolString();
			} else
			{
				StringBuilder sb = new StringBuilder();
				String callPutString = getCallPutString(theOptionData);
				String strikeString = getStrikePriceString(theOptionData);
				if ((theDisplayStyle == StrikeDisplayStyle.ROOTSYMBOL_CALLPUT_PRICE)
						|| (theDisplayStyle == StrikeDisplayStyle.PRICE_CALLPUT_ROOTSYMBOL))
				{
					String rootSymbolFull = getFullRootSymbol(theOptionData);
					if (theDisplayStyle == StrikeDisplayStyle.ROOTSYMBOL_CALLPUT_PRICE)
					{
						appendPart(sb, rootSymbolFull, null);
						appendPart(sb, callPutString, "  ");
						appendPart(sb, strikeString, "  ");
					} else if (theDisplayStyle == StrikeDisplayStyle.PRICE_CALLPUT_ROOTSYMBOL)
					{
						appendPart(sb, strikeString, null);
						appendPart(sb, callPutString, "  ");
						appendPart(sb, rootSymbolFull, "  ");
					}
				} else if (theDisplayStyle == StrikeDisplayStyle.PRICE_CALLPUT_ROOT_DATE)
				{
					String callPutRootDate = getRootPlusDateString(theOptionData);
					appendPart(sb, strikeString, null);
					appendPart(sb, callPutString, "  ");
					appendPart(sb, callPutRootDate, "  ");
				} else if (theDisplayStyle == StrikeDisplayStyle.PRICE_CALLPUT_ROOT_NO_DATE)
				{
					String callPutRoot = getRootNoDateString(theOptionData);
					appendPart(sb, strikeString, null);
					appendPart(sb, callPutString, "  ");
					appendPart(sb, callPutRoot, "  ");
				} else if (theDisplayStyle == StrikeDisplayStyle.PRICE_CALLPUT_ONLY)
				{
					appendPart(sb, strikeString, null);
					appendPart(sb, callPutString, "  ");
				}
				
				displayStr = sb.toString();
			}
			if ((displayStr == null) || (displayStr.length() == 0))
			{
				displayStr = theDefaultString;
			}
			return displayStr;
		}

		/**
		 * Skips null or empty parts. The anchor goes in only between parts, never before the first
		 * one. For example, "2050.00" then "CALL" with anchor "  " gives "2050.00  CALL".
		 */
		private static StringBuilder appendPart(StringBuilder sb, String part, String anchor)
		{
			if ((part != null) && (part.length() > 0))
			{
				if ((sb.length() > 0) && (anchor != null))
				{
					sb.append(anchor);
				}
				sb.append(part);
			}
			return sb;
		}

		/**
		 * Returns null when the strike string is null or empty, so appendPart drops the call/put
		 * part for such contracts.
		 */
		private static String getCallPutString(OptionData optionData)
		{
			String callPutString = null;
			if (optionData != null)
			{
				String strikeString = optionData.getStrikePriceString();
				if ((strikeString != null) && (strikeString.length() > 0))
				{
					callPutString = optionData.isCall() ? "CALL" : "PUT";
				}
			}
			return callPutString;
		}

		private static String getStrikePriceString(OptionData optionData)
		{
			String strikeString = null;
			if (optionData != null)
			{
				strikeString = optionData.getStrikePriceString();
			}
			return strikeString;
		}

		/**
		 * Uses the display symbol, or the subscribed symbol when the display symbol is null. It
		 * takes the text before the first ';' if there is one. Otherwise a symbol longer than 12
		 * characters loses its last 12, and one of 12 or fewer is used whole.
		 */
		private static String getFullRootSymbol(OptionData optionData)
		{
			String fullRoot = null;
			if (optionData != null)
			{
				String symbol = optionData.getDisplaySymbolString();
				if (symbol == null)
				{
					symbol = optionData.getSubscribedSymbolString();
				}
				if (symbol != null)
				{
					int delimIdx = symbol.indexOf(";");
					if (delimIdx != -1)
					{
						fullRoot = symbol.substring(0, delimIdx);
					} else if (symbol.length() > 12) // trim off the last 12 characters
					{
						// For example, an 18-character symbol keeps its first 6 characters, then
						// gains the expiry as yyMMdd, giving 12 characters. setCalendar makes the
						// formatter use the contract's own calendar and time zone.
						fullRoot = symbol.substring(0, symbol.length()-12);
						GregorianCalendar gc = optionData.getExpireDate();
						if (gc != null)
						{
							SimpleDateFormat outFormat = new SimpleDateFormat("yyMMdd");
							outFormat.setCalendar(gc);
							fullRoot = fullRoot + outFormat.format(gc.getTime());
						}
					} else  // short symbol, use it as is
					{
						fullRoot = symbol;
					}
				}
			}
			return fullRoot;
		}

		private static String getRootPlusDateString(OptionData optionData)
		{
			String rootAndDate = null;
			if (optionData != null)
			{
				rootAndDate = optionData.getRootPlusDateString(false);
			}
			return rootAndDate;
		}

		private static String getRootNoDateString(OptionData optionData)
		{
			String root = null;
			if (optionData != null)
			{
				root = optionData.getRootNoDateString(true);
			}
			return root;
		}

	}
}
