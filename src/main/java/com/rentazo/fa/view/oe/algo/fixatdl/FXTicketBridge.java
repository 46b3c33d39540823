/*
 * Holds the order-ticket values (order type, side, quantity, price) that a FIXatdl strategy can
 * read, and the price and size increment settings for the ticket's spinners. Each order value is
 * stored twice, keyed by FIX field name: the order-entry value in fieldOEValueMap and its FIX
 * string in fieldFixValueMap. Every setter writes both entries together. getFieldFixValue answers
 * quantity and price with the boxed numbers from the typed getters (-1 and 0.0 when unset),
 * answers type and side with the mapped FIX strings, and returns null with a console message for
 * unsupported names. updateIncrementSettings reads per-symbol defaults using the stored symbol, so
 * updateSymbolData should run first, and the setPriceIncrement/setSizeIncrement calls that push
 * the settings onto editors should follow.
 */
package com.rentazo.fa.view.oe.algo.fixatdl;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 
 * Contains standard fields used in combination with FIX Algorithmic Trading Definition Language (FIXatdl)
 * 
 */
public class FXTicketBridge
{
	/**
	 * Symbol used as context for the per-symbol defaults lookup, and handed to the price spinner
	 * only in decimal mode with a configured increment.
	 */
	private SymbolData symbolData = null;
	private Double sizeIncrement = null;
	private Double priceIncrement = null;
	private String priceIncrementFractional = null;
	/**
	 * Ticks per price step read from defaults; getPriceMultiplier treats values of zero or below
	 * as 1.
	 */
	private int priceMultiplier = 1;
	private boolean isFractionalPrice = false;

	/**
	 * Both maps use the same keys from supportedStandardFields, and each setter writes one entry
	 * to each so they stay in step.
	 */
	private HashMap<String, String> fieldFixValueMap = new HashMap<String, String>(); // string FIX value by fix
																												// field name
	private HashMap<String, Object> fieldOEValueMap = new HashMap<String, Object>(); // object OE value by fix field
																												// name

	public static final int FIX_FIELD_TAG_ORD_TYPE = 40;
	public static final int FIX_FIELD_TAG_SIDE = 54;
	public static final int FIX_FIELD_TAG_ORDER_QTY = 38;
	public static final int FIX_FIELD_TAG_PRICE = 44;
	public static final int FIX_FIELD_TAG_TIME_IN_FORCE = 59;

	/**
	 * The collection of standard fix field names currently supported.
	 */
	private static final HashSet<String> supportedStandardFields = new HashSet<String>();

	/**
	 * Only these four names pass supportsFixField; any other name, including other FIX fields,
	 * gets null from both value getters.
	 */
	static
	{
		supportedStandardFields.add("FIX_OrdType");
		supportedStandardFields.add("FIX_Side");
		supportedStandardFields.add("FIX_OrderQty");
		supportedStandardFields.add("FIX_Price");
	}

	/**
	 * @param fixFieldName
	 * @return true if the given fix field is supported and can be examined for a value.
	 */
	public boolean supportsFixField(String fixFieldName)
	{
		return supportedStandardFields.contains(fixFieldName);
	}

	/**
	 * Returns value for given fix field.
	 * 
	 * @param fixFieldName
	 * @return the value, or null if the field is not supported
	 */
	public Object getFieldFixValue(String fixFieldName)
	{
		if (!supportsFixField(fixFieldName))
		{
			StringOut.println("Standard fix field mapping currently not supported for field: " + fixFieldName);
			return null;
		}

		if ("FIX_OrderQty".equals(fixFieldName))
		{
			return getOrderQuantity();
		}
		else if ("FIX_Price".equals(fixFieldName))
		{
			return getOrderPrice();
		}
		else
		{
			// Order type and side: the string FXAlgoUtil mapped from the order-entry id, or null
			// if that setter was never called.
			return fieldFixValueMap.get(fixFieldName);
		}
	}

	/**
	 * Returns value for given fix field.
	 * 
	 * @param fixFieldName
	 * @return the value, or null if the field is not supported
	 */
	public Object getFieldOEValue(String fixFieldName)
	{
		if (!supportsFixField(fixFieldName))
		{
			StringOut.println("Standard fix field mapping currently not supported for field: " + fixFieldName);
			return null;
		}
		// The raw order-entry value: Integer for type, side and quantity, Double for price, or
		// null if never set.
		return fieldOEValueMap.get(fixFieldName);
	}

	public void setOrderType(int orderType)
	{
		String fixValue = FXAlgoUtil.mapOrderTypeOeToFix(orderType);
		fieldFixValueMap.put("FIX_OrdType", fixValue);
		fieldOEValueMap.put("FIX_OrdType", orderType);
	}

	public int getOrderType()
	{
		// -1 signals that no order type was set or the stored value is not an Integer; getSide and
		// getOrderQuantity use the same convention.
		int id = -1;
		Object value = fieldOEValueMap.get("FIX_OrdType");

		if (value instanceof Integer)
		{
			id = (Integer) value;
		}
		return id;
	}

	public String getOrderTypeFixValue()
	{
		return fieldFixValueMap.get("FIX_OrdType");
	}

	public void setSide(int side)
	{
		String fixValue = FXAlgoUtil.mapSideOeToFix(side);
		fieldFixValueMap.put("FIX_Side", fixValue);
		fieldOEValueMap.put("FIX_Side", side);
	}

	public int getSide()
	{
		int id = -1;
		Object value = fieldOEValueMap.get("FIX_Side");

		if (value instanceof Integer)
		{
			id = (Integer) value;
		}
		return id;
	}

	public String getSideFixValue()
	{
		return fieldFixValueMap.get("FIX_Side");
	}

	public void setOrderQuantity(int qty)
	{
		fieldOEValueMap.put("FIX_OrderQty", qty);
		fieldFixValueMap.put("FIX_OrderQty", Integer.toString(qty));
	}

	public int getOrderQuantity()
	{
		int id = -1;
		Object value = fieldOEValueMap.get("FIX_OrderQty");

		if (value instanceof Integer)
		{
			id = (Integer) value;
		}
		return id;
	}

	public void setOrderPrice(double price)
	{

		fieldOEValueMap.put("FIX_Price", price);
		// Double.toString gives "1.25" for 1.25, but values below 0.001 switch to exponent form,
		// e.g. 0.0001 becomes "1.0E-4".
		fieldFixValueMap.put("FIX_Price", Double.toString(price));
	}

	public double getOrderPrice()
	{
		// An unset price reads as 0.0, which cannot be told apart from a price explicitly set to
		// zero.
		double price = 0.0;
		Object value = fieldOEValueMap.get("FIX_Price");
		if (value instanceof Double)
		{
			price = (Double) value;
		}
		return price;
	}

	public Double getSizeIncrement()
	{
		return sizeIncrement;
	}

	public Double getPriceIncrement()
	{
		return priceIncrement;
	}

	/**
	 * Changing symbol.
	 */
	public void updateSymbolData(SymbolData symbolData)
	{
		this.symbolData = symbolData;
		updateIncrementersSymbolData(this.symbolData);
	}

	public void updateIncrementSettings(OrderEntryDefaults defaults, String defaultSetKey)
	{
		// Clears every setting first so values from the previous symbol or default set never carry
		// over; the multiplier is then reloaded with 1 as fallback.
		sizeIncrement = null;
		priceIncrement = null;
		priceIncrementFractional = null;
		isFractionalPrice = false;

		// price multiplier
		setPriceMultiplier(CustomDefaultsUtil.getIntProperty(this.symbolData, defaults, defaultSetKey,
				"oe.default.tick.multiplier", 1));
		// fractional / decimal
		String incType = defaults.getProperty(null, "oe.key.incrementType");
		// Only the exact string "fractional" switches to fractional mode; null or any other value
		// keeps decimal mode.
		if ("fractional".equals(incType))
		{
			isFractionalPrice = true;
		}
		// fractional adjust
		priceIncrementFractional = defaults.getProperty(null, "oe.key.fractionalAdjustAmount");
		// price increment
		priceIncrement = CustomDefaultsUtil.getDoubleProperty(this.symbolData, defaults, defaultSetKey,
				"oe.default.decimal.adjust", 0.0);
		// Zero, which is also the fallback when no default exists, becomes null so
		// setPriceIncrement uses the caller's default increment.
		if (priceIncrement.doubleValue() == 0.0)
			priceIncrement = null;
		// size
		sizeIncrement = CustomDefaultsUtil.getDoubleProperty(this.symbolData, defaults, defaultSetKey,
				"oe.default.size", 0.0);
		// Same rule for size: zero becomes null so setSizeIncrement falls back to the caller's
		// default.
		if (sizeIncrement.doubleValue() == 0.0)
			sizeIncrement = null;
	}

	public void setPriceIncrement(PriceIncrementEditor priceSpinner, double defaultIncrement)
	{

		// Fractional mode uses only the configured fraction string; without one, the caller's
		// default applies with multiplier 1 and no symbol.
		if (isFractionalPrice)
		{
			// fractional
			if (priceIncrementFractional != null)
			{
				priceSpinner.setIncrementFraction(priceIncrementFractional);
			}
			else
			{
				priceSpinner.setIncrement(defaultIncrement);
				priceSpinner.setIncrementMultiplier(1);
				priceSpinner.setSymbolData(null);
			}
		}
		else
		{
			// decimal
			if (priceIncrement != null)
			{
				// Decimal mode with a configured increment is the only path that passes the
				// multiplier and symbol to the spinner.
				priceSpinner.setIncrement(priceIncrement);
				priceSpinner.setIncrementMultiplier(getPriceMultiplier());
				priceSpinner.setSymbolData(this.symbolData);
			}
			else
			{
				// The fallback clears the symbol and resets the multiplier so no setting from an
				// earlier symbol stays on the spinner.
				priceSpinner.setIncrement(defaultIncrement);
				priceSpinner.setIncrementMultiplier(1);
				priceSpinner.setSymbolData(null);
			}
		}
	}

	public void setSizeIncrement(SizeIncrementEditor sizeSpinner, int defaultIncrement)
	{
		if (sizeIncrement != null)
		{
			sizeSpinner.setIncrement(sizeIncrement.doubleValue());
		}
		else
		{
			// Used when no non-zero size default was loaded, or before updateIncrementSettings has
			// ever run.
			sizeSpinner.setIncrement(defaultIncrement);
		}
	}

	public Double getTickIncrement()
	{
		if (this.symbolData != null)
		{
		}

		return null;
	}

	private void updateIncrementersSymbolData(SymbolData symbolData)
	{
	}

	/**
	 * Sets priceMultiplier.
	 * 
	 */
	private void setPriceMultiplier(int priceMultiplier)
	{
		this.priceMultiplier = priceMultiplier;
	}

	/**
	 * Gets valid priceMultiplier (decimal full ticks)
	 * 
	 * @return priceMultiplier
	 */
	private int getPriceMultiplier()
	{
		// For example, a stored 0 or -3 yields 1, while 5 yields 5.
		return (priceMultiplier > 0) ? priceMultiplier : 1;
	}

	/**
	 * Gets symbolData.
	 * 
	 */
	public SymbolData getSymbolData()
	{
		return symbolData;
	}

	/**
	 * Sets symbolData.
	 * 
	 */
	public void setSymbolData(SymbolData symbolData)
	{
		// Unlike updateSymbolData, this only stores the symbol; the increment settings are not
		// reloaded until updateIncrementSettings runs.
		this.symbolData = symbolData;
	}

}
