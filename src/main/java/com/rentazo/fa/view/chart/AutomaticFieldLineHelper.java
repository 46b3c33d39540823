/*
 * Keeps the user's automatic field lines in settings collection 41, one SettingsData entry per
 * line named after its field, with a short key for each property, and caches the loaded lines in a
 * static list that is rebuilt after every save. Chart code asks which lines fit a chart's y-axis
 * type and time interval, then uses the matching symbol attribute values to widen the chart's high
 * and low, but only by less than 10 percent.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.chartfx.HighLow;
import com.rentazo.fa.resources.lang.ChartLangBundle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class AutomaticFieldLineHelper {
	/**
	 * The data type of each line is compared with these labels by exact string equality in
	 * lineBelongsToChart.
	 */
	private static final ResourceBundle	resource					= ResourceBundle.getBundle(ChartLangBundle.class.getName());

	public static final String	TITLE				= resource.getString("AFOD_Title");
	public static final String	ALL_STRING			= resource.getString("CTF_All");
	public static final String	ALL_MINUTES_STRING	= resource.getString("CTF_All_Minutes");
	public static final String	INTRADAY_STRING		= resource.getString("CTF_Intraday");
	public static final String	TICK_STRING			= resource.getString("CTF_Tick");
	public static final String	DAILY_STRING		= resource.getString("CTF_Daily");
	public static final String	WEEKLY_STRING		= resource.getString("CTF_Weekly");
	public static final String	MONTHLY_STRING		= resource.getString("CTF_Monthly");

	/**
	 * Keys of the properties stored inside each line's SettingsData entry.
	 */
	private static final String FIELD_ID_SID = "FLD";
	private static final String CHART_TYPE_SID = "CDT";
	private static final String NUM_MINUTES_SID = "NMT";
	private static final String SHOW_VALUE_SID = "SHV";
	private static final String LINE_PATTERN_SID = "LPT";
	private static final String LINE_COLOR_SID = "LCR";

	/**
	 * Each load assigns a new list here, so a list returned before a save does not see later
	 * changes.
	 */
	private static List<AutomaticFieldLine> fieldLinesList;

	/**
	 * Loads lazily when the cache is null or empty, so with no stored lines every call reads
	 * settings again.
	 */
	public static List<AutomaticFieldLine> getAllFieldLines() {
		if (fieldLinesList == null || fieldLinesList.size() == 0)
			loadFieldLinesFromSettings();
		return fieldLinesList;
	}

	/**
	 * Entries whose FLD value is missing or 0 are skipped; missing minutes default to 0, show
	 * value to false, pattern to DOTTED and color to black, and a stored pattern name not in
	 * LineStyle makes valueOf throw.
	 */
	private static void loadFieldLinesFromSettings() {
		fieldLinesList = new ArrayList<>();

		SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(41);
		if (sc != null) {
			sc.forEach(sd->{
				AutomaticFieldLine line = new AutomaticFieldLine();

				int fieldID = sd.getInt(FIELD_ID_SID, 0);
				if (fieldID != 0) {
					line.setSymbolField(FieldIDList.get(fieldID));
					line.setDataType(sd.get(CHART_TYPE_SID));
					line.setNumMinutes(sd.getInt(NUM_MINUTES_SID, 0));
					line.setShowValue(sd.getBoolean(SHOW_VALUE_SID, false));
					line.setLinePattern(AutomaticFieldLine.LineStyle.valueOf(sd.get(LINE_PATTERN_SID, AutomaticFieldLine.LineStyle.DOTTED.toString())));
					line.setLineColor(sd.getColor(LINE_COLOR_SID, Color.BLACK));
					fieldLinesList.add(line);
				}
			});
		}
	}

	/**
	 * Each line must have a symbol field, since its string form names the entry; two lines with
	 * the same field share one entry and the later one wins. An empty list ends with every stored
	 * entry deleted, and a null list changes nothing.
	 */
	public static void saveFieldLinesToSettings(List<AutomaticFieldLine> fieldLines) {
		if (fieldLines == null)
			return;

		DataSource userData = UserData.getMasterUser();
		SettingsCollection settingsCollection = userData.getSettingsCollection(41);
		List<String> fieldNames = new ArrayList<>();

		fieldLines.forEach(line->{
			String name = line.getSymbolField().toString();
			fieldNames.add(name);

			SettingsData settingsData = settingsCollection.get(name);
			if (settingsData == null) {
				settingsData = new SettingsData(41, name);
				settingsCollection.add(settingsData);
			}

			settingsData.putInt(FIELD_ID_SID, line.getFieldID());
			settingsData.put(CHART_TYPE_SID, line.getDataType());
			settingsData.putInt(NUM_MINUTES_SID, line.getNumMinutes());
			settingsData.putBoolean(SHOW_VALUE_SID, line.getShowValue());
			settingsData.put(LINE_PATTERN_SID, line.getLinePattern().toString());
			settingsData.putColor(LINE_COLOR_SID, line.getLineColor());

			userData.saveSetting(settingsData);
		});

		// Runs after the loop so the name list already holds every line being kept.
		removeUnusedSettings(fieldNames);

		// We want to reset the list of settings
		loadFieldLinesFromSettings();
	}

	/**
	 * The cached list is not reloaded here; it changes only on the next save or reload.
	 */
	public static void deleteFieldLineFromSettings(AutomaticFieldLine fieldLine) {
		if (fieldLine == null || fieldLine.getSymbolField() == null)
			return;

		DataSource userData = UserData.getMasterUser();
		SettingsCollection settingsCollection = userData.getSettingsCollection(41);
		SettingsData settingsData = settingsCollection.get(fieldLine.getSymbolField().toString());
		userData.deleteSetting(settingsData);
	}

	/**
	 * Deletes each entry in collection 41 whose name is not in fieldNames.
	 */
	private static void removeUnusedSettings(List<String> fieldNames) {
		DataSource userData = UserData.getMasterUser();
		SettingsCollection sc = userData.getSettingsCollection(41);
		if (sc != null) {
			sc.forEach(sd->{
				if (!(fieldNames.contains(sd.getName())))
					userData.deleteSetting(sd);
			});
		}
	}

	// Checks if the line contains the same datatype as the chart
	public static boolean lineBelongsToChart(ChartView chartView, AutomaticFieldLine line, SymbolAttributeData attr) {
		// A line fits only if the attribute matches the y-axis type (1 or 32 take PriceAD or
		// DoubleAD, 2 takes IntegerAD other than PriceAD, any other type or a null attribute never
		// fits) and then its data type matches the time interval; ALL fits every interval.
		boolean belongs = false;
		int yAxisType = chartView.getYAxisType();
		switch (yAxisType) {
		case 1:
		case 32:
			belongs = (attr instanceof PriceAD) || (attr instanceof DoubleAD);
			break;

		case 2:
			belongs = (attr instanceof IntegerAD) && !(attr instanceof PriceAD);
			break;
		}

		if (belongs) {
			int chartTimeInterval = chartView.getTimeInterval();
			int chartBarSize = chartView.getBarSize();

			if (line.getDataType().equals(ALL_STRING))
				return true;

			// An interval not listed here keeps the result of the y-axis check.
			switch (chartTimeInterval) {
			case 1000:
				belongs = line.getDataType().equals(TICK_STRING);
				break;

			case 1001:
				belongs = line.getDataType().equals(DAILY_STRING);
				break;

			case 1002:
				belongs = line.getDataType().equals(WEEKLY_STRING);
				break;

			case 1003:
				belongs = line.getDataType().equals(MONTHLY_STRING);
				break;

			// For a chart with bar size 5, an INTRADAY line of 5 minutes fits and one of 15 does
			// not, while ALL_MINUTES fits any bar size.
			case 1005:
				if (line.getDataType().equals(ALL_MINUTES_STRING))
					belongs = true;
				else if (line.getDataType().equals(INTRADAY_STRING)) {
					if (line.getNumMinutes() == chartBarSize)
						belongs = true;
					else
						// If it's intraday, but not the correct amount of minutes then we don't want it
						belongs = false;
				}
				else
					belongs = false;
				break;
			}
		}
		return belongs;
	}

	//use the chart's high/low to make sure the new value is in the same general range
	private final static double MAX_DIFF = 1.1;

	/**
	 * A new high is taken only if below 1.1 times the current high: with high 1000, a value of
	 * 1080 (ratio 1.08) is taken and 1200 (1.2) is ignored. Lows use the inverse ratio, so with
	 * low 1000, 950 (about 1.053) is taken.
	 */
	public static HighLow getHighLowFromAutoFieldLines(SymbolData symbolData, ChartView chartView, HighLow highLow) {
		long attrValue = 0;
		List<AutomaticFieldLine> fieldLines = getAllFieldLines();
		for (AutomaticFieldLine line : fieldLines) {
			SymbolAttributeData attr = symbolData.getAttribute(line.getFieldID());

			if (lineBelongsToChart(chartView, line, attr)) {
				if (attr instanceof IntegerAD) {
					attrValue = ((IntegerAD)attr).getLongValue();
				} else if (attr instanceof DoubleAD) {
					// Double values are turned into the same long scale as chart prices using the
					// symbol's server price base.
					attrValue = NumberFormatUtil.getLongValue(((DoubleAD)attr).getDoubleValue(), symbolData.getServerPriceBase());
				}
				if (attrValue > highLow.getHigh() && ((double)attrValue / (double)highLow.getHigh()) < MAX_DIFF) {
					highLow.checkAndSetHigh(attrValue);
				}
				if (attrValue < highLow.getLow() && ((double)highLow.getLow() / (double)attrValue) < MAX_DIFF) {
					highLow.checkAndSetLow(attrValue);
				}
			}
		}

		return highLow;
	}

	/**
	 * currentHigh rises as lines match, so later lines are compared to the raised value: from
	 * 1000, a line at 1050 is taken (1.05), then 1150 is also taken because 1150/1050 is about
	 * 1.095.
	 */
	public static long getHighestHighFromAutoFieldLines(long currentHigh, SymbolData symbolData, ChartView chartView) {
		long returnValue = currentHigh;
		long attrValue = 0;
		List<AutomaticFieldLine> fieldLines = getAllFieldLines();
		for (AutomaticFieldLine line : fieldLines) {
			SymbolAttributeData attr = symbolData.getAttribute(line.getFieldID());

			if (lineBelongsToChart(chartView, line, attr)) {
				if (attr instanceof IntegerAD) {
					attrValue = ((IntegerAD)attr).getLongValue();
				} else if (attr instanceof DoubleAD) {
					attrValue = NumberFormatUtil.getLongValue(((DoubleAD)attr).getDoubleValue(), symbolData.getServerPriceBase());
				}
				if (attrValue > currentHigh && ((double)attrValue / (double)currentHigh < MAX_DIFF)) {
					currentHigh = attrValue;
					returnValue = attrValue;
				}
			}
		}

		return returnValue;
	}

	/**
	 * Mirrors the highest-high search: from 1000, 950 is taken, then 900 because 950/900 is about
	 * 1.056.
	 */
	public static long getLowestLowFromAutoFieldLines(long currentLow, SymbolData symbolData, ChartView chartView) {
		long returnValue = currentLow;
		long attrValue = 0;
		List<AutomaticFieldLine> fieldLines = getAllFieldLines();
		for (AutomaticFieldLine line : fieldLines) {
			SymbolAttributeData attr = symbolData.getAttribute(line.getFieldID());

			if (lineBelongsToChart(chartView, line, attr)) {
				if (attr instanceof IntegerAD) {
					attrValue = ((IntegerAD)attr).getLongValue();
				} else if (attr instanceof DoubleAD) {
					attrValue = NumberFormatUtil.getLongValue(((DoubleAD)attr).getDoubleValue(), symbolData.getServerPriceBase());
				}
				if (attrValue < currentLow && ((double)currentLow / (double)attrValue < MAX_DIFF)) {
					currentLow = attrValue;
					returnValue = attrValue;
				}
			}
		}

		return returnValue;
	}

	/**
	 * Returns a new list of the cached lines' fields in list order, empty when there are none.
	 */
	public static List<FieldID> getFieldIDCollection() {
		List<AutomaticFieldLine> fieldLines = getAllFieldLines();
		List<FieldID> retval = new ArrayList<>();

		if (fieldLines != null) {
			fieldLines.forEach(line->{
				retval.add(line.getSymbolField());
			});
		}

		return retval;
	}
}
