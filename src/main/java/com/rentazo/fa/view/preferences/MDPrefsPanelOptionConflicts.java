/*
 * Builds a preferences panel with two checkboxes and a three-column table of option conflict
 * entries, all kept in settings collection 0 of the master user. load() reads the
 * "OPTION_ROOT_CONFLICTS_SETTINGS" flags and parses each stored "Symbol_i" string of
 * "OPTION_ROOT_CONFLICTS_DATA" into a row, which the table model shows through the row class and
 * the hash-map helpers. The remove and clear actions edit only the in-memory table and set flags.
 * save() always writes the two checkbox flags, but rewrites or deletes the stored entries only
 * when one of those flags is set. Header clicks pick a sort column in the column model and re-sort
 * the rows in place.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionConflictData;
import com.rentazo.fa.data.oc.OptionConflictNode;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.SymbolConflictConstants;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class MDPrefsPanelOptionConflicts extends PreferencePanel implements SymbolConflictConstants {
	private static ResourceHandler stringResources = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final ResourceHandler imageResources = Resource.getResource(TMImageBundle.class);

	/**
	 * Labels are resolved once, when the class loads, and are shared by every instance of the
	 * panel.
	 */
	private static final String OPTION_CONFLICTS_STR = stringResources.getString("OCD_OptionConflicts");
	private static final String ENABLE_STR = stringResources.getString("SCD_SymbolConflicts_Enable");
	private static final String DISABLE_ON_ROOT_STR = stringResources.getString("SCD_OptionRootConflicts_Disable");
	private static final String OPTION_DEFAULTS_STR = stringResources.getString("OCD_OptionDefaults");
	private static final String REMOVE_SELECTED_STR = stringResources.getString("SCD_RemoveSelected");
	private static final String CLEAR_ALL_STR = stringResources.getString("SCD_ClearAll");
	private static final String ALL_OPTION_EXCHANGES = stringResources.getString("OCD_AllOptionExchanges");
	private static final String ALL_OPTION_ROOTS = stringResources.getString("OCD_AllOptionRoots");
	private static final String CLEAR_ROOTS_TITLE = stringResources.getString("OCD_ClearRootsTitle");
	private static final String CLEAR_ROOTS_PROMPT = stringResources.getString("OCD_ClearRootsPrompt");

	private static final String ISSUER_COLUMN_NAME = stringResources.getString("OCTM_Issuer");
	private static final String EXCHANGE_COLUMN_NAME = stringResources.getString("SCTM_Exchange");
	private static final String ROOTS_COLUMN_NAME = stringResources.getString("OCTM_Roots");

	/**
	 * These positions are static and mutable: setColumnOrder rewrites them, so a change applies to
	 * every instance, and getColumnName and getValueAt map columns through them.
	 */
	private static int ISSUER_COLUMN_INDEX = 0;
	private static int EXCHANGE_COLUMN_INDEX = 1;
	private static int ROOTS_COLUMN_INDEX = 2;
	private static int NUM_COLS = 3;

	private final Icon moveUpIcon = ViewDefaults.getMoveUpImageIcon();
	private final Icon moveDownIcon = ViewDefaults.getMoveDownImageIcon();

	private JButton removeButton;
	private JButton clearAllButton;

	private JCheckBox enableCB;
	private JCheckBox rootsCB;

	private JTable symbolTable;
	private SortTableColumnModel columnModel;
	/**
	 * Created by a field initializer so the model already exists when the constructor body runs
	 * createSymbolPanel, which builds the table on it.
	 */
	private OptionConflictTableModel tableModel = new OptionConflictTableModel();
	/**
	 * Set by removeSelected and clearAll and read by save to decide whether the stored entries are
	 * rewritten, deleted or left alone.
	 */
	private boolean removeSelectedSymbols = false;
	private boolean clearAllData = false;
	/**
	 * Save strings of the rows left after the latest removal, in table order; save reads it only
	 * when removeSelectedSymbols is true, which is set only after this list is assigned.
	 */
	private List<String> saveSymbolList;

	private final String[] DEFAULT_REGION_LIST = {"Americas Stocks", "EMEA Stocks", "Futures", "AsiaPac Stocks"};

	public MDPrefsPanelOptionConflicts() {
		initComponents();
		initPreferenceSearchTags();

		View.changeFontStatic(this, LAFSettings.getDialogFont());

		// Row sizing runs after the font change; load() repeats it once stored rows have been
		// added.
		NSwingUtils.initPreferredRowHeight(symbolTable);
		NSwingUtils.setPreferredViewRows(symbolTable, 10);
	}

	private void initComponents() {
		JPanel enablePanel = createEnablePanel();
		JPanel symbolPanel = createSymbolPanel();

		CellConstraints cell = new CellConstraints();
		// The enable panel sits only in row 2 at its default height, while the symbol panel spans
		// rows 2 to 4 and so stretches with the growing row 4 and column 4.
		setLayout(new FormLayout("6dlu, fill:[90dlu,default], 6dlu, fill:default:grow, 6dlu", "6dlu, default, 6dlu, fill:default:grow, 6dlu"));
		add(enablePanel, cell.xy(2, 2));
		add(symbolPanel, cell.xywh(4, 2, 1, 3));

		// Must run after both create methods, because it dereferences the fields they assign;
		// calling it earlier would throw a NullPointerException.
		addComponentNames();
	}

	private void addComponentNames() {
		removeButton.setName("button.remove.option.conflict.pref");
		clearAllButton.setName("button.clear.all.option.conflict.pref");
		enableCB.setName("check.box.enable.option.conflict.pref");
		rootsCB.setName("check.box.multiple.roots.option.conflict.pref");
		symbolTable.setName("table.symbol.option.conflict.pref");
	}

	private JPanel createEnablePanel() {
		enableCB = new JCheckBox(ENABLE_STR, false);
		rootsCB = new JCheckBox(DISABLE_ON_ROOT_STR, false);
		rootsCB.addActionListener(new ActionListener() {
			// Checkbox state after the previous click, or null before the first click; it lets the
			// prompt fire only on a change to checked. setSelected does not fire action events, so
			// a box checked by load() and then unchecked by the user gives no prompt, and checking
			// it again does.
			Boolean isSelected = null;
			@Override
			public void actionPerformed(ActionEvent e) {
				if ( rootsCB.isSelected() && (isSelected==null || !isSelected)) {
					// When ENABLING the checkbox AND we have data, we must warn the user that
					// if they enable it the roots data will be cleared.
					if (tableModel.getRowCount() > 0) {
						// Data present, warn user
						int selection = JOptionPane.showConfirmDialog(MDPrefsPanelOptionConflicts.this,
								CLEAR_ROOTS_PROMPT, CLEAR_ROOTS_TITLE, JOptionPane.YES_NO_OPTION);
						// OK_OPTION and YES_OPTION share the same value, so "Yes" clears the rows;
						// "No" keeps them and the box stays checked.
						if (selection == JOptionPane.OK_OPTION) {
							// Clear
							clearAll();
						}
					}
					StringOut.println("Do Prompt");
				}
				// Recorded after handling, so the next click is compared against this click's
				// result.
				isSelected = rootsCB.isSelected();
			}
		});

		final JPanel enablePanel = new JPanel(new GridLayout(2, 1));
		enablePanel.setBorder(ViewDefaults.getTitleBorder(OPTION_CONFLICTS_STR));
		enablePanel.add(enableCB);
		enablePanel.add(rootsCB);
		return enablePanel;
	}

	private JPanel createSymbolPanel() {
		symbolTable = new NTable(tableModel);
		// addComponentNames later replaces this name.
		symbolTable.setName("table.symbolconflict");

		symbolTable.setPreferredScrollableViewportSize(new Dimension(300, 150));

		symbolTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a drag and refreshes the buttons once the
				// selection settles.
				if (e.getValueIsAdjusting()) {
					return;
				}
				updateState();
			}
		});
		final JTableHeader symbolTableHeader = symbolTable.getTableHeader();
		symbolTableHeader.setResizingAllowed(true);
		symbolTableHeader.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				Point p = event.getPoint();
				// getColumnIndexAtX gives -1 for a click past the last column, and such clicks are
				// ignored. columnModel is assigned below, but before any click can arrive.
				int index = columnModel.getColumnIndexAtX(p.x);
				if (index >= 0) {
					columnModel.setSortColumn(index, true);
					sortTable();
					// Sorting fires a full data change, which makes the JTable drop its selection,
					// so the buttons are refreshed afterwards.
					updateState();
				}
			}
		});
		columnModel = new SortTableColumnModel(symbolTable);
		columnModel.setTableHeader(symbolTableHeader);
		// The sort column model must be installed before createDefaultColumnsFromModel, so that
		// the generated columns are added to it.
		symbolTable.setColumnModel(columnModel);
		symbolTable.createDefaultColumnsFromModel();
		symbolTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		symbolTable.setColumnSelectionAllowed(false);
		symbolTable.setCellSelectionEnabled(false);
		symbolTable.setRowSelectionAllowed(true);
		symbolTable.setShowGrid(false);

		final JScrollPane scrollPane = new JScrollPane(symbolTable);

		removeButton = new JButton(REMOVE_SELECTED_STR);
		removeButton.setEnabled(false);
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});

		clearAllButton = new JButton(CLEAR_ALL_STR);
		// The model is still empty during construction, so this starts disabled; load()
		// re-evaluates it through updateState.
		clearAllButton.setEnabled(symbolTable.getModel().getRowCount() > 0);
		clearAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearAll();
			}
		});

		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		buttonPanel.add(removeButton);
		buttonPanel.add(clearAllButton);

		final JPanel symbolsPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, fill:default:grow, 5dlu, default, 3dlu"));
		symbolsPanel.setBorder(ViewDefaults.getTitleBorder(OPTION_DEFAULTS_STR));
		symbolsPanel.add(scrollPane, "2,2");
		symbolsPanel.add(buttonPanel, "2,4");

		return symbolsPanel;
	}

	/**
	 * "Remove selected" needs at least one selected row; "Clear all" needs at least one row.
	 */
	private void updateState() {
		final int selectedRowCount = symbolTable.getSelectedRowCount();

		removeButton.setEnabled(selectedRowCount > 0);
		clearAllButton.setEnabled(symbolTable.getRowCount() > 0);
	}

	private void sortTable() {
		final int sortIndex = columnModel.getSortColumnIndex();
		// A negative index means no sort column has been chosen, and the row order is left as is.
		if (sortIndex >= 0) {
			final boolean isAscending = columnModel.getAscending();
			tableModel.sort(sortIndex, isAscending);
		}
	}

	/**
	 * Returns the text before the first comma, or the whole string when there is none, e.g.
	 * "ABC,xyz" gives "ABC" and "ABC" gives "ABC".
	 */
	private String getSymbolFromSymbolExchangeString(String symbolExchangeString) {
		int index = symbolExchangeString.indexOf(',');
		if (index == -1) {
			// no exchange part present
			return symbolExchangeString;
		}
		return symbolExchangeString.substring(0, index);
	}

	/**
	 * Returns the text after the first comma; when no comma is present or nothing follows it,
	 * NodeType.ALL's string is returned instead. For example both "ABC" and "ABC," yield the ALL
	 * value, so the result is never empty.
	 */
	private String getExchangeFromSymbolExchangeString(String symbolExchangeString) {
		String exInt = null;
		int index = symbolExchangeString.indexOf(',');
		if (index != -1) {
			exInt = symbolExchangeString.substring(index + 1, symbolExchangeString.length());
		}
		if ((exInt == null) || exInt.isEmpty()) {
			exInt = OptionConflictData.NodeType.ALL.toString();
		}
		return exInt;
	}

	/**
	 * Acts only when stored data exists, which is also the only source of rows. Indices are
	 * removed from the highest down, so each removal leaves the lower indices valid: for selected
	 * rows [1, 3], row 3 goes first and then row 1, whereas removing row 1 first would shift the
	 * old row 3 to index 2.
	 */
	private void removeSelected() {
		final SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settingsData = settingsCollection.get("OPTION_ROOT_CONFLICTS_DATA");
		if (settingsData != null) {
			// data exists ...
			final int[] selectedRows = symbolTable.getSelectedRows();
			for (int i = selectedRows.length - 1; i >= 0; i--) {
				tableModel.removeRow(selectedRows[i]);
			}

			final int rowCount = tableModel.getRowCount();
			// Snapshots every remaining row as its save string, for save to write back.
			saveSymbolList = new ArrayList<String>(rowCount);
			for (int i = 0; i < rowCount; i++) {
				saveSymbolList.add(tableModel.getRowAt(i).toString());
			}
			removeSelectedSymbols = true;
		}
		updateState();
	}

	/**
	 * Uses the same guard as removeSelected; the flag makes save delete the stored entries as a
	 * whole.
	 */
	private void clearAll() {
		final SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settingsData = settingsCollection.get("OPTION_ROOT_CONFLICTS_DATA");
		if (settingsData != null) {
			tableModel.clear();
			clearAllData = true;
		}
		updateState();
	}

	/**
	 * Missing settings default to feature enabled and roots not disabled. Setting rootsCB here
	 * fires no action event, so the clear prompt is not shown.
	 */
	public void load() {
		// get initial data
		final SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settings = settingsCollection.get("OPTION_ROOT_CONFLICTS_SETTINGS");
		SettingsData symbolSettings = settingsCollection.get("OPTION_ROOT_CONFLICTS_DATA");

		boolean selected = true;
		if (settings != null) {
			selected = settings.getBoolean("FeatureEnabled", true);
		}
		enableCB.setSelected(selected);

		selected = false;
		if (settings != null) {
			selected = settings.getBoolean("RootsDisabled", false);
		}
		rootsCB.setSelected(selected);
		
		if (symbolSettings != null) {
			int symbolCount = symbolSettings.getInt("SymbolCount", 0);
			// Rows are appended to whatever the model already holds. A missing "Symbol_i" key
			// reads as "" and is skipped; the exchange part is never empty because of the ALL
			// default, so in practice only an empty symbol causes a skip.
			for (int i = 0; i < symbolCount; i++) {
				String symbolExchStr = symbolSettings.get("Symbol_" + i, "");
				String symbol = getSymbolFromSymbolExchangeString(symbolExchStr);
				String exchange = getExchangeFromSymbolExchangeString(symbolExchStr);

				if (!(symbol.isEmpty() || exchange.isEmpty())) {
					final OptionConflictData conflictData = new OptionConflictData(exchange);
					final OptionConflictRow row = new OptionConflictRow(symbol, conflictData);
					tableModel.addRow(row);
				}
			}
			NSwingUtils.initPreferredRowHeight(symbolTable);
			NSwingUtils.setPreferredViewRows(symbolTable, 10);
		}
		updateState();
	}

	/**
	 * Returns true in every case.
	 */
	public boolean save() {
		final SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData symbolSettings = settingsCollection.get("OPTION_ROOT_CONFLICTS_DATA");

		// The flags are written on every save through a newly built settings object.
		final SettingsData settings = new SettingsData(0, "OPTION_ROOT_CONFLICTS_SETTINGS");
		settings.putBoolean("FeatureEnabled", enableCB.isSelected());
		settings.putBoolean("RootsDisabled", rootsCB.isSelected());
		UserData.getMasterUser().saveSetting(settings);

		if (symbolSettings != null) {
			// Deletes the stored entries after "Clear all", or when removals left no rows.
			if (clearAllData || (removeSelectedSymbols && saveSymbolList.size() == 0)) {
				UserData.getMasterUser().deleteSetting(symbolSettings);
			} else if (removeSelectedSymbols) {
				// Rewrites the count and entries 0 to n-1. With three stored entries and one
				// removed, SymbolCount becomes 2 and Symbol_0 and Symbol_1 are rewritten; any
				// Symbol_2 key left in the object is beyond the count that load reads.
				final int symbolCount = saveSymbolList.size();
				symbolSettings.putInt("SymbolCount", symbolCount);
				for (int i = 0; i < symbolCount; i++) {
					symbolSettings.put("Symbol_" + i, saveSymbolList.get(i));
				}
				UserData.getMasterUser().saveSetting(symbolSettings);
			}
		}

		return true;
	}

	public void cancel() {
	}

	/**
	 * Pairs the symbol text with its conflict data; toString gives "symbol,<save string>", the
	 * form that load splits at the first comma.
	 */
	private final class OptionConflictRow {
		private String symbol;
		private OptionConflictData conflictData;

		public OptionConflictRow(String symbol, OptionConflictData conflictData) {
			super();
			this.symbol = symbol;
			this.conflictData = conflictData;
		}

		/**
		 * A "SYM|code" symbol whose code parses to an int is shown as "SYM (exchange name)" when
		 * that code is known, and as "SYM" when it is not. A non-numeric code, a leading '|', or
		 * any count of parts other than two gives the raw text. For example, "ABC|" splits into
		 * one part because split drops the trailing empty string, so it is shown as "ABC|".
		 */
		public String getSymbol() {
			String returnSymbol;
			if (symbol.indexOf('|') > 0) {
				String [] symbolParts = symbol.split("\\|");
				if (symbolParts.length == 2) {
					returnSymbol = symbolParts[0];
					// add the exchange code, if we can
					try {
						int symbolExchange = Integer.parseInt(symbolParts[1]);
						ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(symbolExchange);
						if (exchangeCode != null) {
							returnSymbol = returnSymbol + " (" + exchangeCode.getExchangeName() + ")";
						}
					} catch (NumberFormatException nfe) {
						returnSymbol = symbol;
					}
				} else {
					returnSymbol = symbol;
				}
			} else {
				returnSymbol = symbol;
			}
			return returnSymbol;
		}

		/**
		 * Any ALL node returns the all-exchanges label at once. Otherwise the distinct known
		 * exchanges are collected in node order: one gives its description, several give their
		 * names joined by ", ", and none (no nodes, or no known codes) gives null.
		 */
		public String getExchange() {
			final List<OptionConflictNode> nodes = conflictData.getNodes();
			boolean all = false;
			final List<ExchangeCode> exchanges = new ArrayList<ExchangeCode>();
			for (OptionConflictNode node : nodes) {
				if (node.getNodeType() == OptionConflictData.NodeType.ALL) {
					all = true;
					break;
				} else {
					final ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(node.getExchange());
					if (exchangeCode != null && !exchanges.contains(exchangeCode)) {
						exchanges.add(exchangeCode);
					}
				}
			}
			if (all) {
				return ALL_OPTION_EXCHANGES;
			} else if (exchanges.size() == 1) {
				return exchanges.get(0).getExchangeDescription();
			} else if (exchanges.size() > 1) {
				StringBuilder builder = new StringBuilder(exchanges.get(0).getExchangeName());
				for (int i = 1; i < exchanges.size(); i++) {
					builder = builder.append(", ").append(exchanges.get(i).getExchangeName());
				}
				return builder.toString();
			}

			return null;
		}

		/**
		 * Builds one text entry per exchange: an EXCHANGE node resets that exchange's entry to the
		 * all-roots label, and a ROOT node appends its root with ", ". An ALL node returns "" and
		 * overrides everything; an empty map returns null.
		 */
		public String getRoots() {
			final List<OptionConflictNode> nodes = conflictData.getNodes();
			boolean all = false;
			final HashMap<Integer, String> rootList = new HashMap<Integer, String>();
			StringBuilder builder = null;
			int exchange = -1;
			boolean addedFirstRoot = false;

			for (OptionConflictNode node : nodes) {
				if (node.getNodeType() == OptionConflictData.NodeType.ALL) {
					all = true;
					break;
				} else if (node.getNodeType() == OptionConflictData.NodeType.EXCHANGE) {
					// Effectively a replace operation
					replaceHashMap(node.getExchange(), ALL_OPTION_ROOTS, rootList);
				} else if (node.getNodeType() == OptionConflictData.NodeType.ROOT) {
					addToHashMap(node.getExchange(), node.getRootString(), rootList);
				}
			}
			final Set<Integer> keySet = rootList.keySet();
			// add the exchange UI identifier to the root list if there is more than one exchange listed
			boolean addExchange = keySet.size() > 1;
			for (Integer key : keySet) {
				if (builder == null) {
					builder = new StringBuilder(getRootValue(addExchange, key, rootList.get(key)));
				} else {
					builder = builder.append("; ").append(getRootValue(addExchange, key, rootList.get(key)));
				}
			}
			// override whatever was created by the earlier code
			if (all) {
				return "";
			} else if (builder != null) {
				return builder.toString();
			}
			return null;
		}
		
		@Override
		public String toString() {
			return symbol + "," + conflictData.toSaveString();
		}
	}

	/**
	 * Overwrites any roots already gathered for this exchange, so a later ROOT node appends to the
	 * replacement text.
	 */
	private void replaceHashMap(int exchange, String replaceString, HashMap<Integer, String> hashMap) {
		hashMap.remove(exchange);
		hashMap.put(exchange, replaceString);
	}

	/**
	 * Appends to an existing entry with ", ", or starts a new entry when the exchange has none
	 * yet.
	 */
	private void addToHashMap(int exchange, String newString, HashMap<Integer, String> hashMap) {
		String oldValue = hashMap.remove(exchange);
		if (oldValue == null) {
			hashMap.put(exchange, newString);
		} else {
			hashMap.put(exchange, oldValue + ", " + newString);
		}
	}

	/**
	 * The "name: " prefix is added only when several exchanges are listed and the code resolves;
	 * otherwise the values are returned bare.
	 */
	private String getRootValue(boolean addExchange, int exchange, String values) {
		if (addExchange) {
			ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchange);
			return (exchangeCode != null ? exchangeCode.getExchangeName() + ": " : "") + values;
		} else {
			return values;
		}
	}

	/**
	 * Holds rows in a Vector and maps each column through the static indices; every mutation fires
	 * a full data change.
	 */
	private class OptionConflictTableModel extends AbstractTableModel {
		private Vector<OptionConflictRow> myRows = new Vector<OptionConflictRow>();

		public int getRowCount() {
			return myRows.size();
		}

		public int getColumnCount() {
			return NUM_COLS;
		}

		/**
		 * Ignored unless exactly three names are given. An unrecognized name throws a
		 * NullPointerException after any earlier indices in the loop have already been reassigned.
		 */
		public void setColumnOrder(String[] columns) {
			// maps each column name to its display position
			if (columns.length == getColumnCount()) {
				for (int i = 0; i < columns.length; i++) {
					if (columns[i].equals(ISSUER_COLUMN_NAME)) {
						ISSUER_COLUMN_INDEX = i;
					} else if (columns[i].equals(EXCHANGE_COLUMN_NAME)) {
						EXCHANGE_COLUMN_INDEX = i;
					} else if (columns[i].equals(ROOTS_COLUMN_NAME)) {
						ROOTS_COLUMN_INDEX = i;
					} else {
						throw new NullPointerException("Unknown column: " + columns[i]);
					}
				}
				fireTableStructureChanged();
			}
		}

		@Override
		public String getColumnName(int column) {
			// A column matching none of the three indices throws a NullPointerException.
			if (column == ISSUER_COLUMN_INDEX) {
				return ISSUER_COLUMN_NAME;
			} else if (column == EXCHANGE_COLUMN_INDEX) {
				return EXCHANGE_COLUMN_NAME;
			} else if (column == ROOTS_COLUMN_INDEX) {
				return ROOTS_COLUMN_NAME;
			} else {
				throw new NullPointerException("Unhandled column: " + column);
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public OptionConflictRow getRowAt(int rowIndex) {
			return myRows.get(rowIndex);
		}

		/**
		 * Unlike getColumnName, an unmatched column here returns null instead of throwing.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			final OptionConflictRow row = myRows.get(rowIndex);
			if (columnIndex == ISSUER_COLUMN_INDEX) {
				return row.getSymbol();
			} else if (columnIndex == EXCHANGE_COLUMN_INDEX) {
				return row.getExchange();
			} else if (columnIndex == ROOTS_COLUMN_INDEX) {
				return row.getRoots();
			}
			return null;
		}

		public void addRow(OptionConflictRow row) {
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

		/**
		 * Sorts on the displayed text of the column, cast to String. Util.shuttlesort is handed
		 * the parallel index and key arrays, and the loops then read indices as the row order:
		 * forward for ascending, backward for descending. The new order is built apart from the
		 * rows and then copied back, all while holding the Vector's own lock.
		 */
		public void sort(int columnIndex, boolean ascending) {
			synchronized (myRows) {
				int[] indices = new int[getRowCount()];
				String[] strings = new String[getRowCount()];
				for (int row = 0; row < getRowCount(); row++) {
					indices[row] = row;
					strings[row] = (String) getValueAt(row, columnIndex);
				}
				Util.shuttlesort(indices, strings);
				Vector<OptionConflictRow> newSortedItems = new Vector<OptionConflictRow>(getRowCount());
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
