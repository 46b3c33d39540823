/*
 * Variant of the portfolio id field, under field id 717, that fixes the user name, short name and
 * joined long name in final fields at construction. The one-string constructor splits on '~' and
 * falls back to empty strings when fewer than two parts exist. The two-name constructor joins the
 * names instead. No case change is applied, and the long name doubles as the display string.
 */
package com.rentazo.fa.data.oe;

/**
 * DM model for portfolio id. 
 *
 */
@SuppressWarnings("unused")
public class OEFieldPortfolioIdDev extends OEFieldString
{
	// char used to separate username and portfolio name
	public static final String SERVER_DELIMETER = "~";

	static final String EMPTY = "";

	/**
	 * Fallback for a failed split, so "ALICE" yields an empty user name and an empty short name.
	 */
	static final String[] NO_VALUE =
	{ EMPTY, EMPTY };

	private static final int USER_NAME_IDX = 0;
	private static final int PORTFOLIO_NAME_IDX = 1;

	private final String userName;
	private final String shortPortfolioName;
	private final String longPortfolioName;

	public OEFieldPortfolioIdDev(String longPortfolioName)
	{
		super(717, longPortfolioName);
		String[] results = parsePortfolioLongName(longPortfolioName);
		userName = results[USER_NAME_IDX];
		this.shortPortfolioName = results[PORTFOLIO_NAME_IDX];
		this.longPortfolioName = longPortfolioName;
	}

	public OEFieldPortfolioIdDev(String userName, String shortPortfolioName)
	{
		// String concatenation turns a null name into the text "null" in the stored string.
		super(717, userName + SERVER_DELIMETER + shortPortfolioName);
		this.userName = userName;
		this.shortPortfolioName = shortPortfolioName;
		this.longPortfolioName = this.getString();
	}

	public String getUserName()
	{
		return userName;
	}

	public String getLongPortfolioName()
	{
		return longPortfolioName;
	}

	public String getShortPortfolioName()
	{
		return shortPortfolioName;
	}

	public String getDisplayString()
	{
		return longPortfolioName;
	}

	// case insensitive
	public int compareTo(Object obj)
	{
		if (obj instanceof OEFieldPortfolioIdDev)
		{
			OEFieldPortfolioIdDev inPort = (OEFieldPortfolioIdDev) obj;
			// An object of any other type compares as equal (0).
			return this.getDisplayString().compareToIgnoreCase(inPort.getDisplayString());
		}
		return 0;
	}

	static String[] parsePortfolioLongName(String portfolioLongName)
	{
		String[] values = portfolioLongName.split(SERVER_DELIMETER);
		if (values.length < 2)
		{
			return NO_VALUE;
		}
		return values;
	}

}
