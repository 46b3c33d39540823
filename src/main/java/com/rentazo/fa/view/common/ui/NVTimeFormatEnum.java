/*
 * Lists SimpleDateFormat time patterns, 12-hour with an am/pm marker and 24-hour, each flagged as
 * commonly used or not. Formatting builds a new SimpleDateFormat on every call, so no formatter
 * state is shared between calls. A null date formats to an empty string.
 */
package com.rentazo.fa.view.common.ui;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formatting of times
 */
public enum NVTimeFormatEnum
{
	TIMEB_hhmm_a("hh:mm a", true),

	TIMEB_hhmma("hh:mma"),

	TIMEB_hmm_a("h:mm a", true),

	TIMEB_hmma("h:mma"),

	TIMEB_hh_a("hh a"),

	TIMEB_hha("hha"),

	TIMEB_h_a("h a"),

	TIMEB_ha("ha", true),

	TIMEB_hhmmss_a("hh:mm:ss a", true),

	TIMEB_hhmmssa("hh:mm:ssa"),

	TIMEB_hmmss_a("h:mm:ss a", true),

	TIMEB_hmmssa("h:mm:ssa"),

	TIMEB_HHmmss("HH:mm:ss"),

	TIMEB_Hmmss("H:mm:ss", true),

	TIMEB_HHmm("HH:mm"),

	TIMEB_Hmm("H:mm", true),

	TIMEB_HH("HH"),

	TIMEB_H("H");

	private String pattern = null;

	/**
	 * Stays false for constants built with the one-argument constructor, so only those passing
	 * true report isCommon.
	 */
	private boolean common = false;

	public static NVTimeFormatEnum getDefault()
	{
		return TIMEB_hhmm_a;
	}

	/**
	 * @param pattern
	 *            date format pattern
	 */
	private NVTimeFormatEnum(String pattern)
	{
		this.pattern = pattern;
	}

	/**
	 * @param pattern
	 *            date format pattern
	 * @param common
	 *            if this format is commonly-used
	 */
	private NVTimeFormatEnum(String pattern, boolean common)
	{
		this.pattern = pattern;
		this.common = common;
	}

	/**
	 * @return the pattern
	 */
	public String getPattern()
	{
		return pattern;
	}

	public boolean isCommon()
	{
		return common;
	}

	public String format(Date datetime)
	{
		if (datetime == null)
			return "";
		// A new formatter per call, since SimpleDateFormat instances keep mutable state.
		return new SimpleDateFormat(getPattern()).format(datetime);
	}

	public static String format(String pattern, Date datetime)
	{
		if (datetime == null)
			return "";
		if (pattern == null)
			pattern = getDefault().getPattern();
		return new SimpleDateFormat(pattern).format(datetime);

	}

	public static boolean isAmTime(Date datetime)
	{
		// Uses the default time zone and locale, so 11:59 reads as AM and 12:00 as PM.
		Calendar cal = Calendar.getInstance();
		cal.setTime(datetime);
		return (cal.get(Calendar.AM_PM) == Calendar.AM);
	}
}
