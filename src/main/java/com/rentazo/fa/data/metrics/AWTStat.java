/*
 * Holds the timing of one sampled stack frame and renders it as fixed-width text columns. The
 * constructor copies run, wait and block times, a call count and the thread state from a
 * StackState, and sums the three times into stackTime. That sum orders instances and gives the
 * frame's share of the thread's total time. For output, getColumnValueNoLimit builds the raw text
 * for one column, getColumnValue cuts or pads it, and formatValues applies each column's printf
 * format. getFormattedColumns uses the same formats for the header row, so headers line up with
 * the values.
 */
package com.rentazo.fa.data.metrics;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

/**
 * The natural order is by stackTime, ascending, so a plain sort puts the cheapest frames first and
 * the costliest last.
 */
public class AWTStat implements Comparable<AWTStat> {
	private final StackTraceElement stackTraceElement;
	private final List<StackTraceElement> stackTraceElements;
	private final long runTime;
	private final long waitTime;
	private final long blockTime;
	private final long threadTime;
	private final Thread.State threadState;
	/**
	 * The sum of run, wait and block time, in nanoseconds as the rendering treats it; compareTo
	 * and getPercentTime both use it.
	 */
	private final long stackTime;
	private final long stackCount;

	public AWTStat(final StackTraceElement stackTraceElement, final StackState stackState, final long threadTime) {
		this.stackTraceElement = stackTraceElement;
		// This keeps the StackState's own list reference, so the STACK column reads whatever that
		// list holds when it is rendered.
		stackTraceElements = stackState.elements;
		threadState = stackState.getThreadState();
		this.threadTime = threadTime;
		runTime = stackState.getRunTime();
		waitTime = stackState.getWaitTime();
		blockTime = stackState.getBlockTime();
		stackCount = stackState.getStackCount();
		stackTime = runTime + waitTime + blockTime;
	}

	public long getRunTime() {
		return runTime;
	}

	public long getWaitTime() {
		return waitTime;
	}

	public long getBlockTime() {
		return blockTime;
	}

	public StackTraceElement getStackTraceElement() {
		return stackTraceElement;
	}

	public double getPercentTime() {
		// Example: stackTime 250 and threadTime 1000 give 25.0. A threadTime of zero or below
		// returns 0 instead of dividing.
		return threadTime > 0 ? ((double)stackTime / threadTime) * 100 : 0;
	}

	public String formatValues(final List<AWTColumn> awtColumns) {
		final StringBuilder builder = new StringBuilder();
		for (final AWTColumn awtColumn : awtColumns) {
			builder.append(String.format(awtColumn.columnFormat, getColumnValue(awtColumn)));
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		return formatValues(DEBUG_COLUMNS);
	}

	@Override
	public int compareTo(final AWTStat o) {
		return Long.compare(stackTime, o.stackTime);
	}

	static class StateTime {
		final Thread.State threadState;
		final long stateTime;

		private StateTime(final Thread.State threadState, final long stateTime) {
			this.threadState = threadState;
			this.stateTime = stateTime;
		}
	}

	public String getColumnValue(final AWTColumn awtColumn) {
		final String value = getColumnValueNoLimit(awtColumn);
		switch (awtColumn) {
			case METHOD:
			case CLASS: {
				// Names are cut to columnWidth - 1 characters, so a left-aligned field always
				// keeps one trailing blank. For example, CLASS with width 30 keeps at most 29
				// characters.
				final int maxLength = value.length() < awtColumn.columnWidth - 1 ? value.length() : awtColumn.columnWidth - 1;
				return value.substring(0, maxLength);
			}
			case COUNT:
			case DELTA:
			case TIME:
			case RUN:
			case WAIT:
			case BLOCK:
			case PCT:
			case LINE:
				// The numeric columns are padded on the left to the full width here, and their
				// right-aligned format then adds one trailing space.
				return Strings.padStart(value, awtColumn.columnWidth, ' ');
			case STATE:
			case STACK:
			default:
				return value;
		}
	}

	private String allTimes() {
		// Converts each time to milliseconds and leaves it blank when it is 0 or less. Example:
		// 3,000,000 ns run, 0 wait and 2,500,000 ns block give "3||2".
		return LongStream.of(runTime, waitTime, blockTime)
		                 .map(TimeUnit.NANOSECONDS::toMillis)
		                 .mapToObj(l -> l <= 0 ? "" : String.valueOf(l))
		                 .collect(Collectors.joining("|"));
	}

	private String getColumnValueNoLimit(final AWTColumn awtColumn) {
		switch (awtColumn) {
			case METHOD:
				return stackTraceElement.getMethodName();
			case CLASS:
				return simpleName(stackTraceElement.getClassName());
			case COUNT:
				return String.format("%d", stackCount);
			case DELTA:
				return allTimes();
			case TIME:
				return String.format("%d", TimeUnit.NANOSECONDS.toMillis(stackTime));
			case RUN:
				return String.format("%d", TimeUnit.NANOSECONDS.toMillis(runTime));
			case WAIT:
				return String.format("%d", TimeUnit.NANOSECONDS.toMillis(waitTime));
			case BLOCK:
				return String.format("%d", TimeUnit.NANOSECONDS.toMillis(blockTime));
			case PCT:
				return String.format("%.2f", getPercentTime());
			case LINE:
				return String.format("%d", stackTraceElement.getLineNumber());
			case STATE:
				return threadState.toString();
			case STACK:
				// Shows at most the first five frames as Class.method(line), joined by commas;
				// this matches the "Stack[5]" header.
				return stackTraceElements.stream()
				                         .limit(5)
				                         .map(AWTStat::formatStackTraceElement)
				                         .collect(Collectors.joining(","));
		}
		// The switch covers all twelve current constants, so this is reached only if a new
		// constant is added without a case.
		return "";
	}

	static String simpleName(final String string) {
		try {
			final int index = string.lastIndexOf('.');
			// For example, "java.util.List" becomes "List". A name with no dot is returned as is,
			// and any exception (such as a null input) also returns the input unchanged.
			return index < 0 ? string : string.substring(index + 1, string.length());
		} catch (Exception e) {
			return string;
		}
	}

	static String formatStackTraceElement(final StackTraceElement e) {
		return simpleName(e.getClassName()) + "." + e.getMethodName() + "(" + e.getLineNumber() + ")";
	}

	static final List<AWTColumn> DEBUG_COLUMNS = ImmutableList.of(AWTColumn.CLASS, AWTColumn.METHOD, AWTColumn.LINE,
		AWTColumn.COUNT, AWTColumn.PCT, AWTColumn.DELTA, AWTColumn.STATE, AWTColumn.STACK);

	public enum AWTColumn {
		METHOD("Method", 25, 2),
		CLASS("Class", 30, 2),
		PCT("%Thread", 10, 4),
		STATE("State", 15, 2),
		TIME("Time(ms)", 10, 4),
		DELTA("Delta[R|W|B]", 15, 4),
		COUNT("Count", 10, 4),
		RUN("Run", 10, 4),
		WAIT("Wait", 10, 4),
		BLOCK("Block", 10, 4),
		LINE("Line#", 10, 4),
		STACK(String.format("Stack[%d]", 5), 30, 2);

		public final String displayName;
		public final int columnWidth;
		final String columnFormat;

		AWTColumn(final String displayName, final int columnWidth, final int alignment) {
			this.displayName = displayName;
			this.columnWidth = columnWidth;
			// 4 right-aligns the column, anything else left-aligns it
			switch (alignment) {
				case 4:
					// A right-aligned column is the field width plus one trailing space, so it
					// takes columnWidth + 1 characters. A left-aligned column is exactly
					// columnWidth.
					this.columnFormat = "%" + String.valueOf(columnWidth) + "s ";
					break;
				default:
					this.columnFormat = "%-" + String.valueOf(columnWidth) + "s";
			}
		}

		/**
		 * Return formatted selected columns by arg.
		 * @param awtColumns columns to display
		 * @return string
		 */
		public static String getFormattedColumns(final List<AWTColumn> awtColumns) {
			final StringBuilder builder = new StringBuilder();
			for (final AWTColumn awtColumn : awtColumns) {
				builder.append(
					String.format(awtColumn.columnFormat, awtColumn.displayName)
				);
			}
			return builder.toString();
		}

		/**
		 * Return the formatted debug columns.
		 * @return debug columns
		 */
		public static String getFormattedColumns() {
			return getFormattedColumns(DEBUG_COLUMNS);
		}
	}

}
