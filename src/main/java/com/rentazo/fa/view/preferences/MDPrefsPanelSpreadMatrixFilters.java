/*
 * Preference panel that turns spread matrix expiry filtering on or off and edits a table of
 * per-issuer expiry filters kept in the master user's "SPREAD_MATRIX_FILTER_SETTINGS" record. load
 * reads that record into the settings vector, then copies the vector into the table model. Add and
 * Edit replace the whole vector and table with the list returned by SpreadMatrixAddExpiryDialog,
 * while the remove buttons change the table directly. Each change sets one of three flags, and the
 * add, edit and remove paths also snapshot the row count with refreshIssuerList. save uses those
 * flags to choose between deleting the record, rewriting every row, or only updating the enabled
 * flag.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.SpreadMatrixExpiryFiltersConstants;
import com.rentazo.fa.view.SpreadMatrixExpiryFiltersSettings;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MDPrefsPanelSpreadMatrixFilters extends PreferencePanel
		implements SpreadMatrixExpiryFiltersConstants {
	private static final ResourceHandler stringResources = ResourceManager
			.getResourceHandler(IdeaLinkBundle.class,
					IdeaLinkResourceLocationIdentifier
							.getResourceLocationIdentifier());
	/**
	 * Labels come from the resource bundle, while the edit label, dialog titles and confirmation
	 * messages are fixed literals.
	 */
	private static final String EXPIRY_FILTER_STR = stringResources.getString("SMD_SpreadMatrixExpiryFilters");
	private static final String ENABLE_STR = stringResources.getString("SMD_SpreadMatrixFiltering_Enable");
	private static final String REMOVE_SELECTED_STR = stringResources.getString("SMD_RemoveSelected");
	private static final String REMOVE_ALL_STR = stringResources.getString("SMD_RemoveAll");
	private static final String ADD_STR = stringResources.getString("SMD_Add");
	private static final String EDIT_STR = "Edit";
	private static final String ISSUER_COLUMN_NAME = stringResources.getString("SMD_Issuer");
	private static final String DISPALY_EXPIRIES_COLUMN_NAME = stringResources.getString("SMD_DisplayExpiries");
	private static final String MESSAGE_REMOVE_ITEM = "Would you like to remove selected item(s)? \nNote: this change will not take effect on currently open Spread Matrix windows.";
	private static final String MESSAGE_REMOVE_ITEMS = "Would you like to remove all items? \nNote: this change will not take effect on currently open Spread Matrix windows.";
	private static final String TITLE_REMOVE = "Remove Item(s)";
	private static final String TITLE_REMOVE_ALL = "Remove All Items";
	private static final String TITLE_ADD_PAGE = "Add Spread Matrix Expiry Filter";
	private static final String TITLE_EDIT_PAGE = "Edit Spread Matrix Expiry Filter";
	/**
	 * Model column positions; getColumnName and getValueAt only handle these two indexes.
	 */
	private static final int ISSUER_COLUMN_INDEX = 0;
	private static final int DISPALY_EXPIRIES_COLUMN_INDEX = 1;
	private static final int NUM_COLS = 2;
	/**
	 * Floor for a column's width in getPreferredWidthForColumn, also passed as the minimum to
	 * NSwingUtils.initColumnWidths.
	 */
	private static final int MIN_COLUMN_WIDTH = 170;
	private JButton addButton;
	private JButton editButton;
	private JButton removeSelectedButton;
	private JButton removeAllButton;
	private JCheckBox enableCB;
	private JTable symbolTable;
	private SortTableColumnModel columnModel;
	private final SpreadMatrixFilterTableModel tableModel = new SpreadMatrixFilterTableModel();
	/**
	 * Set after a confirmed removal; save then rewrites the record, or deletes it if no rows
	 * remain.
	 */
	private boolean removeSelectedSymbols = false;
	/**
	 * Set after the add or edit dialog is saved, so save rewrites every row.
	 */
	private boolean addOrEditSymbols = false;
	/**
	 * Set by a confirmed Remove All and cleared again by a later add or edit; while true, save
	 * deletes the record.
	 */
	private boolean clearAllData = false;
	/**
	 * Snapshot taken by refreshIssuerList; save only reads its size, and only after one of the
	 * add, edit or remove paths has filled it.
	 */
	private List<String> saveIssuerList;
	/**
	 * Filled by loadFromSettings, then replaced wholesale by the dialog's result in
	 * backFromAddExpiryFilterDialog.
	 */
	private Vector<SpreadMatrixExpiryFiltersSettings> spreadMatrixExpiryFiltersSettingsVector = new Vector<SpreadMatrixExpiryFiltersSettings>();
	/**
	 * Scratch object that loadFromSettings reassigns for each stored row.
	 */
	private SpreadMatrixExpiryFiltersSettings spreadMatrixExpiryFiltersSettings;

	public MDPrefsPanelSpreadMatrixFilters() {
		// Components are built before the font is applied, so symbolTable exists when the
		// overridden setFont sizes its rows.
		initComponents();
		initPreferenceSearchTags();
		View.changeFontStatic(this, LAFSettings.getDialogFont());
	}

	private void initComponents() {
		// Three dlu margins on all sides; the enable row keeps its natural height and the filter
		// panel row takes the remaining space.
		JPanel contentPanel = new JPanel(new FormLayout(
				"3dlu, fill:default:grow, 3dlu",
				"3dlu, default, 3dlu, fill:default:grow, 3dlu"));
		JPanel enablePanel = createEnablePanel();
		JPanel displayPanel = createExpiryFiltersPanel();
		contentPanel.add(enablePanel, "2,2");
		contentPanel.add(displayPanel, "2,4");
		setLayout(new BorderLayout());
		add(contentPanel, BorderLayout.CENTER);
	}

	private JPanel createEnablePanel() {
		// The checkbox starts unchecked; load later sets it from the stored FilterEnabled value.
		enableCB = new JCheckBox(ENABLE_STR, false);
		JPanel enablePanel = new JPanel(new BorderLayout());
		enablePanel.add(enableCB, BorderLayout.WEST);
		// A blank label below the checkbox adds one text line of space above the filter panel.
		enablePanel.add(new JLabel(" "), BorderLayout.SOUTH);
		return enablePanel;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// Recomputes the table row height so rows fit the new font.
		NSwingUtils.initRowHeight(symbolTable, font);
	}

	/**
    *  Create panel containing table for expiry filters.  Also, create
    *  buttons for adding, editing and removal of table rows.  These are located at the
    *  bottom of the panel.
    */
	private JPanel createExpiryFiltersPanel() {
		// The model field is initialized at declaration, so it already exists when the table is
		// built here.
		symbolTable = new NTable(tableModel);
		symbolTable.setName("table.spread.matrix.filters");
		symbolTable.setPreferredScrollableViewportSize(new Dimension(300, 150));
		symbolTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(final ListSelectionEvent e) {
						// Skips intermediate events during a drag, so the button state is updated
						// once per finished selection change.
						if (e.getValueIsAdjusting()) {
							return;
						}
						updateState();
					}
				});
		JTableHeader symbolTableHeader = symbolTable.getTableHeader();
		symbolTableHeader.setResizingAllowed(true);
		symbolTableHeader.addMouseListener(new MouseAdapter() {
			// Clicking on column header causes a sort
			@Override
			public void mouseClicked(final MouseEvent event) {
				Point p = event.getPoint();
				// columnModel is assigned later in this method, but it is only read on a click,
				// after construction has finished.
				int index = columnModel.getColumnIndexAtX(p.x);
				if (index >= 0) {
					// Records the clicked column as the sort column; sortTable then reads that
					// column and its direction back from the model.
					columnModel.setSortColumn(index, true);
					sortTable();
					updateState();
				}
			}
		});

		// add sorting info to the table
		columnModel = new SortTableColumnModel(symbolTable);
		// The sortable column model replaces the default one, so the columns are rebuilt from
		// tableModel's two columns into it.
		columnModel.setTableHeader(symbolTableHeader);
		symbolTable.setColumnModel(columnModel);
		symbolTable.createDefaultColumnsFromModel();
		symbolTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		symbolTable.setColumnSelectionAllowed(false);
		symbolTable.setCellSelectionEnabled(false);
		symbolTable.setRowSelectionAllowed(true);
		symbolTable.setShowGrid(false);
		// Auto resize is off because setWidthOfColumns sizes both columns explicitly.
		symbolTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// create buttons
		addButton = new JButton(ADD_STR);
		addButton.setEnabled(true);
		addButton.addActionListener(e -> performAddAction());
		editButton = new JButton(EDIT_STR);
		editButton.setEnabled(true);
		editButton.addActionListener(e -> performEditAction());
		removeSelectedButton = new JButton(REMOVE_SELECTED_STR);
		// The model is still empty at this point, so Remove Selected starts disabled until rows
		// are loaded.
		removeSelectedButton.setEnabled(symbolTable.getModel().getRowCount() > 0);
		removeSelectedButton.addActionListener(e -> removeSelected());
		removeAllButton = new JButton(REMOVE_ALL_STR);
		// updateState later ties this button to the row count as well.
		removeAllButton.setEnabled(true);
		removeAllButton.addActionListener(e -> clearAll());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 0));
		buttonPanel.add(addButton);
		buttonPanel.add(editButton);
		buttonPanel.add(removeSelectedButton);
		buttonPanel.add(removeAllButton);
		// assemble the panel
		JPanel displayPanel = new JPanel(new FormLayout(
				"3dlu, fill:default:grow, 3dlu",
				"3dlu, fill:default:grow, 5dlu, default, 3dlu"));
		displayPanel.setBorder(ViewDefaults.getTitleBorder(EXPIRY_FILTER_STR));
		displayPanel.add(new JScrollPane(symbolTable), "2,2");
		displayPanel.add(buttonPanel, "2,4");
		return displayPanel;
	}

	/**
	 * Enable the two remove buttons only while the table has rows.
	 */
	private void updateState() {
		// Both remove buttons depend only on the row count, not on the selection; Add and Edit
		// stay enabled.
		removeSelectedButton.setEnabled(symbolTable.getModel().getRowCount() > 0);
		removeAllButton.setEnabled(symbolTable.getModel().getRowCount() > 0);
	}

	/**
	 * Remove all filters currently highlighted by user.
	 */
	private void removeSelected() {
		// Rows are removed only when the stored settings record exists and the user confirms.
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settingsData = settingsCollection.get("SPREAD_MATRIX_FILTER_SETTINGS");
		int[] selectedRows = symbolTable.getSelectedRows();
		if (selectedRows.length > 0) {
			if (settingsData != null) {
				if (JOptionPane.showConfirmDialog(this, MESSAGE_REMOVE_ITEM,
						TITLE_REMOVE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					// Rows are removed from the highest index down so each removal leaves the
					// remaining indexes valid: with rows 1 and 3 selected, removing 3 first keeps
					// 1 correct, whereas removing 1 first would shift old row 3 to index 2.
					for (int i = selectedRows.length - 1; i >= 0; i--) {
						tableModel.removeRow(selectedRows[i]);
					}
					// Takes a new row-count snapshot, which save uses to detect an empty table.
					refreshIssuerList();
					removeSelectedSymbols = true;
				}
			}
			// Widths are recomputed whenever rows were selected, even if the user declined.
			setWidthOfColumns();
		}
		updateState();
	}

	/**
    * Remove all filters from table.
    */
	private void clearAll() {
		// With no stored record, no dialog is shown and the table is left unchanged.
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settingsData = settingsCollection.get("SPREAD_MATRIX_FILTER_SETTINGS");
		if (settingsData != null) {
			if (JOptionPane.showConfirmDialog(this, MESSAGE_REMOVE_ITEMS,
					TITLE_REMOVE_ALL, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				tableModel.clear();
				// save will delete the record and store a new one holding only the enabled flag.
				clearAllData = true;
			}
		}
		setWidthOfColumns();
		updateState();
	}

	private void setWidthOfColumns() {
		TableColumn column = null;
		int width = 0;
		// The table's parent is the scroll pane viewport, whose width is zero until the panel has
		// been laid out.
		int settingsWidth = symbolTable.getParent().getWidth();
		// fall back to a default width while the table is not yet laid out
		if (settingsWidth == 0) {
			settingsWidth = 725;
		}
		// Issuer column is fixed to its content width, expiries column takes the rest
		if (symbolTable.getColumnModel().getColumnCount() == 2) {
			column = symbolTable.getColumnModel().getColumn(ISSUER_COLUMN_INDEX);
			width = getPreferredWidthForColumn(column);
			settingsWidth = settingsWidth - width;
			column.setWidth(width);
			// Equal min, max and preferred widths fix the column at this size, so header resizing
			// cannot change it.
			column.setMaxWidth(width);
			column.setMinWidth(width);
			column.setPreferredWidth(width);
			column = symbolTable.getColumnModel().getColumn(DISPALY_EXPIRIES_COLUMN_INDEX);
			width = getPreferredWidthForColumn(column);
			width = Math.max(width, settingsWidth);
			column.setWidth(width);
			column.setMaxWidth(width);
			column.setMinWidth(width);
			column.setPreferredWidth(width);
		}
	}

	/**
    *  Pull expiry filters from settings and add them to table model.
    */
	public void load() {
		// If the record is missing, it is created with filtering enabled and saved immediately, so
		// the checkbox shows checked.
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settingsData = settingsCollection.get("SPREAD_MATRIX_FILTER_SETTINGS");
		boolean selected = false;
		if (settingsData != null) {
			selected = settingsData.getBoolean("FilterEnabled", true);
		} else {
			settingsData = new SettingsData(0, "SPREAD_MATRIX_FILTER_SETTINGS");
			settingsData.putBoolean("FilterEnabled", true);
			UserData.getMasterUser().saveSetting(settingsData);
			selected = true;
		}
		enableCB.setSelected(selected);
		// Both steps append to the existing vector and table contents without clearing them first.
		loadFromSettings(settingsData);
		loadIssuerTable();
		NSwingUtils.initColumnWidths(symbolTable, MIN_COLUMN_WIDTH, 2200);
		// The explicit sizing runs after initColumnWidths, so its widths take precedence.
		setWidthOfColumns();
		updateState();
	}

	public boolean save() {
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settingsData = settingsCollection.get("SPREAD_MATRIX_FILTER_SETTINGS");
		if (settingsData == null) {
			settingsData = new SettingsData(0, "SPREAD_MATRIX_FILTER_SETTINGS");
		}
		// FilterEnabled is stored first in every case, even when no rows changed.
		settingsData.putBoolean("FilterEnabled", enableCB.isSelected());
		UserData.getMasterUser().saveSetting(settingsData);
		if (settingsData != null) {
			// A Remove All, or removals that left no rows, deletes the record and saves a new one
			// holding only FilterEnabled.
			if ((clearAllData) || (removeSelectedSymbols && saveIssuerList.size() == 0)) {
				UserData.getMasterUser().deleteSetting(settingsData);
				settingsData = new SettingsData(0, "SPREAD_MATRIX_FILTER_SETTINGS");
				settingsData.putBoolean("FilterEnabled", enableCB.isSelected());
				UserData.getMasterUser().saveSetting(settingsData);
			} else if (removeSelectedSymbols || addOrEditSymbols) {
				// Otherwise a fresh record is built with ExpiryFilterCount and one numbered key
				// set per row, from Row_1 to Row_n.
				settingsData = new SettingsData(0, "SPREAD_MATRIX_FILTER_SETTINGS");
				String rowType;
				// The count comes from the snapshot, but the row data is read from the table in
				// its current order, so a sort applied before saving becomes the stored order.
				int issuerCount = saveIssuerList.size();
				settingsData.putInt("ExpiryFilterCount", issuerCount);
				rowType = "";
				for (int i = 0; i < issuerCount; i++) {
					settingsData.put("ExpiryFilter.issuer.Row_" + (i + 1), tableModel.getRowAt(i).getIssuer());
					settingsData.putInt("ExpiryFilter.exchange.Row_" + (i + 1), tableModel.getRowAt(i).getExchange());
					settingsData.put("ExpiryFilter.startContractID.Row_" + (i + 1), tableModel.getRowAt(i).getStartContractID());
					settingsData.put("ExpiryFilter.type.Row_" + (i + 1), tableModel.getRowAt(i).getRowType());
					rowType = tableModel.getRowAt(i).getRowType();
					// A row whose type is "months" (any case) stores month codes and a quarterlies
					// flag derived from the comma-split codes, and blanks the expiry-code keys.
					// Every other row stores its expiry-code strings, its false list joined with
					// commas, and blank month keys.
					if (rowType.equalsIgnoreCase("months")) {
						settingsData.put("ExpiryFilter.monthCodes.FILTER.Row_" + (i + 1), tableModel.getRowAt(i).getMonthCodes_FILTER());
						settingsData.putBoolean("ExpiryFilter.monthCodes.quarterllies.Row_" + (i + 1), SpreadMatrixExpiryFiltersSettings.validateQuarterlliesList(tableModel.getRowAt(i).getMonthCodes_FILTER().split(",")));
						settingsData.put("ExpiryFilter.expiryCodes_true_str_rentazo.FILTER.Row_" + (i + 1), "");
						settingsData.put("ExpiryFilter.expiryCodes_true.Row_" + (i + 1), "");
						settingsData.put("ExpiryFilter.expiryCodes_false.Row_" + (i + 1), "");
					} else {
						settingsData.put("ExpiryFilter.expiryCodes_true_str_rentazo.FILTER.Row_" + (i + 1), tableModel.getRowAt(i).getExpiryCodes_true_str_rentazo_FILTER());
						settingsData.put("ExpiryFilter.expiryCodes_true.Row_" + (i + 1), tableModel.getRowAt(i).getExpiryCodes_true_str());
						String listString = String.join(",", tableModel.getRowAt(i).getExpiryCode_false_list());
						settingsData.put("ExpiryFilter.expiryCodes_false.Row_" + (i + 1), listString);
						settingsData.put("ExpiryFilter.monthCodes.FILTER.Row_" + (i + 1), "");
						settingsData.putBoolean("ExpiryFilter.monthCodes.quarterllies.Row_" + (i + 1), false);
					}
				}
				settingsData.putBoolean("FilterEnabled", enableCB.isSelected());
				UserData.getMasterUser().saveSetting(settingsData);
			}
		}
		// save always reports success.
		return true;
	}
	
	/**
	 * Nothing to undo here: edits live only in the table and flags until save runs.
	 */
	public void cancel() {
	}

	public void performAddAction() {
		// Add mode passes an empty start contract id, exchange -1, the table's live row vector and
		// mode 0; the result is checked as soon as the dialog has been constructed.
		SpreadMatrixAddExpiryDialog spreadMatrixAddExpiryDialog = new SpreadMatrixAddExpiryDialog(getParent(), TITLE_ADD_PAGE, "", -1, tableModel.getMyRows(), 0);
		if (spreadMatrixAddExpiryDialog.saveButtonPressed()) {
			backFromAddExpiryFilterDialog(spreadMatrixAddExpiryDialog);
			refreshIssuerList();
			addOrEditSymbols = true;
			clearAllData = false;
			setWidthOfColumns();
		}
	}

	public void performEditAction() {
		int[] selectedRows = symbolTable.getSelectedRows();
		if (selectedRows.length != 0) {
			// Only the first selected row is passed to the dialog, by its start contract id and
			// exchange, in mode 1.
			SpreadMatrixAddExpiryDialog spreadMatrixAddExpiryDialog = new SpreadMatrixAddExpiryDialog(getParent(), TITLE_EDIT_PAGE, tableModel.getRowAt(selectedRows[0]).getStartContractID(), tableModel.getRowAt(selectedRows[0]).getExchange(), tableModel.getMyRows(), 1);
			if (spreadMatrixAddExpiryDialog.saveButtonPressed()) {
				backFromAddExpiryFilterDialog(spreadMatrixAddExpiryDialog);
				refreshIssuerList();
				addOrEditSymbols = true;
				clearAllData = false;
				setWidthOfColumns();
			}
		} else {
			// With nothing selected, no dialog opens and only this message is shown.
			JOptionPane.showMessageDialog(this, "Please select a row to be edited.");
		}
	}

	private void backFromAddExpiryFilterDialog(SpreadMatrixAddExpiryDialog spreadMatrixAddExpiryDialog) {
		// The dialog's list is copied before tableModel.clear(), so the result survives even if it
		// shares storage with the table's row vector.
		Vector<SpreadMatrixExpiryFiltersSettings> newSpreadMatrixExpiryFiltersSettingsVector = new Vector<SpreadMatrixExpiryFiltersSettings>(spreadMatrixExpiryFiltersSettingsVector.size());
		for (SpreadMatrixExpiryFiltersSettings s : spreadMatrixAddExpiryDialog.getSpreadMatrixExpiryFiltersSettingsVector()) {
			newSpreadMatrixExpiryFiltersSettingsVector.add(s);
		}
		// The dialog's list becomes the entire filter set; the table is emptied and refilled from
		// it rather than merged.
		tableModel.clear();
		spreadMatrixExpiryFiltersSettingsVector = newSpreadMatrixExpiryFiltersSettingsVector;
		loadIssuerTable();
		updateState();
		NSwingUtils.initColumnWidths(symbolTable, MIN_COLUMN_WIDTH, 2200);
	}

	/**
	 * Only the size of this list is used, by save, to tell an empty table from a non-empty one.
	 */
	private void refreshIssuerList() {
		int rowCount = tableModel.getRowCount();
		saveIssuerList = new ArrayList<String>(rowCount);
		for (int i = 0; i < rowCount; i++) {
			saveIssuerList.add(tableModel.getRowAt(i).toString());
		}
	}

/**
    * Loads the expiry filters from settings.
    *
    */
	private void loadFromSettings(SettingsData settingsData) {
		// Reads rows 1 to ExpiryFilterCount. A row is kept only if it has a non-empty issuer, a
		// positive exchange, and, for "months" rows, non-empty month codes, or for other rows,
		// non-empty true or false expiry codes. Each kept row has formatIssuerExchange applied
		// before it is added.
		if (settingsData != null) {
			String issuer_short;
			int expiryFilterCount = settingsData.getInt("ExpiryFilterCount", 0);
			for (int i = 1; i <= expiryFilterCount; i++) {
				spreadMatrixExpiryFiltersSettings = new SpreadMatrixExpiryFiltersSettings();
				spreadMatrixExpiryFiltersSettings.setDisplayMonthsOrExpiryRow("");
				issuer_short = settingsData.get("ExpiryFilter.issuer.Row_" + i, "");
				if (issuer_short.length() > 0) {
					spreadMatrixExpiryFiltersSettings.setIssuer(issuer_short);
					int exchange = settingsData.getInt("ExpiryFilter.exchange.Row_" + i, 0);
					// When the exchange is zero or missing, the exchange, start contract id and
					// type are never set, and the row is dropped below.
					if (issuer_short.length() > 0 && exchange > 0) {
						spreadMatrixExpiryFiltersSettings.setExchange(exchange);
					}
					String startContID = settingsData.get("ExpiryFilter.startContractID.Row_" + i, "");
					if (issuer_short.length() > 0 && exchange > 0) {
						spreadMatrixExpiryFiltersSettings.setStartContractID(startContID);
					}
					String rowType = settingsData.get("ExpiryFilter.type.Row_" + i, "");
					if (issuer_short.length() > 0 && exchange > 0) {
						spreadMatrixExpiryFiltersSettings.setRowType(rowType);
					}
					// The type is compared without regard to case; any other value, including an
					// empty one, is read as an expiry-code row.
					if (rowType.equalsIgnoreCase("months")) {
						boolean quarterllies = settingsData.getBoolean("ExpiryFilter.monthCodes.quarterllies.Row_" + i, false);
						if (issuer_short.length() > 0 && exchange > 0) {
							spreadMatrixExpiryFiltersSettings.setMonthCodesQuarterllies(quarterllies);
						}
						String monthCodes_str = settingsData.get("ExpiryFilter.monthCodes.FILTER.Row_" + i, "");
						if (monthCodes_str.length() > 0) {
							spreadMatrixExpiryFiltersSettings.setMonthCodes_FILTER(monthCodes_str);
							spreadMatrixExpiryFiltersSettings.setMonthCodes_FILTER_list(SpreadMatrixExpiryFiltersSettings.buildList(monthCodes_str));
							spreadMatrixExpiryFiltersSettings.buildMonth_and_monthCodes_forDisplay(monthCodes_str);
						}
						if (issuer_short.length() > 0 && exchange > 0 && monthCodes_str.length() > 0) {
							spreadMatrixExpiryFiltersSettings.formatIssuerExchange();
							spreadMatrixExpiryFiltersSettingsVector.add(spreadMatrixExpiryFiltersSettings);
						}
					} else {
						String expiryCodes_true_str = settingsData.get("ExpiryFilter.expiryCodes_true.Row_" + i, "");
						if (expiryCodes_true_str.length() > 0) {
							spreadMatrixExpiryFiltersSettings.setExpiryCodes_true_str(expiryCodes_true_str);
							spreadMatrixExpiryFiltersSettings.setExpiryCode_true_list(SpreadMatrixExpiryFiltersSettings.buildList(expiryCodes_true_str));
							spreadMatrixExpiryFiltersSettings.buildExpiryCodes_true_forDisplay(expiryCodes_true_str);
						}
						String expiryCodes_true_str_rentazo_Filter = settingsData.get("ExpiryFilter.expiryCodes_true_str_rentazo.FILTER.Row_" + i, "");
						if (expiryCodes_true_str_rentazo_Filter.length() > 0) {
							spreadMatrixExpiryFiltersSettings.setExpiryCodes_true_str_rentazo_FILTER(expiryCodes_true_str_rentazo_Filter);
							spreadMatrixExpiryFiltersSettings.setExpiryCodes_true_str_rentazo_FILTER_list(SpreadMatrixExpiryFiltersSettings.buildList(expiryCodes_true_str_rentazo_Filter));
						}
						String expiryCodes_false_str = settingsData.get("ExpiryFilter.expiryCodes_false.Row_" + i, "");
						if (expiryCodes_false_str.length() > 0) {
							spreadMatrixExpiryFiltersSettings.setExpiryCode_false_list(SpreadMatrixExpiryFiltersSettings.buildList(expiryCodes_false_str));
						}
						if (issuer_short.length() > 0 && exchange > 0) {
							if (expiryCodes_true_str.length() > 0 ||
									expiryCodes_false_str.length() > 0) {
								spreadMatrixExpiryFiltersSettings.formatIssuerExchange();
								spreadMatrixExpiryFiltersSettingsVector.add(spreadMatrixExpiryFiltersSettings);
							}
						}
					}
				}
			}
		}
	}

/**
    * Adds the filters from the vector to the table model.
    *
    */
	private void loadIssuerTable() {
		// Appends in vector order; each addRow fires its own table change event.
		if (spreadMatrixExpiryFiltersSettingsVector != null && spreadMatrixExpiryFiltersSettingsVector.size() > 0) {
			for (SpreadMatrixExpiryFiltersSettings setttingsRow : spreadMatrixExpiryFiltersSettingsVector) {
				tableModel.addRow(setttingsRow);
			}
		}
	}

/**
    * Sort the table as specified by the sort column index.
    */
	private void sortTable() {
		// A negative index means no sort column has been chosen yet, so the table is left as is.
		int sortIndex = columnModel.getSortColumnIndex();
		if (sortIndex >= 0) {
			boolean isAscending = columnModel.getAscending();
			tableModel.sort(sortIndex, isAscending);
		}
	}

	public int getPreferredWidthForColumn(TableColumn col) {
		int columnWidth = widestCellInColumn(col);

		// An empty table measures 0, so the column gets MIN_COLUMN_WIDTH.
		columnWidth = Math.max(MIN_COLUMN_WIDTH, columnWidth);
		return columnWidth;
	}

//	  Figure out the widest cells in the given table column
	private int widestCellInColumn(TableColumn column) {
		int columnIndex = column.getModelIndex();
		int width = 0, maxWidth = 0;
		// Each cell is rendered with its own renderer and its preferred width taken; the header
		// text is not measured.
		for (int rowIndex = 0; rowIndex < symbolTable.getRowCount(); rowIndex++) {
			TableCellRenderer renderer = symbolTable.getCellRenderer(rowIndex, columnIndex);
			Component comp = renderer.getTableCellRendererComponent(symbolTable, symbolTable.getValueAt(rowIndex, columnIndex), false, false, rowIndex, columnIndex);
			width = comp.getPreferredSize().width;
			maxWidth = ((width > maxWidth) ? width : maxWidth);
		}
		return maxWidth;
	}

/**
    * A model for the contents of the expiry filters table.
    */
	private class SpreadMatrixFilterTableModel extends AbstractTableModel {
		/**
		 * Serial version UID for serialization.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Returns the live vector, which the add and edit dialog receives.
		 */
		public Vector<SpreadMatrixExpiryFiltersSettings> getMyRows() {
			return myRows;
		}

		public void setMyRows(Vector<SpreadMatrixExpiryFiltersSettings> myRows) {
			this.myRows = myRows;
		}

		private Vector<SpreadMatrixExpiryFiltersSettings> myRows = new Vector<SpreadMatrixExpiryFiltersSettings>();

		@Override
		public int getRowCount() {
			return myRows.size();
		}

		@Override
		public int getColumnCount() {
			return NUM_COLS;
		}

		@Override
		public String getColumnName(int column) {
			if (column == ISSUER_COLUMN_INDEX) {
				return ISSUER_COLUMN_NAME;
			} else if (column == DISPALY_EXPIRIES_COLUMN_INDEX) {
				return DISPALY_EXPIRIES_COLUMN_NAME;
			} else {
				// Any index other than the two defined columns throws.
				throw new NullPointerException("Unhandled column: " + column);
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public SpreadMatrixExpiryFiltersSettings getRowAt(int rowIndex) {
			return myRows.get(rowIndex);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			SpreadMatrixExpiryFiltersSettings row = myRows.get(rowIndex);

			if (columnIndex == ISSUER_COLUMN_INDEX) {
				// Shows the issuer and exchange short name, and the expiries column shows the
				// display string; any other column yields null.
				return row.getIssuer_exchangeShortName();
			} else if (columnIndex == DISPALY_EXPIRIES_COLUMN_INDEX) {
				return row.getDisplayMonthsOrExpiryRow();
			}
			return null;
		}

		public void addRow(SpreadMatrixExpiryFiltersSettings row) {
			myRows.add(row);
			fireTableDataChanged();
		}

		public void removeRow(int row) {
			myRows.remove(row);
			fireTableDataChanged();
		}

		public void clear() {
			myRows.clear();
			fireTableDataChanged();
		}

		public void sort(int columnIndex, boolean ascending) {
			// The rows are reordered in place while holding the vector's lock, so any reference
			// obtained from getMyRows still sees the sorted rows.
			synchronized (myRows) {
				int[] indices = new int[getRowCount()];
				String[] strings = new String[getRowCount()];

				for (int row = 0; row < getRowCount(); row++) {
					indices[row] = row;
					// The cast relies on both columns returning String values from getValueAt.
					strings[row] = (String) getValueAt(row, columnIndex);
				}

				// Util.shuttlesort reorders the row indexes by the parallel strings.
				Util.shuttlesort(indices, strings);

				Vector<SpreadMatrixExpiryFiltersSettings> newSortedItems =
						new Vector<SpreadMatrixExpiryFiltersSettings>(getRowCount());

				// Ascending takes the sorted indexes in order; descending reads them from the end,
				// so indexes [2,0,1] give rows 1, 0, 2.
				if (ascending) {
					for (int i = 0; i < indices.length; i++) {
						newSortedItems.add(myRows.get(indices[i]));
					}
				} else {
					for (int i = indices.length - 1; i >= 0; i--) {
						newSortedItems.add(myRows.get(indices[i]));
					}
				}
				myRows.clear();
				myRows.addAll(newSortedItems);
				fireTableDataChanged();
			}
		}
	}
}
