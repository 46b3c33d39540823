/*
 * Lets an administrator view and edit a company's FX pricing tiers. Each named tier is a list of
 * currency-pair rows, and each row holds a maximum transaction, up to two amount bands and up to
 * three pip markups. addTier(OEMessage) stores incoming tiers in tierMap as delimited strings, and
 * tiersComplete fills the combo. Selecting a tier parses its strings into PricingTierRow objects
 * in the table model. Cell edits write back into tierMap and set isDirty. save validates every
 * tier, packs them into one server message with a trailing "MAX" tier, and sends it.
 * ManageTiersPanel and AdjustPipsPanel are dialogs that change tierMap and the combo, then call
 * save.
 */
package com.rentazo.fa.view.oe.fx.pricing;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.view.ToggleButtonBorder;
import com.rentazo.fa.view.common.ui.xtable.RenditorFactory;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;
import com.rentazo.fa.view.oe.fx.ui.ButtonPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PricingTiersPanel extends javax.swing.JPanel {

	/**
	 * Column header names. PricingTierRow finds its columns through isNamed with these same
	 * strings, so each name is both the header text and the lookup key.
	 */
	public static final String CCY_PAIR = "Ccys";
	public static final String MAX_TXN = "Max Txn";
	public static final String LO_PIPS = "Low Pips";
	public static final String LO_BOUND = "Low $ Band";
	public static final String MID_PIPS = "Middle Pips";
	public static final String HI_BOUND = "High $ Band";
	public static final String HI_PIPS = "High Pips";

	private static final String ALREADY_EXISTS = " already exists.";
	private static final String ERRORS_WITH_INPUT = "Errors with input";
	private static final String ADJUST_PIPS = "Adjust Pips";
	private static final String PLEASE_ENTER_A_CURRENCY_PAIR = "Please enter a currency pair:";
	private static final String SELECT_AN_OPTION = "Select an option";
	private static final String TIERS_PANEL_TITLE = "Pricing Tiers";
	private static final String TIER_CBO_LABEL = "  Tier: ";
	private static final String MANAGE_TIERS = "Manage Tiers";
	private static final String DELETE_ROW = "Delete Row";
	private static final String COPY_ROW = "Copy Row";
	private static final String ADD_ROW = "Add Row";
	private static final String SAVE = "Save";
	private static final String ADJUST_ALL_PIPS = "Adjust All Pips...";
	private static final String ADJUST_PIPS_BY = "Increase/decrease all pips in this tier by: ";
	private static final String PLEASE_ENTER_A_NAME = "Please enter a name.";
	private static final String DELETE_TIER_TITLE = "Delete";
	private static final String DELETE_TIER_LABEL = "Delete Tier: ";
	private static final String TIER_CANNOT_BE_DELETED = " tier cannot be deleted";
	private static final String RENAME_TIER_TITLE = "Rename";
	private static final String RENAME_TIER_LABEL = "Rename this tier: ";
	private static final String TIER_CANNOT_BE_RENAMED = " tier cannot be renamed";
	private static final String COPY_TIER_TITLE = "Copy";
	private static final String COPY_TIER_LABEL = "Create a copy of this tier and name it: ";
	private static final String NEW_TIER_TITLE = "New, Blank Tier";
	private static final String NEW_TIER_LABEL = "Create a new, blank tier named: ";
	private static final String NEW_PIPS_LABEL = "with default Low Pips of: ";
	private static final String CURRENCY_PAIR_MUST_NOT_BE_BLANK = "Currency Pair must not be blank";
	private static final String BAND_ERROR = " cannot be larger than or equal ";
	/**
	 * Also used as a marker: save searches the collected error text for this string to decide
	 * whether to append PIPS_DESC.
	 */
	private static final String PIPS_ERROR = "Pips can be entered for one, two or three amount bands.";
	private static final String PIPS_DESC =
		"<p>For <b>one</b> band, enter low pips only." + "<br/>" + "For <b>two</b> bands, enter low pips, low band and middle pips."
				+ "<br/>" + "For <b>three</b> bands, enter all five values.";
	private static final String PLEASE_SAVE_CHANGES_BEFORE_MANAGING_TIERS = "Please save changes before managing tiers.";
	/**
	 * Suffix added to the caller's layout name, so this table's layout is stored under its own key
	 * in the settings.
	 */
	private static final String LID = ".tiers";

	/**
	 * Separates the fields of a tier item string. sort uses the text before it as the sort key,
	 * and setValueAt uses pair + DELIM as a prefix to find a row's entry.
	 */
	public final String DELIM = "~";
	private static final String EMPTY_STRING = "";
	/**
	 * Characters that isNameValid accepts in tier names besides letters and digits. The same
	 * string is shown to the user when a name is rejected.
	 */
	private static final String VALID_CHARS = "!@#$%^&*()_+-={}|[]?/<>,."; // allows for user to use dash in tier name

	FXPricingView view;
	JComboBox<String> cboTierNames;
	JButton btnManageTiers;
	ButtonPanel btnPanel;
	XTable table;
	XTableModel<PricingTierRow> model;
	/**
	 * Set by PricingTierRow.setValueAt only when a value really changes, and cleared only by a
	 * save that succeeds. Manage Tiers refuses to open while it is true.
	 */
	boolean isDirty = false;

	/**
	 * Column order matters beyond display: AdjustPipsPanel refreshes model columns 2, 4 and 6 by
	 * index, which are the three pips columns here.
	 */
	private final XTableColumn[] columns =
		new XTableColumn[] { new XTableColumn(CCY_PAIR, new XTableRenditor(javax.swing.SwingConstants.LEFT)),
			new XTableColumn(MAX_TXN, RenditorFactory.getAmountRenditor()),
			new XTableColumn(LO_PIPS, RenditorFactory.getAmountRenditor()),
			new XTableColumn(LO_BOUND, RenditorFactory.getAmountRenditor()),
			new XTableColumn(MID_PIPS, RenditorFactory.getAmountRenditor()),
			new XTableColumn(HI_BOUND, RenditorFactory.getAmountRenditor()),
			new XTableColumn(HI_PIPS, RenditorFactory.getAmountRenditor()), };

	/*
	 * Map contains the tierName keyed to the list of columns representing each row in a tier. The string is a
	 * delimited list of PricingTierRow representing fields.
	 */
	Map<String, List<String>> tierMap = new HashMap<String, List<String>>();

	/**
	 * Builds the tier selector row, the table and the button bar, then wires the listeners.
	 * clear(true) then makes sure a DEFAULT tier exists and is selected. Last, setOEConnected
	 * applies the connection and administrator state to the buttons.
	 */
	public PricingTiersPanel(final FXPricingView view) {
		super();
		this.view = view;
		cboTierNames = new JComboBox<String>();
		btnManageTiers = new JButton(MANAGE_TIERS);

		model = new XTableModel<PricingTierRow>(columns);
		table = new XTable(model);
		table.getTableHeader().setReorderingAllowed(false);

		JPanel tierNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tierNamePanel.add(new JLabel(TIER_CBO_LABEL));
		tierNamePanel.add(cboTierNames);

		JPanel manageTierPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		manageTierPanel.add(btnManageTiers);

		JPanel tierPanel = new JPanel(new GridLayout(1, 2));
		tierPanel.add(tierNamePanel);
		tierPanel.add(manageTierPanel);

		btnPanel = createButtonPanel();

		setLayout(new BorderLayout());
		add(tierPanel, BorderLayout.NORTH);
		add(table.getAnimatedScrollPaneLayer(), BorderLayout.CENTER);
		add(btnPanel, BorderLayout.SOUTH);
		setBorder(ViewDefaults.getTitleBorder(TIERS_PANEL_TITLE));

		cboTierNames.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				// The selection is null while the combo is being emptied or refilled, for example
				// during removeAllItems in clear.
				if (cboTierNames.getSelectedItem() != null) {
					String selectedTier = cboTierNames.getSelectedItem().toString();
					table.clearSelection();
					// The rows are rebuilt from tierMap each time a tier is picked, so table edits
					// survive switching tiers only because setValueAt copies them into tierMap.
					model.deleteAll();
					List<String> tierItems = tierMap.get(selectedTier);
					sort(tierItems);
					if (tierItems != null) {
						for (String item : tierItems) {
							PricingTierRow row = new PricingTierRow();
							// Strings that fail to parse are dropped without notice: for example a
							// blank pair (leading DELIM), or too few or unreadable tokens.
							if (row.parseTierItem(item)) {
								model.addRow(row);
							}
						}
					}
					// add 9 blank rows, so user can cut and paste without having to create empty rows
					for (int i = 0; i < 9; i++) {
						PricingTierRow row = new PricingTierRow(EMPTY_STRING);
						model.addRow(row);
					}
					// The nine blank rows guarantee that row 0 exists, even for an empty tier.
					table.setRowSelectionInterval(0, 0);
				}
			}
		});

		btnManageTiers.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				// Every tier operation ends in save(), which rebuilds the message from tierMap and
				// the table. Requiring a save first keeps unsaved edits out of these operations.
				if (isDirty) {
					JOptionPane.showMessageDialog(btnManageTiers, PLEASE_SAVE_CHANGES_BEFORE_MANAGING_TIERS);
					return;
				}
				String selectedTier = cboTierNames.getSelectedItem().toString();
				ManageTiersPanel manageTiersPanel = new ManageTiersPanel(selectedTier);

				int answer = JOptionPane.OK_OPTION; // for the do-while
				boolean wasOK = false; // this allows a user to fix an error
				// Re-shows the same panel, with the user's entries intact, whenever doIt returns
				// false. The loop ends when doIt succeeds or the user cancels.
				while ((answer == JOptionPane.OK_OPTION) && !wasOK) {
					answer =
						JOptionPane.showConfirmDialog(btnManageTiers, manageTiersPanel, SELECT_AN_OPTION,
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
					if (answer == JOptionPane.OK_OPTION) {
						// call doIt and if it fails (returns false) don't exit the loop
						wasOK = manageTiersPanel.doIt();
					}
				}
			}
		});

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent evt) {
				int index = table.getSelectedRow();
				// Skips intermediate events while the selection is still moving, and events where
				// the selection was cleared.
				if (evt.getValueIsAdjusting() || (index < 0)) {
					return;
				}
				// Delete Row needs an administrator connection. enableDeleteButton also keeps it
				// disabled on the DEFAULT row.
				enableDeleteButton(OEServerConnection.isConnected()
						&& OEServerConnection.getConnectedMessage().isAdministrator());
			}
		});

		clear(true);
		setOEConnected(OEServerConnection.isConnected());
	}

	/**
	 * The layout is stored under name + LID, and loadLayout reads it back from the same key.
	 */
	public void saveLayout(final String name, final SettingsData layout) {
		Log.put(this, 3L, "save layout= " + name + LID);
		table.saveLayout(name + LID, layout);
	}

	public void loadLayout(final String name, final SettingsData layout) {
		Log.put(this, 3L, "load layout= " + name + LID);
		table.loadLayout(name + LID, layout);
	}

	public void dispose() {
		Log.put(this, 6L, "disposed");
		table.cleanup();
	}

	/**
	 * A disconnect wipes every tier back to a lone DEFAULT tier. The enabled state is then read
	 * from OEServerConnection and not from the argument. Buttons are enabled only for a connected
	 * administrator. A connected non-administrator gets disabled buttons with an explanatory
	 * tooltip, and when disconnected the tooltip is null.
	 */
	public void setOEConnected(final boolean isOEConnected) {
		Log.put(this, 1L, "oe connected= " + isOEConnected);
		if (!isOEConnected) {
			clear();
		}
		boolean isEnabled = OEServerConnection.isConnected();
		String toolTip = null;
		if (isEnabled) {
			if (!OEServerConnection.getConnectedMessage().isAdministrator()) {
				isEnabled = false;
				toolTip = "Administrator privilege required to save changes to company and account data.";
			}
		}
		for (JButton btn : btnPanel.getButtons()) {
			btn.setEnabled(isEnabled);
			btn.setToolTipText(toolTip);
		}
		enableDeleteButton(isEnabled);
		btnManageTiers.setEnabled(isEnabled);
		btnManageTiers.setToolTipText(toolTip);
	}

	/**
	 * Combines the given flag with the selected row, so the DEFAULT row can never be deleted. With
	 * no selection, or a null row, the button keeps whatever state it had.
	 */
	private void enableDeleteButton(final boolean isOEConnected) {
		int index = table.getSelectedRow();
		if (index >= 0) {
			PricingTierRow row = model.getRow(index);
			if (row != null) {
				btnPanel.getButton(DELETE_ROW).setEnabled(isOEConnected && (!row.ccyPair.equals("DEFAULT")));
			}
		}
	}

	public void clear() {
		clear(true);
	}

	/**
	 * Empties both tierMap and the table. With createDefault false the combo stays empty until
	 * tiersComplete repopulates it.
	 */
	public void clear(final boolean createDefault) {
		tierMap.clear();
		model.deleteAll();
		model.fireTableDataChanged();
		cboTierNames.removeAllItems();
		if (createDefault) {
			createNewDefaultTier();
		}
	}

	// This method is required because the listener for selected item must be active even when nothing is selected
	public void createNewDefaultTier() {
		// When the combo is empty, addItem selects this first entry and fires the listener before
		// tierMap holds the tier, so only blank rows appear. The setSelectedItem call at the end
		// fires the listener again once the DEFAULT row is in tierMap.
		cboTierNames.addItem("DEFAULT");
		List<String> tierItems = new ArrayList<String>();
		PricingTierRow defaultRow = new PricingTierRow("DEFAULT");
		tierItems.add(defaultRow.formatTierItem());
		tierMap.put("DEFAULT", tierItems);
		cboTierNames.setSelectedItem("DEFAULT");
	}

	/**
	 * Reads the name from field 1286 and one item string from each repeated field 1289. The list
	 * is sorted and stored, replacing any tier with the same name. The combo is not updated until
	 * tiersComplete runs.
	 */
	public void addTier(final OEMessage tier) {
		String tierName = tier.getString(1286);
		Vector<OEField> v = tier.findFieldsVector(1289);
		List<String> tierItems = new ArrayList<String>();
		for (OEField f : v) {
			tierItems.add(f.getDataAsString());
		}
		sort(tierItems);
		tierMap.put(tierName, tierItems);
	}

	/**
	 * sort puts DEFAULT first, so index 0 is DEFAULT when that tier exists. Selecting index 0
	 * loads it into the table. This needs at least one entry in tierMap.
	 */
	public void tiersComplete() {
		List<String> items = new ArrayList<String>(tierMap.keySet());
		sort(items);

		// convert list to array
		String[] array = new String[items.size()];
		array = items.toArray(array);
		cboTierNames.setModel(new DefaultComboBoxModel<String>(array));
		cboTierNames.setSelectedIndex(0);
	}

	/**
	 * Compares only the text before the first DELIM, which is the pair in item strings or the
	 * whole tier name. DEFAULT sorts before everything else, and the rest sort lexicographically.
	 * For example "GBPUSD~..." vs "EURUSD~..." puts EURUSD first, and "DEFAULT~..." precedes both.
	 */
	private void sort(final List<String> items) {
		if (items == null) {
			return;
		}
		Collections.sort(items, new Comparator<String>() {

			@Override
			public int compare(String first, String second) {
				int idx = first.indexOf(DELIM);
				first = (idx > -1) ? first.substring(0, idx) : first;
				idx = second.indexOf(DELIM);
				second = (idx > -1) ? second.substring(0, idx) : second;
				if (first.compareTo("DEFAULT") == 0) {
					return -1;
				}
				if (second.compareTo("DEFAULT") == 0) {
					return 1;
				}
				return first.compareTo(second);
			}
		});

	}

	private ButtonPanel createButtonPanel() {
		// The button labels double as action commands, which the shared listener compares.
		// Mnemonics match the labels by position.
		String[] buttons = new String[] { ADD_ROW, COPY_ROW, DELETE_ROW, ADJUST_ALL_PIPS, SAVE };
		int[] mnemonics = new int[] { KeyEvent.VK_A, KeyEvent.VK_C, KeyEvent.VK_D, KeyEvent.VK_P, KeyEvent.VK_S };
		java.awt.event.ActionListener buttonActionListener = new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(final java.awt.event.ActionEvent event) {
				if (table.getCellEditor() != null) {
					// Ends any edit in progress so the pending cell value passes through isValid
					// and setValueAt before the action reads the rows.
					table.getCellEditor().stopCellEditing(); // must do inorder to fire notification to validate cell
				}
				if (event.getActionCommand().equals(ADD_ROW)) {
					addRow();
				} else if (event.getActionCommand().equals(COPY_ROW)) {
					copyRow();
				} else if (event.getActionCommand().equals(DELETE_ROW)) {
					deleteRow();
				} else if (event.getActionCommand().equals(ADJUST_ALL_PIPS)) {
					adjustPips();
				} else if (event.getActionCommand().equals(SAVE)) {
					save();
				}
			}
		};
		return new ButtonPanel(buttonActionListener, buttons, mnemonics);
	}

	/**
	 * Appends a blank row, then moves focus and selection to its first cell so the user can type
	 * straight away.
	 */
	private void addRow() {
		PricingTierRow row = new PricingTierRow();
		model.addRow(row);
		table.requestFocus();
		table.changeSelection(table.getRowCount() - 1, 0, false, false);
	}

	/**
	 * Prompts until a valid pair is given. Cancel returns null and aborts, and an empty entry asks
	 * again. A pair rejected by getValidCcyPair asks again with the rejection message as the
	 * prompt. The copy keeps every numeric value, is inserted below the source row and is saved at
	 * once.
	 */
	private void copyRow() {
		int idx = table.getSelectedRow();
		if (idx >= 0) {
			PricingTierRow row = model.getRow(idx);
			boolean validCcyPair = false;
			String initialValue = row.ccyPair;
			String title = PLEASE_ENTER_A_CURRENCY_PAIR;
			while (!validCcyPair) {
				initialValue = JOptionPane.showInputDialog(btnPanel.getButton(COPY_ROW), title, initialValue);
				if (initialValue == null) {
					return;
				} else if (initialValue.isEmpty()) {
					title = PLEASE_ENTER_A_CURRENCY_PAIR;
					continue;
				}
				try {
					// -1 marks a pair for a row that is not yet in the model, so DEFAULT is
					// rejected here. The returned pair is in normalized currency order.
					initialValue = getValidCcyPair(initialValue, -1);
					validCcyPair = true;
				} catch (IllegalArgumentException ex) {
					title = ex.getMessage();
					continue;
				}
			}
			PricingTierRow copy = new PricingTierRow(row);
			copy.ccyPair = initialValue;
			model.insertRow(idx + 1, copy);
			table.setRowSelectionInterval(idx + 1, idx + 1);
			table.requestFocus();
			// If validation fails, save shows the errors and the inserted row stays in the table
			// without being sent.
			save();
		}
	}

	private void deleteRow() {
		int idx = table.getSelectedRow();
		if (idx >= 0) {
			PricingTierRow row = model.getRow(idx);
			model.deleteRow(row);
			// Keeps the same index selected, which is now the next row. Nothing is re-selected
			// after deleting the last row.
			if (idx < model.getRowCount()) {
				table.setRowSelectionInterval(idx, idx);
			}
			save();
		}
	}

	private void adjustPips() {
		AdjustPipsPanel adjustPipsPanel = new AdjustPipsPanel();
		int answer =
			JOptionPane.showConfirmDialog(btnPanel.getButton(ADJUST_ALL_PIPS), adjustPipsPanel, ADJUST_PIPS,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Adjustments are applied, and saved inside doIt, only when the user confirms with OK.
		if (answer == JOptionPane.OK_OPTION) {
			adjustPipsPanel.doIt();
		}
	}

	/**
	 * The current tier is taken from the table model and every other tier from its tierMap
	 * strings. Each tier is validated, and the errors of all tiers are collected and shown
	 * together. If any error exists, nothing is sent and false is returned.
	 */
	private boolean save() {

		List<String> errors = new ArrayList<String>();

		// gather current items
		List<String> tierItems = new ArrayList<String>();
		try {
			// Blank rows in the model are skipped by validateTier through isEmpty, so the nine
			// padding rows cause no errors.
			validateTier((String) cboTierNames.getSelectedItem(), model.getRows());
		} catch (IllegalStateException ex) {
			errors.add(ex.getMessage());
		}

		// A row still in its default state formats to exactly this string, so comparing against it
		// filters out blank rows.
		String emptyRowString = new PricingTierRow().formatTierItem();
		for (PricingTierRow row : model.getRows()) {
			String tierItemString = row.formatTierItem();
			if (tierItemString.compareTo(emptyRowString) != 0) {
				tierItems.add(tierItemString);
			}
		}

		// build the OE message
		OEMessage message = OEMessageFactory.createOEMessage(1281);
		message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
		message.addField(OESettingsData.getIDNum());

		message.addField(new OEFieldLong(4354, view.getCurrentCompany().getId()));
		message.addField(new OEFieldLong(1288, view.getCurrentCompany().getId()));
		message.addField(new OEFieldString(4353, view.getCurrentCompany().getName()));
		message.addField(new OEFieldDouble(1295, view.getVolumeLimit().doubleValue()));
		// Numbers the tier sub-messages from 1 in the order they are added. For the other tiers
		// that order follows HashMap iteration.
		int tierCounter = 1;

		String currentTier = (cboTierNames.getSelectedItem()).toString();

		for (String tierName : tierMap.keySet()) {
			// The current tier is skipped here because its table rows, not its tierMap entry, are
			// sent below.
			if (tierName.equals(currentTier)) {
				continue;
			}
			List<String> items = tierMap.get(tierName);
			List<PricingTierRow> rows = new ArrayList<PricingTierRow>();
			for (String item : items) {
				if (item.compareTo(emptyRowString) != 0) {
					PricingTierRow row = new PricingTierRow();
					row.parseTierItem(item);
					rows.add(row);
				}
			}
			try {
				validateTier(tierName, rows);
				addTier(tierCounter++, message, tierName, items.toArray());
			} catch (IllegalStateException ex) {
				errors.add(ex.getMessage());
			}
		}

		// add current tier
		addTier(tierCounter++, message, currentTier, tierItems.toArray());

		// process errors and warnings
		if (errors.size() > 0) {
			StringBuilder strb = new StringBuilder("<html><body>Errors:<p>");
			boolean containsPipsError = false;
			for (String s : errors) {
				strb.append(s);
				if (s.indexOf(PIPS_ERROR) >= 0) {
					containsPipsError = true;
				}
			}
			// PIPS_DESC is appended once, however many errors carry PIPS_ERROR.
			if (containsPipsError) {
				strb.append("<p><p>" + PIPS_DESC);
			}
			strb.append("</body></html>");
			JOptionPane.showMessageDialog(table, strb.toString(), ERRORS_WITH_INPUT, JOptionPane.ERROR_MESSAGE);
			table.requestFocus();
			return false;
		}

		// Appends an extra tier named MAX that carries view.formatLimits(). This is why
		// isNameValid reserves that name.
		String items[] = { view.formatLimits() };
		addTier(tierCounter++, message, "MAX", items);

		Log.msg(this, "Saving fx pricing tiers", message);
		OEServerConnection.sendMessage(message);
		// The sent message is stored on the company, and isDirty is cleared only on this
		// successful path.
		view.getCurrentCompany().setTierMsg(message);
		isDirty = false;
		JOptionPane.showMessageDialog(btnPanel.getButton(SAVE),
			"Users must logout then login for changes to take effect.\r\n"
					+ "It may take several minutes for the Quote Service to detect changes.");
		return true;
	}

	/**
	 * Runs isValid on each non-empty row and labels each failure by its pair, or by its 1-based
	 * row number when the pair is blank. A DEFAULT row is required. All problems are thrown
	 * together as one IllegalStateException whose lines end in HTML breaks. For example, tier GOLD
	 * with a blank-pair row 3 and no DEFAULT row yields two lines.
	 */
	private void validateTier(final String tierName, final List<PricingTierRow> rows) throws IllegalStateException {

		PricingTierRow row;
		String rowId;
		StringBuilder errors = new StringBuilder();
		int rowIndex = 0;
		boolean hasDefaultRow = false;

		for (PricingTierRow r : rows) {
			row = r;
			rowIndex++;
			try {
				if (!row.isEmpty()) {
					row.isValid();
					if (row.ccyPair.equals("DEFAULT")) {
						hasDefaultRow = true;
					}
				}
			} catch (IllegalStateException ex) {
				rowId = "";
				if ((row.ccyPair != null) && !row.ccyPair.isEmpty()) {
					rowId = ", " + row.ccyPair;
				} else {
					rowId = " row " + rowIndex;
				}
				errors.append("    Tier " + tierName + rowId + ": " + ex.getMessage() + "<br />");
			}
		}
		if (!hasDefaultRow) {
			errors.append("    Tier " + tierName + " has no " + "DEFAULT" + " row<br />");
		}

		if (errors.length() > 0) {
			throw new IllegalStateException(errors.toString());
		}
	}

	/**
	 * Builds one tier sub-message: the name in field 1286, the id in 1287 and each non-blank item
	 * in a repeated 1289 field. Its bytes are then embedded in the parent. The name and item
	 * fields match what addTier(OEMessage) reads back.
	 */
	private void addTier(final int tierId, final OEMessage parent, final String tierName, final Object[] tierItems) {
		OEMessage tier = OEMessageFactory.createOEMessage(1285);
		tier.addField(new OEFieldString(1286, tierName));
		tier.addField(new OEFieldLong(1287, tierId));
		String tierItemString;
		String emptyRowString = new PricingTierRow().formatTierItem();
		for (Object item : tierItems) {
			tierItemString = item.toString();
			if (tierItemString.compareTo(emptyRowString) != 0) {
				tier.addField(new OEFieldString(1289, tierItemString));
			}
		}
		OEFieldMessage tierField = new OEFieldMessage(tier.getBytes());
		parent.addField(tierField);
	}

	/**
	 * Replaces the selected tier's list in tierMap with the table's non-empty rows. Callers run it
	 * before operations that reload the table or read tierMap, such as changing the combo
	 * selection or adjusting pips.
	 */
	private void writeCurrentTierToMap() {
		// gather current items
		List<String> tierItems = new ArrayList<String>();
		for (PricingTierRow row : model.getRows()) {
			if (!row.isEmpty()) {
				tierItems.add(row.formatTierItem());
			}
		}
		tierMap.put(cboTierNames.getSelectedItem().toString(), tierItems);
	}

	/**
	 * Returns the pair in normalized form, or throws IllegalArgumentException whose message suits
	 * a prompt. An empty string is accepted, as for blank rows, and DEFAULT only at row 0. Any
	 * other length than six is rejected. Both three-letter halves must be known to Ccy.getCcy. If
	 * the second has the lower rank they are swapped, so input XXXYYY where YYY ranks lower
	 * returns YYYXXX.
	 */
	private String getValidCcyPair(String s, int rowIndex) throws IllegalArgumentException {
		String errMsg = PLEASE_ENTER_A_CURRENCY_PAIR;
		boolean valid = false;

		if (s.isEmpty() || (s.equals("DEFAULT") && (rowIndex == 0))) {
			valid = true;
		} else if (s.length() == 6) {
			String ccy1str = s.substring(0, 3);
			String ccy2str = s.substring(3, 6);
			Ccy ccy1 = Ccy.getCcy(ccy1str);
			Ccy ccy2 = Ccy.getCcy(ccy2str);
			if ((ccy1 != null) && (ccy2 != null)) {
				if (ccy2.getRank() < ccy1.getRank()) {
					s = ccy2str + ccy1str;
				}
				valid = true;
			}

			if (valid) {
				PricingTierRow row;
				int foundAt = -1;

				// The duplicate search runs after normalization, so a pair entered in reversed
				// order still matches an existing row.
				for (int i = 0; i < model.getRowCount(); i++) {
					row = model.getRow(i);
					if (s.compareTo(row.ccyPair) == 0) {
						foundAt = i;
						break;
					}
				}

				// For an existing row, a match at its own index is allowed and a match at any
				// other index is a duplicate. For rowIndex -1 a match at an index above 0 is
				// rejected.
				if (((rowIndex == -1) && (foundAt > 0)) || ((foundAt > -1) && (rowIndex > -1) && (foundAt != rowIndex))) {
					errMsg = s + ALREADY_EXISTS; // error message for caught exception
					valid = false;
				}
			}
		}

		if (!valid) {
			throw new IllegalArgumentException(errMsg);
		}
		return s;
	}

	// INNER CLASSES

	class PricingTierRow extends XTableRow {

		/**
		 * A zero in any numeric field means unset: getValueAt shows zero as blank, and isEmpty
		 * treats a blank pair with all zeros as an empty row.
		 */
		String ccyPair;
		Double maxTxn;
		Double loBand;
		Double hiBand;
		Double loMarkup;
		Double midMarkup;
		Double hiMarkup;

		/**
		 * The formatTierItem of a row built this way is the empty-row string that save and addTier
		 * use to filter out blank rows.
		 */
		public PricingTierRow() {
			ccyPair = EMPTY_STRING;
			maxTxn = 0.0;
			loBand = 0.0;
			hiBand = 0.0;
			loMarkup = 0.0;
			midMarkup = 0.0;
			hiMarkup = 0.0;
		}

		// this constructor used for new currency pair (by default)
		public PricingTierRow(final String name) {
			// All values are zero. For DEFAULT this all-zero form is accepted by isValid.
			ccyPair = name;
			maxTxn = 0.0;
			loBand = 0.0;
			hiBand = 0.0;
			loMarkup = 0.0;
			midMarkup = 0.0;
			hiMarkup = 0.0;
		}

		// this constructor used to copy a row
		public PricingTierRow(final PricingTierRow row) {
			// Copies every value but leaves the pair blank. copyRow sets the pair afterwards.
			ccyPair = EMPTY_STRING;
			maxTxn = row.maxTxn;
			loBand = row.loBand;
			hiBand = row.hiBand;
			loMarkup = row.loMarkup;
			midMarkup = row.midMarkup;
			hiMarkup = row.hiMarkup;
		}

		@Override
		public Object getRowId() {
			// Uses the identity hash, so two rows with equal values are still distinct rows.
			return hashCode();
		}

		@Override
		public boolean isCellEditable(final XTableColumn col) {
			// The DEFAULT pair cell is locked, which keeps every tier's DEFAULT row in place.
			if (col.isNamed(CCY_PAIR) && ccyPair.equals("DEFAULT")) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public JPopupMenu getPopupMenu(final XTableColumn col) {
			if (col.isNamed(CCY_PAIR)) {
				if (ccyPair.equals("DEFAULT")) {
					return null;
				}

				int row = col.getTable().getSelectedRow();
				JPopupMenu menu = new JPopupMenu();
				getMenuForCcy(col, row, menu, "GBP");
				getMenuForCcy(col, row, menu, "EUR");
				getMenuForCcy(col, row, menu, "USD");
				return menu;
			} else {
				return super.getPopupMenu(col);
			}
		}

		/**
		 * A candidate pair that getValidCcyPair rejects for this row, because a code is unknown or
		 * the pair already exists, is left out of the submenu.
		 */
		private void getMenuForCcy(final XTableColumn col, final int rowIndex, final JPopupMenu menu, final String ccy) {
			JMenu usdMenu = new JMenu(ccy);
			menu.add(usdMenu);
			for (Ccy c : Ccy.getAlphaCcyList()) {
				if (!c.getCode().isEmpty() && !c.getCode().equals(ccy)) {
					String newPair = ccy + c.getCode();
					try {
						getValidCcyPair(newPair, rowIndex);
					} catch (IllegalArgumentException ex) {
						continue;
					}
					col.getTable().addMenuItem(usdMenu, c.getCode(), rowIndex, col.getColIndex(), newPair);
				}
			}
		}

		@Override
		public Object getValueAt(final XTableColumn col) {
			// Zero shows as blank. Amounts and bands use displayFormat2, and pips use
			// displayFormat1.
			if (col.isNamed(CCY_PAIR)) {
				return ccyPair;
			} else if (col.isNamed(MAX_TXN)) {
				return (maxTxn == 0.0) ? EMPTY_STRING : FXPricingView.displayFormat2.format(maxTxn);
			} else if (col.isNamed(LO_PIPS)) {
				return (loMarkup == 0.0) ? EMPTY_STRING : FXPricingView.displayFormat1.format(loMarkup);
			} else if (col.isNamed(LO_BOUND)) {
				return (loBand == 0.0) ? EMPTY_STRING : FXPricingView.displayFormat2.format(loBand);
			} else if (col.isNamed(MID_PIPS)) {
				return (midMarkup == 0.0) ? EMPTY_STRING : FXPricingView.displayFormat1.format(midMarkup);
			} else if (col.isNamed(HI_BOUND)) {
				return (hiBand == 0.0) ? EMPTY_STRING : FXPricingView.displayFormat2.format(hiBand);
			} else if (col.isNamed(HI_PIPS)) {
				return (hiMarkup == 0.0) ? EMPTY_STRING : FXPricingView.displayFormat1.format(hiMarkup);
			}
			return EMPTY_STRING;
		}

		@Override
		public void setValueAt(final Object value, final XTableColumn col) {
			// Input is trimmed and uppercased. The pair goes through getValidCcyPair, which throws
			// on invalid input. For numbers a trailing K is replaced by "000", so "5K" becomes
			// 5000. Unparsable or negative numbers are ignored and leave the row unchanged.
			if (value == null) {
				return;
			}
			String s = value.toString().trim().toUpperCase();

			if (col.isNamed(CCY_PAIR)) {
				if (s.compareTo(ccyPair) != 0) {
					ccyPair = getValidCcyPair(s, getRowIndex());
					isDirty = true;
				}
			} else {
				if (s.endsWith("K")) {
					s = s.substring(0, s.length() - 1) + "000";
				}
				Double d = null;
				try {
					d = FXPricingView.displayFormat2.parse(s).doubleValue();
				} catch (ParseException ex) {
					return;
				}
				if (d < 0) {
					return;
				}
				if (col.isNamed(MAX_TXN) && (d.doubleValue() != maxTxn.doubleValue())) {
					maxTxn = d;
					isDirty = true;
				} else if (col.isNamed(LO_PIPS) && (d.doubleValue() != loMarkup.doubleValue())) {
					loMarkup = d;
					isDirty = true;
				} else if (col.isNamed(LO_BOUND) && (d.doubleValue() != loBand.doubleValue())) {
					loBand = d;
					isDirty = true;
				} else if (col.isNamed(MID_PIPS) && (d.doubleValue() != midMarkup.doubleValue())) {
					midMarkup = d;
					isDirty = true;
				} else if (col.isNamed(HI_BOUND) && (d.doubleValue() != hiBand.doubleValue())) {
					hiBand = d;
					isDirty = true;
				} else if (col.isNamed(HI_PIPS) && (d.doubleValue() != hiMarkup.doubleValue())) {
					hiMarkup = d;
					isDirty = true;
				}
			}

			// Mirrors the edit into the selected tier's list in tierMap. The first item starting
			// with pair + DELIM is replaced, otherwise the item is appended. For example, editing
			// EURUSD's max replaces its "EURUSD~..." entry.
			String tierItem = formatTierItem();
			List<String> tierItems = tierMap.get(cboTierNames.getSelectedItem());
			boolean isReplaced = false;
			int index = 0;
			for (String item : tierItems) {
				if (item.startsWith(ccyPair + DELIM)) {
					tierItems.set(index, tierItem);
					isReplaced = true;
					break;
				}
				index++;
			}
			if (!isReplaced) {
				tierItems.add(tierItem);
			}
		}

		/**
		 * Stops a second error dialog from being queued while one is pending. The flag is reset
		 * when the dialog closes.
		 */
		boolean isErrorMessageDisplayed = false;

		@Override
		public boolean isValid(final Object value, final XTableColumn col) {
			if (isErrorMessageDisplayed) {
				return false;
			}

			String s = value.toString().trim().toUpperCase();
			if (col.isNamed(CCY_PAIR)) {
				int thisRow = table.getSelectedRow();
				try {
					ccyPair = getValidCcyPair(s, thisRow);
				} catch (IllegalArgumentException ex) {
					isErrorMessageDisplayed = true;
					new InvokeLater(ex.getMessage()) {

						@Override
						public void run() {
							JOptionPane.showMessageDialog(col.getTable(), getObject().toString());
							isErrorMessageDisplayed = false;
						}
					}.invoke();
					return false;
				}
			}

			return true;
		}

		private boolean parseTierItem(final String tierItemString) {

			// A leading DELIM means a blank pair. StringTokenizer skips empty tokens, so such a
			// string would shift every field left, which is why it is rejected up front.
			if (tierItemString.startsWith(DELIM)) {
				return false;
			}

			// Reads seven tokens in order: pair, max, low band, high band, then low, middle and
			// high pips. A missing or unreadable token is logged and returns false, and fields
			// read before it stay overwritten.
			StringTokenizer st = new StringTokenizer(tierItemString, DELIM);

			try {
				ccyPair = st.nextToken();
				maxTxn = FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue();
				loBand = FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue();
				hiBand = FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue();
				loMarkup = FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue();
				midMarkup = FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue();
				hiMarkup = FXPricingView.messageFormat2.parse(st.nextToken()).doubleValue();
				return true;
			} catch (Exception ex) {
				StringOut.println("Error: incorrect format for tier: " + tierItemString);
				return false;
			}
		}

		/**
		 * Writes the fields in the same order parseTierItem reads them, with a trailing DELIM.
		 * Pips use messageFormat1 and the other values messageFormat2.
		 */
		private String formatTierItem() {
			return ccyPair + DELIM + FXPricingView.messageFormat2.format(maxTxn) + DELIM
					+ FXPricingView.messageFormat2.format(loBand) + DELIM + FXPricingView.messageFormat2.format(hiBand)
					+ DELIM + FXPricingView.messageFormat1.format(loMarkup) + DELIM
					+ FXPricingView.messageFormat1.format(midMarkup) + DELIM
					+ FXPricingView.messageFormat1.format(hiMarkup) + DELIM;
		}

		public boolean isEmpty() {
			// Whitespace-only pairs count as blank.
			return ccyPair.trim().isEmpty() && (maxTxn == 0.0) && (loBand == 0.0) && (hiBand == 0.0) && (loMarkup == 0.0)
					&& (midMarkup == 0.0) && (hiMarkup == 0.0);
		}

		/**
		 * Rules in order. An all-zero DEFAULT row passes, a blank pair fails, and negative low
		 * pips fail. Middle pips and the low band must be set together, and likewise high pips and
		 * the high band. The high band must exceed the low band when both are set. At least low
		 * pips or a max txn is needed. For example, a low band of 1,000,000 with zero middle pips
		 * gives PIPS_ERROR, and bands of 5,000,000 and 2,000,000 give the band error.
		 */
		public boolean isValid() throws IllegalStateException {

			String rangeError2 = LO_BOUND + BAND_ERROR + HI_BOUND;

			if (ccyPair.trim().equals("DEFAULT") && (maxTxn == 0.0) && (loBand == 0.0) && (hiBand == 0.0)
					&& (loMarkup == 0.0) && (midMarkup == 0.0) && (hiMarkup == 0.0)) {
				return true;
			} else if (ccyPair.trim().isEmpty()) {
				throw new IllegalStateException(CURRENCY_PAIR_MUST_NOT_BE_BLANK);
			} else if (loMarkup < 0) {
				throw new IllegalStateException(PIPS_ERROR);
			}

			if ((((midMarkup > 0) && (loBand == 0)) || ((loBand > 0) && (midMarkup <= 0)))) {
				throw new IllegalStateException(PIPS_ERROR);
			} else if ((((hiMarkup > 0) && (hiBand == 0)) || ((hiBand > 0) && (hiMarkup <= 0)))) {
				throw new IllegalStateException(PIPS_ERROR);
			} else if ((loBand > 0) && (hiBand > 0) && (hiBand <= loBand)) {
				throw new IllegalStateException(rangeError2);
			} else if ((loMarkup == 0) && (maxTxn == 0)) {
				throw new IllegalStateException(PIPS_ERROR);
			}

			return true;
		}

		/**
		 * True when any row other than currentRow already holds pair s.
		 */
		public boolean isDuplicate(final int currentRow, final String s) {
			for (int i = 0; i < model.getRowCount(); i++) {
				if (i != currentRow) {
					PricingTierRow row = model.getRow(i);
					if (s.compareTo(row.ccyPair) == 0) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Dialog body for the four tier operations. doIt runs the selected one against tierName,
	 * updates tierMap and the combo, then saves.
	 */
	class ManageTiersPanel extends JPanel {

		/**
		 * The tier selected when the dialog opened. Rename and delete act on it.
		 */
		String tierName;
		ToggleButtonBorder newTierButton;
		ToggleButtonBorder copyTierButton;
		ToggleButtonBorder renameTierButton;
		ToggleButtonBorder deleteTierButton;
		JTextField txtNew = new JTextField(12);
		JTextField txtCopy = new JTextField(12);
		JTextField txtRename = new JTextField(12);

		/**
		 * All four options share one ButtonGroup, and New is preselected. For the DEFAULT tier the
		 * rename and delete options are disabled and show a label instead of a field.
		 */
		public ManageTiersPanel(final String tierName) {
			super();
			this.tierName = tierName;
			boolean isDefaultTier = tierName.equals("DEFAULT");
			ButtonGroup buttonGroup = new ButtonGroup();

			JPanel newTier = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			newTier.add(new JLabel(NEW_TIER_LABEL));
			newTier.add(txtNew);
			newTierButton = new ToggleButtonBorder(NEW_TIER_TITLE, newTier, buttonGroup);
			newTier.setBorder(newTierButton);

			JPanel copyTier = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			copyTier.add(new JLabel(COPY_TIER_LABEL));
			copyTier.add(txtCopy);
			copyTierButton = new ToggleButtonBorder(COPY_TIER_TITLE, copyTier, buttonGroup);
			copyTier.setBorder(copyTierButton);

			JPanel renameTier = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			if (isDefaultTier) {
				renameTier.add(new JLabel("DEFAULT" + TIER_CANNOT_BE_RENAMED));
			} else {
				renameTier.add(new JLabel(RENAME_TIER_LABEL));
				renameTier.add(txtRename);
				txtRename.setEnabled(false);
			}
			renameTierButton = new ToggleButtonBorder(RENAME_TIER_TITLE, renameTier, buttonGroup);
			renameTier.setBorder(renameTierButton);
			if (isDefaultTier) {
				renameTierButton.setEnabled(false);
			}

			JPanel deleteTier = new JPanel(new FlowLayout(FlowLayout.CENTER));
			if (isDefaultTier) {
				deleteTier.setLayout(new FlowLayout(FlowLayout.RIGHT));
				deleteTier.add(new JLabel("DEFAULT" + TIER_CANNOT_BE_DELETED));
			} else {
				deleteTier.add(new JLabel(DELETE_TIER_LABEL + tierName));
			}
			deleteTierButton = new ToggleButtonBorder(DELETE_TIER_TITLE, deleteTier, buttonGroup);
			deleteTier.setBorder(deleteTierButton);
			if (isDefaultTier) {
				deleteTierButton.setEnabled(false);
			}

			newTierButton.setSelected(true);

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(newTier);
			add(copyTier);
			add(renameTier);
			add(deleteTier);
		}

		/**
		 * Returns false only when name validation fails, which makes the caller show the dialog
		 * again. Names are uppercased first. Every path that gets past validation ends in save().
		 */
		public boolean doIt() {

			if (newTierButton.isSelected()) {
				String name = txtNew.getText().toUpperCase();
				if (!isNameValid(name)) {
					return false;
				}
				// Must run before insertTierName, because selecting the new name reloads the table
				// from tierMap and would otherwise drop table edits.
				writeCurrentTierToMap(); // write out changes to current tier
				List<String> tierItems = new ArrayList<String>();
				PricingTierRow defaultRow = new PricingTierRow("DEFAULT");
				tierItems.add(defaultRow.formatTierItem());
				tierMap.put(name, tierItems);
				insertTierName(name);
			} else if (copyTierButton.isSelected()) {
				String name = txtCopy.getText().toUpperCase();
				if (!isNameValid(name)) {
					return false;
				}
				writeCurrentTierToMap(); // write out changes to current tier
				List<String> tierItems = new ArrayList<String>();
				// After writeCurrentTierToMap these rows match the current tier, so the copy
				// equals its saved rows.
				for (PricingTierRow row : model.getRows()) {
					if (!row.isEmpty()) {
						tierItems.add(row.formatTierItem());
					}
				}
				tierMap.put(name, tierItems);
				insertTierName(name);
			} else if (renameTierButton.isSelected()) {
				String name = txtRename.getText().toUpperCase();
				if (!isNameValid(name)) {
					return false;
				}
				List<String> tierItems = tierMap.get(tierName);
				tierMap.remove(tierName);
				tierMap.put(name, tierItems);
				cboTierNames.removeItem(tierName);
				insertTierName(name);
				// Accounts on the old tier name are moved to the new one.
				view.reassignAccountTiers(view.getCurrentCompany().getId(), tierName, name);
			} else if (deleteTierButton.isSelected()) {
				tierMap.remove(tierName);
				cboTierNames.removeItem(tierName);
				// Index 0 holds DEFAULT, since tiersComplete sorts it first and insertTierName
				// never inserts before index 1. Accounts on the deleted tier are reassigned with
				// null.
				cboTierNames.setSelectedIndex(0);
				view.reassignAccountTiers(view.getCurrentCompany().getId(), tierName, null);
			}

			save();

			return true;
		}

		/**
		 * Rejects, each with its own message: a blank name, any character outside letters, digits
		 * and VALID_CHARS, the reserved MAX, and a name already in the combo. For example "GOLD
		 * TIER" fails on the space.
		 */
		private boolean isNameValid(final String name) {
			if ((name == null) || (name.trim().length() == 0)) {
				JOptionPane.showMessageDialog(btnManageTiers, PLEASE_ENTER_A_NAME);
				return false;
			}
			for (int i = 0; i < name.length(); i++) {
				Character ch = name.charAt(i);
				if (!(Character.isLetterOrDigit(ch) || (VALID_CHARS.indexOf(ch) >= 0))) {
					JOptionPane.showMessageDialog(btnManageTiers, "The name " + name + " is not valid.\r\n"
							+ "Please use only letters, numbers or any\r\n" + "of the following: " + VALID_CHARS);
					return false;
				}
			}

			if (name.equals("MAX")) {
				JOptionPane.showMessageDialog(btnManageTiers, "MAX" + " cannot be used as a tier name.\r\n"
						+ "It is reserved for internal use.\r\n" + "Please choose another name.");
				return false;
			}
			for (int i = 0; i < cboTierNames.getItemCount(); i++) {
				String tier = cboTierNames.getItemAt(i).toString();
				if (name.equals(tier)) {
					JOptionPane.showMessageDialog(btnManageTiers, "A tier named " + name + " already exists.\r\n"
							+ "Please choose another name.");
					return false;
				}
			}
			return true;
		}

		/**
		 * Keeps the combo sorted from index 1 on, leaving DEFAULT at index 0. The name is inserted
		 * before the first larger one, or appended. For example, BETA goes into [DEFAULT, ALPHA,
		 * GAMMA] at index 2. Selecting it then loads the tier into the table.
		 */
		private void insertTierName(final String name) {
			if (name.equals("DEFAULT")) {
				return;
			}
			boolean found = false;
			for (int i = 1; i < cboTierNames.getItemCount(); i++) {
				if (cboTierNames.getItemAt(i).compareTo(name) > 0) {
					((DefaultComboBoxModel<String>) cboTierNames.getModel()).insertElementAt(name, i);
					found = true;
					break;
				}
			}
			if (!found) {
				cboTierNames.addItem(name);
			}
			cboTierNames.setSelectedItem(name);
		}
	}

	class AdjustPipsPanel extends JPanel {

		JSpinner spinner;

		public AdjustPipsPanel() {
			super();
			setLayout(new FlowLayout(FlowLayout.RIGHT));
			add(new JLabel(ADJUST_PIPS_BY));
			// Step 1 between -20 and 20, starting at 1.
			spinner = new JSpinner(new SpinnerNumberModel(1.0, -20.0, 20.0, 1.0));
			add(spinner);
		}

		/**
		 * Adds the step to the low pips of every row with a pair. Middle pips change only when a
		 * low band exists, and high pips only when a high band exists. Each result is clamped at
		 * zero, so low pips of 0.5 with -1 become 0. Rows without a pair are untouched. The
		 * changes are then copied into tierMap and saved.
		 */
		public void doIt() {
			Double d = (Double) spinner.getValue();
			PricingTierRow row;
			int rowIndex = 0;
			for (XTableRow r : model.getRows()) {
				row = (PricingTierRow) r;
				if ((row.ccyPair != null) && (!row.ccyPair.trim().isEmpty())) {
					row.loMarkup = row.loMarkup + d;
					if (row.loBand > 0) {
						row.midMarkup = row.midMarkup + d;
					}
					if (row.hiBand > 0) {
						row.hiMarkup = row.hiMarkup + d;
					}
					row.loMarkup = Math.max(row.loMarkup, 0);
					row.midMarkup = Math.max(row.midMarkup, 0);
					row.hiMarkup = Math.max(row.hiMarkup, 0);
					// Column indices 2, 4 and 6 are the pips columns in the columns array.
					model.fireTableCellUpdated(rowIndex, 2);
					model.fireTableCellUpdated(rowIndex, 4);
					model.fireTableCellUpdated(rowIndex, 6);
				}
				rowIndex++;
			}
			writeCurrentTierToMap(); // write out changes to current tier
			save();
		}
	}
}
