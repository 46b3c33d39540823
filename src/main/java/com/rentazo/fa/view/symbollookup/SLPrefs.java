/*
 * Holds the symbol-lookup preferences: exchange filter, refinement sort mode, issuer-group
 * expansion, results page size, and the selected result columns with their widths. saveLayout
 * writes them into SettingsData under keys prefixed by a layout name, and loadLayout reads them
 * back with defaults for missing entries. saveTo copies them into another SLPrefs through its
 * setters. The width map is reset to every known column's default on construction and at the start
 * of loadLayout, so a width exists for each column even when it is unselected.
 */
package com.rentazo.fa.view.symbollookup;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.symbollookup.SLConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SLPrefs implements SLConstants
{
	// layout ids
	private static final String					REFINEMENT_SORT_LID			= "refinementSortMode";
	private static final String					SHOW_EXCHANGES_MODE_LID		= "showExchangesMode";
	private static final String					EXPAND_ISSUERS_LID			= "expandIssuerGroups";
	private static final String					RESULTS_PAGE_SIZE_LID		= "resultsPageSize";
	private static final String					COLUMNS_PREFIX					= ".ResultsTable.";
	private static final String					NUM_COLUMNS_LID				= "columnCount";
	private static final String					COLUMN_LID						= "column";
	private static final String					COLUMN_ID_LID					= ".id";
	private static final String					COLUMN_WIDTH_LID				= ".width";

	// the pref item values
	private int											sortRefinementBy				= 0;
	private ShowExchangeMode						showExchangeMode				= ShowExchangeMode.BOTH;
	private boolean									expandIssuerGroups			= false;
	private int											resultsPageSize				= 500;
	/**
	 * Order matters: the list position becomes the saved column index.
	 */
	private final List<SLResultsPagePanel.ColumnInfo>			selectedColumns				= new ArrayList<>();

	// map column to column width
	private final HashMap<SLResultsPagePanel.ColumnInfo, Integer>	columnWidths					= new HashMap<>();

	public SLPrefs()
	{
		initDefaultColumnWidths();
	}

	/**
	 * The target's setters filter the values: an empty column list leaves its selection unchanged,
	 * and widths are merged into its map rather than replacing it.
	 */
	public void saveTo(final SLPrefs prefs)
	{
		prefs.setShowExchangeMode(showExchangeMode);
		prefs.setSortRefinementBy(sortRefinementBy);
		prefs.setExpandIssuerGroups(expandIssuerGroups);
		prefs.setResultsPageSize(resultsPageSize);
		prefs.setSelectedColumns(selectedColumns, columnWidths);
	}

	public void saveLayout(final String name, final SettingsData settingsData)
	{
		settingsData.putInt(name + REFINEMENT_SORT_LID, sortRefinementBy);
		settingsData.putInt(name + SHOW_EXCHANGES_MODE_LID, showExchangeMode.getLayoutValue());
		settingsData.putBoolean(name + EXPAND_ISSUERS_LID, expandIssuerGroups);
		settingsData.putInt(name + RESULTS_PAGE_SIZE_LID, resultsPageSize);

		// save columns
		final int columnCount = selectedColumns.size();
		// An empty selection writes no column count, so loadLayout sees -1 and keeps the columns
		// it already has.
		if (columnCount > 0)
		{
			final String name2 = name + COLUMNS_PREFIX;
			settingsData.putInt(name2 + NUM_COLUMNS_LID, columnCount);
			int column = 0;
			for (final SLResultsPagePanel.ColumnInfo info : selectedColumns)
			{
				Integer width = columnWidths.get(info);
				if (width == null)
				{
					width = info.getDefaultWidth();
				}

				settingsData.put(name2 + COLUMN_LID + column + COLUMN_ID_LID, info.getID());
				settingsData.putInt(name2 + COLUMN_LID + column + COLUMN_WIDTH_LID, width);
				column++;
			}
		}

	}

	public void loadLayout(final String name, final SettingsData settingsData)
	{
		// Widths from a layout loaded earlier are discarded first; the selected column list is not
		// reset here.
		initDefaultColumnWidths();

		final int exchMode = settingsData.getInt(name + SHOW_EXCHANGES_MODE_LID, ShowExchangeMode.BOTH.getLayoutValue());
		// An unknown stored value looks up as null, which setShowExchangeMode turns into BOTH.
		final ShowExchangeMode exchModeEnum = ShowExchangeMode.lookupLayoutValue(exchMode);

		setShowExchangeMode(exchModeEnum);
		// An out-of-range stored sort mode is ignored by the setter, so the previous mode stays.
		setSortRefinementBy(settingsData.getInt(name + REFINEMENT_SORT_LID, 0));
		setExpandIssuerGroups(settingsData.getBoolean(name + EXPAND_ISSUERS_LID, Boolean.FALSE));
		setResultsPageSize(settingsData.getInt(name + RESULTS_PAGE_SIZE_LID, 500));

		final String name2 = name + COLUMNS_PREFIX;
		final int numberOfColumns = settingsData.getInt(name2 + NUM_COLUMNS_LID, -1);
		if (numberOfColumns != -1)
		{
			final ArrayList<SLResultsPagePanel.ColumnInfo> columns = new ArrayList<>();
			final HashMap<SLResultsPagePanel.ColumnInfo, Integer> columnWidths = new HashMap<>();
			for (int c = 0; c < numberOfColumns; c++)
			{
				final String columnKey = settingsData.get(name2 + COLUMN_LID + c + COLUMN_ID_LID, null);
				int columnWidth = settingsData.getInt(name2 + COLUMN_LID + c + COLUMN_WIDTH_LID, -1);
				final SLResultsPagePanel.ColumnInfo info = SLResultsPagePanel.ColumnInfo.lookUp(columnKey);
				// Unknown ids and repeats are skipped: saved ids A, B, A with A and B both known
				// give the columns A, B.
				if ((info != null) && !columns.contains(info))
				{
					columns.add(info);
					if (columnWidth < 0)
					{
						columnWidth = info.getDefaultWidth();
					}
					columnWidths.put(info, columnWidth);
				}
			}
			// If no saved id is known, the list is empty and the current selection is kept.
			setSelectedColumns(columns, columnWidths);
		}

	}

	// getters setters
	public int getResultsPageSize()
	{
		return resultsPageSize;
	}

	public void setResultsPageSize(final int resultsPageSize)
	{
		this.resultsPageSize = resultsPageSize;
	}

	public boolean isExpandIssuerGroups()
	{
		return expandIssuerGroups;
	}

	public void setExpandIssuerGroups(final boolean expandIssuerGroups)
	{
		this.expandIssuerGroups = expandIssuerGroups;
	}

	/**
	 * Returns the live list; changes made by callers alter these preferences.
	 */
	public List<SLResultsPagePanel.ColumnInfo> getSelectedColumns()
	{
		return selectedColumns;
	}

	public HashMap<SLResultsPagePanel.ColumnInfo, Integer> getColumnWidths()
	{
		return columnWidths;
	}

	public void setSelectedColumns(final List<SLResultsPagePanel.ColumnInfo> columns, final Map<SLResultsPagePanel.ColumnInfo, Integer> widths)
	{
		// A null or empty list is ignored. Only positive widths are stored, and other columns keep
		// their existing width entry.
		if ((columns != null) && (columns.size() > 0))
		{
			selectedColumns.clear();
			selectedColumns.addAll(columns);
			for (final SLResultsPagePanel.ColumnInfo info : columns)
			{
				Integer width = null;
				if (widths != null)
				{
					width = widths.get(info);
				}
				if ((width != null) && (width > 0))
				{
					columnWidths.put(info, width);
				}
			}
		}
	}

	private void initDefaultColumnWidths()
	{
		columnWidths.clear();
		final List<SLResultsPagePanel.ColumnInfo> allColumns = SLResultsPagePanel.ColumnInfo.getList();
		for (final SLResultsPagePanel.ColumnInfo info : allColumns)
		{
			columnWidths.put(info, info.defaultWidth);
		}
	}

	public int getSortRefinementBy()
	{
		return sortRefinementBy;
	}

	public void setSortRefinementBy(final int sortMode)
	{
		if ((sortMode == 0) || (sortMode == 1))
		{
			sortRefinementBy = sortMode;
		}
	}

	// the layout values of the enums below are the ones saved in the layout file
	public enum ShowExchangeMode
	{
		BOTH("Both", 0), ENTITLED_ONLY("Entitled", 1), NOT_ENTITLED_ONLY("Not Entitled", 2);

		private final String	displayName;
		private final int		layoutValue;

		ShowExchangeMode(final String displayName, final int value)
		{
			this.displayName = displayName;
			layoutValue = value;
		}

		public String getDisplayName()
		{
			return displayName;
		}

		@Override
		public String toString()
		{
			return getDisplayName();
		}

		public int getLayoutValue()
		{
			return layoutValue;
		}

		/**
		 * Returns null for a value no constant has; callers must handle it.
		 */
		public static ShowExchangeMode lookupLayoutValue(final int inLayoutValue)
		{
			final ShowExchangeMode[] values = ShowExchangeMode.values();
			for (final ShowExchangeMode value : values)
			{
				if (value.getLayoutValue() == inLayoutValue)
				{
					return value;
				}
			}
			return null;
		}
	}

	public ShowExchangeMode getShowExchangeMode()
	{
		if (showExchangeMode == null)
		{
			showExchangeMode = ShowExchangeMode.BOTH;
		}
		return showExchangeMode;
	}

	public void setShowExchangeMode(final ShowExchangeMode showExchangeMode)
	{
		if (showExchangeMode != null)
		{
			this.showExchangeMode = showExchangeMode;
		}
		else
		{
			this.showExchangeMode = ShowExchangeMode.BOTH;
		}
	}

}
