package com.rentazo.fa.view.common.ui;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Builds the table's single sorter filter from filters kept for each column. A list of predicates
 * becomes an OR of exact-match regexes, a single predicate becomes a numeric comparison, and the
 * filters for different columns are ANDed together.
 */
public class ColumnFilterHelper {

	/**
	 * 
	 * @param filterData
	 *            filter data from the checkbox filter or B/W filter, its either a List or ColumnFilterPredicate
	 * @param table
	 *            the JTable
	 * @param filterColumn
	 *            the column on which the filter is to be applied
	 */
	public static void updateFilters(final Object filterData, final JTable table, final int filterColumn) {

		// Does nothing unless the model is a ColumnFilterableTableModel and the table has a row
		// sorter. The sorter is assumed to be a TableRowSorter.
		@SuppressWarnings("unchecked")
		TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) table.getRowSorter();
		if (table.getModel() instanceof ColumnFilterableTableModel) {
			final ColumnFilterableTableModel filterModel = (ColumnFilterableTableModel) table.getModel();
			if (sorter != null) {
				HashMap<String, Object> filteredCols = filterModel.getFilteredColumns();
				if (filterData instanceof List<?>) {
					// Each regex uses the predicate's own column index. filterColumn is used only
					// to remove and store this column's saved filter data.
					List<ColumnFilterPredicate> filterDataList = (List<ColumnFilterPredicate>) filterData;

					// Non empty filter data
					if (filterDataList.size() > 0) {
						// Step 1 : create OrFilter
						List<RowFilter<TableModel, Integer>> filters = new ArrayList<RowFilter<TableModel, Integer>>(
								filterDataList.size());
						RowFilter<TableModel, Integer> compoundRowFilter = null;

						// The ^ and $ anchors plus Pattern.quote make a literal whole-cell match:
						// "A.B" matches only the text A.B, not AXB or A.B2.
						for (ColumnFilterPredicate entry : filterDataList) {

							// create regex filters
							filters.add(RowFilter.regexFilter("^" + Pattern.quote(entry.getDataAsString()) + "$",
									entry.getColumn()));
						}
						compoundRowFilter = RowFilter.orFilter(filters);

						// Step 2 : Remove the previous entry for this column if it exists
						filterModel.removeFilteredColumn(filterColumn);

						// This column's old entry is removed first, so the rest of the map holds
						// only the other columns. Those are rebuilt from their saved data and
						// ANDed with the new filter.
						int fiteredColSize = filteredCols.size();
						// Step 3: check if any other un-touched columns are filtered as well
						if (fiteredColSize > 0) {
							// Step 3a : combine the existing filters with the new one
							List<RowFilter<TableModel, Integer>> allFilters = new ArrayList<RowFilter<TableModel, Integer>>(
									fiteredColSize + 1);
							for (String columnName : filteredCols.keySet()) {
								// filteredCols column names are based on String header i.e. col ids (its like a hash),
								// whereas the row filter needs view index
								allFilters.add(getExistingFilter(filteredCols, columnName, filterModel
										.getColumnIndexFromName(columnName)));
							}
							allFilters.add(compoundRowFilter);
							// having a null filter set will handle the case where a filter for this column exists (and
							// may be part of the "andFilter"), if it does not exist
							// then having the null filter does not do any harm.

							sorter.setRowFilter(null);
							sorter.setRowFilter(RowFilter.andFilter(allFilters));
						} else {
							// Step 3b : just apply the new filter
							sorter.setRowFilter(compoundRowFilter);
						}

						// Saved after the sorter is updated; later rebuilds read this saved data
						// back through getExistingFilter.
						filterModel.addToFilteredColumns(filterColumn, filterData);
					} else {
						// Step 2 : Remove filter for this column & reset
						filterModel.removeFilteredColumn(filterColumn);
						int fiteredColSize = filteredCols.size();
						// Step 3: check if any other filtered un-touched columns are filtered
						if (fiteredColSize > 0) {
							List<RowFilter<TableModel, Integer>> allFilters = new ArrayList<RowFilter<TableModel, Integer>>(
									fiteredColSize);
							for (String columnName : filteredCols.keySet()) {
								// filteredCols column names are based on String header i.e. col ids (its like a hash),
								// whereas the row filter needs view index
								allFilters.add(getExistingFilter(filteredCols, columnName, filterModel
										.getColumnIndexFromName(columnName)));
							}
							// having a null filter set will handle the case where
							// a filter for this column exists (and may be part of the "andFilter"), if it does not exist
							// then having the null filter does not do any harm.
							sorter.setRowFilter(null);
							sorter.setRowFilter(RowFilter.andFilter(allFilters));
						} else {
							sorter.setRowFilter(null);
						}
					}
				} else {
					ColumnFilterPredicate cfp = (ColumnFilterPredicate) filterData;
					String searchString = cfp.getDataAsString();
					// Length check to ensure that <,>,<=,>=,!= and '=" are not properties in the String key
					if (searchString.length() > 1) {
						RowFilter<TableModel, Integer> numberFilter = createNumberFilter(searchString, cfp.getColumn());

						// Step 1 : Remove filter for this column & reset
						filterModel.removeFilteredColumn(filterColumn);

						int fiteredColSize = filteredCols.size();
						// Step 2: check if any other un-touched columns are filtered
						if (fiteredColSize > 0) {
							List<RowFilter<TableModel, Integer>> allFilters = new ArrayList<RowFilter<TableModel, Integer>>(
									fiteredColSize + 1);
							for (String columnName : filteredCols.keySet()) {
								// filteredCols column names are based on String header i.e. col ids (its like a hash),
								// whereas the row filter needs view index
								allFilters.add(getExistingFilter(filteredCols, columnName,
										filterModel.getColumnIndexFromName(columnName)));
							}
							if (numberFilter != null) {
								allFilters.add(numberFilter);
							}
							// having a null filter set will handle the case where
							// a filter for this column exists (and may be part of the "andFilter"), if it does not
							// exist then having the null filter does not do any harm.

							sorter.setRowFilter(null);
							sorter.setRowFilter(RowFilter.andFilter(allFilters));
						} else {
							sorter.setRowFilter(numberFilter);
						}

						if (numberFilter != null) {
							filterModel.addToFilteredColumns(filterColumn, filterData);
						}
					} else {
						// remove the filter
						filterModel.removeFilteredColumn(filterColumn);
						int fiteredColSize = filteredCols.size();
						// check if any other filtered un-touched columns are filtered
						if (fiteredColSize > 0) {
							List<RowFilter<TableModel, Integer>> allFilters = new ArrayList<RowFilter<TableModel, Integer>>(
									fiteredColSize);
							for (String columnName : filteredCols.keySet()) {
								allFilters.add(getExistingFilter(filteredCols, columnName,
										filterModel.getColumnIndexFromName(columnName)));
							}
							// having a null filter set will handle the case where
							// a filter for this column exists (and may be part of the "andFilter"), if it does not exist
							// then having the null filter does not do any harm.

							sorter.setRowFilter(null);
							sorter.setRowFilter(RowFilter.andFilter(allFilters));
						} else {
							sorter.setRowFilter(null);
						}
					}
				}
			}
		}
	}

	/**
	 * Reapplies existing filters to the sorter
	 * @param table {@link javax.swing.JTable}
	 */
	public static void resetExistingFilters(final JTable table) {
		// Rebuilds every column's filter from the saved data. With nothing saved, the sorter's
		// current filter is left in place.
		TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) table.getRowSorter();
		if (table.getModel() instanceof ColumnFilterableTableModel) {
			final ColumnFilterableTableModel filterModel = (ColumnFilterableTableModel) table.getModel();
			if (sorter != null) {
				HashMap<String, Object> filteredCols = filterModel.getFilteredColumns();
				int fiteredColSize = filteredCols.size();
				// Step: check if any filtered un-touched columns are filtered
				if (fiteredColSize > 0) {
					List<RowFilter<TableModel, Integer>> allFilters = new ArrayList<RowFilter<TableModel, Integer>>(
							fiteredColSize);
					for (String columnName : filteredCols.keySet()) {
						// filteredCols column names are based on String header i.e. col ids (its like a hash), whereas
						// the row filter needs view index
						allFilters.add(getExistingFilter(filteredCols, columnName,
								filterModel.getColumnIndexFromName(columnName)));
					}
					sorter.setRowFilter(null);
					sorter.setRowFilter(RowFilter.andFilter(allFilters));
				}
			}
		}
	}

	/**
	 * 
	 * @param filteredCols
	 *            column name - filter data map
	 * @param columnName
	 *            a String representing column header
	 * @param columnIndex
	 *            the column index in the view
	 * @return a RowFilter of the concerned columnName
	 */
	private static RowFilter<TableModel, Integer> getExistingFilter(final HashMap<String, Object> filteredCols,
			final String columnName, final int columnIndex) {
		// Returns null when there is no entry, when the list is empty, or when the predicate text
		// is one character or less.
		RowFilter<TableModel, Integer> existingRowFilter = null;
		Object filterData = filteredCols.get(columnName);
		if (filterData != null) {
			if (filterData instanceof List<?>) {
				List<ColumnFilterPredicate> filterDataList = (List<ColumnFilterPredicate>) filterData;

				if (filterDataList.size() > 0) {
					List<RowFilter<TableModel, Integer>> filters = new ArrayList<RowFilter<TableModel, Integer>>(
							filterDataList.size());
					// Unlike updateFilters, these regexes use the columnIndex argument rather than
					// each predicate's own column.
					for (ColumnFilterPredicate entry : filterDataList) {
						// create regex filters
						filters.add(RowFilter.regexFilter("^" + Pattern.quote(entry.getDataAsString()) + "$",
								columnIndex));
					}
					existingRowFilter = RowFilter.orFilter(filters);
				}
			} else {
				ColumnFilterPredicate cfp = (ColumnFilterPredicate) filterData;
				String searchString = cfp.getDataAsString();
				// Length check to ensure that <,>,<=,>=,!= and '=" and not properties in the String key
				if (searchString.length() > 1) {
					existingRowFilter = createNumberFilter(searchString, columnIndex);
				}
			}
		}
		return existingRowFilter;
	}

	/**
	 * 
	 * @param searchString
	 *            the numeric criteria that is matched against the column's cell value
	 * @param column
	 *            the column view index
	 * @return a RowFilter with the search string
	 */
	private static RowFilter<TableModel, Integer> createNumberFilter(final String searchString, final int column) {

		RowFilter<TableModel, Integer> numberFilter = null;
		// The operator is everything before the first run of digits, and the value is everything
		// from that run on. ">=10" gives ">=" and 10; "!=1,000" gives "!=" and 1000 under the
		// default locale's NumberFormat.
		Matcher matcher = Pattern.compile("\\d+").matcher(searchString);
		if (!matcher.find()) {
			return numberFilter;
		}
		String compOperator = searchString.substring(0, matcher.start());
		String compValue = searchString.substring(matcher.start()).trim();
		Number numValue = 0;
		try {
			// A value that cannot be parsed leaves numValue at 0.
			numValue = NumberFormat.getInstance().parse(compValue);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// RowFilter.ComparisonType has no inclusive comparisons, so ">=" and "<=" are built as a
		// strict comparison ORed with EQUAL. Any other operator text returns null.
		if (">".equals(compOperator)) {
			numberFilter = RowFilter.numberFilter(RowFilter.ComparisonType.AFTER, numValue, column);
		} else if ("<".equals(compOperator)) {
			numberFilter = RowFilter.numberFilter(RowFilter.ComparisonType.BEFORE, numValue, column);
		} else if ("=".equals(compOperator)) {
			numberFilter = RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, numValue, column);
		} else if (">=".equals(compOperator)) {
			List<RowFilter<TableModel, Integer>> filters = new ArrayList<RowFilter<TableModel, Integer>>(2);
			filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.AFTER, numValue, column));
			filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, numValue, column));
			numberFilter = RowFilter.orFilter(filters);
		} else if ("<=".equals(compOperator)) {
			List<RowFilter<TableModel, Integer>> filters = new ArrayList<RowFilter<TableModel, Integer>>(2);
			filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.BEFORE, numValue, column));
			filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, numValue, column));
			numberFilter = RowFilter.orFilter(filters);
		} else if ("!=".equals(compOperator)) {
			numberFilter = RowFilter.numberFilter(RowFilter.ComparisonType.NOT_EQUAL, numValue, column);
		}
		return numberFilter;
	}
}
