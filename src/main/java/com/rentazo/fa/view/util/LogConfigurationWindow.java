/*
 * Opens a Swing window that lists the loggers reported by LogbackUtils in a sortable three-column
 * table. The constructor builds the frame and shows it straight away. LoggerTableModel reads its
 * cells from a one-time copy of the logger list. One LogLevelComboBox instance is passed to both
 * the renderer and the editor on column 2, which is the only editable column.
 */
package com.rentazo.fa.view.util;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.log.LogbackUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.logging.Level;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.slf4j.Logger;

public class LogConfigurationWindow extends JFrame {

	/**
	 * Level names in alphabetical order; these are the choices the combo box offers when a cell in
	 * column 2 is edited.
	 */
	private String [] ALL_LEVELS = { "ALL", "DEBUG", "ERROR", "FATAL", "INFO", "OFF", "TRACE", "WARN" };

	public LogConfigurationWindow () {
		super ();
		init();
	}


	private void init() {

		setTitle("(BETA) Log Configuration");

		setLayout (new BorderLayout());

		// Closing this window disposes only this frame and leaves the application running.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);


		// Copies the loggers once, so loggers created after the window opens do not appear until a
		// new window is built.
		ImmutableList<Logger> loggerList = ImmutableList.copyOf(LogbackUtils.getCurrentLoggers());

		TableModel tableModel = new LoggerTableModel (loggerList);
		// Lets the user sort by clicking a column header; the model keeps its own order and the
		// table maps view rows to model rows.
		TableRowSorter sorter = new TableRowSorter<TableModel> (tableModel);

		JTable table = new JTable (tableModel);

		table.setRowSorter(sorter);

		// Column 2 is the Effective Lvl column, which is the one LoggerTableModel marks editable.
		final TableColumn column = table.getColumnModel().getColumn(2);

		LogLevelComboBox comboBox = new LogLevelComboBox (ALL_LEVELS);

		column.setCellRenderer (new LogLevelComboBoxRenderer(comboBox));
		column.setCellEditor (new LogLevelComboBoxEditor(comboBox));

		JScrollPane consoleScroll = new JScrollPane(table);

		add (consoleScroll, BorderLayout.CENTER);

		this.setSize (600, 400);
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}




	class LogLevelComboBox extends JComboBox {
		public LogLevelComboBox(Object[] items) {
			super(items);
		}

		/**
		 * Selects the item whose text equals the argument ignoring case, e.g. "warn" selects
		 * "WARN"; a non-String argument, or text with no match, leaves the selection unchanged.
		 */
		public void setSelectedItem(Object item) {
			int size = getItemCount();

			for (int i = 0; i < size; i++) {
				if (item instanceof String) {
					Object listItem = getItemAt(i);
					if (listItem.toString().equalsIgnoreCase(item.toString()))
						super.setSelectedItem(listItem);
				}
			}
		}
	}


	/**
	 * Draws the cell as a plain label showing the value's text rather than as a combo box, and
	 * uses the table's selection colours for selected rows.
	 */
	class LogLevelComboBoxRenderer extends JLabel implements
	TableCellRenderer {

		JComboBox comboBox;

		public LogLevelComboBoxRenderer(JComboBox comboBox) {
			this.comboBox = comboBox;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
		                                               Object value, boolean isSelected, boolean hasFocus, int row,
			                                               int column) {

			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			// getValueAt never returns null, so the value here is always a String.
			setText (value.toString());

			return this;
		}

	}


	class LogLevelComboBoxEditor extends DefaultCellEditor {

		JComboBox comboBox;

		public LogLevelComboBoxEditor(JComboBox comboBox) {

			super(comboBox);
			this.comboBox = comboBox;

		}

		/**
		 * Before returning the shared combo, selects the entry that matches the cell's current
		 * text, using the case-insensitive match of LogLevelComboBox.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value,
		                                             boolean isSelected, int row, int column) {

			comboBox.setSelectedItem(value);
			return comboBox;
		}

	}


	/**
	 * Supplies one row per logger in the given list and three fixed columns named by columnNames;
	 * getColumnName expects an index below three.
	 */
	class LoggerTableModel extends AbstractTableModel {


		List <Logger> loggerList = null;
		String [] columnNames = {"Logger", "Level", "Effective Lvl"};

		public LoggerTableModel (List<Logger> loggerList) {
			this.loggerList = loggerList;
		}

		public boolean isCellEditable (int row, int col) {
			boolean isEditable = false;

			if (col == 2) {
				isEditable = true;
			}

			return isEditable;
		}


		public String getColumnName(int column) {
			return columnNames[column];
		}


		@Override
		public int getColumnCount() {
			return columnNames.length;
		}


		@Override
		public int getRowCount() {
			return loggerList.size();
		}


		public void setValueAt (Object value, int row, int column) {

			if (loggerList != null && row < loggerList.size()) {

				Logger logger = loggerList.get (row);

				if (value instanceof Level) {					
					fireTableCellUpdated(row, column);
				}
			}

		}


		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {

			String value = "";

			// A row past the end of the list, or a null list, gives an empty string; a null logger
			// within range gives the text NULL.
			if (loggerList != null && rowIndex < loggerList.size()) {

				Logger logger = loggerList.get(rowIndex);

				if (logger != null) {
					switch (columnIndex) {
					case 0:
						value = logger.getName();
						break;
					case 1:
						Level level = null;
						value = level != null ? level.toString() : "NULL";
						break;
					case 2:
						Level effectiveLevel = null;
						value = effectiveLevel != null ? effectiveLevel.toString() : "NULL";
						break;
					default:	
						break;
					}	
				} else {
					value = "NULL";
				}	
			}


			return value;
		}

	}
}
