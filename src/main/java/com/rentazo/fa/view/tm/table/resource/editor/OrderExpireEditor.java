/*
 * Edits an order's expire term through a term combo box filled from the expire list. Requesting an
 * editor component stores the row's node. Two listeners registered once in the constructor then
 * act on that stored node. Selecting a term reconciles the destination and the good-till-date
 * display, and writes the edited term and end time. Opening the popup removes or restores the GT
 * items according to the target's own term. The listeners therefore depend on an editor component
 * having been requested before any selection or popup.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.misc.ExpireUtil;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class OrderExpireEditor extends DefaultCellEditor {
	private static final TMField orderTermField = (TMField) FieldIDList.get(FieldIDBundle.ORDER_EXPIRE, 7);
	private static final TMField trgtTermField = (TMField) FieldIDList.get(FieldIDBundle.EXPIRE, 7);
	private static final TMField endTimeField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-111");
	private static final TMField destField = TMFields.getFieldByIntegerKey(42);

	private final OETermComboBox editor;
	private TreeTableNode node = null;
	/**
	 * Unmodified copy of the expire list; the popup listener uses it to find where a removed item
	 * goes back.
	 */
	private final Vector<String> expireList;

	public OrderExpireEditor(OETermComboBox editor) {
		super(editor);

		this.editor = editor;
		expireList = new Vector<String>(ExpireUtil.getExpireList());
		editor.setModel(new DefaultComboBoxModel<String>(expireList));
		// A single click starts an edit.
		setClickCountToStart(1);

		this.editor.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Object obj = e.getSource();
					if (!(obj instanceof OETermComboBox)) {
						return;
					}

					String expireString = (String) e.getItem();
					// An empty selection changes nothing on the node.
					if (expireString.equals("")) {
						return;
					}

					// reset destination value if it's not allowed for new
					// expire value
					if (destField != null) {
						CalculatorValue destValue = node.getEditedValue(destField);
						OEDestinations destinations = OEServerConnection.getDestinations();
						String destStr = null;
						OEFieldDestination destination = null;

						if (destValue != null && destinations != null) {
							destStr = destValue.getDisplayString();
							if (destStr != null) {
								destination = destinations.findDestination(destStr);
								// Only a destination that forbids the new term is cleared. The
								// term is written before the status message is built, so the
								// message reads the order term after that write.
								if (!ExpireUtil.destinationAllowsExpire(destination, expireString)) {
									CalculatorValue newValue = CalculatorValues.valueOf(destField, "");
									node.setEditedValue(newValue);
									if (orderTermField != null) {
										node.setEditedValue(CalculatorValues.stringValue(orderTermField, expireString));
									}
									sendOrderExpVsDestStatusMsg(destStr);
								}
							}
						}

						OETermComboBox termComboBox = (OETermComboBox) obj;

						if (termComboBox.isGTD()) {
							boolean showTime = true;
							// The time part is hidden only when the destination fails allows(512)
							// while passing allows3(8192). A custom destination is checked through
							// its parent. With no destination found, time is shown.
							if (destValue != null && destinations != null) {
								// get destination, fall back to the underlying
								// dest of a custom dest, and
								// check for time restrictions
								if (destination == null) {
									CustomDestination customDest = CustomDestinationUtils
											.findCustomDestination(destStr);
									if (customDest != null) {
										destination = customDest.getParentDest();
									}
								}

								if (destination != null) {
									if (!destination.allows(512)
											&& destination.allows3(8192)) {
										showTime = false;
									}
								}
							}

							termComboBox.setGTD(null, showTime);
						} else {
							// Any other term clears the end date.
							termComboBox.setGTDEndDate(null);
						}

						// The term is written on every non-empty selection, whether or not the
						// destination was reset above.
						if (orderTermField != null) {
							node.setEditedValue(CalculatorValues.stringValue(orderTermField, expireString));
						}

						Date date = null;
						// An end time is written only while the combo holds an end date. It is
						// formatted with the end-time field's format, which must be a
						// SimpleDateFormat for the cast to succeed.
						if (termComboBox.getGTDEndDate() != null) {
							date = termComboBox.getGTDEndDate().getDate();
							if (endTimeField != null) {
								SimpleDateFormat d = (SimpleDateFormat) endTimeField.getFormat();
								node.setEditedValue(CalculatorValues.stringValue(endTimeField, d.format(date)));
							}

						}

					}
				}
			}

		});

		this.editor.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				int notFound = -1;
				boolean dayString = true;
				// The target's own term, not the order's, decides which items the list offers.
				CalculatorValue trgtTerm = node.getOrCalculateValue(trgtTermField);

				String tTerm = trgtTerm != null ? trgtTerm.getDisplayString() : null;
				if (tTerm != null && !tTerm.equals(OrderEntryStrings.EMPTY_STRING)) {
					// A DAY target term removes GTD, GTC, GTT and GTX wherever present.
					if (tTerm.equals("DAY")) {
						if (editor.getItemIndex("GTD") != notFound) {
							editor.removeItem("GTD");
						}
						if (editor.getItemIndex("GTC") != notFound) {
							editor.removeItem("GTC");
						}
						if (editor.getItemIndex("GTT") != notFound) {
							editor.removeItem("GTT");
						}
						if (editor.getItemIndex("GTX") != notFound) {
							editor.removeItem("GTX");
						}
					} else
						dayString = false;

				}
				// re-add the GTx items unless the target term is "DAY"
				if ((tTerm == null || tTerm.equals(OrderEntryStrings.EMPTY_STRING) || (!dayString))) {

					// insert them if they don't currently exist, at their list
					// position or at 1 otherwise
					if (editor.getItemIndex("GTC") == notFound) {
						// Example: if GTC sits at index 3 of the expire list, it goes back in at
						// 3. Indexes are taken from the full list, not from the combo's current
						// items.
						int index = expireList.indexOf("GTC");
						editor.insertItemAt("GTC", index != -1 ? index : 1);
					}
					if (editor.getItemIndex("GTD") == notFound) {
						int index = expireList.indexOf("GTD");
						editor.insertItemAt("GTD", index != -1 ? index : 1);
					}

					if (editor.getItemIndex("GTX") == notFound) {
						int index = expireList.indexOf("GTX");
						editor.insertItemAt("GTX", index != -1 ? index : 1);
					}

					if (editor.getItemIndex("GTT") == notFound) {
						int index = expireList.indexOf("GTT");
						editor.insertItemAt("GTT", index != -1 ? index : 1);
					}
				}

			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

		});

	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if (value instanceof ColumnValue) {
			ColumnValue columnValue = (ColumnValue) value;
			node = columnValue.getTreeTableNode();
			TMField fid = columnValue.getField();
			if (node != null) {
				if (fid != null) {
					// A locked field gets no editor.
					if (node.isLocked(fid)) {
						return null;
					}
				}
				// With one target, a missing calculator value yields no editor. With several
				// targets, the editor opens and keeps its previous selection.
				if (node.getNumTargets() == 1) {
					editor.setFont(table.getFont());

					CalculatorValue calculatorValue = columnValue.getCalculatorValue();
					if (calculatorValue == null) {
						return null;
					}

					String expireStr = calculatorValue.getDisplayString();

					editor.setSelectedItem(expireStr);
				} else {
					if (editor != null) {
						// The font is reset only when it differs from the table's.
						if (!table.getFont().equals(editor.getFont())) {
							editor.setFont(table.getFont());
						}
					}

					if (((ColumnValue) value).getCalculatorValue() != null) {
						String expireStr = ((ColumnValue) value).getCalculatorValue().getDisplayString();

						editor.setSelectedItem(expireStr);
					}
				}

				// Cash items get a disabled combo rather than no editor.
				editor.setEnabled(isEditable());

				return editor;
			}
		}
		return null;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		if (value instanceof ColumnValue) {
			// The tree path skips the lock and target-count checks of the table path.
			node = ((ColumnValue) value).getTreeTableNode();

			if (node != null) {

				if (((ColumnValue) value).getCalculatorValue() != null) {
					String expireStr = ((ColumnValue) value).getCalculatorValue().getDisplayString();

					editor.setSelectedItem(expireStr);
				}

				editor.setEnabled(isEditable());

				return editor;
			}
		}
		return null;
	}

	private boolean isEditable() {
		// Assumes node is set; both callers check it first.
		Optional<SymbolData> symbol = node.firstSymbolData();

		if (symbol.isPresent() && symbol.get().isCashItem()) {
			return false;
		}

		return true;
	}

	/**
	 * Builds a status message naming the destination, the order's current expire term, the symbol,
	 * the account and the target ID, then adds it to the system status frame. Each value the node
	 * lacks shows as an empty string, and nothing is sent when node is null.
	 */
	public void sendOrderExpVsDestStatusMsg(String destString) {
		// The field definitions are looked up again on each call.
		TMField SYMBOL_FID = (TMField) FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-65440", 7);
		TMField ACCOUNT_FID = (TMField) FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-24", 7);
		TMField TARGET_ID_FID = (TMField) FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-36903", 7);

		String ordExpireStr = "";
		String symbolStr = "";
		String accountStr = "";
		String targetIDStr = "";

		CalculatorValue ordExpire;
		CalculatorValue symbol;
		CalculatorValue account;
		CalculatorValue targetID;
		ServerMessageEvent e;

		if (node != null) {
			ordExpire = node.getOrCalculateValue(orderTermField);
			if (ordExpire != null) {
				ordExpireStr = ordExpire.getDisplayString();
			}

			symbol = node.getOrCalculateValue(SYMBOL_FID);
			if (symbol != null) {
				symbolStr = symbol.getDisplayString();
			}

			account = node.getOrCalculateValue(ACCOUNT_FID);
			if (account != null) {
				accountStr = account.getDisplayString();
			}

			targetID = node.getOrCalculateValue(TARGET_ID_FID);
			if (targetID != null) {
				targetIDStr = targetID.getDisplayString();
			}

			e = new ServerMessageEvent(this, 8, 0, 20,
					"Destination \"" + destString + "\" invalid for Order Expire \"" + ordExpireStr
							+ "\". Select a new Destination. Symbol: \"" + symbolStr + "\" Account: \"" + accountStr
							+ "\" Target ID: \"" + targetIDStr + "\"");
			SystemStatusFrame.addMessage(e);
		}
	}
}
