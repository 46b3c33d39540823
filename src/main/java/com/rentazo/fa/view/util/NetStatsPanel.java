/*
 * Shows the network statistics for one traffic direction, io, as a sortable table with a status
 * bar under it. Each update clears eventList and refills it with the NetStats rows. sortedList and
 * tableModel present those rows through NetStatTableFormat, and NetStatTableCellRenderer formats
 * them. The same NetStats object is summed for the status bar's load and total. statUnit is shared
 * by the renderer and the status bar. discard releases the model and the list.
 */
package com.rentazo.fa.view.util;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AdvancedTableFormat;

import com.rentazo.fa.data.metrics.NetMetrics;
import com.rentazo.fa.data.metrics.NetStat;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.table.DefaultSortableTableModel;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import com.rentazo.fa.view.tm.table.ext.TableComparatorChooser;
import com.rentazo.util.StringOut;
import com.rentazo.util.StringOut.BinaryUnit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * Table of network statistics for one traffic direction, with a status bar showing load and total.
 *
 */
public class NetStatsPanel extends JPanel {

	/**
	 * Traffic direction of this panel; it is passed to the table format and used when summing the
	 * status bar values.
	 */
	private final NetStat.IO io;

	/**
	 * Source list that updateNetStats refills; sortedList and the table model read it rather than
	 * holding their own rows.
	 */
	private final BasicEventList<NetStat> eventList;

	/**
	 * Sorted view over eventList that backs the table model, so rows can be shown in an order
	 * other than insertion order.
	 */
	private final SortedList<NetStat> sortedList;

	private final DefaultSortableTableModel<NetStat> tableModel;

	/**
	 * Table column order is every StatColumn except BLANK, in declaration order; each column index
	 * in the format, the renderer and updateColumnFormat is a position in this list.
	 */
	private final List<NetMetrics.StatColumn> columns =
			Arrays.stream(NetMetrics.StatColumn.values())
					.filter(c -> !c.equals(NetMetrics.StatColumn.BLANK))
					.collect(Collectors.toList());

	private final JTable table;

	private final StatusBar statusBar;

	/**
	 * Unit shared by the renderer and status bar, SI until setStatUnit changes it; the status bar
	 * only shows a new unit after the next updateNetStats.
	 */
	private BinaryUnit statUnit = BinaryUnit.SI;

	/**
	 * Create panel.
	 *
	 */
	public NetStatsPanel(NetStat.IO io) {
		super();
		this.io = io;
		// create table
		eventList = new BasicEventList<>();
		sortedList = new SortedList<>(eventList);
		tableModel = new DefaultSortableTableModel<>(sortedList, new NetStatTableFormat(io));
		table = new JTable(tableModel.getEventModel());
		// With auto-resize off, the fixed preferred widths from updateColumnFormat are kept, and
		// the scroll pane scrolls sideways when the columns are wider than the view.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Every column reports NetStat.class, so this one renderer draws every cell.
		table.setDefaultRenderer(NetStat.class, new NetStatTableCellRenderer());
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setFillsViewportHeight(true);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(table);
		scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
		// add table and status bar
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		statusBar = new StatusBar();
		add(statusBar, BorderLayout.SOUTH);
		// Runs after the table is built from the model, so its column model already holds one
		// column per entry in columns.
		updateColumnFormat();
		TableComparatorChooser.install(
				table,
				tableModel,
				AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD);
	}

	/**
	 * Disposes the table model before the source list it reads from, then removes the scroll pane
	 * and status bar.
	 */
	void discard() {
		tableModel.dispose();
		eventList.dispose();
		removeAll();
	}

	/**
	 * Update panel column format.
	 *
	 */
	private void updateColumnFormat() {
		// Gives each column a preferred width of 100 pixels; for example, with N columns the table
		// starts 100*N pixels wide.
		for(int i=0;i<this.columns.size();i++)
			this.table.getColumnModel().getColumn(i).setPreferredWidth(100);
	}

	public void setNetStats(NetMetrics.NetStats netStats) {
		// Hands the update to InvokeSwing.now so that the list and labels are changed from there,
		// not on the caller's thread.
		InvokeSwing.now(() -> updateNetStats(netStats));
	}

	/**
	 * Update panel.
	 *
	 * @param netStats list of NetStat
	 */
	void updateNetStats(NetMetrics.NetStats netStats) {
		// update NetStat list
		eventList.clear();
		// The list is cleared first, so rows from an earlier NetStats never remain; the whole
		// table is replaced on each call.
		eventList.addAll(netStats);
		// update status bar
		statusBar.setLoad(netStats.sumStatColumn(NetMetrics.StatColumn.ONE_SEC, io), statUnit);
		// The ONE_SEC sum is shown as the per-second load and the TOTAL sum as accumulated bytes,
		// both for this panel's direction only.
		statusBar.setTotal(netStats.sumStatColumn(NetMetrics.StatColumn.TOTAL, io), statUnit);
	}

	public void setStatUnit(BinaryUnit statUnit) {
		this.statUnit = statUnit;
		// Only the table repaints, because the renderer reads statUnit at paint time; the status
		// bar labels keep their text until updateNetStats runs.
		this.table.repaint();
	}

	/**
	 * StatusBar panel
	 *
	 */
	private static class StatusBar extends JPanel {

		private final JLabel load = new JLabel();

		private final JLabel total = new JLabel();

		StatusBar() {
			super();
			setBorder(BorderFactory.createLoweredSoftBevelBorder());
			// Zero insets so the labels sit flush against the bevel border.
			setLayout(new MigLayout("ins 0"));

			load.setHorizontalAlignment(SwingConstants.LEFT);
			total.setHorizontalAlignment(SwingConstants.RIGHT);

			// Both labels push and grow, so they split the width, with load at the left edge and
			// total at the right.
			add(load, "pushx, growx, ax left");
			add(total, "pushx, growx, ax right");
		}

		/**
		 * Sets overall load.
		 *
		 * @param load
		 *            overall load
		 * @param netStatLoadUnit
		 */
		public void setLoad(long load, BinaryUnit netStatLoadUnit) {
			// The value is a rate, so "/s" follows the formatted byte count.
			this.load.setText(String.format("LOAD: %s/s", StringOut.formatBytes(load, netStatLoadUnit)));
		}

		/**
		 * Sets total traffic load.
		 *
		 * @param total
		 *            total traffic load
		 * @param netStatLoadUnit
		 */
		void setTotal(long total, BinaryUnit netStatLoadUnit) {
			this.total.setText(String.format("TOTAL: %s", StringOut.formatBytes(total, netStatLoadUnit)));
		}
	}

	/**
	 * Inner class so that it can read the enclosing panel's columns list; its own io is the same
	 * direction the panel was built with.
	 */
	private class NetStatTableFormat implements AdvancedTableFormat<NetStat> {

		private final NetStat.IO io;

		NetStatTableFormat(NetStat.IO io) {
			this.io = io;
		}

		@Override
		public int getColumnCount() {
			return NetStatsPanel.this.columns.size();
		}

		@Override
		public String getColumnName(int column) {
			return NetStatsPanel.this.columns.get(column).toString();
		}

		@Override
		public Object getColumnValue(NetStat ns, int column) {
			// column is a model index into columns; NetStat chooses the value for that StatColumn
			// and this direction.
			return ns.getColumnValue(NetStatsPanel.this.columns.get(column), io);
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return NetStat.class;
		}

		@Override
		public Comparator<?> getColumnComparator(int column) {
			// Sorting uses the values' natural order, so every column value must be Comparable.
			return GlazedLists.comparableComparator();
		}
	}

	/**
	 * Inner class so that it can read the enclosing panel's current statUnit on each paint.
	 */
	private class NetStatTableCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
			// Converts the view index to a model index, so a column dragged to a new position
			// still maps to its own StatColumn.
			int modelIndex = table.convertColumnIndexToModel(column);
			NetMetrics.StatColumn statColumn = NetStatsPanel.this.columns.get(modelIndex);

			switch (statColumn) {
			case ONE_SEC:
			case TEN_SEC:
			case ONE_MIN:
			case FIVE_MIN:
				Long average = (Long) value;
				// ONE_SEC, TEN_SEC, ONE_MIN and FIVE_MIN are averages per second, so they get
				// "/s"; PEAK and TOTAL below are shown as plain byte counts.
				label.setText(StringOut.formatBytes(average, statUnit) + "/s");
				break;
			case PEAK:
				Long peak = (Long) value;
				label.setText(StringOut.formatBytes(peak, statUnit));
				break;
			case TOTAL:
				long total = (Long) value;
				label.setText(StringOut.formatBytes(total, statUnit));
				break;
			// Other columns keep the text that the default renderer set from the value.
			default:
				break;
			}
			return label;
		}
	}
}
