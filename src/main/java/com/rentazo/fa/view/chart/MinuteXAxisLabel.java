/*
 * Computes the pixel positions and text of the x-axis tick marks, labels and grid lines for a
 * chart of minute bars. The constructor reads the market open and session length from the symbol
 * data and picks a label spacing in minutes. calculateHashPoints then chooses a finer tick
 * spacing, and calcLabels walks two cursors backward from the last filled bar with calcNextIndex.
 * calcNextIndex crosses into earlier trading days through findNewStartAndEndOfDay and
 * findFirstBarOfDay. Each chosen bar index becomes a pixel offset counted back from the final bar,
 * and calculateDailyPoints adds one grid per trading-day start. All arrays are filled during
 * construction and only read afterwards through the getters.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.util.MarketHours;
import com.rentazo.util.StringOut;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

public class MinuteXAxisLabel implements XAxisLabel {
	/**
	 * Largest label spacing in minutes; if labels would still be crowded at this spacing, the
	 * spacing becomes one whole session.
	 */
	private static final int MAX_MIN_INC = 240;
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("M/dd");
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
	/**
	 * Filled only in the branch that finds market hours; otherwise both stay 0, so midnight is
	 * treated as the open.
	 */
	private int numOfMinutesToDisplay;
	private int minutesInWorkDay;
	private int width;
	private Integer[] majorGrids = new Integer[0];
	private Integer[] dailyGrids = new Integer[0];
	private BarCollection barList;
	private Integer[] labelPoints;
	private String[] labelStrings;
	private Integer[] hashPoints;
	int marketStartHour;
	int marketStartMinute;

	public MinuteXAxisLabel(final BarCollection barList, final int width, final int numOfUnits, final int maxNumOfLabels,
			final boolean doIntradayLabel) {
		this.barList = barList;
		// Read the open time and session length from this attribute when present; otherwise use
		// the fallback branch below.
		MinSinceOpenAD minSinceOpen = (MinSinceOpenAD) barList.getSymbolData().getAttribute(3855);
		// --- If we have market hours use the custom lable ---
		if (minSinceOpen != null) {
			long marketStart = minSinceOpen.getStartOfMarketGMT();
			GregorianCalendar marketStartCal = new GregorianCalendar();
			marketStartCal.setTimeInMillis(marketStart);
			marketStartHour = marketStartCal.get(Calendar.HOUR_OF_DAY);
			marketStartMinute = marketStartCal.get(Calendar.MINUTE);
			minutesInWorkDay = minSinceOpen.getTotalMarketMinutes();
			// A session length of zero falls back to 390 minutes, so the later increment
			// arithmetic never uses 0.
			if (minutesInWorkDay == 0) {
				minutesInWorkDay = 390;
			}

			numOfMinutesToDisplay = numOfUnits;
			this.width = width;
			int minuteLabelIncrement = getMinuteLabelIncrement(maxNumOfLabels, numOfUnits, doIntradayLabel);
			calculateHashPoints(minuteLabelIncrement);
		} 
		else {
			// Without market hours the attributes are only checked for logging, and the chart gets
			// one label per 390-minute day.
			final SymbolAttributeData openAD = barList.getSymbolData()
					.getAttribute(209);
			final SymbolAttributeData closeAD = barList.getSymbolData().getAttribute(
					210);
			if (openAD == null) {
				StringOut.println("MIN_SINCE_OPEN and P_OPENTIME_SECONDS are null for "
						+ barList.getSymbolData()
								.getDisplaySymbolString());
			}

			if (closeAD == null) {
				StringOut.println("MIN_SINCE_OPEN and P_CLOSETIME_SECONDS are null for "
						+ barList.getSymbolData().getDisplaySymbolString());
			}
			minutesInWorkDay  = 390;
			numOfMinutesToDisplay = numOfUnits;
			this.width = width;
			int minuteLabelIncrement = getMinutesInWorkDay();
			calculateHashPoints(minuteLabelIncrement);
		}

	}

	/**
	 * Picks the smallest spacing from 1, 5, 15, 30, 60, 90, 120, 180 or 240 minutes that keeps the
	 * label count within maxNumOfLabels, using integer division. For 390 units and 10 labels:
	 * 390/5=78, 390/15=26 and 390/30=13 all exceed 10, but 390/60=6 does not, so the result is 60.
	 */
	private int getMinuteLabelIncrement(final int maxNumOfLabels, final int numOfUnits, final boolean doIntradayLabel) {
		int increment = 0;
		if (maxNumOfLabels >= numOfUnits) {
			increment = 1;
		} else if (maxNumOfLabels >= numOfUnits / 5) {
			increment = 5;
		} else if (maxNumOfLabels >= numOfUnits / 15) {
			increment = 15;
		} else if (maxNumOfLabels >= numOfUnits / 30) {
			increment = 30;
		} else if (maxNumOfLabels >= numOfUnits / 60) {
			increment = 60;
		} else if (maxNumOfLabels >= numOfUnits / 90) {
			increment = 90;
		} else if (maxNumOfLabels >= numOfUnits / 120) {
			increment = 120;
		} else if (maxNumOfLabels >= numOfUnits / 180) {
			increment = 180;
		} else if (maxNumOfLabels >= numOfUnits / MAX_MIN_INC) {
			increment = MAX_MIN_INC;
		} else {
			increment = getMinutesInWorkDay();
		}
		// When intraday labels are off, any computed spacing is replaced by one label per session.
		if (doIntradayLabel == false) {
			increment = getMinutesInWorkDay();
		}
		return increment;
	}

	/**
	 * get a string date for the chart label
	 * 
	 * @param format
	 *            - SimpleDateFormat format
	 * @param inMillis
	 *            - long time
	 * @return the string
	 */
	private String getLabel(final SimpleDateFormat format, final long inMillis) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(inMillis);
		return format.format(cal.getTime());
	}

	@Override
	public int getNumOfUnits() {
		return numOfMinutesToDisplay;
	}

	@Override
	public Integer[] getHashPoints() {
		return hashPoints;
	}

	@Override
	public Integer[] getLabelPoints() {
		return labelPoints;
	}

	@Override
	public String[] getLabelStrings() {
		return labelStrings;
	}

	private int getMinutesInWorkDay() {
		return minutesInWorkDay;
	}

	/**
	 * Determine if the bar at the indexed position is the first bar of the
	 * trading day
	 * 
	 * @param barList
	 *            - Target bar list
	 * @param marketStartHour
	 *            - market start time hour
	 * @param marketStartMinute
	 *            - market start time minute
	 * @param index
	 *            - The position of the bar within the list
	 * @return True if this is the first bar of the trading day.
	 */
	public static boolean isFirstBarOfMarket(BarCollection barList, int marketStartHour, int marketStartMinute, int index) {
		// For index 0 the previous bar is null, and MarketHours alone decides how that case is
		// judged.
		GregorianCalendar bar = barList.getTimeAt(index);
		GregorianCalendar barPrev = null;
		if (index > 0) {
			barPrev = barList.getTimeAt(index - 1);
		}

		return MarketHours.isFirstBarOfMarket(bar, barPrev, marketStartHour, marketStartMinute);
	}

	/**
	 * Given a start index, search backwords to the fist bar of that market day.
	 * 
	 * @param startIndex
	 *            - Starting point for the search.
	 * @return The index of the first bar of this trading day.
	 */
	private int findFirstBarOfDay(int startIndex) {
		// Scans backward from startIndex and returns the first bar that opens a market day. If no
		// bar down to 0 qualifies, or startIndex is negative, it returns 0.
		int firstBarOfDayIndex = -1;
		int i;
		for (i = startIndex; i >= 0; i--) {

			if (isFirstBarOfMarket(barList, marketStartHour, marketStartMinute, i)) {
				firstBarOfDayIndex = i;
				break;
			}
		}

		if (firstBarOfDayIndex == -1) {
			firstBarOfDayIndex = 0;
		}

		return firstBarOfDayIndex;
	}

	/**
	 * Moves the cursor's day window back by one trading day. The new end is the bar just before
	 * the current day's first bar, and the new start is the first bar of that earlier day.
	 */
	private void findNewStartAndEndOfDay(BarTimeBeginDayAndIndex barTimeAndIndex) {
		barTimeAndIndex.endOfDayIndex = barTimeAndIndex.startOfDayIndex - 1;
		barTimeAndIndex.endOfDayTime = barList.getTimeInMillisAt(barTimeAndIndex.endOfDayIndex);

		barTimeAndIndex.startOfDayIndex = findFirstBarOfDay(barTimeAndIndex.startOfDayIndex - 1);

		if (barTimeAndIndex.startOfDayIndex != -1) {
			barTimeAndIndex.startOfDayTime = barList.getTimeInMillisAt(barTimeAndIndex.startOfDayIndex);

			// --- now that we have the previous day get the market open for
			// that day.
			// if we have an open earlier than that make that the new
			// startOfDayTime ---
			long startOfMarket = getStartOfMarketDay(barTimeAndIndex.startOfDayTime);
			// If a bar is earlier than the market open, such as pre-market data, the day window
			// starts at the calendar-day start instead, so those bars stay inside it.
			if (barTimeAndIndex.startOfDayTime < startOfMarket) {
				barTimeAndIndex.startOfDayTime = MarketHours
						.getStartOfCalendarDayGMT(barTimeAndIndex.startOfDayTime);
			} else {
				barTimeAndIndex.startOfDayTime = startOfMarket;
			}
		} else {
			// we are at the begining of the bar list here
			barTimeAndIndex.startOfDayTime = -1;
			barTimeAndIndex.startOfDayIndex = -1;
		}
	}

	/**
	 * Get the start of market minute of this day for the supplied millis
	 * 
	 * @param inMillis
	 *            - time to use for the date
	 * @return start of the market day
	 */
	private long getStartOfMarketDay(long inMillis) {
		GregorianCalendar easternCal = new GregorianCalendar();
		easternCal.setTimeInMillis(inMillis);
		// Keeps the date of inMillis in the default time zone and replaces its time of day. For
		// example, a bar at 14:37 with a 9:30 open gives 09:30:00.000 on the same date.
		easternCal.set(Calendar.HOUR_OF_DAY, marketStartHour);
		easternCal.set(Calendar.MINUTE, marketStartMinute);
		easternCal.set(Calendar.SECOND, 0);
		easternCal.set(Calendar.MILLISECOND, 0);
		return easternCal.getTimeInMillis();
	}

	/**
	 * Steps the cursor back by one increment and finds the matching bar index. On return,
	 * currentIndex is always lower than on entry, which is what lets the loop in calcLabels reach
	 * below 0 and stop.
	 */
	private void calcNextIndex(BarTimeBeginDayAndIndex barTimeAndIndex, long roundIncrementMillis) {
		long startCurrentTime = barTimeAndIndex.currentTime;
		long startStartOfDayTime = barTimeAndIndex.startOfDayTime;
		long startEndOfDayIndex = barTimeAndIndex.endOfDayIndex;

		// When the time is before the current day's start, move to the previous day. Then round up
		// from that day's start in increment steps to the first time at or after its last bar, so
		// labels land on whole multiples of the increment from the open.
		if (barTimeAndIndex.currentTime < barTimeAndIndex.startOfDayTime) {
			findNewStartAndEndOfDay(barTimeAndIndex);
			// --- after finding the new start align the time to the label
			// increment ---
			long newLabelTime = barTimeAndIndex.startOfDayTime;
			while (newLabelTime < barTimeAndIndex.endOfDayTime) {
				newLabelTime += roundIncrementMillis;
			}
			barTimeAndIndex.currentTime = newLabelTime;
		}
		// The step back happens after realignment, so the first value used on a new day is the
		// last aligned time that does not pass that day's final bar.
		barTimeAndIndex.currentTime -= roundIncrementMillis;

		int oldIndex = barTimeAndIndex.currentIndex;

		// A time exactly at the day start snaps to the first bar at or after it, so the open gets
		// its own label.
		if (barTimeAndIndex.currentTime == barTimeAndIndex.startOfDayTime) {
			// --- start of day (market hours case) ---
			barTimeAndIndex.currentIndex = barList.getClosestIndexAfter(barTimeAndIndex.currentTime, oldIndex);
			if (barTimeAndIndex.currentIndex == -10) {
				barTimeAndIndex.currentIndex = 0;
			}
		} else if (barTimeAndIndex.currentTime < barTimeAndIndex.startOfDayTime
				&& barTimeAndIndex.endOfDayIndex != -1) {
			// Prints the cursor state when the recursive call would start from the same values as
			// this call.
			if (startCurrentTime == barTimeAndIndex.currentTime
					&& startStartOfDayTime == barTimeAndIndex.startOfDayTime
					&& startEndOfDayIndex == barTimeAndIndex.endOfDayIndex) {
				StringOut.println("barTimeAndIndex.currentTime:" + barTimeAndIndex.currentTime);
				StringOut.println("barTimeAndIndex.startOfDayTime:" + barTimeAndIndex.startOfDayTime);
				StringOut.println("barTimeAndIndex.endOfDayIndex:" + barTimeAndIndex.endOfDayIndex);
			}
			// The time fell before the day start and an earlier day exists, so step again and let
			// the day change happen in the recursive call.
			calcNextIndex(barTimeAndIndex, roundIncrementMillis);
		} else {
			barTimeAndIndex.currentIndex = barList.getClosestIndex(barTimeAndIndex.currentTime, oldIndex);

			if (barTimeAndIndex.currentIndex == barTimeAndIndex.startOfDayIndex - 1) {
			}
		}

		// If the nearest bar is not strictly earlier, force a step back by one so that no index
		// repeats.
		if (oldIndex <= barTimeAndIndex.currentIndex)
			barTimeAndIndex.currentIndex = oldIndex - 1;
	}

	/**
	 * Records one pixel offset for each bar that opens a trading day; these are returned by
	 * getMajorTimeGrids.
	 */
	private void calculateDailyPoints() {
		List<Integer> dailyPointVector = new ArrayList<Integer>();
		float pixelPerBar = (float) width / (float) barList.size();
		int numBars = barList.size();
		for (int i = 0; i < numBars; i++) {
			boolean bIsFirstBarOfDay = isFirstBarOfMarket(barList, marketStartHour, marketStartMinute, i);
			if (bIsFirstBarOfDay) {
				int numBarsFromStart = countBarsFromStart(i);
				int dailyPixelMark = (int) (pixelPerBar * numBarsFromStart);
				dailyPointVector.add(dailyPixelMark);
			}
		}
		dailyGrids = dailyPointVector.toArray(new Integer[dailyPointVector.size()]);
	}

	/**
	 * Maps the label spacing to a finer tick spacing, for example labels every 60 minutes with
	 * ticks every 30. A label spacing equal to the session length, or one not in the switch, gets
	 * ticks once per session.
	 */
	private void calculateHashPoints(final int minuteLabelIncrement) {
		int minInDay = getMinutesInWorkDay();
		int hashMinuteIncrement = 0;
		switch (minuteLabelIncrement) {
		case 1:
			hashMinuteIncrement = 1;
			break;
		case 5:
			hashMinuteIncrement = 1;
			break;
		case 15:
			hashMinuteIncrement = 5;
			break;
		case 30:
			hashMinuteIncrement = 15;
			break;
		case 60:
			hashMinuteIncrement = 30;
			break;
		case 90:
			hashMinuteIncrement = 30;
			break;
		case 120:
			hashMinuteIncrement = 60;
			break;
		case 180:
			hashMinuteIncrement = 60;
			break;
		case MAX_MIN_INC:
			hashMinuteIncrement = 60;
			break;
		}

		if (minuteLabelIncrement == minInDay) {
			hashMinuteIncrement = minInDay;
		}

		if (hashMinuteIncrement == 0) {
			hashMinuteIncrement = minInDay;
		}

		calcLabels(hashMinuteIncrement, minuteLabelIncrement);
	}

	/**
	 * Walks ticks and labels from the newest bar backward. Each tick position goes to hashPoints,
	 * and each label position goes to both labelPoints and majorGrids.
	 */
	private void calcLabels(final int hashInc, final int labelInc) {
		float pixelPerBar = (float) width / (float) barList.size();
		List<Integer> hashPointVector = new ArrayList<Integer>();
		List<Integer> labelPointVector = new ArrayList<Integer>();

		Vector<String> labelStringVector = new Vector<String>();
		List<Integer> gridVector = new ArrayList<Integer>();

		long hashIncMillis = hashInc * 60L * 1000L;
		long labelIncMillis = labelInc * 60L * 1000L;

		BarTimeBeginDayAndIndex hashIndex = new BarTimeBeginDayAndIndex();
		// Both cursors start at the last filled bar; their day start of Long.MAX_VALUE makes the
		// first calcNextIndex call locate the current trading day before stepping.
		hashIndex.currentIndex = barList.getLastFilledBarIndex();

		long startTime = barList.getBarAt(hashIndex.currentIndex).getTimeSeconds();
		hashIndex.currentTime = startTime * 1000;
		hashIndex.startOfDayIndex = hashIndex.currentIndex;
		hashIndex.startOfDayTime = Long.MAX_VALUE;
		hashIndex.endOfDayIndex = hashIndex.startOfDayIndex;
		hashIndex.endOfDayTime = Long.MAX_VALUE;

		BarTimeBeginDayAndIndex labelIndex = new BarTimeBeginDayAndIndex();
		labelIndex.currentIndex = hashIndex.currentIndex;
		labelIndex.currentTime = hashIndex.currentTime;
		labelIndex.startOfDayTime = hashIndex.startOfDayTime;
		labelIndex.endOfDayIndex = labelIndex.startOfDayIndex;
		labelIndex.endOfDayTime = Long.MAX_VALUE;
		labelIndex.startOfDayIndex = hashIndex.startOfDayIndex;

		// The label cursor is advanced once before the loop, so the first label sits one label
		// step before the newest bar.
		calcNextIndex(labelIndex, labelIncMillis);
		while (hashIndex.currentIndex >= 0) {
			calcNextIndex(hashIndex, hashIncMillis);

			if (hashIndex.currentIndex >= 0) {
				// Once the tick cursor reaches or passes the pending label's bar, that label is
				// emitted and the label cursor advances one step.
				if (hashIndex.currentIndex <= labelIndex.currentIndex) {
					String labelString = getIndexLabel(labelIndex.currentIndex);
					labelStringVector.add(labelString);

					int numOfBars = countBarsFromStart(labelIndex.currentIndex);
					float labelHashMarkSize = numOfBars * pixelPerBar;
					labelPointVector.add((int) labelHashMarkSize);
					gridVector.add((int) labelHashMarkSize);
					calcNextIndex(labelIndex, labelIncMillis);
				}

				// Pixel offset equals bars from the end times pixels per bar. For example, width
				// 500 with 100 bars gives 5 px per bar, and index 90 is 9 bars from the end, which
				// gives 45 px.
				int numOfBars = countBarsFromStart(hashIndex.currentIndex);
				float hashMarkSize = numOfBars * pixelPerBar;
				hashPointVector.add((int) hashMarkSize);
			}
		}

		hashPoints = hashPointVector.toArray(new Integer[hashPointVector.size()]);
		labelPoints = labelPointVector.toArray(new Integer[labelPointVector.size()]);
		majorGrids = gridVector.toArray(new Integer[gridVector.size()]);
		labelStrings = new String[labelStringVector.size()];
		labelStringVector.copyInto(labelStrings);

		// Day-start grids are computed only after the tick and label arrays are filled.
		calculateDailyPoints();
	}

	/**
	 * The first bar of a market day is labelled with its date as "M/dd"; any other bar gets its
	 * time as "HH:mm".
	 */
	private String getIndexLabel(int index) {
		boolean bIsFirstBarOfDay = isFirstBarOfMarket(barList, marketStartHour, marketStartMinute, index);
		long barTime = barList.getTimeInMillisAt(index);
		String labelString = null;
		if (bIsFirstBarOfDay) {
			labelString = getLabel(DATE_FORMAT, barTime);
		}
		else {
			labelString = getLabel(TIME_FORMAT, barTime);
		}
		return labelString;
	}

	/**
	 * Counts bars after inIndex up to the last bar: with 100 bars, index 99 gives 0 and index 0
	 * gives 99.
	 */
	private int countBarsFromStart(int inIndex) {
		return barList.size() - inIndex - 1;
	}

	class BarTimeAndIndex {
		GregorianCalendar time;
		int index;
	}

	/**
	 * We do not do the units in the hash in our custom case
	 * 
	 * @param inCalendar
	 *            - not used.
	 * @return 0 units always.
	 */
	@Override
	public int getNumUnitsInHash(final GregorianCalendar inCalendar) {
		return 0;
	}

	@Override
	public Integer[] getMajorGrids() {
		return majorGrids;
	}

	@Override
	public Integer[] getMajorTimeGrids() {
		return dailyGrids;
	}
}
