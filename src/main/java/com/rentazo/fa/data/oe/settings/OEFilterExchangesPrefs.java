package com.rentazo.fa.data.oe.settings;

/**
 * The exchanges whose order entry messages are filtered out (a SAC preference): messages with an
 * exchange (field 29) among the excluded ones are dropped by the order server connection and only
 * reported to its filtered-message listeners.
 *
 * Its flag and excluded exchanges (see ExcludedExchangesPrefs) are kept under "oe.filter.exchanges.show.all"
 * and "oe.filter.exchanges.excluded". The single instance is read from the current defaults when first
 * asked for.
 */
public class OEFilterExchangesPrefs extends ExcludedExchangesPrefs
{
	public static final String SHOW_ALL_KEY = "oe.filter.exchanges.show.all";
	public static final String EXCLUDED_KEY = "oe.filter.exchanges.excluded";

	private static OEFilterExchangesPrefs instance;

	private OEFilterExchangesPrefs()
	{
		super(SHOW_ALL_KEY, EXCLUDED_KEY);
	}

	/** The preference, read from the current order entry defaults the first time. */
	public static synchronized OEFilterExchangesPrefs getFilterExchangePrefs()
	{
		if (instance == null)
		{
			instance = new OEFilterExchangesPrefs();
			try
			{
				instance.setDefaults(OESettingsData.getDefaults());
			} catch (RuntimeException e)
			{
				// no defaults yet: all exchanges shown, none excluded
			}
		}
		return instance;
	}

	/** Whether the exchange with this code is in the excluded set. */
	public synchronized boolean contains(Integer exchangeCode)
	{
		return exchangeCode != null && excluded.contains(exchangeCode);
	}
}
