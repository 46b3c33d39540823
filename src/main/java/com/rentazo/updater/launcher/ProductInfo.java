/*
 * Holds the metadata of one product package, filled either through setters or through key/value
 * pairs that add() maps onto fields, together with launch statistics and the jar validation state.
 * add(NodeList) takes the first DOM node's name and text and passes them to add(String, String),
 * which routes known keys to setters and turns the publish and mandatory dates into epoch
 * milliseconds through toDateTimestamp. Each timestamp uses 0 for unset, which the has...Timestamp
 * checks and the mandatory-date tests rely on. The date tests compare calendar year, month and day
 * in the default time zone, and compare orders dotted version strings numerically.
 */
package com.rentazo.updater.launcher;

import com.rentazo.updater.JarTamperVerifier;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProductInfo
{
	private ProductTypeEnum productType;
	private String productName;
	private String productDisplayName;
	private String productDescription;
	private String productVersion;
	private String learnMoreURL;
	/**
	 * Epoch milliseconds; 0 means unset here and in the three timestamp fields below.
	 */
	private long publishedTimestamp;
	private long mandatoryTimestamp;
	private long expiresTimestamp;
	private long lastOpenedTimestamp;
	private int numberOfUses;
	private int hoursUsed;
	private String packageInfoVersion;
	private boolean mostRecentlyLaunched = false;
	/**
	 * Stays notSigned until setJarValidation stores a verifier result.
	 */
	private JarTamperVerifier.validationState jarState = JarTamperVerifier.validationState.notSigned;

	public boolean isDefault()
	{
		return productType == ProductTypeEnum.DEFAULT;
	}

	public boolean isRelease()
	{
		return productType == ProductTypeEnum.RELEASE;
	}

	public boolean isOther()
	{
		// An unset (null) type counts as OTHER, matching the fallback of ProductTypeEnum.lookup.
		return productType == null || productType == ProductTypeEnum.OTHER;
	}

	public boolean isNew()
	{
		return isRelease() && !isDefault();
	}

	public void setProductType(final ProductTypeEnum inProductType)
	{
		productType = inProductType;
	}

	public ProductTypeEnum getProductType()
	{
		return productType;
	}

	public void setProductName(final String inProductName)
	{
		productName = inProductName;
	}

	public String getProductName()
	{
		return productName;
	}

	public void setProductDisplayName(final String inProductDisplayName)
	{
		productDisplayName = inProductDisplayName;
	}

	public String getProductDisplayName()
	{
		return productDisplayName;
	}

	public void setProductDescription(final String inProductDescription)
	{
		productDescription = inProductDescription;
	}

	public String getProductDescription()
	{
		return productDescription;
	}

	public String getProductVersion()
	{
		return productVersion;
	}

	/**
	 * Compares the stored version with other part by part and returns negative, zero or positive
	 * like a Comparator; a null version sorts before any non-null one.
	 */
	public int compare(String other)
	{
		// special cases
		if (productVersion == null && other == null)
			return 0;
		if (productVersion == null)
			return -1;
		if (other == null)
			return 1;

		Pattern dotSplitter = Pattern.compile("\\.");

		// split drops trailing empty parts, and the loop treats a missing part as 0, so "1.2"
		// equals "1.2.0".
		String[] myParts = dotSplitter.split(productVersion);
		String[] otherParts = dotSplitter.split(other);

		int maxVersions = Math.max(myParts.length, otherParts.length);
		for (int i = 0; i < maxVersions; ++i)
		{
			int myValue = 0;
			int otherValue = 0;

			// A part that is not a number, such as the empty one in "1..2", throws here; the catch
			// leaves any value not yet parsed at 0 and the comparison goes on with those values.
			try
			{
				if (i < myParts.length)
					myValue = Integer.parseInt(myParts[i]);
				if (i < otherParts.length)
					otherValue = Integer.parseInt(otherParts[i]);
			}
			catch (NumberFormatException e)
			{
				// ignore
			}

			if (myValue == otherValue)
				continue;

			// The first differing position decides, numerically rather than as text: "1.2.3"
			// against "1.10" stops at 2 versus 10 and returns a negative number.
			return Integer.compare(myValue, otherValue);
		}

		return 0;
	}

	public void setProductVersion(final String inProductVersion)
	{
		productVersion = inProductVersion;
	}

	public String getLearnMoreURL()
	{
		return learnMoreURL;
	}

	public void setLearnMoreURL(String url)
	{
		learnMoreURL = url;
	}

	public boolean isMostRecentlyLaunched()
	{
		return mostRecentlyLaunched;

	}

	public void setMostRecentlyLaunched(boolean mostRecentlyLaunched)
	{
		this.mostRecentlyLaunched = mostRecentlyLaunched;
	}

	public long getLastOpenedTimestamp()
	{
		return lastOpenedTimestamp;
	}

	public void setLastOpenedTimestamp(long ts)
	{
		lastOpenedTimestamp = ts;
	}

	public boolean hasLastOpenedTimestamp()
	{
		return lastOpenedTimestamp != 0;
	}

	public long getPublishedTimestamp()
	{
		return publishedTimestamp;
	}

	public void setPublishedTimestamp(long timestamp)
	{
		publishedTimestamp = timestamp;
	}

	/**
	 * Uses the same parsing as the "publish" key in add(); an unparseable string stores 0, which
	 * reads as unset.
	 */
	public void setPublishedDate(String dateStr)
	{
		publishedTimestamp = toDateTimestamp(dateStr);
	}

	public long getMandatoryTimestamp()
	{
		return mandatoryTimestamp;
	}

	public void setMandatoryTimestamp(long timestamp)
	{
		mandatoryTimestamp = timestamp;
	}

	/**
	 * An unparseable string stores 0, so hasMandatoryTimestamp then returns false.
	 */
	public void setMandatoryDate(String dateStr)
	{
		mandatoryTimestamp = toDateTimestamp(dateStr);
	}

	public boolean hasMandatoryTimestamp()
	{
		return mandatoryTimestamp != 0;
	}

	public void setPackageInfoVersion(String value)
	{
		this.packageInfoVersion = value;

	}

	public String getPackageInfoVersion()
	{
		return this.packageInfoVersion;
	}

	/**
	 * Mandatory date is set, and today is same date or after mandatory date
	 */
	public boolean isMandatoryNow()
	{
		// Without a mandatory date the product is never mandatory, whatever today's date is.
		if (!hasMandatoryTimestamp())
		{
			return false;
		}
		long nowMsec = System.currentTimeMillis();
		// Only calendar days are compared, so this turns true from local midnight on the mandatory
		// day, not from the stored time of day.
		return isDateSameOrAfter(nowMsec, getMandatoryTimestamp());
	}

	/**
	 * Mandatory date is set, and tomorrow is the mandatory date
	 */
	public boolean isMandatoryTomorrow()
	{
		if (!hasMandatoryTimestamp())
		{
			return false;
		}
		// one day in milliseconds
		final long tomorrowMsec = System.currentTimeMillis() + 86400000L;
		// Adds a fixed 24 hours to now and checks whether that instant falls on the mandatory day
		// in the default time zone.
		return isSameDate(tomorrowMsec, getMandatoryTimestamp());
	}

	public long getExpiresAfterTimestamp()
	{
		return expiresTimestamp;
	}

	public void setExpiresAfterTimestamp(long timestamp)
	{
		expiresTimestamp = timestamp;
	}

	public boolean hasExpiresTimestamp()
	{
		return expiresTimestamp != 0;
	}

	/**
	 * @return true if timestampA's date is same date or after timestampB's date
	 */
	private boolean isDateSameOrAfter(long timestampA, long timestampB)
	{
		boolean dateASameAfterB = true;
		final GregorianCalendar calA = new GregorianCalendar();
		calA.setTimeInMillis(timestampA);
		final GregorianCalendar calB = new GregorianCalendar();
		calB.setTimeInMillis(timestampB);
		final int yearA = calA.get(Calendar.YEAR);
		final int monthA = calA.get(Calendar.MONTH);
		final int dateA = calA.get(Calendar.DATE);
		final int yearB = calB.get(Calendar.YEAR);
		final int monthB = calB.get(Calendar.MONTH);
		final int dateB = calB.get(Calendar.DATE);

		// Fields are compared from most to least significant and time of day is ignored, so 23:00
		// and 00:00:01 on the same day fall through every check to true.
		if (yearA > yearB)
		{
			return true;
		}
		if (yearA < yearB)
		{
			return false;
		}
		if (monthA > monthB)
		{
			return true;
		}
		if (monthA < monthB)
		{
			return false;
		}
		if (dateA > dateB)
		{
			return true;
		}
		if (dateA < dateB)
		{
			return false;
		}
		return dateASameAfterB;
	}

	private boolean isSameDate(long timestampA, long timestampB)
	{
		boolean datesSame = true;

		final GregorianCalendar calA = new GregorianCalendar();
		calA.setTimeInMillis(timestampA);
		final GregorianCalendar calB = new GregorianCalendar();
		calB.setTimeInMillis(timestampB);

		final int yearA = calA.get(Calendar.YEAR);
		final int monthA = calA.get(Calendar.MONTH);
		final int dateA = calA.get(Calendar.DATE);

		final int yearB = calB.get(Calendar.YEAR);
		final int monthB = calB.get(Calendar.MONTH);
		final int dateB = calB.get(Calendar.DATE);

		// Any difference in year, month or day means different days; hours and minutes play no
		// part.
		if (yearA != yearB)
		{
			return false;
		}
		if (monthA != monthB)
		{
			return false;
		}
		if (dateA != dateB)
		{
			return false;
		}
		return datesSame;
	}

	public int getNumberOfUses()
	{
		return numberOfUses;
	}

	public void setNumberOfUses(int value)
	{
		numberOfUses = value;
	}

	public int getHoursUsed()
	{
		return hoursUsed;
	}

	public void setHoursUsed(int value)
	{
		hoursUsed = value;
	}

	public void setJarValidation(JarTamperVerifier.validationState result)
	{
		jarState = result;
	}

	public JarTamperVerifier.validationState getValidationState()
	{
		return jarState;
	}

	public void add(NodeList element)
	{
		// An empty list is ignored; with several nodes only the first is used, its name as key and
		// its text content, including descendant text, as value.
		if (element.getLength() >= 1)
		{
			Node node = element.item(0);
			String value = node.getTextContent();
			String key = node.getNodeName();

			add(key, value);
		}

	}

	public void add(String key, String value)
	{
		// Null or empty keys and values are ignored, so an empty element never clears a field
		// already set.
		if (key == null || key.isEmpty() || value == null || value.isEmpty())
		{
			return;
		}

		// Keys match case-sensitively; keys not listed here fall through and change nothing.
		if (key.equals("productType"))
		{
			// lookup is an instance method, so any constant can serve as receiver; an unrecognized
			// type string becomes OTHER rather than null.
			setProductType(ProductTypeEnum.DEFAULT.lookup(value));
		}
		else if (key.equals("package"))
		{
			setProductName(value);
		}
		else if (key.equals("displayName"))
		{
			setProductDisplayName(value);
		}
		else if (key.equals("description"))
		{
			setProductDescription(value);
		}
		else if (key.equals("version"))
		{
			setProductVersion(value);
		}
		else if (key.equals("packageVersion"))
		{
			setPackageInfoVersion(value);
		}
		else if (key.equals("learnMoreURL"))
		{
			setLearnMoreURL(value);
		}
		else if (key.equals("publish"))
		{
			setPublishedTimestamp(toDateTimestamp(value));
		}
		else if (key.equals("mandatory"))
		{
			setMandatoryTimestamp(toDateTimestamp(value));
		}
	}

	/**
	 * Parses "year.month.day" into epoch milliseconds at 00:00:01 local time on that day,
	 * returning 0 for anything else.
	 */
	private long toDateTimestamp(String dateValue)
	{
		long timestamp = 0;
		Pattern dotSplitter = Pattern.compile("\\.");

		String[] dateParts = dotSplitter.split(dateValue);
		// Exactly three dot-separated parts are needed; two or four parts return 0.
		if (dateParts.length == 3)
		{
			try
			{
				int year = Integer.parseInt(dateParts[0]);
				int month = Integer.parseInt(dateParts[1]);
				int date = Integer.parseInt(dateParts[2]);

				// Out-of-range numbers return 0, but a day too large for its month still passes,
				// such as day 31 in a 30-day month, and the lenient calendar rolls it into the
				// next month.
				if (year >= 2000 && year <= 9999 && month >= 1 && month <= 12 && date >= 1 && date <= 31)
				{
					// The calendar starts at the current time in the default zone, so each field
					// down to milliseconds is overwritten below to make the result depend only on
					// the parsed date.
					final GregorianCalendar cal = new GregorianCalendar();
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, month - 1);
					cal.set(Calendar.DATE, date);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 1);
					cal.set(Calendar.MILLISECOND, 0);
					timestamp = cal.getTimeInMillis();
				}
			}
			catch (Exception ex)
			{
				// ignore
			}
		}
		return timestamp;
	}

	@Override
	public String toString()
	{
		// An unset productType prints as null.
		final StringBuilder sb = new StringBuilder("Product Info: " + (getProductType() == null ? null : getProductType().getProductTypeDisplayName()) + System.lineSeparator());
		sb.append("Name: " + getProductName());
		sb.append("<" + isMostRecentlyLaunched() + ">, ");
		sb.append("Display Name: " + getProductDisplayName());
		sb.append(", ");
		sb.append("Description: " + getProductDescription());
		sb.append(System.lineSeparator());
		sb.append("Version: " + getProductVersion());
		sb.append(", ");
		sb.append("Info URL: " + getLearnMoreURL());
		sb.append(System.lineSeparator());
		// Unset timestamps of 0 print as the epoch start rather than as absent.
		sb.append("Published: " + new Date(getPublishedTimestamp()));
		sb.append(System.lineSeparator());
		sb.append("Mandatory: " + new Date(getMandatoryTimestamp()));
		sb.append(System.lineSeparator());
		sb.append("Expires: " + new Date(getExpiresAfterTimestamp()));
		sb.append(System.lineSeparator());
		sb.append("Last Opened: " + new Date(getLastOpenedTimestamp()));
		sb.append(System.lineSeparator());
		sb.append("Launch Count: " + getNumberOfUses());
		sb.append(", ");
		sb.append("Hours Used: " + getHoursUsed());
		sb.append(System.lineSeparator());
		sb.append("Jar State:" + getValidationState());
		sb.append(System.lineSeparator());
		return sb.toString();
	}

}
