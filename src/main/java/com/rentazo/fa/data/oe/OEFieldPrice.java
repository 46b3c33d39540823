/*
 * Double-valued price field that carries a currency and a market symbol, and converts its raw
 * stored value into the system currency when it is shown or sorted. The converter, the system
 * currency symbol and the adjust flag are static and shared by all instances, and are set through
 * setCurrencyConveter and applyCurrency. The converter must be set before any conversion is
 * needed, or getCurrencyPrice throws. getDisplayString, getDoubleForSorting and getComparable go
 * through getCurrencyPrice, where the FxRateMode chooses a fixed rate, no conversion or a
 * converter call. getBasePrice, toString and debugString use the unconverted value.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.util.Debug;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Super class for fields that are a price. Implements the sorting and display methods.
 */
public class OEFieldPrice extends OEFieldDouble
{
	/**
	 * Null until setCurrencyConveter is called.
	 */
	private static CurrencyConverter currencyConverter = null;

	public static void setCurrencyConveter(CurrencyConverter currencyConverter)
	{
		OEFieldPrice.currencyConverter = currencyConverter;
	}
	
	public static CurrencyConverter getCurrencyConveter()
	{
		return currencyConverter;
	}

	/**
	 * Starts as the symbol looked up for "usd_key"; applyCurrency replaces it.
	 */
	protected static final AtomicReference<String>	systemCurrencySymbol	= new AtomicReference<String>(CurrencyBundle.getSymbolKey("usd_key"));

	// false, then don't do currency conversion
	protected static final AtomicBoolean	systemAdjustCurrency	= new AtomicBoolean(false);
	/**
	 * Each instance copies the system currency at construction, so a later applyCurrency call
	 * leaves the symbols of existing instances unchanged.
	 */
	protected String currencySymbol = systemCurrencySymbol.get();	// price's currency symbol
	protected String marketSymbol = null;		// price's market symbol
	private boolean	converted 	= false;		// is true if price was converted to system currency
	private boolean tainted		= false; 		// if true this price is not showing the latest realtime value

	// rate used in USE_SPECIFIED_RATE mode, 1.0 if not set
	private Double useCurrencyRate = null;
	private FxRateMode fxRateMode = FxRateMode.NORMAL;

	public enum FxRateMode {NORMAL, USE_SYSTEM_CURRENCY_RATE, USE_SYMBOL_CURRENCY_RATE, USE_SPECIFIED_RATE, NO_CONVERSION};

	/**
	 * Shared by all instances; debugString locks it while formatting because DecimalFormat is not
	 * thread-safe.
	 */
	protected static DecimalFormat debugFormat = new StrictRoundDecimalFormat(DECIMAL_PRECISION_NINE);

	public OEFieldPrice()
	{
		super();
	}

	public OEFieldPrice(OEField field)
	{
		super(field);
	}

	public OEFieldPrice(int fieldID, double number)
	{
		super(fieldID, number);
	}

	public OEFieldPrice(int fieldID, byte[] data)
	{
		super(fieldID, data);
	}

	public OEFieldPrice(int fieldID, ByteBuffer data, int dataLen)
	{
		super(fieldID, data, dataLen);
	}

	public OEFieldPrice(int fieldID, double number, String marketSymbol, String currencySymbol)
	{
		super(fieldID, number);
		this.setMarketSymbol(marketSymbol);
		this.setCurrencySymbol(currencySymbol);
	}

	public OEFieldPrice(int fieldID, double number, OEMessage message)
	{
		super(fieldID, number);
		this.setCurrency(message);
	}

	public void setFxRateMode(FxRateMode mode)
	{
		// Null maps to NORMAL, so getCurrencyPrice never sees a null mode from this setter.
		if (mode == null)
			mode = FxRateMode.NORMAL;
		this.fxRateMode = mode;
	}

	public FxRateMode getFxRateMode()
	{
		return this.fxRateMode;
	}

	public double getBasePrice()
	{
		return super.getDouble();
	}

	public double getCurrencyPrice()
	{
		double currencyPrice = super.getDouble();
		// Set before the mode check, so every path except a failed subscription leaves converted
		// as true.
		converted = true;
		FxRateMode mode = this.fxRateMode;
		if (mode == null)
			mode = FxRateMode.NORMAL;

		// Example: a base price of 100 with a rate of 0.9 gives 90; with no rate set it stays 100.
		if (mode == FxRateMode.USE_SPECIFIED_RATE)
		{
			double rate = 1.0;
			if (this.useCurrencyRate != null)
				rate = this.useCurrencyRate;
			currencyPrice *= rate;
		}
		else if (mode == FxRateMode.USE_SYMBOL_CURRENCY_RATE || mode == FxRateMode.NO_CONVERSION)
		{
			// no conversion
		}
		else if (OEFieldPrice.doConvertCurrency() || mode == FxRateMode.USE_SYSTEM_CURRENCY_RATE)
		{
			// convert from the price's currency to the system currency
			boolean forceConvert = (mode == FxRateMode.USE_SYSTEM_CURRENCY_RATE);
			// NORMAL mode reaches here only when the system adjust flag is on, while
			// USE_SYSTEM_CURRENCY_RATE always converts and asks the converter to force it.
			String conversionFrom = this.getCurrencySymbol();
			String conversionTo = getSystemCurrency();

			// The converter is skipped when the price currency is null or matches the system
			// currency ignoring case, for example "usd" and "USD".
			if (conversionFrom != null && !conversionFrom.equalsIgnoreCase(conversionTo))
			{
				try
				{
					// This RuntimeException is not caught here, so it reaches display and sorting
					// callers.
					if (currencyConverter == null)
						throw new RuntimeException("The currency converter must be initialized at startup using OEFieldPrice.setCurrencyConverter()");

					currencyPrice = currencyConverter.convertCurrency(currencyPrice, getMessageSymbol(), conversionFrom, conversionTo, forceConvert);
					converted = true;
				}
				catch (CurrencySubscriptionException e)
				{
					// The returned value stays the unconverted base price, and isConverted reports
					// false.
					converted = false;
				}
			}
		}
		return currencyPrice;
	}

	public double getDoubleForSorting()
	{
		return getCurrencyPrice();
	}

	public String getDisplayString()
	{
		return getDisplayString(true);
	}

	/**
	 * Display string with optional currency conversion.
	 * 
	 * @param convertCurrency True if currency should be converted, false otherwise
	 * @return if convertCurrency is true, converted currency will be returned as String; otherwise actual value is returned.
	 */
	public String getDisplayString(boolean convertCurrency)
	{
		// Stays the raw stored value when convertCurrency is false, and getCurrencyPrice is not
		// called.
		double price = super.getDouble();
		if (convertCurrency)
			price = getCurrencyPrice();
		return exactFormatDouble(price);
	}

	public String debugString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("field id :" + guessFieldName(this.getID()) + "\t");
		buf.append("data : ");

		double price = super.getDouble();

		// debug string is for debug/development use, so we don't care if
		// currrency is converted or not. 

		synchronized (debugFormat)
		{
			buf.append(debugFormat.format(price));
		}

		buf.append("\t");
		// When the raw bytes are empty, the hex dump is built from getData instead.
		if (data != null && data.length > 0)
		{
			buf.append(Debug.calcByteString(data, 0, data.length, 32));
		}
		else
		{
			byte[] doubleData = getData();
			buf.append(Debug.calcByteString(doubleData, 0, doubleData.length, 32));
		}

		return buf.toString();
	}

	public void setDouble(double number, OEMessage message)
	{
		super.setDouble(number);
		setCurrency(message);
	}

	public void setCurrency(OEMessage message)
	{
		// Field 348 is cast to OEFieldString; if it is absent, the existing currency and market
		// symbols stay unchanged.
		OEField field = message.findField(348);
		if (field != null)
		{
			String symbol = message.getSymbol();
			this.setCurrencySymbol(((OEFieldString) field).getString());
			this.setMarketSymbol(symbol);
		}
	}

	public static boolean isSystemAdjustCurrency()
	{
		return systemAdjustCurrency.get();
	}
	
	/**
	 * Reads the same flag as isSystemAdjustCurrency.
	 */
	public static boolean doConvertCurrency()
	{
		return systemAdjustCurrency.get();
	}

	public void setUseCurrencyRate(Double useCurrencyRate)
	{
		this.useCurrencyRate = useCurrencyRate;
	}
	
	/**
	 * The flag takes effect for every instance at once, but only new instances pick up the new
	 * symbol as their own currency.
	 */
	public static void applyCurrency(boolean adjustCurrency, String currencySymbol)
	{
		systemAdjustCurrency.set(adjustCurrency);
		systemCurrencySymbol.set(currencySymbol);
	}
	
	public boolean exchangeIsNeeded()
	{
		boolean returnBool = false;
		// A price without a market symbol never reports that an exchange is needed, even when its
		// currency differs.
		if(marketSymbol != null)
		{
			returnBool = currencySymbol != null && !currencySymbol.equalsIgnoreCase(systemCurrencySymbol.get());
		}
		return returnBool;
	}

	public static String getSystemCurrency()
	{
		return systemCurrencySymbol.get();
	}

	public String getCurrencySymbol()
	{
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol)
	{
		this.currencySymbol = currencySymbol;
	}

	public String getMessageSymbol()
	{
		return marketSymbol;
	}

	public void setMarketSymbol(String marketSymbol)
	{
		this.marketSymbol = marketSymbol;
	}
	
	public String toString()
	{
		return getDisplayStringAsBaseCurrency();
	}
	
	/**
	 * Returns the formatted string of the base price, without currency conversion.
	 * @return formatted string representation of the double.
	 */
	public String getDisplayStringAsBaseCurrency()
	{
		return exactFormatDouble(getBasePrice());
	}
	
	public boolean isConverted()
	{
		return converted;
	}

	public boolean isTainted()
	{
		return tainted;
	}
	
	public void setTainted(boolean tainted)
	{
		this.tainted = tainted;
	}

	// lets the field describe its own sort value in the context of an order
	public Comparable getComparable(int fieldID, OEMessage orderMessage, Object addendum)
	{
		boolean showMktOnTrade = false;
		if( addendum instanceof Boolean )
		{
			showMktOnTrade = (Boolean)addendum; 
		}
		Double mktDouble = Double.valueOf(0.0);
		Double valueDouble = null;

		OEField orderType = orderMessage.findField(27);
		// Special ordering applies only to field 61 in an order whose field 27 is an
		// OEFieldOrderType.
		if ((this.getID() == 61) && (orderType instanceof OEFieldOrderType))
		{
			int oType = ((OEFieldOrderType) orderType).getInteger();

			// Order types 0, 2 and 4 are handled here. Type 0 starts at 0.0, so without an action
			// field it sorts as 0.0, while types 2 and 4 fall through to the converted price.
			if (oType == 0 || oType == 4 || oType == 2)
			{
				if (oType == 0)
					valueDouble = mktDouble;

				OEField field = orderMessage.findField(25);

				if (field instanceof OEFieldAction)
				{
					// Actions 12, 99, 65315 and 65316 sort by the converted price unless the
					// addendum is Boolean true; any other action sorts as 0.0. Example: type 2
					// with action 12 and addendum false gives getDoubleForSorting().
					switch (((OEFieldAction) field).getInteger())
					{
					case 12 :
					case 99 :
					case 65315 :
					case 65316 :
					{
						if (showMktOnTrade)
							valueDouble = mktDouble;
						else
							valueDouble = getDoubleForSorting();
						break;
					}
					default :
						valueDouble = mktDouble;
						break;
					}
				}
			}
		}

		// Every case not chosen above sorts by the converted price.
		if (valueDouble == null)
		{
			valueDouble = getDoubleForSorting();
		}

		return valueDouble;
	}
}
