/*
 * Holds a portfolio id as one string of the form USER~PORTFOLIO under field id 717 and caches its
 * two parts in fields. The single-string constructor, the byte and buffer constructors and
 * setString split the stored string through parsePortfolioId and upper-case both parts. The
 * two-name constructor instead joins the names with createPortfolioId and keeps the names as
 * given. When an id has fewer than two parts, the placeholders NO_USER and NO_PORTOFLIO_NAME stand
 * in, and isValid reports false for them.
 */
package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * DM model for portfolio id.
 */
public class OEFieldPortfolioId extends OEFieldString
{
	// Value returned when user name is missing
	public static final String NO_USER = "NO_USER";

	// value returned when portolio name is missing
	public static final String NO_PORTOFLIO_NAME = "NO_PORTOFLIO_NAME";

	// char used to separate username and portfolio name in portfolioid
	public static final char SERVER_SEPARATOR = '~';
	/**
	 * String form of the separator, used as the regular expression passed to String.split; '~' has
	 * no special meaning there.
	 */
	public static final String SERVER_DELIMETER = String.valueOf(SERVER_SEPARATOR);
	
	// position of user name in parsePortfolioId() method;
	public static final int PORTFOLIO_USER_IDX = 0;

	// position of portfolio name in parsePortfolioId() method;
	public static final int PORTFOLIO_NAME_IDX = 1;
	
	/**
	 * A third part exists only when an id holds more than one separator, for example "A~B~C".
	 */
	public static final int PORTFOLIO_NUM_IDX = 2;

	/**
	 * A single shared array is returned by reference from parsePortfolioId whenever a split yields
	 * fewer than two parts.
	 */
	static final String[] NO_PORTFOLIO = new String[2];
	static
	{
		NO_PORTFOLIO[PORTFOLIO_USER_IDX] = NO_USER;
		NO_PORTFOLIO[PORTFOLIO_NAME_IDX] = NO_PORTOFLIO_NAME;
	}

	private String userName;
	private String portfolioName;

	/**
	 * needed for serialization
	 * 
	 */
	OEFieldPortfolioId()
	{
		super(717);
	}

	public OEFieldPortfolioId(String userName, String portfolioName)
	{
		// createPortfolioId replaces a null or blank name only in the stored string, while the
		// fields keep the raw arguments without upper-casing, so getUserName can return null even
		// though the string holds NO_USER.
		super(717, createPortfolioId(userName, portfolioName));
		this.portfolioName = portfolioName;
		this.userName = userName;
	}

	public OEFieldPortfolioId(String portfolioId)
	{
		// make it all uppercase
		super(717, portfolioId.toUpperCase());
		// Parsing must come after super, because it reads the value that super stored through
		// getString.
		parseNameComponents();
	}

	public OEFieldPortfolioId(int fieldId, byte[] data)
	{
		super(fieldId, data);
		parseNameComponents();
	}

	public OEFieldPortfolioId(int fieldId, ByteBuffer buffer, int dataLen)
	{
		super(fieldId, buffer, dataLen);
		parseNameComponents();
	}

	private void parseNameComponents() 
	{
		// Both indices can be read because parsePortfolioId returns at least two parts; for
		// "A~B~C" only A and B are kept here.
		String[] nameComponents = parsePortfolioId(this.getString());
		// make them uppercase
		userName = nameComponents[0].toUpperCase();
		portfolioName = nameComponents[1].toUpperCase();
	}
	
	public void setString(String str)
	{
		super.setString(str);
		// Re-parsing keeps the cached names in step with the new string; without it the getters
		// would return the old names.
		parseNameComponents();
	}
	
	public String getUserName()
	{
		return userName;
	}

	public String getPortfolioName()
	{
		return portfolioName;
	}

	public String getPortfolioId()
	{
		return this.getString();
	}

	public boolean isValid()
	{
		boolean isValid = true;

		// Example: "~FUND" splits into "" and "FUND", so userName is empty and the result is
		// false.
		if (userName == null || userName.isEmpty() || userName.equals(NO_USER))
		{
			isValid = false;
		}
		else if (portfolioName == null || portfolioName.isEmpty() || portfolioName.equals(NO_PORTOFLIO_NAME))
		{
			isValid = false;
		}

		return isValid;
	}

	// case insensitive
	public int compareTo(Object obj)
	{
		if (obj instanceof OEFieldPortfolioId)
		{
			OEFieldPortfolioId inPort = (OEFieldPortfolioId) obj;
			// Compares display strings ignoring case; an object of any other type compares as
			// equal (0).
			return this.getDisplayString().compareToIgnoreCase(inPort.getDisplayString());
		}
		return 0;
	}

	static String createPortfolioId(String userName, String portfolioName)
	{
		if (userName == null || userName.trim().isEmpty())
			userName = NO_USER;
		if (portfolioName == null || portfolioName.trim().isEmpty())
			portfolioName = NO_PORTOFLIO_NAME;
		// Example: createPortfolioId(null, "Growth") gives "NO_USER~Growth".
		return userName + SERVER_SEPARATOR + portfolioName;
	}

	static String[] parsePortfolioId(String portfolioId)
	{
		String[] values = portfolioId.split(SERVER_DELIMETER);
		// split drops trailing empty strings, so "ALICE~" and "" each give one part and fall back
		// to the placeholders.
		if (values.length < 2)
		{
			return NO_PORTFOLIO;
		}
		return values;
	}
	
	/**
	 * Unlike the instance parsing, these static helpers return the parts without upper-casing
	 * them.
	 */
	public static String parseUserNameFrom(String portfolioId)
	{
		String[] values = parsePortfolioId(portfolioId);
		return values[PORTFOLIO_USER_IDX];
	}

	public static String parsePortfolioNameFrom(String portfolioId)
	{
		String[] values = parsePortfolioId(portfolioId);
		return values[PORTFOLIO_NAME_IDX];
	}
	
	/**
	 * Built from both placeholders, so isValid on the result is false.
	 */
	public static OEFieldPortfolioId createEmptyPortfolioId()
	{
		return new OEFieldPortfolioId(NO_USER, NO_PORTOFLIO_NAME);
	}
}
