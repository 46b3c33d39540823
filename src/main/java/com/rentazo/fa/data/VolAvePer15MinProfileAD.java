package com.rentazo.fa.data;

import com.rentazo.util.StringOut;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Value is current volume divided by the share of the 60-day average volume (12040) expected so
 * far today, where the share comes from the 15-minute profile (14201). A result of 1.25 means 25%
 * more volume than usual by this time.
 */
public class VolAvePer15MinProfileAD extends DoubleAD
{
	private final static String ZERO_STRING = "0.00";
	private final static String PERCENT_STRING = "%";
	private final static String PIPE = "\\|";
	/**
	 * 900 seconds is one 15-minute profile interval.
	 */
	private final static int SECONDS_PER_INTERVAL = 900;
	private final static String ERR = "ERR";
	/**
	 * Parsed from the profile string only while null or empty, then reused on every later call.
	 */
	private volatile CopyOnWriteArrayList<Long> averageVolumes;
	/**
	 * Sum of the scaled interval volumes; every interval share is taken against this total.
	 */
	private volatile long totalAverageVolume = 0;
	private int secondsIntoMarket;
	private final Lock avgVolLock = new ReentrantLock();
	
	private static boolean debug = false;

	public VolAvePer15MinProfileAD()
	{
		super();
	}

	/**
	 * @param inID id to be used for this AD.
	 */
	public VolAvePer15MinProfileAD(int inID)
	{
		super(inID);
	}

	/**
	 * @param parent SymbolData this Attribute is a part of
	 * @param inID   number to uniquely identify this attribute to the parent
	 */
	public VolAvePer15MinProfileAD(SymbolData parent, int inID)
	{
		super(parent, inID);
	}

	public Object getValue()
	{
		return getDoubleValue();
	}

	private void subscribeToFields()
	{
		SymbolData symbolData = this.getParent();
		if (symbolData != null)
		{
			//Get all the inputs to this AD
			// use Current Volume field (118) if market is open
			// secondsIntoMarket is updated from the MinSinceOpen attribute (3855)
			NumberAD currentVolumeAD = (LongAD) symbolData.getAttribute(118);
			MinSinceOpenAD minSinceOpenAD = (MinSinceOpenAD) symbolData.getAttribute(3855);
			if (minSinceOpenAD != null)
			{
				// If 3855 is missing, secondsIntoMarket keeps its last value, which starts at 0.
				secondsIntoMarket = minSinceOpenAD.getSecondsIntoMarket();
				if (debug)
				{
					StringOut.println("secondsIntoMarket for subscribeToFields = " + secondsIntoMarket);
				}
			}
			// At or before the open, 12010 stands in for current volume and is subscribed if it is
			// not present yet.
			if (secondsIntoMarket <= 0)
			{
				// market is closed so use previous close volume field
				currentVolumeAD = (NumberAD) symbolData.getAttribute(12010);
				if (currentVolumeAD == null)
				{
					FieldID pCloseFieldID = FieldIDList.get(12010);
					if (pCloseFieldID != null)
					{
						symbolData.subscribeFID(pCloseFieldID);
					}
				}
			}
			StringAD fifteenMinVolProfile21DayAD = (StringAD) symbolData.getAttribute(14201);
			if (fifteenMinVolProfile21DayAD == null)
			{
				//try to subscribe again because someone requested us and 
				//we were not successful before
				FieldID fifteenMinVolProfile21DayFieldID = FieldIDList.get(14201);
				if (fifteenMinVolProfile21DayFieldID != null)
				{
					symbolData.subscribeFID(fifteenMinVolProfile21DayFieldID);
				}
			}
		}
	}

	public double getDoubleValue()
	{
		double returnValue = 0d;
		SymbolData symbolData = this.getParent();
		if (symbolData != null)
		{
			if (debug)
			{
				StringOut.println("symbolData = " + symbolData.getSubscribedSymbolString());
			}

			// Subscription happens lazily on the first read that finds the inputs unsubscribed.
			if (!isSubscribed())
			{
				//get all attributes, we were not subscribed to before
				subscribeToFields();
			}
			//Get all the inputs to this AD
			// use Current Volume field (118) if market is open
			// secondsIntoMarket is updated from the MinSinceOpen attribute (3855)
			NumberAD currentVolumeAD = (LongAD) symbolData.getAttribute(118);
			MinSinceOpenAD minSinceOpenAD = (MinSinceOpenAD) symbolData.getAttribute(3855);
			if (minSinceOpenAD != null)
			{
				secondsIntoMarket = minSinceOpenAD.getSecondsIntoMarket();
				if (debug)
				{
					StringOut.println("secondsIntoMarekt = " + secondsIntoMarket);
				}
			}
			if (secondsIntoMarket <= 0)
			{
				// market is closed so use previous close volume field
				currentVolumeAD = (NumberAD) symbolData.getAttribute(12010);
			}

			StringAD fifteenMinVolProfile21DayAD = (StringAD) symbolData.getAttribute(14201);

			// Both inputs are required; otherwise the method returns 0 and leaves the stored value
			// alone.
			if (fifteenMinVolProfile21DayAD != null
					&& currentVolumeAD != null)
			{
				double currentVolume = currentVolumeAD.getDoubleValue();
				if (debug)
				{
					StringOut.println("currentVolume = " + currentVolume);
				}

				double averageVolumeSoFar = calculateAveVolumeSoFar(fifteenMinVolProfile21DayAD);
				if (debug)
				{
					StringOut.println("averageVolumeSoFar = " + averageVolumeSoFar);
				}

				//Do this to avoid divide by zero
				if (averageVolumeSoFar != 0)
				{
					// E.g. 500,000 traded against 400,000 expected so far gives 1.25.
					returnValue = currentVolume / averageVolumeSoFar;
					if (debug)
					{
						StringOut.println("returnValue = " + returnValue);
					}

					//only do it if diff is at least 0.0001
					if (Math.abs(returnValue - super.getDoubleValue()) >= 0.0001)
					{
						// The returned value is always the fresh ratio; only the stored copy skips
						// changes under 0.0001.
						super.setValue(returnValue);
					}
				}
			}
		}
		return returnValue;
	}

	private double calculateAveVolumeSoFar(StringAD fifteenMinVolProfile21DayAD)
	{
		float dayPercentOver = getPercentageIntoDay(fifteenMinVolProfile21DayAD);
		//Handle missing profile data or times when the market is not open.
		//Need to set it to 1 so it doesn't affect the calculation
		if (dayPercentOver <= 0)
		{
			dayPercentOver = 1;
			if (debug)
			{
				StringOut.println("dayPercent <= 0 so set to 1");
			}
		}
		double averageVolumeSoFar = 0d;

		SymbolData symbolData = this.getParent();
		if (symbolData != null)
		{
			// A missing 12040 triggers a subscribe and yields 0 on this call, which the caller
			// treats as no value.
			NumberAD volAvg60AD = (NumberAD) symbolData.getAttribute(12040);
			if (volAvg60AD == null)
			{
				//Subscribe again in case we were not subscribed earlier
				FieldID volAvg60FID = FieldIDList.get(12040);
				if (volAvg60FID != null)
				{
					symbolData.subscribeFID(volAvg60FID);
				}
			}

			if (volAvg60AD != null)
			{
				double volAvg60 = volAvg60AD.getDoubleValue();
				if (debug)
				{
					StringOut.println("volAvg60 = " + volAvg60);
				}

				// E.g. 0.25 of the day over with a 60-day average of 2,000,000 gives 500,000.
				averageVolumeSoFar = dayPercentOver * volAvg60;
			}
		}

		return averageVolumeSoFar;
	}

	private float getPercentageIntoDay(StringAD fifteenMinVolProfile21DayAD)
	{
		float dayPercentOver = 0;
		if (fifteenMinVolProfile21DayAD != null)
		{
			String fifteenMinVolProfile21Day = fifteenMinVolProfile21DayAD.toString();

			if (fifteenMinVolProfile21Day != null)
			{
				if (debug)
				{
					StringOut.println("fifteenMinVolProfile21Day = " + fifteenMinVolProfile21Day);
				}

				averageVolumes = getAverageVolumes(fifteenMinVolProfile21Day);
				if (debug)
				{
					StringOut.println("averageVolumes = " + averageVolumes);
				}

				float prevAvgVolPct = getPrevAvgVolPct();
				if (debug)
				{
					StringOut.println("prevAvgVolPct = " + prevAvgVolPct);
				}

				float currAvgVolPct = getCurrAvgVolPct();
				if (debug)
				{
					StringOut.println("currAvgVolPct = " + currAvgVolPct);
				}

				int secondsOffset = getSecondsOffset();
				if (debug)
				{
					StringOut.println("secondsOffset = " + secondsOffset);
				}
				// Share of completed intervals plus the current interval's share prorated by
				// seconds into it, as a fraction. E.g. 2,000 s in gives 2 intervals and a 200 s
				// offset; with 10% before and 6% now, (10 + 200 * 6 / 900) / 100 = 0.1133.
				dayPercentOver = (prevAvgVolPct + (secondsOffset * (currAvgVolPct / SECONDS_PER_INTERVAL))) / 100;

				if (debug)
				{
					StringOut.println("dayPercentOver = " + dayPercentOver);
				}

			}
		}
		return dayPercentOver;
	}

	private CopyOnWriteArrayList<Long> getAverageVolumes(String inputString)
	{
		// Only the first non-empty parse sticks; later profile strings are ignored while the list
		// has entries.
		if (averageVolumes == null || averageVolumes.size() <= 0)
		{
			try
			{
				avgVolLock.lock();
				if (averageVolumes != null && averageVolumes.size() > 0)
				{
					return averageVolumes;
				}

				//only parsed while the list is still empty
				//decompose the String into tokens
				long parsedTotal = 0;
				CopyOnWriteArrayList<Long> parsedVolumes = new CopyOnWriteArrayList<Long>();
				// split takes a regex, so the pipe is escaped.
				String[] tokens = inputString.split(PIPE);
				for (String volumeString : tokens)
				{
					if (!volumeString.isEmpty() && !volumeString.equals(ERR))
					{
						// A bad token throws here; nothing parsed is kept, so the next call
						// parses again.
						long avgVolume = Long.valueOf(volumeString);
						//scale each interval volume by 100
						avgVolume = avgVolume * 100;
						// The scaling cancels in every percentage, but getTotalVolume and the
						// per-interval and per-minute getters return scaled values.
						parsedVolumes.add(avgVolume);
						parsedTotal += avgVolume;
					}
				}
				totalAverageVolume = parsedTotal;
				averageVolumes = parsedVolumes;
			}
			catch (NumberFormatException nfe)
			{
				StringOut.printException(nfe);
				if (averageVolumes == null)
				{
					averageVolumes = new CopyOnWriteArrayList<Long>();
				}
			}
			finally
			{
				avgVolLock.unlock();
			}
		}
		if (debug)
		{
			StringOut.println("totalAverageVolume = " + totalAverageVolume);
		}
		return averageVolumes;
	}

	private float getPrevAvgVolPct()
	{
		float prevAvgVolPct = 0;
		long prevAvgVolume = 0;
		int intervalsIntoMarket = getIntervalsIntoMarket();
		if (intervalsIntoMarket > 0)
		{
			//calculate total average volume for previous interval
			Iterator<Long> avgVolumeIterator = averageVolumes.iterator();
			// Sums the completed intervals, capped at the list size, so after the last interval
			// this reaches 100%.
			for (int i = 0; avgVolumeIterator.hasNext() && i < intervalsIntoMarket; i++)
			{
				Long avgVolume = avgVolumeIterator.next();
				if (avgVolume != null)
				{
					prevAvgVolume += avgVolume;
				}
			}
			if (debug)
			{
				StringOut.println("prevAvgVolume = " + prevAvgVolume);
			}
			if (totalAverageVolume > 0)
			{
				prevAvgVolPct = ((float) prevAvgVolume / totalAverageVolume) * 100;
			}
		}

		return prevAvgVolPct;
	}

	private float getCurrAvgVolPct()
	{
		//this is average volume for the next interval
		float nextAvgVolPct = 0f;
		if (averageVolumes != null)
		{
			try
			{
				int intervalsIntoMarket = getIntervalsIntoMarket();
				// Past the last profile interval the current share is 0, so the fraction stops
				// growing.
				if (intervalsIntoMarket < averageVolumes.size())
				{
					// A negative secondsIntoMarket can give a negative index; get then throws and
					// the catch below leaves the share at 0.
					long nextAvgVolume = averageVolumes.get(intervalsIntoMarket);
					if (debug)
					{
						StringOut.println("nextAvgVolume = " + nextAvgVolume);
					}
					if (totalAverageVolume > 0)
					{
						nextAvgVolPct = ((float) nextAvgVolume / totalAverageVolume) * 100;
					}
				}
			}
			catch (Exception e)
			{
				StringOut.printException(e);
			}
		}

		return nextAvgVolPct;
	}

	private int getSecondsOffset()
	{
		int intervalsIntoMarket = getIntervalsIntoMarket();
		int secondsInPastIntervals = intervalsIntoMarket * SECONDS_PER_INTERVAL;
		if (debug)
		{
			StringOut.println("secondsInPastInterval = " + secondsInPastIntervals);
		}
		// For non-negative input this is 0 to 899 seconds into the current interval.
		return secondsIntoMarket - secondsInPastIntervals;
	}

	private int getIntervalsIntoMarket()
	{
		if (debug)
		{
			StringOut.println("secondsIntoMarket = " + secondsIntoMarket);
		}
		//number of complete 15 minute intervals since the open
		int minutes = secondsIntoMarket / 60;
		// Integer division truncates: 899 s gives 0 intervals and 900 s gives 1.
		int intervals = minutes / 15;
		if (debug)
		{
			StringOut.println("intervals = " + intervals);
		}

		// the avgVolumes list is 0 based
		return intervals;
	}

	public long getTotalVolume()
	{
		return this.totalAverageVolume;
	}

	public long getCumulativeAvgVolumeAtInterval(int interval)
	{
		long cumAvgVol = 0;

		for (int i = 0; i <= interval && i < averageVolumes.size(); i++)
		{
			cumAvgVol += averageVolumes.get(i);
		}

		return cumAvgVol;
	}

	public long getAvgVolumeAtMinute(int minute)
	{
		long volume = 0;

		int interval = minute / 15;
		long intervalVolume = getAvgVolumeAtInterval(interval);
		// Integer division: a scaled interval volume of 15,007 gives 1,000 per minute.
		volume = intervalVolume / 15;
		return volume;
	}

	public long getAvgVolumeAtInterval(int interval)
	{
		long volume = 0;

		// Out-of-range intervals give 0.
		if (interval >= 0 && interval < averageVolumes.size())
		{
			volume = this.averageVolumes.get(interval);
		}
		return volume;
	}

	/**
	 * This method returns the interval's share of the total average volume.
	 *
	 * @param interval the interval we are interested in
	 *
	 * @return a fraction, e.g. 1 percent = .01
	 */
	public double getNormalizedVolumePercentAtInterval(int interval)
	{
		double normalized = 0;
		if (interval >= 0 && interval < averageVolumes.size())
		{
			long volume = this.averageVolumes.get(interval);
			if (totalAverageVolume > 0)
			{
				normalized = (double) volume / (double) totalAverageVolume;
			}
		}
		return normalized;
	}

	/**
	 * This method returns normalized volume percent for a given minute.
	 * the 15 minutes of AVP 14201 are normalized to a minute.
	 *
	 * @param minute we want a percent for.
	 *
	 * @return a percentage fraction, e.g. 1 percent = .01
	 */
	public double getNormalizedVolumePercentAtMinute(int minute)
	{
		double normalized = 0.0;
		int interval = minute / 15;
		double percent = getNormalizedVolumePercentAtInterval(interval);
		// E.g. an interval share of 0.06 gives 0.004 for each of its minutes.
		normalized = percent / 15.0d;
		return normalized;
	}

	public List<Long> getAverageVolumeList()
	{
		// Returns the cached list itself, which is null until the first parse.
		return this.averageVolumes;
	}

	public String getFormattedString()
	{
		String returnString = ZERO_STRING;

		// getValue recomputes through getDoubleValue, so formatting can subscribe and update the
		// stored value.
		Double volPercent = (Double) getValue();
		if (volPercent != null
				&& !volPercent.isNaN()
				&& !volPercent.isInfinite())
		{
			//Convert the number into percentage number
			float fValue = volPercent.floatValue() * 100;
			returnString = (NumberFormatUtil.roundFloatToNearestCent(fValue)) + PERCENT_STRING;
		}

		return returnString;
	}

	public String toString()
	{
		return getFormattedString();
	}

	public boolean getHasValueReturned()
	{
		boolean hasReturned = false;

		SymbolData sd = this.getParent();
		if (sd != null)
		{
			if (!isSubscribed())
			{
				//get all attributes, we were not subscribed to before
				subscribeToFields();
			}

			StringAD fifteenMinVolProfile21DayAD = (StringAD) sd.getAttribute(14201);
			//Get all the inputs to this AD
			// use Current Volume field (118) if market is open
			NumberAD currentVolumeAD = (LongAD) sd.getAttribute(118);

			// Uses secondsIntoMarket from the last read without refreshing it from 3855.
			if (secondsIntoMarket <= 0)
			{
				// market is closed so use previous close volume field
				currentVolumeAD = (NumberAD) sd.getAttribute(12010);
			}

			if (fifteenMinVolProfile21DayAD != null
					&& currentVolumeAD != null)
			{
				hasReturned = fifteenMinVolProfile21DayAD.getHasValueReturned()
						&& currentVolumeAD.getHasValueReturned();
			}
		}
		return hasReturned;
	}

	public boolean isSubscribed()
	{
		boolean subscribed = false;

		SymbolData sd = this.getParent();
		if (sd != null)
		{
			StringAD fifteenMinVolProfile21DayAD = (StringAD) sd.getAttribute(14201);
			//Get all the inputs to this AD
			// use Current Volume field (118) if market is open
			NumberAD currentVolumeAD = (LongAD) sd.getAttribute(118);

			// Same as getHasValueReturned: secondsIntoMarket is not refreshed here.
			if (secondsIntoMarket <= 0)
			{
				// market is closed so use previous close volume field
				currentVolumeAD = (NumberAD) sd.getAttribute(12010);
			}
			if (fifteenMinVolProfile21DayAD != null
					&& currentVolumeAD != null)
			{
				subscribed = fifteenMinVolProfile21DayAD.isSubscribed()
						&& currentVolumeAD.isSubscribed();
			}
		}
		return subscribed;
	}

	public static boolean toggleDebug()
	{
		// Static flag, so it switches debug output for every instance at once.
		if (debug)
			debug = false;
		else
			debug = true;

		return debug;
	}

}
