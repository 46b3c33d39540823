package com.rentazo.fa.data.oe.settings;

import java.util.Set;
import java.util.TreeSet;

import com.rentazo.util.ExchangeCode;

/**
 * An order entry preference made of a "show all" flag and a set of excluded exchange codes, kept
 * in the global order entry defaults under two keys: the flag (true or false) and the excluded
 * exchange codes, comma separated. setDefaults reads it from defaults, and saveSettings writes it.
 */
public abstract class ExcludedExchangesPrefs
{
	private final String showAllKey;
	private final String excludedKey;

	private boolean showAll = true;
	protected final Set<Integer> excluded = new TreeSet<Integer>();

	protected ExcludedExchangesPrefs(String showAllKey, String excludedKey)
	{
		this.showAllKey = showAllKey;
		this.excludedKey = excludedKey;
	}

	/** Reads the flag and the excluded exchanges from defaults; null defaults change nothing. */
	public synchronized void setDefaults(OrderEntryDefaults defaults)
	{
		if (defaults == null)
			return;
		showAll = defaults.getBooleanProperty(null, showAllKey, true);
		excluded.clear();
		String list = defaults.getProperty(null, excludedKey, "");
		for (String code : list.split(","))
		{
			code = code.trim();
			if (code.length() == 0)
				continue;
			try
			{
				excluded.add(Integer.valueOf(code));
			} catch (NumberFormatException e)
			{
				// skip what is not an exchange code
			}
		}
	}

	/** Writes the flag and the excluded exchanges into defaults. */
	public synchronized void saveSettings(OrderEntryDefaults defaults)
	{
		if (defaults == null)
			return;
		defaults.setBooleanProperty(null, showAllKey, showAll);
		StringBuilder list = new StringBuilder();
		for (Integer code : excluded)
		{
			if (list.length() > 0)
				list.append(',');
			list.append(code);
		}
		defaults.setProperty(null, excludedKey, list.toString());
	}

	public synchronized boolean isShowAll()
	{
		return showAll;
	}

	public synchronized void setShowAll(boolean showAll)
	{
		this.showAll = showAll;
	}

	/** Whether the exchange is in the excluded set (whatever the show all flag). */
	public synchronized boolean contains(ExchangeCode exchangeCode)
	{
		return exchangeCode != null && excluded.contains(Integer.valueOf(exchangeCode.getExchangeCodeInt()));
	}

	public synchronized void excludeExchange(ExchangeCode exchangeCode)
	{
		if (exchangeCode != null)
			excluded.add(Integer.valueOf(exchangeCode.getExchangeCodeInt()));
	}

	/** Empties the excluded set. */
	public synchronized void clearExchanges()
	{
		excluded.clear();
	}
}
