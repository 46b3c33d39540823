package com.rentazo.fa.data.oe.settings;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import com.rentazo.fa.view.filefilters.FileFilterConstants;

/**
 * Automatic export settings of one order entry view (an account tab or the execution tracking
 * view). The id names the view the settings belong to, the name is what the preferences combo
 * shows.
 *
 * Exactly one schedule is meant to be selected: every n minutes, every n seconds or once a day at
 * a time of day. The views pick the first selected one in that order.
 *
 * The daily time is kept as a Date of which only the time of day counts. As text (layouts) it is
 * written with DateFormat.getTimeInstance(DateFormat.MEDIUM) in the default locale, and
 * setExportDaily(String) reads that form back.
 */
public class AutoExportSettings implements Cloneable
{
	/** Start value of the minutes spinner. */
	public static final long DEFAULT_EXPORT_INTERVAL = 1;
	/** Start value of the seconds spinner. */
	public static final long DEFAULT_EXPORT_INTERVAL_SECONDS = 30;

	private String id;
	private String name;

	private boolean exportOn;
	private boolean exportIntervalSelected = true;
	private long exportInterval = DEFAULT_EXPORT_INTERVAL;
	private boolean exportIntervalSecondsSelected;
	private long exportIntervalSeconds = DEFAULT_EXPORT_INTERVAL_SECONDS;
	private boolean exportDailySelected;
	private Date exportDaily;

	private File exportFile;
	private int filterId = FileFilterConstants.ALL_COMMA;
	private boolean appendTimeStamp;

	public AutoExportSettings()
	{
	}

	/**
	 * Takes over every value of other, the id and name included. A null other changes nothing.
	 */
	public void copy(AutoExportSettings other)
	{
		if (other == null || other == this)
			return;
		id = other.id;
		name = other.name;
		exportOn = other.exportOn;
		exportIntervalSelected = other.exportIntervalSelected;
		exportInterval = other.exportInterval;
		exportIntervalSecondsSelected = other.exportIntervalSecondsSelected;
		exportIntervalSeconds = other.exportIntervalSeconds;
		exportDailySelected = other.exportDailySelected;
		exportDaily = other.exportDaily == null ? null : new Date(other.exportDaily.getTime());
		exportFile = other.exportFile;
		filterId = other.filterId;
		appendTimeStamp = other.appendTimeStamp;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		AutoExportSettings copy = (AutoExportSettings) super.clone();
		if (exportDaily != null)
			copy.exportDaily = new Date(exportDaily.getTime());
		return copy;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isExportOn()
	{
		return exportOn;
	}

	public void setExportOn(boolean exportOn)
	{
		this.exportOn = exportOn;
	}

	public boolean isExportIntervalSelected()
	{
		return exportIntervalSelected;
	}

	public void setExportIntervalSelected(boolean exportIntervalSelected)
	{
		this.exportIntervalSelected = exportIntervalSelected;
	}

	/** The interval in minutes. */
	public long getExportInterval()
	{
		return exportInterval;
	}

	public void setExportInterval(long exportInterval)
	{
		this.exportInterval = exportInterval;
	}

	public boolean isExportIntervalSecondsSelected()
	{
		return exportIntervalSecondsSelected;
	}

	public void setExportIntervalSecondsSelected(boolean exportIntervalSecondsSelected)
	{
		this.exportIntervalSecondsSelected = exportIntervalSecondsSelected;
	}

	/** The interval in seconds. */
	public long getExportIntervalSeconds()
	{
		return exportIntervalSeconds;
	}

	public void setExportIntervalSeconds(long exportIntervalSeconds)
	{
		this.exportIntervalSeconds = exportIntervalSeconds;
	}

	public boolean isExportDailySelected()
	{
		return exportDailySelected;
	}

	public void setExportDailySelected(boolean exportDailySelected)
	{
		this.exportDailySelected = exportDailySelected;
	}

	/** The time of day of the daily export, or null when none is set. */
	public Date getExportDaily()
	{
		return exportDaily;
	}

	public void setExportDaily(Date exportDaily)
	{
		this.exportDaily = exportDaily;
	}

	/**
	 * Reads a time written with the medium time format of the default locale. Text that does not
	 * parse (or null) clears the daily time.
	 */
	public void setExportDaily(String time)
	{
		if (time == null || time.trim().length() == 0)
		{
			exportDaily = null;
			return;
		}
		try
		{
			exportDaily = DateFormat.getTimeInstance(DateFormat.MEDIUM).parse(time.trim());
		} catch (ParseException e)
		{
			exportDaily = null;
		}
	}

	public File getExportFile()
	{
		return exportFile;
	}

	public void setExportFile(File exportFile)
	{
		this.exportFile = exportFile;
	}

	/** A null or empty path clears the file. */
	public void setExportFile(String path)
	{
		this.exportFile = (path == null || path.length() == 0) ? null : new File(path);
	}

	/** One of the FileFilterConstants ids. */
	public int getFilterId()
	{
		return filterId;
	}

	public void setFilterId(int filterId)
	{
		this.filterId = filterId;
	}

	/** Text that is not a number leaves the filter id as it is. */
	public void setFilterId(String filterId)
	{
		if (filterId == null)
			return;
		try
		{
			this.filterId = Integer.parseInt(filterId.trim());
		} catch (NumberFormatException e)
		{
			// keep the current filter
		}
	}

	public boolean isAppendTimeStamp()
	{
		return appendTimeStamp;
	}

	public void setAppendTimeStamp(boolean appendTimeStamp)
	{
		this.appendTimeStamp = appendTimeStamp;
	}

	/** The name, as the preferences combo shows it. */
	@Override
	public String toString()
	{
		return name != null ? name : String.valueOf(id);
	}
}
