/*
 * Computes x-axis marks for a chart of dated bars. The constructor picks a display scale by
 * comparing maxNumLabels with how many weekdays, weeks or months the range spans. It then walks
 * backward from the start date through barList, collecting pixel offsets for hash marks, labels
 * with their text, and major grid lines. Every offset is measured from the start bar, counted in
 * bars or summed equivolume widths, and scaled by width / numOfUnits. Month or year boundary grid
 * lines are built lazily on the first request after each recompute, using the chosen display type.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.util.StringOut;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

public class DailyXAxisLabel implements XAxisLabel
{
	private static final int LABEL_NONE = 0;
	private static final int LABEL_DAILY = 7;
	private static final int LABEL_WEEKLY = 8;
	private static final int LABEL_MONTHLY = 9;
	private static final int LABEL_QUARTERLY = 10;
	private static final int LABEL_SEMIANUALLY = 11;
	private static final int LABEL_ANUALLY = 12;
	private static final int LABEL_BIANUALLY = 13;
	private static final int LABEL_5YEAR = 14;
	private static final int LABEL_10YEAR = 15;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own short-style date formatter
	 * in the default locale; day and week labels use it.
	 */
	public static final ThreadLocal<DateFormat> TIME_FORMAT = new ThreadLocal<DateFormat>()
	{

		protected DateFormat initialValue()
		{
			return SimpleDateFormat.getDateInstance(DateFormat.SHORT);
		}

	};


	/**
	 * Short month names from the default locale, indexed by Calendar.MONTH, where January is 0.
	 */
	private String[] monthLabels = DateFormatSymbols.getInstance().getShortMonths();
	protected BarCollection barList;
	protected GregorianCalendar startCal;
	protected GregorianCalendar endCal;
	protected int width;
	protected int numOfUnits;
	protected int maxNumLabels;
	protected int barType;
	protected boolean isVariableWidth;
	/**
	 * labelPoints and labelStrings are filled together, so the label at index k is drawn at pixel
	 * offset labelPoints[k].
	 */
	protected Integer[] labelPoints;
	protected String[] labelStrings;
	protected Integer[] hashPoints;
	/**
	 * Index of the start date's bar; countBarsFromStart measures every pixel offset from this bar.
	 */
	protected int startMonthBarIndex;
	protected Integer[] majorGrids = new Integer[0];
	protected Integer[] majorTimeGrids = new Integer[0];
	/**
	 * Set whenever hash points are recomputed, so getMajorTimeGrids rebuilds majorTimeGrids with
	 * the current displayType.
	 */
	protected boolean timeGridDirty = true;
	


	/**
	 * Displays type of the time label
	 */
	protected int displayType = LABEL_NONE;

	public DailyXAxisLabel(BarCollection barList, GregorianCalendar startCal,
						   GregorianCalendar endCal, int width, int numOfUnits, int maxNumLabels,
						   int barType, boolean isVariableWidth)
	{
		this.barList = barList;
		this.startCal = startCal;
		this.endCal = endCal;
		this.width = width;
		this.maxNumLabels = maxNumLabels;
		this.numOfUnits = numOfUnits;
		this.barType = barType;
		this.isVariableWidth = isVariableWidth;
		// Must be set before calculateHashPoints, which measures every offset from this index.
		startMonthBarIndex = barList.getIndex(startCal);
		calculateHashPoints();
	}

	public boolean isTimeGridTime(GregorianCalendar currentCal, GregorianCalendar previousCal, int labelType)
	{
		// Returns false when either date is null, so a missing bar never creates a grid line.
		boolean isTime = false;
		if (currentCal != null && previousCal != null)
		{
			int month, prevMonth, year, prevYear;
			// Daily, weekly and monthly scales draw a line where the month changes; quarterly and
			// coarser scales draw one only where the year changes.
			switch (labelType)
			{
				case LABEL_DAILY:
				case LABEL_WEEKLY:
				case LABEL_MONTHLY:
					month = currentCal.get(GregorianCalendar.MONTH);
					prevMonth = previousCal.get(GregorianCalendar.MONTH);
					if (month != prevMonth)
					{
						isTime = true;
					}
					break;
				default:
					year = currentCal.get(GregorianCalendar.YEAR);
					prevYear = previousCal.get(GregorianCalendar.YEAR);
					if (year != prevYear)
					{
						isTime = true;
					}
					break;
			}
		}
		return isTime;
	}

	/**
	 * Generates the string label based on their time
	 */
	public String getLabel(GregorianCalendar inCal, int labelType, boolean isGridTime[])
	{
		// isGridTime is only ever set to true here and never cleared, so callers pass a fresh
		// one-element array for each label.
		String label = null;
		int day = inCal.get(GregorianCalendar.DAY_OF_MONTH);
		int month = inCal.get(GregorianCalendar.MONTH);
		int year = inCal.get(GregorianCalendar.YEAR);

		switch (labelType)
		{
			case LABEL_DAILY:
				// On the first of a month the month name replaces the date and marks a grid line;
				// other days use the short date format.
				if (day == 1)
				{
					label = monthLabels[month];
					isGridTime[0] = true;
				} else
				{
					label = TIME_FORMAT.get().format(inCal.getTime());
				}
				break;
			case LABEL_WEEKLY:
				label = TIME_FORMAT.get().format(inCal.getTime());
				// A labelled date on day 1 to 7 is the first week of its month, so it marks a grid
				// line.
				if (day <= 7)
				{
					isGridTime[0] = true;
				}
				break;
			case LABEL_MONTHLY:
			case LABEL_QUARTERLY:
			case LABEL_SEMIANUALLY:
				// January shows the last two digits of the year instead of its month name, e.g.
				// 2024 becomes "24"; every label at these scales marks a grid line.
				if (month == Calendar.JANUARY)
				{
					label = "" + year;
					label = label.substring(2);
				} else
				{
					label = monthLabels[month];
				}
				isGridTime[0] = true;
				break;
			default:
				label = "" + year;
				label = label.substring(2);
				isGridTime[0] = true;
				break;
		} // end switch
		return label;
	}

	protected synchronized void calcTimeGrid()
	{
		List<Integer> gridVector = new ArrayList<Integer>();
		// Float division keeps fractional pixels per bar, e.g. width 600 over 250 units gives 2.4
		// instead of 2.
		float pixelPerBar = (float)width / numOfUnits;

		// Each bar is compared with the next higher index, from size - 2 down to 0, so i + 1 is
		// always in range; the grid line is placed at bar i + 1, the later bar of the pair.
		for (int i = barList.size() - 2; i >= 0; i--)
		{
			GregorianCalendar tempCal = barList.getTimeAt(i);
			GregorianCalendar prevCal = barList.getTimeAt(i + 1);
			if (isTimeGridTime(tempCal, prevCal, displayType))
			{
				int numOfBars = countBarsFromStart(i + 1);

				float labelHashMarkSize = numOfBars * pixelPerBar;
				gridVector.add(Integer.valueOf((int)labelHashMarkSize));
			}
		}
		majorTimeGrids = gridVector.toArray(new Integer[gridVector.size()]);
		timeGridDirty = false;
	} // end calcTimeGrid()

	public int getNumOfUnits()
	{
		return numOfUnits;
	}

	/**
	 * Returns all hash points count in units
	 */
	public Integer[] getHashPoints()
	{
		return hashPoints;
	}

	/**
	 * Returns all label points count in units
	 */
	public Integer[] getLabelPoints()
	{
		return labelPoints;
	}

	public Integer[] getMajorGrids()
	{
		return majorGrids;
	}

	public Integer[] getMajorTimeGrids()
	{
		// This is recalc only if it's dirty.
		if (timeGridDirty)
		{
			calcTimeGrid();
		}
		return majorTimeGrids;
	}

	/**
	 * Returns label strings
	 */
	public String[] getLabelStrings()
	{
		return labelStrings;
	}

	/**
	 * always 0 for a daily xAxis
	 */
	public int getNumUnitsInHash(GregorianCalendar inCal)
	{
		return 0;
	}

	/*
	 * algorithm:
	 * 1) choose the hash and label increments from the number of
	 *    days, weeks or months in the range
	 * 2) step back through the bars, collecting the positions of
	 *    hash marks, labels and grid lines.
	 */
	protected void calculateHashPoints()
	{
		// Marks the time grid stale because displayType may change below.
		timeGridDirty = true;
		float pixelPerBar = (float)width / numOfUnits;
		List<Integer> hashPointVector = new ArrayList<Integer>();
		List<Integer> labelPointVector = new ArrayList<Integer>();
		Vector<String> labelStringVector = new Vector<String>();
		List<Integer> gridVector = new ArrayList<Integer>();
		int numOfDays;
		int numOfWeeks;
		int numOfMonths;

		int hashCalIncrementType = 0;
		int hashCalIncrementNum = 0;
		int labelCalIncrementType = 0;
		int labelCalIncrementNum = 0;

		// countDays and countWeeks return Integer.MAX_VALUE once the count exceeds maxNumLabels,
		// so those scales fail the comparisons below and the choice falls through to coarser ones.
		numOfDays = countDays(startCal, endCal, maxNumLabels);
		numOfWeeks = countWeeks(startCal, endCal, maxNumLabels);
		numOfMonths = countMonths(startCal, endCal);

		//set up parameters and choose proper display difference
		if (maxNumLabels >= numOfDays)
		{
			displayType = LABEL_DAILY;
			hashCalIncrementType = Calendar.DATE;
			hashCalIncrementNum = 1;

			labelCalIncrementType = Calendar.DATE;
			labelCalIncrementNum = 1;
		} else if (maxNumLabels >= numOfWeeks)
		{
			displayType = LABEL_WEEKLY;
			hashCalIncrementType = Calendar.DATE;
			hashCalIncrementNum = 1;

			labelCalIncrementType = Calendar.WEEK_OF_YEAR;
			labelCalIncrementNum = 1;
		} else if (maxNumLabels >= numOfMonths)
		{
			displayType = LABEL_MONTHLY;
			hashCalIncrementType = Calendar.WEEK_OF_YEAR;
			hashCalIncrementNum = 1;

			labelCalIncrementType = Calendar.MONTH;
			labelCalIncrementNum = 1;
		} else if (maxNumLabels >= numOfMonths / 4)
		{
			// Integer division applies from here on; e.g. maxNumLabels 10 over 36 months fails the
			// monthly test (36 > 10) but passes 36 / 4 = 9, giving a hash each month and a label
			// every three months.
			displayType = LABEL_QUARTERLY;
			hashCalIncrementType = Calendar.MONTH;
			hashCalIncrementNum = 1;

			labelCalIncrementType = Calendar.MONTH;
			labelCalIncrementNum = 3;
		} else if (maxNumLabels >= numOfMonths / 6)
		{
			displayType = LABEL_SEMIANUALLY;
			hashCalIncrementType = Calendar.MONTH;
			hashCalIncrementNum = 3;

			labelCalIncrementType = Calendar.MONTH;
			labelCalIncrementNum = 6;
		} else if (maxNumLabels >= numOfMonths / 12)
		{
			displayType = LABEL_ANUALLY;
			hashCalIncrementType = Calendar.MONTH;
			hashCalIncrementNum = 6;

			labelCalIncrementType = Calendar.YEAR;
			labelCalIncrementNum = 1;
		} else if (maxNumLabels >= numOfMonths / 24)
		{
			displayType = LABEL_BIANUALLY;
			hashCalIncrementType = Calendar.YEAR;
			hashCalIncrementNum = 1;

			labelCalIncrementType = Calendar.YEAR;
			labelCalIncrementNum = 2;
		} else if (maxNumLabels >= numOfMonths / 60)
		{
			displayType = LABEL_5YEAR;
			hashCalIncrementType = Calendar.YEAR;
			hashCalIncrementNum = 1;

			labelCalIncrementType = Calendar.YEAR;
			labelCalIncrementNum = 5;
		} else
		{
			displayType = LABEL_10YEAR;
			hashCalIncrementType = Calendar.YEAR;
			hashCalIncrementNum = 5;

			labelCalIncrementType = Calendar.YEAR;
			labelCalIncrementNum = 10;
		}

		// The first hash sits at the bar that getClosestDate picks for the start date on the hash
		// increment; its offset is its bar count times pixelPerBar, e.g. 3 bars at 2.4 pixels
		// gives 7.
		int tempCalIndex = barList.getClosestDate(startCal, hashCalIncrementType, hashCalIncrementNum);
		GregorianCalendar tempCal = barList.getTimeAt(tempCalIndex);
		int numOfHashBars = countBarsFromStart(tempCalIndex);
		int firstHashMark = (int)(pixelPerBar * numOfHashBars);
		hashPointVector.add(Integer.valueOf(firstHashMark));

		// The first label target is resolved the same way but not recorded here; the loop adds it
		// once the hash walk reaches it.
		int nextLabelCalIndex = barList.getClosestDate(startCal, labelCalIncrementType, labelCalIncrementNum);
		GregorianCalendar nextLabelCal = barList.getTimeAt(nextLabelCalIndex);
		int numOfLabelBars = countBarsFromStart(nextLabelCalIndex);
		int firstLabelMark = (int)(pixelPerBar * numOfLabelBars);
		boolean gridTime[] = new boolean[1];

		if (gridTime[0])
		{
			gridVector.add(Integer.valueOf(firstLabelMark));
		}

		GregorianCalendar oldTemp;
		// Caps the walk at twice the bar count so a bad date sequence in barList cannot loop
		// forever; reaching the cap prints the warning below.
		int maxIterations = barList.size() * 2;
		int iteration = 0;

		boolean bDrawLabel = false;

		while (tempCal != null && iteration <= maxIterations)
		{
			iteration++;

			// Daily hashes step back bar by bar through barList, keeping tempCalIndex in step;
			// coarser hashes step the calendar back and resolve a bar through getClosestDate,
			// starting from the current index.
			if (hashCalIncrementType == Calendar.DATE)
			{
				tempCal = barList.addBars(tempCal, -hashCalIncrementNum);
				tempCalIndex -= hashCalIncrementNum;
			} else
			{
				oldTemp = (GregorianCalendar)tempCal.clone();
				tempCal.add(hashCalIncrementType, -hashCalIncrementNum);
				tempCalIndex = barList.getClosestDate(tempCal, hashCalIncrementType, hashCalIncrementNum, tempCalIndex);
				tempCal = barList.getTimeAt(tempCalIndex);
				if (tempCal != null && tempCal.equals(oldTemp))
				{
					// if the date is the same, step one more bar back.
					// this will prevent an endless loop
					tempCalIndex--;
					tempCal = barList.getTimeAt(tempCalIndex);
					tempCalIndex = barList.getClosestDate(tempCal, hashCalIncrementType, hashCalIncrementNum, tempCalIndex);
					tempCal = barList.getTimeAt(tempCalIndex);
				}
			}
			if (tempCal != null)
			{
				// After a label has been emitted, the next label target is searched from the
				// current hash date; a negative index means none remains, and nextLabelCal becomes
				// null.
				if (bDrawLabel)
				{ // if the label needs to be drawn
					bDrawLabel = false;
					nextLabelCalIndex = barList.getClosestDate(tempCal, labelCalIncrementType, labelCalIncrementNum, nextLabelCalIndex);
					if (nextLabelCalIndex < 0)
					{
						nextLabelCal = null;
					} else
					{
						nextLabelCal = barList.getTimeAt(nextLabelCalIndex);
					}
				}

				int numOfBars = countBarsFromStart(tempCalIndex);

				float hashMarkSize = numOfBars * pixelPerBar;

				// With daily labels every hash is also a label; otherwise a label is drawn once
				// the backward walk has reached or passed the label date, i.e. the label date is
				// not before the hash date.
				if (labelCalIncrementType == Calendar.DATE)
				{
					// signals next hash to be a label
					bDrawLabel = true;
				} else if (nextLabelCal != null)
				{
					if (!nextLabelCal.before(tempCal))
					{
						bDrawLabel = true;
					}
				}
				// The label is placed at its own bar, not at the hash bar, and getLabel gets a
				// fresh flag array so only this label decides whether a grid line is added.
				if (bDrawLabel && nextLabelCalIndex >= 0)
				{
					// means it has reached that label position
					numOfBars = countBarsFromStart(nextLabelCalIndex);
					float labelHashMarkSize = numOfBars * pixelPerBar;
					labelPointVector.add(Integer.valueOf((int)labelHashMarkSize));

					gridTime = new boolean[1];
					labelStringVector.addElement(getLabel(nextLabelCal,
							displayType,
							gridTime));

					if (gridTime[0])
					{
						gridVector.add(Integer.valueOf((int)labelHashMarkSize));
					}
				}

				// Each resolved step adds a hash point, whether or not a label was drawn.
				hashPointVector.add(Integer.valueOf((int)hashMarkSize));
			}
		} // end while
		if (iteration >= maxIterations)
		{
			StringOut.println("WARNING: Symbol " + barList.getSymbol() + " may have a bad date.");
		}

		// The lists become the arrays read by the getters; labelPoints and labelStrings keep the
		// same length and order.
		hashPoints = hashPointVector.toArray(new Integer[hashPointVector.size()]);
		labelPoints = labelPointVector.toArray(new Integer[labelPointVector.size()]);
		majorGrids = gridVector.toArray(new Integer[gridVector.size()]);

		labelStrings = new String[labelStringVector.size()];
		labelStringVector.copyInto(labelStrings);
	}

	protected int countBarsFromStart(int inCalIndex)
	{
		// Counts bars after inCalIndex up to and including the start bar: fixed width gives
		// startMonthBarIndex - inCalIndex, e.g. 100 - 97 = 3, while variable width sums the
		// equivolume widths of bars 100, 99 and 98.
		int numOfBars = 0;
		if (isVariableWidth)
		{
			int totalWidths = 0;
			for (int i = startMonthBarIndex; i > inCalIndex; i--)
			{
				BarData barData = barList.getBarAt(i);
				int evWidth = barData.getEquiVolumeWidth();
				totalWidths = totalWidths + evWidth;
			}
			numOfBars = totalWidths;
		} else
			numOfBars = startMonthBarIndex - inCalIndex;
		return numOfBars;
	}

	protected GregorianCalendar getNextRoundedTime(GregorianCalendar inCal,
												   int calType,
												   int roundIncrement)
	{
		// Works on a clone so the YEAR and MONTH rounding leaves the caller's calendar unchanged.
		GregorianCalendar labelCal = (GregorianCalendar)inCal.clone();
		switch (calType)
		{
			// Rounds down to 1 January of a year divisible by roundIncrement, e.g. 2023 with
			// increment 5 moves back 3 years to 1 January 2020.
			case Calendar.YEAR:
				int year = labelCal.get(Calendar.YEAR);
				labelCal.set(Calendar.MONTH, Calendar.JANUARY);
				labelCal.set(Calendar.DATE, 1);
				int remainder = year % roundIncrement;
				labelCal.add(Calendar.YEAR, -remainder);
				break;
			case Calendar.MONTH:
				int monthIndex = labelCal.get(Calendar.MONTH);
				int newMonthIndex = monthIndex;
				while (newMonthIndex != monthIndex && labelCal != null)
				{
					labelCal = barList.addBars(labelCal, -1);
					if (labelCal != null)
					{
						monthIndex = labelCal.get(Calendar.MONTH);
					}
				}
				if (labelCal != null)
				{
					labelCal = barList.addBars(labelCal, 1);  // increment 1 so that calc below is correct
					// Jumps from 1 January in roundIncrement-month steps until the date is
					// reached, then backs one step, giving the latest boundary strictly before it;
					// e.g. 15 May with increment 3 goes Jan, Apr, Jul and back to 1 April, while
					// exactly 1 April gives 1 January. A Saturday or Sunday result then moves
					// forward to Monday.
					GregorianCalendar tempCal = (GregorianCalendar)labelCal.clone();
					tempCal.set(Calendar.MONTH, Calendar.JANUARY);
					tempCal.set(Calendar.DATE, 1);
					while (tempCal.before(labelCal))
					{
						tempCal.add(Calendar.MONTH, roundIncrement);
					}
					// done. need to roll forward over weekends
					tempCal.add(Calendar.MONTH, -roundIncrement);
					int dow = tempCal.get(GregorianCalendar.DAY_OF_WEEK);
					if (dow == GregorianCalendar.SATURDAY)
					{
						tempCal.add(GregorianCalendar.DAY_OF_MONTH, 2);
					} else if (dow == Calendar.SUNDAY)
					{
						tempCal.add(GregorianCalendar.DAY_OF_MONTH, 1);
					}
					labelCal = tempCal;
				}
				break;
			case Calendar.WEEK_OF_YEAR:
				labelCal = getBeginningOfWeek(inCal);
				break;
			case Calendar.DATE:
				// Steps back roundIncrement - 1 bars, so an increment of 1 steps zero bars.
				labelCal = barList.addBars(labelCal, -(roundIncrement - 1));
				break;
		} // end switch
		return labelCal;
	}

	/**
	 * counts the number of weekdays from the start date back to the end date,
	 * not counting the startDate. Returns Integer.MAX_VALUE when the count
	 * exceeds max.
	 */
	public static int countDays(GregorianCalendar startCal, GregorianCalendar endCal, int max)
	{
		// Example: start on a Monday and end on the Friday before, at the same time of day; the
		// walk visits Sunday, Saturday and Friday, counts only Friday and returns 1. The loop
		// stops at max + 2 weekdays, since any count above max maps to Integer.MAX_VALUE.
		GregorianCalendar tempCal = (GregorianCalendar)startCal.clone();
		int dayOfWeek;
		int numOfDays = 0;

		while (tempCal.after(endCal) && numOfDays <= max + 1)
		{
			tempCal.add(Calendar.DATE, -1);
			dayOfWeek = tempCal.get(Calendar.DAY_OF_WEEK);
			switch (dayOfWeek)
			{
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					numOfDays++;
					break;
				default:
					break;
			}
		}
		if (numOfDays > max)
		{
			numOfDays = Integer.MAX_VALUE;
		}
		return (numOfDays);
	}

	/**
	 * counts the number of weeks from the start date back to the end date.
	 * Returns Integer.MAX_VALUE when the count exceeds max.
	 */
	public static int countWeeks(GregorianCalendar startCal, GregorianCalendar endCal, int max)
	{
		// Each step moves a full week back, so a partial week counts as one: dates 10 days apart
		// take two steps and return 2.
		GregorianCalendar tempCal = (GregorianCalendar)startCal.clone();
		int numOfWeeks = 0;

		while (tempCal.after(endCal) && numOfWeeks <= max + 1)
		{
			tempCal.add(Calendar.WEEK_OF_YEAR, -1);
			numOfWeeks++;
		}
		if (numOfWeeks > max)
		{
			numOfWeeks = Integer.MAX_VALUE;
		}

		return (numOfWeeks);
	}

	/**
	 * counts the number of months between the start and end dates.
	 * NOTE: inclusive.
	 */
	public static int countMonths(GregorianCalendar startCal, GregorianCalendar endCal)
	{
		// Calendar months are 0-based and both ends count, e.g. start March 2024 (2) and end
		// November 2023 (10) give 12 + 2 - 10 + 1 = 5 months.
		int endyear = endCal.get(Calendar.YEAR);
		int startyear = startCal.get(Calendar.YEAR);
		int endmonth = endCal.get(Calendar.MONTH);
		int startmonth = startCal.get(Calendar.MONTH);

		int numOfMonths;
		numOfMonths = (startyear - endyear) * 12;
		numOfMonths = numOfMonths + startmonth - endmonth;
		numOfMonths = numOfMonths + 1;  //for beginning month

		return numOfMonths;
	}

	/**
	 * returns the closest Monday bar at or before the given date
	 */
	public GregorianCalendar getBeginningOfWeek(GregorianCalendar inCal)
	{
		// A Monday input returns its clone unchanged; otherwise bars are walked back one at a
		// time, and null comes back if barList runs out before a Monday.
		GregorianCalendar tempCal = (GregorianCalendar)inCal.clone();
		int dow = tempCal.get(Calendar.DAY_OF_WEEK);
		// work back to closest Monday if the current day is not a Monday
		while (dow != Calendar.MONDAY && tempCal != null)
		{
			tempCal = barList.addBars(tempCal, -1);
			if (tempCal != null)
				dow = tempCal.get(Calendar.DAY_OF_WEEK);
		}
		return tempCal;
	}

}
