/*
 * Edits and stores a one-column list of issuer names, shown in a headerless table with Add and
 * Remove buttons below it. Rows are kept as strings in the DefaultTableModel.
 * enableButtonsAndTable wraps these values in HTML italics when disabling and unwraps them when
 * enabling. saveSettings strips any italics, joins the names with ':::' into the UseIssuers
 * setting and saves that setting for the master user. loadSettings splits the string back and
 * passes each piece to addToTableModel, which drops empty and duplicate names. After each change
 * to the rows, setWidthOfColumns pins the single column to its widest rendered cell, with a
 * minimum of 70 pixels.
 */
package com.rentazo.fa.view.qw;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class IssuerTableView extends JPanel {
	private JButton addButton;
	private JButton removeButton;
	private final String ADD_STRING = "Add";
	private final String REMOVE_STRING = "Remove";
	private final SettingsData settings;

	/**
	 * Separator between issuers in the saved string; it contains no regex metacharacters, so
	 * COMPILE splits on it literally.
	 */
	private static final String DELIMITER = ":::";

	/**
	 * Markers wrapped around a cell value to show it in italics while the view is disabled;
	 * formatHTML relies on the opening marker being 9 characters long.
	 */
	private static final String ITALICS_BEGIN = "<html><i>";
	private static final String ITALICS_END = "</i></html>";

	private static final String[] COLUMN_NAME_FUTURES = { "Issuer" };
	private JTable table;
	private DefaultTableModel tableModel;
	private final CellConstraints cc = new CellConstraints();
	private final int MIN_COLUMN_WIDTH = 70;

	private static final Pattern COMPILE = Pattern.compile(DELIMITER);

	private final Color enabledColorBG;
	private final Color enabledColorFG;
	private final Color disabledColorFG;

	public IssuerTableView() {
		super();
		// Object that saveSettings fills and hands to the master user; loadSettings reads from the
		// object passed to it instead.
		this.settings = new SettingsData(0, "COLOR_PACK_SETTINGS");
		this.enabledColorFG = LAFSettings.getTextFgColor();
		this.disabledColorFG = LAFSettings.getDisabledTextFgColor();
		this.enabledColorBG = LAFSettings.getTextBgColor();
		addComponents();
	}

	private void addComponents() {
		initButtons();
		initTable();
		initComponentListeners();
		setLayout(new BorderLayout());

		JPanel actionButtonPanel = getToolbarButtonsPanel();

		add(new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		// Auto-resize is off so that the fixed width from setWidthOfColumns is kept instead of
		// being stretched to the viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		add(actionButtonPanel, BorderLayout.SOUTH);
	}

	private void initButtons() {
		addButton = new JButton(ADD_STRING);
		removeButton = new JButton(REMOVE_STRING);
	}

	private void initTable() {
		// Starts with no rows and one column; the isCellEditable override below makes every cell
		// read-only.
		tableModel = new DefaultTableModel((Object[][]) null, COLUMN_NAME_FUTURES);
		table = new JTable(tableModel) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		// Remove is enabled only while at least one row is selected.
		table.getSelectionModel().addListSelectionListener(e -> removeButton.setEnabled(table.getSelectedRows().length > 0));

		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setVisible(false);
		// Hiding the header and giving it zero height leaves only the issuer rows visible.
		table.getTableHeader().setPreferredSize(new Dimension(0, 0));
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		NSwingUtils.initPreferredRowHeight(table);
		NSwingUtils.setPreferredViewRows(table, 10);

		setWidthOfColumns();
	}

	private void initComponentListeners() {
		addButton.addActionListener(e -> {
			new AddIssuerDialog(IssuerTableView.this, OESettingsData.getDefaults(), tableModel);
			// Widths are recomputed as soon as the dialog's constructor returns, so any rows it
			// has added by then are measured.
			setWidthOfColumns();
		});

		removeButton.addActionListener(e -> {
			// Rows are removed from the highest selected index down, because removing a lower row
			// first would shift the indices after it; a selection of rows 1 and 3 removes row 3,
			// then row 1.
			int[] selectedRows = table.getSelectedRows();
			for (int index = selectedRows.length - 1; index >= 0; index--)
				tableModel.removeRow(selectedRows[index]);

			setWidthOfColumns();
		});
	}

	private JPanel getToolbarButtonsPanel() {
		// Nine columns with 50dlu button slots between growing margins; only slots 2 and 4 are
		// filled.
		FormLayout formLayout = new FormLayout("10dlu:grow, 50dlu, 5dlu, 50dlu, " + "5dlu, 50dlu, 5dlu, 50dlu, 10dlu:grow", "5dlu, default, 5dlu");
		PanelBuilder panelBuilder = new PanelBuilder(formLayout);
		panelBuilder.add(addButton, cc.xy(2, 2));
		panelBuilder.add(removeButton, cc.xy(4, 2));
		return panelBuilder.getPanel();
	}

	private void setWidthOfColumns() {
		if (table.getColumnModel().getColumnCount() == 1) {
			TableColumn column = table.getColumnModel().getColumn(0);
			int width = getPreferredWidthForColumn(column);
			column.setWidth(width);
			// Giving min, max and preferred width the same value pins the column so the user
			// cannot resize it.
			column.setMaxWidth(width);
			column.setMinWidth(width);
			column.setPreferredWidth(width);
		}
	}

	private int getPreferredWidthForColumn(final TableColumn col) {
		int columnWidth = widestCellInColumn(col);
		// An empty table measures 0, so the column falls back to 70.
		return Math.max(MIN_COLUMN_WIDTH, columnWidth);
	}

	private int widestCellInColumn(final TableColumn col) {
		final int columnIndex = col.getModelIndex();
		int maxWidth = 0;
		for (int rowIndex = 0; rowIndex < table.getRowCount(); ++rowIndex) {
			final TableCellRenderer renderer = table.getCellRenderer(rowIndex, columnIndex);
			// Each cell is measured through its renderer with no selection or focus, so values
			// with italic markup are measured as they render.
			final Component comp = renderer.getTableCellRendererComponent(table, table.getValueAt(rowIndex, columnIndex), false, false, rowIndex, columnIndex);

			final int width = comp.getPreferredSize().width;

			maxWidth = width > maxWidth ? width : maxWidth;
		}
		return maxWidth;
	}

	public String saveSettings() {
		StringBuilder retVal = new StringBuilder();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			// Italic markers are stripped, so the stored names never carry the disabled-state
			// HTML.
			retVal.append(formatHTML(String.valueOf(tableModel.getValueAt(i, 0)), false));
			// The delimiter follows every name, including the last one: rows A and B give
			// A:::B:::, and the later split drops the empty trailing piece.
			retVal.append(DELIMITER);
		}

		settings.put("UseIssuers", retVal.toString());

		UserData.getMasterUser().saveSetting(settings);

		return retVal.toString();
	}

	public void loadSettings(final SettingsData settings) {
		if (settings != null) {
			String rawIssuers = settings.get("UseIssuers");
			if (rawIssuers != null) {
				// An empty stored string splits into one empty piece, which addToTableModel
				// ignores.
				String[] issuers = COMPILE.split(rawIssuers);
				for (String issuer : issuers) {
					// Names are appended to the rows the table already holds; duplicates are
					// skipped.
					addToTableModel(issuer);
				}
			}
		}

		setWidthOfColumns();
	}

	public void addToTableModel(String issuer) {
		// add if the issuer is a valid entry and is not already present
		if (issuer != null && issuer.length() > 0) {
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				// The comparison is made against the stored cell value as it currently is,
				// including any italic markers.
				if (issuer.equals(tableModel.getValueAt(i, 0)))
					return;
			}
			tableModel.addRow(new String[] { issuer });
		}
	}

	public void enableButtonsAndTable(boolean enable) {
		table.setEnabled(enable);
		addButton.setEnabled(enable);
		removeButton.setEnabled(enable);

		for (int i = 0; i < tableModel.getRowCount(); i++) {
			// Disabled rows are shown in the disabled color and in italics.
			DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table.getCellRenderer(i, 0);
			renderer.setBackground(enabledColorBG);
			renderer.setForeground(enable ? enabledColorFG : disabledColorFG);

			String cellValue = tableModel.getValueAt(i, 0).toString();
			// formatHTML changes nothing if the value is already in the requested form, so
			// repeated calls with the same flag leave the values unchanged.
			String formattedCellValue = formatHTML(cellValue, !enable);
			tableModel.setValueAt(formattedCellValue, i, 0);
		}
		if (!enable)
			table.clearSelection();
		// Widths are recomputed because adding or removing the italic markup changes the rendered
		// width.
		setWidthOfColumns();
	}

	public static String formatHTML(String value, boolean useHTML) {
		// Both branches check the opening marker, so wrapping never doubles the markup and
		// unwrapping leaves plain values alone; unwrapping <html><i>Abc</i></html> takes the text
		// from index 9 up to the closing marker and gives Abc.
		if (useHTML && !value.startsWith(IssuerTableView.ITALICS_BEGIN))
			value = IssuerTableView.ITALICS_BEGIN + value + IssuerTableView.ITALICS_END;
		else if (!useHTML && value.startsWith(IssuerTableView.ITALICS_BEGIN))
			value = value.substring(9, value.indexOf(IssuerTableView.ITALICS_END));
		return value;
	}
}
