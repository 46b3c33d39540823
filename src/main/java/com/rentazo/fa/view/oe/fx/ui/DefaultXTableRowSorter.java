/*
 * Sorts table rows by comparing each pair of cells as times, then as numbers, then as plain text.
 * The same comparator serves every column. The second constructor starts with one sort key on the
 * given column and order.
 */
package com.rentazo.fa.view.oe.fx.ui;

import com.rentazo.fa.view.common.ui.xtable.XTableModel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

/**
 * This class may be overridden for a custom TableRowSorter.
 */
public class DefaultXTableRowSorter extends TableRowSorter<XTableModel<?>> {
	static final DecimalFormat df = new DecimalFormat(",###");
	static final SimpleDateFormat datef_long_form = new SimpleDateFormat("hh:mm:ss aa M/dd/yy");
	static final SimpleDateFormat datef_short_form = new SimpleDateFormat("hh:mm:ss aa");
	static final SimpleDateFormat time_form = new SimpleDateFormat("hh:mm:ss");

	public DefaultXTableRowSorter(XTableModel<?> model) {
		super(model);
	}

	public DefaultXTableRowSorter(XTableModel<?> model, int defaultColumn, SortOrder defaultSortOrder) {
		super(model);
		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		sortKeys.add(new RowSorter.SortKey(defaultColumn, defaultSortOrder));
		setSortKeys(sortKeys);
	}

	@Override
	public Comparator<Object> getComparator(int column) {
		return new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				// A time branch runs only when both strings fully match the same pattern, and the
				// short form is tested first. Parsed times sort "9:05:00 AM" before "10:00:00 AM",
				// where text order would put "10" first.
				final String datetimePatternLF = "\\d{1,2}:\\d{2}:\\d{2} [A|P]M \\d{1,2}/\\d{1,2}/\\d{1,2}";
				final String datetimePatternSF = "\\d{1,2}:\\d{2}:\\d{2} [A|P]M";
				final String timePatternSF = "\\d{1,2}:\\d{2}:\\d{2}";

				String s1 = o1.toString();
				String s2 = o2.toString();

				if (s1.matches(datetimePatternSF) && s2.matches(datetimePatternSF)) {
					try {
						Long t1 = datef_short_form.parse(s1).getTime();
						Long t2 = datef_short_form.parse(s2).getTime();
						return t1.compareTo(t2);
					} catch (ParseException ex) {
						// ignore exception
					}
				} else if (s1.matches(datetimePatternLF) && s2.matches(datetimePatternLF)) {
					try {
						Long t1 = datef_long_form.parse(s1).getTime();
						Long t2 = datef_long_form.parse(s2).getTime();
						return t1.compareTo(t2);
					} catch (ParseException ex) {
						// ignore exception
					}
				} else if (s1.matches(timePatternSF) && s2.matches(timePatternSF)) {
					try {
						Long t1 = time_form.parse(s1).getTime();
						Long t2 = time_form.parse(s2).getTime();
						return t1.compareTo(t2);
					} catch (ParseException ex) {
						// ignore exception
					}
				}

				// Reached when no time branch returned. Grouped numbers compare by value, so
				// "1,200" sorts above "950". parse reads only a leading number, so "5 lots" counts
				// as 5, and if either string has no leading number the pair compares as text.
				try {
					Double d1 = df.parse(s1).doubleValue();
					Double d2 = df.parse(s2).doubleValue();
					return d1.compareTo(d2);
				} catch (ParseException ex) {
					return s1.compareTo(s2);
				}
			}
		};
	}
}
