package com.rentazo.fa.data.oe.settings;

/**
 * The exchanges hidden from the exchange choosers (the exchange filter dialog lists only the
 * supported exchanges that are not excluded here).
 *
 * Its flag and excluded exchanges (see ExcludedExchangesPrefs) are kept under "oe.exchange.filtering.show.all"
 * and "oe.exchange.filtering.excluded". The single instance is read from the current defaults when first
 * asked for.
 */
public class OEExchangeFilteringPrefs extends ExcludedExchangesPrefs
{
	public static final String SHOW_ALL_KEY = "oe.exchange.filtering.show.all";
	public static final String EXCLUDED_KEY = "oe.exchange.filtering.excluded";

	private static OEExchangeFilteringPrefs instance;

	private OEExchangeFilteringPrefs()
	{
		super(SHOW_ALL_KEY, EXCLUDED_KEY);
	}

	/** The preference, read from the current order entry defaults the first time. */
	public static synchronized OEExchangeFilteringPrefs getExchangeFilteringPrefs()
	{
		if (instance == null)
		{
			instance = new OEExchangeFilteringPrefs();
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
}
