/*
 * Provides a Swing combo-box cell editor for choosing an order destination, either in a tree-table
 * row of a TMTable or in a destination/strategy table model. When the editor is prepared,
 * updateComboBoxItems records the row's node, symbol data and current destination, then fills the
 * combo with that symbol's destinations between a leading none entry and a trailing setup entry.
 * On commit, stopCellEditing maps the choice back to a plain string. It then clears price code,
 * broker strategy, order expire and display size values the new destination does not accept,
 * posting a status message for each, and picks the first valid broker strategy. Finally it
 * notifies the registered destination listeners once, using the state recorded earlier, so items
 * must be filled before editing stops.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.models;

import com.google.common.base.Function;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.misc.ExpireUtil;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.autocomplete.ItemStringCallbackInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETicketDestinationsPrefsPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.resource.editor.DestinationChangeListener;
import com.rentazo.fa.view.tm.table.resource.editor.NJComboBoxAbstractCellEditor;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Display strings are the common currency: combo items, model values and autocomplete all compare
 * through getDisplayStringFor, so destination objects and plain strings can be mixed in the list.
 */
public class ConfirmDestinationEditor extends NJComboBoxAbstractCellEditor {
	private static final ResourceHandler strings = Resource.getResource(TradeManagerLangBundle.class);

	/**
	 * Holder-class idiom: the JVM runs the static block at most once, on the first call to
	 * getDefaultDestinations, so the active service is not queried until that call.
	 */
	private static final class LazyInitializationHolder {
		private static final List<String> defaultDestinations;

		static {
			defaultDestinations = new ArrayList<String>();

			// The services key is read with a null first argument, and its value chooses which
			// active service's fields are scanned.
			String serviceProp = OESettingsData.getDefaults().getProperty(null, "oe.key.services");
			OEMessage currentService = OEServerConnection.getActiveService(serviceProp);

			// Only the OEFieldDestination entries among the returned fields are kept; other
			// element types are ignored.
			Enumeration<?> dests = currentService.findFields(142);

			while (dests.hasMoreElements()) {
				Object obj = dests.nextElement();

				if (obj instanceof OEFieldDestination) {
					OEFieldDestination destination = (OEFieldDestination) obj;
					// One destination is left out by its exact display string.
					if ("JPMS-FLEX".equals(destination.getDisplayString())) {
						continue;
					}
					defaultDestinations.add(destination.getDisplayString());
				}
			}

			// Natural String order, so the sort is case-sensitive.
			Collections.sort(defaultDestinations);
		}
	}

	/**
	 * Localized label for "no destination"; this bare form is what gets written back to the model.
	 */
	private static final String NONE = ConfirmDestinationEditor.strings.getString("CB_Destination_None"); //$NON-NLS-1$
	/**
	 * Combo-only form of NONE, wrapped in dashes (a bundle value of "None" gives "-None-"); it is
	 * converted to NONE wherever a value leaves the combo or two items are compared.
	 */
	private static final String DASH_NONE = "-" + NONE + "-";

	/**
	 * Field handles are resolved by string key once, at class load, and shared by every editor
	 * instance.
	 */
	final static TMField BROKER_STRATEGY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106");
	final static TMField DEST_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
	final static TMField PRICE_CODE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");
	final static TMField SYMBOL_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65440");
	final static TMField ACCOUNT_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24");
	final static TMField TARGET_ID_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36903");
	final static TMField ORDER_EXPIRE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61767");
	final static TMField DISPLAY_SIZE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-105");

	private final NJComboBox editor;
	/**
	 * The row being edited, set by updateComboBoxItems; when present, every clear-or-validate
	 * helper reads and writes values through it.
	 */
	private TreeTableNode node = null;
	private final OrderConfirmRow orderData = null;
	private SymbolData symbolData = null;
	private final List<DestinationChangeListener> destinationChangeListeners = new ArrayList<DestinationChangeListener>();
	private final Object destinationChangeListLock = new Object();
	/**
	 * Destination shown before editing began, the "old" value for listeners; it is replaced after
	 * each commit.
	 */
	private String origDestination = "";
	/**
	 * Passed through untouched to each listener on a destination change.
	 */
	private Integer side = 0;

	/**
	 * May be given at construction or adopted later from a mouse event's source in isCellEditable;
	 * when null, editing is not restricted by locks.
	 */
	private TMTable displayProvider;
	/**
	 * Boolean.getBoolean is true only when the system property exists and equals "true" ignoring
	 * case.
	 */
	private static boolean removeNoneStrategy = Boolean.getBoolean("removeNoneStrategy");
	/**
	 * Security type of the last symbol shown, so the setup dialog opens for the same kind of
	 * instrument.
	 */
	private int lastSecurityType;

	/**
	 * Chains to the no-arg constructor first, so the combo is fully configured before the table is
	 * attached.
	 */
	public ConfirmDestinationEditor(final TMTable displayProvider) {
		this();
		this.displayProvider = displayProvider;
	}

	public ConfirmDestinationEditor() {
		this(new NJComboBox());
	}

	/**
	 * The combo is not editable as text; autocomplete matches typed keys against each item's
	 * display string rather than toString.
	 */
	private ConfirmDestinationEditor(final NJComboBox editor) {
		super(editor);

		this.editor = editor;
		this.editor.setEditable(false);
		this.editor.setAutoCompleteEnabled(true, new DisplayStringProvider());
	}

	/**
	 * Returning null refuses the edit: either the node has this field locked, or no symbol data
	 * was found for the row after the superclass prepared the component.
	 */
	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
		if ((displayProvider != null) && !isCellEditable(displayProvider, row, column)) {
			return null;
		}
		final Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);

		if (symbolData == null) {
			StringOut.println("DestinationEditor: Null SymbolData at row " + row);
			return null;
		}
		return comp;
	}

	/**
	 * All three pieces of row state are reset first, so a row with no source leaves none of a
	 * previous row's values behind.
	 */
	@Override
	protected void updateComboBoxItems(final JTable table, final Object value, final int row, final int column) {
		node = null;
		origDestination = null;
		symbolData = null;
		if (displayProvider != null) {
			node = displayProvider.getTreeTableNode(row);
			if (node != null) {
				// A node without symbol data falls back to the empty symbol, so this branch never
				// leaves symbolData null.
				symbolData = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
				final CalculatorValue newValue = node.getOrCalculateValue(DEST_FID);
				if (newValue != null) {
					origDestination = newValue.getDisplayString();
				}
			}
		}
		else if (table instanceof EnhancedJTable) {
			final EnhancedJTable ejTable = (EnhancedJTable) table;
			final TableModel tModel = ejTable.getModel();
			if (tModel instanceof DestStrategyTableModel) {
				final DestStrategyTableModel dstModel = (DestStrategyTableModel) tModel;
				symbolData = dstModel.getSymbolData();
				origDestination = ((DestStrategyTableModel) table.getModel()).getDestination();
			}
		}

		if (symbolData == null) {
			StringOut.println("Destination Editor: Null SymbolData at row " + row);
			return;
		}
		// Recorded here because the setup dialog runs later, outside any editing call.
		this.lastSecurityType = this.symbolData.getSecurityType();
		final Collection<Object> destList = NeoDestinationComboBox.getList(symbolData,
		                                                                   CustomDestinationUtils.Context.TRADE_MANAGER,
		                                                                   OESettingsData.getDefaults(),
		                                                                   false);
		// Final order is none entry, the symbol's destinations, then setup; for a list [A, B] the
		// combo holds [-None-, A, B, Setup...].
		final Vector<Object> comboList = new Vector<Object>(destList);
		comboList.add(0, DASH_NONE);
		comboList.add("Setup...");

		editor.setModel(new DefaultComboBoxModel<Object>(comboList));
	}

	/**
	 * Tree editing leaves the combo's current items unchanged.
	 */
	@Override
	protected void updateComboBoxItems(final JTree tree, final Object value, final int row) {
	}

	/**
	 * A ColumnValue is matched by its string form; anything with no matching item is returned as
	 * given.
	 */
	@Override
	protected Object transformValueToComboItem(final Object value) {
		Object item = null;
		if (value instanceof ColumnValue) {
			final Object obj = ((ColumnValue) value).toString();
			item = getComboBoxItemFor(obj);
		}
		else {
			item = getComboBoxItemFor(value);
		}

		return item;
	}

	/**
	 * Null stays null, and the dashed none entry becomes NONE, so the model never stores the
	 * dashed label.
	 */
	@Override
	protected Object transformComboItemToValue(final Object comboItem) {

		String destStr = null;
		if (comboItem != null) {
			destStr = getDisplayStringFor(comboItem);
		}

		if (DASH_NONE.equalsIgnoreCase(destStr)) {
			destStr = NONE;
		}

		return destStr;
	}

	/**
	 * Runs the destination-dependent cleanup before the superclass commits, so the node already
	 * holds the cleared values when the new destination is stored.
	 */
	@Override
	public boolean stopCellEditing() {
		Object selectedObject = editor.getSelectedItem();
		if (selectedObject != null) {
			String destString = getDisplayStringFor(selectedObject);
			// The setup dialog is deferred with invokeLater so it opens after this edit ends; the
			// selection falls back to the none entry so "Setup..." is never committed as a
			// destination.
			if ("Setup...".equalsIgnoreCase(destString)) {
				SwingUtilities.invokeLater(() -> {
					doSetupDialog();
				});
				editor.setSelectedItem(DASH_NONE);
				selectedObject = editor.getSelectedItem();
				destString = getDisplayStringFor(selectedObject);
			}
			if (DASH_NONE.equalsIgnoreCase(destString)) {
				destString = NONE;
			}

			debug("STOP_CELL_EDITING setting model value to " + destString);

			// Order matters: the broker strategy is blanked or defaulted here, then possibly
			// overwritten by the valid-strategy pick below.
			clearPriceCodeIfNecessary(destString);

			clearBrokerStrategyIfNecessary(destString);

			clearOrderExpireIfNecessary(destString);

			clearDisplaySzIfNecessary(destString);
			// The first broker strategy for the new destination that the node accepts replaces
			// whatever the clear step left; if none is accepted, that result stays.
			if (node != null) {
				final SymbolData sd = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
				final List<String> strategies = Destinations.getBrokerStrategys(destString, sd).stream().filter(s -> node.isValidStrategy(s))
				                                        .collect(Collectors.toList());
				if (strategies != null && !strategies.isEmpty()) {
					final CalculatorValue newValue = CalculatorValues.valueOf(BROKER_STRATEGY_FID, strategies.get(0));
					node.setEditedValue(newValue);
				}
			}

			// Compares against the destination recorded when the items were filled;
			// origDestination is updated even when no event fires.
			fireDestinationChange(origDestination, destString);
			origDestination = destString;
		}
		return super.stopCellEditing();
	}

	/**
	 * A mouse event uses the cell under the pointer, and any other event uses the current
	 * selection; without a TMTable to consult, every cell counts as editable.
	 */
	@Override
	public boolean isCellEditable(final EventObject eventObject) {
		int column;
		int row;

		if (eventObject instanceof MouseEvent) {
			final MouseEvent mouseEvent = (MouseEvent) eventObject;
			final Point mouseLoc = mouseEvent.getPoint();
			if (this.displayProvider == null) {
				final Object source = mouseEvent.getSource();
				// Adopts the clicked table so later calls can check locks even when the editor was
				// built without one.
				if (source instanceof TMTable) {
					this.displayProvider = (TMTable) source;
				}
			}
			if (this.displayProvider == null) {
				return true;
			}
			column = this.displayProvider.columnAtPoint(mouseLoc);
			row = this.displayProvider.rowAtPoint(mouseLoc);
		}
		else {
			if (this.displayProvider == null) {
				return true;
			}
			column = this.displayProvider.getSelectedColumnIndex();
			row = this.displayProvider.getSelectedRow();
		}

		return isCellEditable(this.displayProvider, row, column);
	}

	/**
	 * A cell is blocked only when both its field and its node resolve and the node reports that
	 * field locked; an unknown column or row stays editable.
	 */
	private boolean isCellEditable(final TMTable table, final int row, final int column) {
		final TMField fid = table.getFieldByViewIndex(column);
		final TreeTableNode node = table.getTreeTableNode(row);
		if ((fid != null) && (node != null)) {
			return !node.isLocked(fid);
		}
		return true;
	}

	private List<String> getDefaultDestinations() {
		return LazyInitializationHolder.defaultDestinations;
	}

	/**
	 * Posts the status message before blanking the node's price code, so the message still shows
	 * the price code that was rejected.
	 */
	private void clearPriceCodeIfNecessary(final String destString) {
		if (!priceCodeValidForDestination(destString)) {
			sendPriceCodeVsDestStatusMsg(destString);
			if (node != null) {
				final CalculatorValue newValue = CalculatorValues.valueOf(PRICE_CODE_FID, "");
				node.setEditedValue(newValue);
			}
			else if (orderData != null) {
				orderData.setUiValue(DEST_FID.getID(), OrderEntryStrings.NONE_STRING);
				this.editor.setSelectedItem(DASH_NONE);
				origDestination = OrderEntryStrings.NONE_STRING;
			}
		}
	}

	/**
	 * Valid unless a known destination rejects the price code; it is valid with no or blank price
	 * code, no destination table, an empty or none destination, either algo destination name, or a
	 * name that is neither a regular nor a custom destination.
	 */
	@SuppressWarnings("deprecation")
	private boolean priceCodeValidForDestination(final String destStr) {
		boolean isValid = false;
		String priceCodeStr = null;

		if (node != null) {
			final CalculatorValue priceCode = node.getOrCalculateValue(PRICE_CODE_FID);
			if (priceCode != null) {
				priceCodeStr = priceCode.getDisplayString();
			}
		}
		else if (orderData != null) {
			final OEFieldOrderType oeField = (OEFieldOrderType) orderData.getUiValue(Integer.valueOf(27));
			if (oeField != null) {
				priceCodeStr = oeField.getDisplayString();
			}
		}

		if (priceCodeStr != null) {
			if ((priceCodeStr == null) || (priceCodeStr.length() == 0)) {
				isValid = true;
			}
			final OEDestinations destinations = OEServerConnection.getDestinations();
			if ((destinations == null) || (destStr == null) || destStr.equals(OrderEntryStrings.EMPTY_STRING)
					|| destStr.equalsIgnoreCase(OrderEntryStrings.NONE_STRING) || destStr.equalsIgnoreCase(DASH_NONE)) {
				isValid = true;
			}
			else {
				if (destStr.equals(AGModel.ALGO_GENETICS_DEST_NAME)) {
					isValid = true;
				}
				else if (destStr.equals(AGModel.FLEX_DEST_NAME)) {
					isValid = true;
				}
				else {
					OEFieldDestination destination = destinations.findDestination(destStr);
					if (destination == null) {
						// A custom destination is checked against the capabilities of its parent
						// destination.
						final CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destStr);
						if (customDest != null) {
							destination = customDest.getParentDest();
						}
					}
					if (destination != null) {
						// Each price-code pattern needs its own capability flag; for example "STP
						// LMT" contains "LMT" and so passes only if allows(16) is true, while
						// "MOO" needs both 8 and 131072.
						if (priceCodeStr.startsWith("MKT") && destination.allows(8)) {
							isValid = true;
						}
						else if ((priceCodeStr.indexOf("LMT") >= 0)
								&& destination.allows(16)) {
							isValid = true;
						}
						else if ("MOC".equals(priceCodeStr) && destination.allows(1048576)) {
							isValid = true;
						}
						else if ("MOO".equals(priceCodeStr) && destination.allows(8)
								&& destination.allows(131072)) {
							isValid = true;
						}
						else if (priceCodeStr.startsWith("LOC")
								&& destination.allows2(67108864)) {
							isValid = true;
						}
					}
					else {
						// An unrecognized destination is not second-guessed, so the price code is
						// kept.
						isValid = true;
					}
				}
			}
		}
		else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * ExpireUtil both decides and clears the expire value; the message is posted only when it
	 * reports a change.
	 */
	private void clearOrderExpireIfNecessary(final String destString) {
		if (destString.equals("")) {
			return;
		}
		if (ExpireUtil.clearOrderExpireIfNecessary(node, destString)) {
			sendOrderExpireVsDestStatusMsg(destString);
		}
	}

	/**
	 * Acts only on a node: the display size is blanked first, then the status message is posted.
	 */
	private void clearDisplaySzIfNecessary(final String destString) {
		if (destString.equals("")) {
			return;
		}
		if ((node != null) && !displaySizeAllowedForDestination(destString)) {
			final CalculatorValue newValue = CalculatorValues.valueOf(DISPLAY_SIZE_FID, "");
			node.setEditedValue(newValue);
			sendDisplaySizeVsDestStatusMsg(destString);
		}
	}

	/**
	 * Allowed unless a regular destination is found and lacks flag 1024; custom destination names
	 * are not resolved to a parent here, so they count as allowed.
	 */
	@SuppressWarnings("deprecation")
	private boolean displaySizeAllowedForDestination(final String destStr) {
		boolean allowed = true;

		final OEDestinations destinations = OEServerConnection.getDestinations();
		final OEFieldDestination destination = (destinations == null) ? null : destinations.findDestination(destStr);
		if (destination != null) {
			allowed = destination.allows(1024);
		}

		return allowed;
	}

	/**
	 * Values missing from the row become empty strings in the message; with a node it asks for a
	 * new order type, otherwise for a different destination.
	 */
	private void sendPriceCodeVsDestStatusMsg(final String destString) {
		String priceCodeStr = "";
		String symbolStr = "";
		String accountStr = "";
		String targetIDStr = "";
		if (node != null) {
			final CalculatorValue priceCode = node.getOrCalculateValue(PRICE_CODE_FID);
			if (priceCode != null) {
				priceCodeStr = priceCode.getDisplayString();
			}
			final CalculatorValue symbol = node.getOrCalculateValue(SYMBOL_FID);
			if (symbol != null) {
				symbolStr = symbol.getDisplayString();
			}
			final CalculatorValue account = node.getOrCalculateValue(ACCOUNT_FID);
			if (account != null) {
				accountStr = account.getDisplayString();
			}
			final CalculatorValue targetID = node.getOrCalculateValue(TARGET_ID_FID);
			if (targetID != null) {
				targetIDStr = targetID.getDisplayString();
			}
			final ServerMessageEvent e = new ServerMessageEvent(this, 8, 0, 20,
			                                                    "Order Type/Price \""
			                                                            + priceCodeStr
			                                                            + "\" invalid for Destination \""
			                                                            + destString
			                                                            + "\". Select a new Order Type/Price."
			                                                            + " Symbol: \""
			                                                            + symbolStr
			                                                            + "\" Account: \""
			                                                            + accountStr
			                                                            + "\"" + " Target ID: \"" + targetIDStr + "\"");
			SystemStatusFrame.addMessage(e);
		}
		else if (orderData != null) {
			OEFieldOrderType otypeField = (OEFieldOrderType) orderData.getUiValue(Integer.valueOf(27));
			if (otypeField != null) {
				priceCodeStr = otypeField.getDisplayString();
			}
			OEFieldString oeField = (OEFieldString) orderData.getUiValue(Integer.valueOf(19));
			if (oeField != null) {
				symbolStr = oeField.getDisplayString();
			}
			oeField = (OEFieldString) orderData.getUiValue(Integer.valueOf(ACCOUNT_FID.getID()));
			if (oeField != null) {
				accountStr = oeField.getDisplayString();
			}
			oeField = (OEFieldString) orderData.getUiValue(Integer.valueOf(TARGET_ID_FID.getID()));
			if (oeField != null) {
				targetIDStr = oeField.getDisplayString();
			}
			final ServerMessageEvent e = new ServerMessageEvent(this, 8, 0, 20,
			                                                    "Order Type/Price \""
			                                                            + priceCodeStr
			                                                            + "\" invalid for Destination \""
			                                                            + destString
			                                                            + "\". Select a different destination."
			                                                            + " Symbol: \""
			                                                            + symbolStr
			                                                            + "\" Account: \""
			                                                            + accountStr
			                                                            + "\"" + " Target ID: \"" + targetIDStr + "\"");
			SystemStatusFrame.addMessage(e);
		}
	}

	/**
	 * Posts only when a node is present, and then the message carries the symbol, account and
	 * target ID read from it.
	 */
	private void sendDisplaySizeVsDestStatusMsg(final String destString) {
		String symbolStr = "";
		String accountStr = "";
		String targetIDStr = "";
		if (node != null) {
			final CalculatorValue symbol = node.getOrCalculateValue(SYMBOL_FID);
			if (symbol != null) {
				symbolStr = symbol.getDisplayString();
			}
			final CalculatorValue account = node.getOrCalculateValue(ACCOUNT_FID);
			if (account != null) {
				accountStr = account.getDisplayString();
			}
			final CalculatorValue targetID = node.getOrCalculateValue(TARGET_ID_FID);
			if (targetID != null) {
				targetIDStr = targetID.getDisplayString();
			}
			final ServerMessageEvent e = new ServerMessageEvent(this, 8, 0, 20,
			                                                    "Display Size is not" + "\"" + "\" supported for Destination \""
			                                                            + destString
			                                                            + "\". Symbol: \""
			                                                            + symbolStr
			                                                            + "\" Account: \""
			                                                            + accountStr
			                                                            + "\"" + " Target ID: \"" + targetIDStr + "\"");
			SystemStatusFrame.addMessage(e);
		}
	}

	/**
	 * Reads the row's expire value for the text; ExpireUtil has already run by the time this is
	 * called.
	 */
	private void sendOrderExpireVsDestStatusMsg(final String destString) {
		String ordExpireStr = "";
		String symbolStr = "";
		String accountStr = "";
		String targetIDStr = "";
		if (node != null) {
			final CalculatorValue ordExpire = node.getOrCalculateValue(ORDER_EXPIRE_FID);
			if (ordExpire != null) {
				ordExpireStr = ordExpire.getDisplayString();
			}
			final CalculatorValue symbol = node.getOrCalculateValue(SYMBOL_FID);
			if (symbol != null) {
				symbolStr = symbol.getDisplayString();
			}
			final CalculatorValue account = node.getOrCalculateValue(ACCOUNT_FID);
			if (account != null) {
				accountStr = account.getDisplayString();
			}
			final CalculatorValue targetID = node.getOrCalculateValue(TARGET_ID_FID);
			if (targetID != null) {
				targetIDStr = targetID.getDisplayString();
			}
			final ServerMessageEvent e = new ServerMessageEvent(this, 8, 0, 20,
			                                                    "Order Expire \"" + ordExpireStr
			                                                            + "\" invalid for Destination \""
			                                                            + destString
			                                                            + "\". Select a new Order Expire."
			                                                            + " Symbol: \""
			                                                            + symbolStr
			                                                            + "\" Account: \""
			                                                            + accountStr
			                                                            + "\"" + " Target ID: \"" + targetIDStr + "\"");
			SystemStatusFrame.addMessage(e);
		}
	}

	/**
	 * With a node, the strategy is replaced when the flag is set, when either destination is
	 * missing, or when the new destination differs from the node's current one; an unchanged
	 * destination keeps its strategy.
	 */
	private void clearBrokerStrategyIfNecessary(final String destString) {
		if (node != null) {
			final CalculatorValue destValue = node.getOrCalculateValue(DEST_FID);

			if (removeNoneStrategy || (destString == null) || (destValue == null)
					|| ((destString != null) && !destString.equals(destValue.getDisplayString()))) {
				CalculatorValue newValue = CalculatorValues.valueOf(BROKER_STRATEGY_FID, "");
				// With the flag set, a blank strategy is avoided: the destination's default
				// ex-destination is used, else the first name in its strategy list, else the blank
				// stays.
				if (removeNoneStrategy && (destString != null)) {
					final AlgoStrategyList exDestList = AlgoStrategyUtil.getStrategyList(destString,
					                                                                     node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL),
					                                                                     true,
					                                                                     false);
					if ((exDestList != null) && exDestList.isStrategyList()) {
						String defaultExDest = OEDestinations.getDefaultExDestination(destString, exDestList.getNameList());
						if ((defaultExDest == null) && (exDestList.getNameList().size() > 0)) {
							defaultExDest = exDestList.getNameList().get(0);
						}
						if (defaultExDest != null) {
							newValue = CalculatorValues.valueOf(BROKER_STRATEGY_FID, defaultExDest);
						}
					}
				}
				node.setEditedValue(newValue);
			}
		}
		else if (orderData != null) {
			String currentDestString = null;
			OEFieldString oeField = (OEFieldString) orderData.getUiValue(Integer.valueOf(DEST_FID.getID()));
			if (oeField != null) {
				currentDestString = oeField.getDisplayString();
			}
			if ((destString == null) || (currentDestString == null) || !destString.equals(currentDestString)) {
				orderData.setUiValue(BROKER_STRATEGY_FID.getID(), OrderEntryStrings.NONE_STRING);
			}
		}
	}

	/**
	 * Only forwarded to listeners in fireDestinationChange.
	 */
	public void setSide(final Integer side) {
		this.side = side;
	}

	/**
	 * Opens with freshly loaded defaults and the security type recorded for the last filled row.
	 */
	private void doSetupDialog() {
		OETicketDestinationsPrefsPanel.showAsDialog(editor.getParent(),
		                                            OESettingsData.loadDefaults(),
		                                            lastSecurityType,
		                                            CustomDestinationUtils.Context.TRADE_MANAGER);
	}

	/**
	 * No event for a null value, a blank old destination, or an exact case-sensitive repeat; "A"
	 * to "B" calls each listener with ("A", "B", side).
	 */
	private void fireDestinationChange(final String oldDestination, final String newDestination) {
		if ((oldDestination == null) || (newDestination == null)) {
			return;
		}
		if ((oldDestination.trim().length() == 0) || newDestination.equals(oldDestination)) {
			return;
		}

		this.origDestination = newDestination;

		// Listeners are one-shot: the list is copied and emptied before any call, so each hears at
		// most one change and must register again for the next.
		final List<DestinationChangeListener> copiedList = new ArrayList<DestinationChangeListener>(this.destinationChangeListeners);
		this.removeAllDestinationChangeListeners();
		for (final DestinationChangeListener listener : copiedList) {
			listener.destinationChanged(oldDestination, newDestination, side);
		}
	}

	/**
	 * Duplicates are rejected by equals, so a listener added twice is still called once.
	 */
	public void addDestinationChangeListener(final DestinationChangeListener listener) {
		synchronized (destinationChangeListLock) {
			if (!this.destinationChangeListeners.contains(listener)) {
				this.destinationChangeListeners.add(listener);
			}
		}
	}

	public void removeDestinationChangeListener(final DestinationChangeListener listener) {
		synchronized (destinationChangeListLock) {
			if (this.destinationChangeListeners.contains(listener)) {
				this.destinationChangeListeners.remove(listener);
			}
		}
	}

	/**
	 * Removes through removeDestinationChangeListener so each removal takes the lock; the copy
	 * keeps removal from disturbing the index loop.
	 */
	public void removeAllDestinationChangeListeners() {
		final List<DestinationChangeListener> copiedList = new ArrayList<DestinationChangeListener>();
		for (int r = 0; r < this.destinationChangeListeners.size(); r++) {
			copiedList.add(this.destinationChangeListeners.get(r));
		}

		for (final DestinationChangeListener listener : copiedList) {
			removeDestinationChangeListener(listener);
		}
	}

	/**
	 * Clears the list directly, without taking the list lock.
	 */
	public void cleanup() {
		if (this.destinationChangeListeners != null) {
			this.destinationChangeListeners.clear();
		}
	}

	/**
	 * Feeds autocomplete the same display strings the editor uses for matching.
	 */
	private class DisplayStringProvider implements ItemStringCallbackInterface {
		@Override
		public String getItemName(final Object item) {
			return getDisplayStringFor(item);
		}
	}

	/**
	 * Linear scan for the first combo item that isMatch accepts; with no match the input is
	 * returned unchanged so the combo can still show it.
	 */
	private Object getComboBoxItemFor(final Object item) {
		Object matchedItem = item;
		for (int i = 0; i < editor.getItemCount(); i++) {
			final Object itemAt = editor.getItemAt(i);
			if (isMatch(itemAt, item)) {
				matchedItem = itemAt;
				break;
			}
		}

		return matchedItem;
	}

	/**
	 * Two nulls match, and null never matches text; otherwise comparison ignores case and treats
	 * the dashed none entry as NONE, so "-None-" matches "none".
	 */
	private boolean isMatch(final Object itemA, final Object itemB) {
		String strA = getDisplayStringFor(itemA);
		String strB = getDisplayStringFor(itemB);

		if (strA == null) {
			return strB == null;
		}
		if (strB == null) {
			return false;
		}

		if (DASH_NONE.equalsIgnoreCase(strA)) {
			strA = NONE;
		}

		if (DASH_NONE.equalsIgnoreCase(strB)) {
			strB = NONE;
		}

		return strA.equalsIgnoreCase(strB);
	}

	/**
	 * A destination gives its display string, a String is used as is, any other object gives
	 * toString, and null gives null.
	 */
	private String getDisplayStringFor(final Object item) {
		String str = null;
		if (item instanceof OEFieldDestination) {
			final OEFieldDestination destination = (OEFieldDestination) item;
			str = destination.getDisplayString();
		}
		else if (item instanceof String) {
			str = (String) item;
		}
		else if (item != null) {
			str = item.toString();
		}

		return str;
	}

	/**
	 * Guava Function used as a factory, producing an editor already bound to the given table.
	 */
	public static Function<TMTable, ConfirmDestinationEditor> destinationEditor = new Function<TMTable, ConfirmDestinationEditor>() {

		@Override
		public ConfirmDestinationEditor apply(final TMTable displayProvider) {
			return new ConfirmDestinationEditor(displayProvider);
		}
	};
}
