/*
 * Describes one importable column: a title, a value type and required, unique and ignore flags.
 * Titles match when they equal the main title ignoring case. They also match through a set of
 * normalized forms (lowercase, trimmed, spaces removed) that holds the main title and each
 * alternate title. matchesTitleOrType falls back to testing a data value against the type when no
 * title matches, and matchesType tests the type alone. Entries sort by title.
 */
package com.rentazo.fa.view.tableimport;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.Util;

import java.util.HashSet;
import java.util.Set;

public class TIColumnDefinitionEntry implements Comparable<TIColumnDefinitionEntry>
{
	/**
	 * NONE accepts any non-null value. STRING accepts none by value, because isString returns
	 * false, so STRING columns are found only by title.
	 */
	public static enum TIColumnDefinitionType
	{
		NONE, SYMBOL, INTEGER, PRICE, STRING
	}

	;

	private final String title;
	/**
	 * Unlike the other flags this one is mutable, through setRequired.
	 */
	private boolean required;
	private final boolean unique;
	private final boolean ignore;
	private final TIColumnDefinitionType type;
	// pass in a list of strings. Any of these will automatically match
	private HashSet<String> alternateTitles;
	// when the list of alternate titles are passed in, they will be matched after normalizing. Normalizing means: to lowercase, trim, and remove spaces
	private final HashSet<String> normalizedAlternateTitles = new HashSet<String>();

	public TIColumnDefinitionEntry(String title, TIColumnDefinitionType type, boolean required, boolean unique, boolean ignore)
	{
		this.title = title;
		// The main title joins the normalized set as well, so "Stop Price" also matches
		// "stopprice" and " STOP PRICE ".
		addNormalizedTitle(title);
		this.type = type;
		this.required = required;
		this.unique = unique;
		this.ignore = ignore;
	}

	public TIColumnDefinitionEntry(String title, TIColumnDefinitionType type, boolean required, boolean unique, boolean ignore, String... altTitles)
	{
		this(title, type, required, unique, ignore);

		// A null varargs array is tolerated, and null elements are skipped in addAlternateTitle.
		if (altTitles != null)
		{
			for (String altTitle : altTitles)
			{
				addAlternateTitle(altTitle);
			}
		}
	}

	private void addAlternateTitle(String title)
	{
		if (title != null)
		{
			if (alternateTitles == null)
			{
				alternateTitles = new HashSet<String>();
			}
			alternateTitles.add(title);
			addNormalizedTitle(title);
		}
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public String getTitle()
	{
		return title;
	}

	@Override
	public String toString() {
		return getTitle();
	}

	public boolean isUnique()
	{
		return unique;
	}

	public boolean isIgnore()
	{
		return ignore;
	}

	public TIColumnDefinitionType getType()
	{
		return type;
	}

	public Set<String> getAltTitles()
	{
		// Returns null until at least one non-null alternate title has been added.
		return alternateTitles;
	}

	/**
	 * For example, the title "Order Qty" matches "order qty" exactly ignoring case, and matches
	 * "OrderQty" or " order qty " after normalization. A null input never matches.
	 */
	public boolean matchesTitle(String inTitle)
	{
		boolean matches = false;

		if(inTitle != null)
		{
			matches = inTitle.equalsIgnoreCase(title) || matchesAlternateTitle(inTitle);
		}

		return matches;
	}

	private boolean matchesAlternateTitle(String title)
	{
		if (title != null)
		{
			return normalizedAlternateTitles.contains(normalizeTitle(title));
		}

		return false;
	}

	/**
	 * A title match wins first. Otherwise the value is judged by the type, so a PRICE entry
	 * accepts "12.5", and a NONE entry accepts any non-null string and claims the first column it
	 * is tested against.
	 */
	public boolean matchesTitleOrType(String inData)
	{
		boolean matchesType = false;

		if (inData != null)
		{
			if (inData.equalsIgnoreCase(title) || matchesAlternateTitle(inData))
			{
				matchesType = true;
			}
			else
			{
				switch (type)
				{
					case NONE:
						matchesType = true;
						break;

					case SYMBOL:
						matchesType = isSymbol(inData);
						break;

					case INTEGER:
						matchesType = isInteger(inData);
						break;

					case PRICE:
						matchesType = isPrice(inData);
						break;

					case STRING:
						matchesType = isString(inData);
						break;
				}
			}
		}

		return matchesType;
	}

	/**
	 * Upper-cases the value and looks it up in the master user's portfolio. Any exception,
	 * including one from a missing user or portfolio, counts as no match.
	 */
	private boolean isSymbol(String inData)
	{
		boolean matchesType = false;

		try
		{
			String dummySymbol = inData.toUpperCase();

			SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(dummySymbol);

			if (symbolData != null)
			{
				matchesType = true;
			}
		}
		catch (Exception e)
		{
			//ignore
		}

		return matchesType;
	}

	private boolean isString(String inData)
	{
		return false;
	}

	/**
	 * Parse success alone decides the match, and the parsed value is discarded.
	 */
	private boolean isInteger(String inData)
	{
		boolean matchesType = false;

		try
		{
			Util.parseInt(inData);
			matchesType = true;
		}
		catch (Exception e)
		{
			//ignore
		}

		return matchesType;
	}

	private boolean isPrice(String inData)
	{
		boolean matchesType = false;

		try
		{
			Util.parseDouble(inData);
			matchesType = true;
		}
		catch (Exception e)
		{
			//ignore
		}

		return matchesType;
	}

	private void addNormalizedTitle(String title)
	{
		String titleNormalized = normalizeTitle(title);

		if (titleNormalized != null && titleNormalized.length() > 0)
		{
			normalizedAlternateTitles.add(titleNormalized);
		}
	}

	/**
	 * Null and empty titles are returned unchanged, and addNormalizedTitle then drops them. Only
	 * space characters are removed, so "  Exp Date " gives "expdate" but a tab would remain.
	 */
	private String normalizeTitle(String title)
	{
		if (title != null && title.length() != 0)
		{
			return title.toLowerCase().trim().replaceAll(" ", "");
		}

		return title;
	}

	@Override
	public int compareTo(TIColumnDefinitionEntry entry)
	{
		// Sorts by title, case-sensitive. A null argument yields -1, so it sorts after this entry.
		int returnValue = -1;

		if (entry != null)
		{
			returnValue = getTitle().compareTo(entry.getTitle());
		}

		return returnValue;
	}

	/**
	 * The same type test as in matchesTitleOrType, but without any title check. A null value is
	 * false.
	 */
	public boolean matchesType(String inData)
	{
		boolean matchesType = false;

		if (inData != null)
		{
				switch (type)
				{
					case NONE:
						matchesType = true;
						break;

					case SYMBOL:
						matchesType = isSymbol(inData);
						break;

					case INTEGER:
						matchesType = isInteger(inData);
						break;

					case PRICE:
						matchesType = isPrice(inData);
						break;

					case STRING:
						matchesType = isString(inData);
						break;
				}

		}

		return matchesType;
	}
}
