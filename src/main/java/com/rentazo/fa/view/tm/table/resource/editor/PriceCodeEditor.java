/*
 * Edits a cell's price code (order type plus price) in a text field, in one of two modes fixed per
 * node when editing starts. If the node's price code is locked, the lock is lifted for the edit.
 * The focus listener then keeps the old order type and empties the field, keyReleased lets only a
 * price through, and stopCellEditing joins the two again. Otherwise the whole code is typed and
 * validated. In locked mode, stopping, cancelling or pressing Escape re-locks the node later on
 * the event thread. A valid new code can clear the node's destination and display size.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.common.PriceCodeProcessor;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.tm.table.TMTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class PriceCodeEditor extends DefaultCellEditor implements KeyListener {

    public static final TMField PRICE_CODE = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");
    /**
     * Looked up once when the class loads; used to read or clear values on the selected node and
     * to fill the status message.
     */
    private static final TMField DESTINATION_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
    private static final TMField SYMBOL_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65440");
    private static final TMField ACCOUNT_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24");
    private static final TMField TARGET_ID_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36903");
    private static final TMField DISPLAY_SIZE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-105");

    /**
     * Set in getTableCellEditorComponent and used by stopCellEditing, the clear helpers and the
     * re-lock task, so it refers to the row whose editor was most recently created.
     */
    private TreeTableNode selectedNode;
    private static final String EMPTY = "";
    private static final String SPACE = " ";
    /**
     * Order type kept from the old code in locked mode; for PEG codes it also holds the peg type
     * after a space. stopCellEditing puts it in front of the typed price.
     */
    private String orderType;
    /**
     * Text the field held when it gained focus in locked mode; written back when the typed price
     * yields no valid code or the field is left empty.
     */
    private String oldPriceCode;
    /**
     * Whether the node's price code was locked when this edit began; it picks the mode for the
     * focus, key and stop handlers.
     */
    private boolean isLocked;
    private final TMTable tmTable;
    /**
     * Counts consecutive rejected stops and is reset to 0 after an accepted one.
     */
    int failedAttempts = 0;

    public PriceCodeEditor(TMTable tmTable) {
        super(new JTextField());
        this.tmTable = tmTable;
        // A single click starts the edit.
        setClickCountToStart(1);
        JTextField textField = (JTextField) editorComponent;
        // The editor listens to its own field so the locked-mode key filter in keyReleased can
        // run.
        textField.addKeyListener(this);

        textField.addFocusListener(new FocusAdapter() {
            public void focusGained(final FocusEvent event) {
                super.focusGained(event);
                JTextField textField = (JTextField) event.getSource();
                // Deferred to the event queue, so the text is read and replaced after the focus
                // event has been handled.
                SwingUtilities.invokeLater(() -> {
                    if (isLocked) {
                        // locked: keep the order type and let the user type only the price
                        oldPriceCode = textField.getText();
                        orderType = PriceCodes.getOrderType(oldPriceCode);
                        if ("PEG".equals(orderType)) {
                            String pegType = PriceCodes.getPegType(oldPriceCode);
                            orderType = orderType + SPACE + pegType;
                        }
                        textField.setText(EMPTY);
                    } else {
                        // Unlocked mode: selecting all lets the first keystroke replace the whole
                        // code.
                        textField.selectAll();
                    }
                });
            }
        });
        
        // Uses the look and feel's no-focus border when it defines one; stopCellEditing later
        // swaps in a lowered bevel, and a red line on rejection.
        Border border = UIManager.getBorder("Table.cellNoFocusBorder");
        if (border != null) {
            textField.setBorder(border);
        }
        
    }

    /**
     * A mouse event is mapped to the cell under the pointer; any other event, such as a key press,
     * uses the current selection.
     */
    public boolean isCellEditable(EventObject eventObject) {
        int column;
        int row;
        if (eventObject instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) eventObject;
            Point mouseLoc = mouseEvent.getPoint();
            column = tmTable.columnAtPoint(mouseLoc);
            row = tmTable.rowAtPoint(mouseLoc);
        } else {
            column = tmTable.getSelectedColumnIndex();
            row = tmTable.getSelectedRow();
        }

        return isCellEditable(tmTable, row, column);
    }

    /**
     * Editable when the column has no field or the row has no node. A row whose first symbol is a
     * cash item is never editable; otherwise the node's lock on that column's field decides.
     */
    private boolean isCellEditable(TMTable table, int row, int column) {
        TMField field = table.getFieldByViewIndex(column);
        if (field == null) {
            return true;
        }

        TreeTableNode node = table.getTreeTableNode(row);
        if (node == null) {
            return true;
        }
        Optional<SymbolData> symbol = node.firstSymbolData();
        if (symbol.isPresent() && symbol.get().isCashItem()) return false;
        return !node.isLocked(field);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Runs before the editor gains focus, so isLocked is set before the focus listener reads
        // it.
        selectedNode = tmTable.getTreeTableNode(row);
        isLocked = selectedNode.isLocked(PriceCodeProcessor.PRICE_CODE);

        if (isLocked) {
            // The lock is lifted for the edit and restoreLockInvokeLater puts it back. The key
            // filter's memory is reset so a refused key cannot bring back text from an earlier
            // edit.
            selectedNode.setUnlocked(PriceCodeProcessor.PRICE_CODE);
            oldText = EMPTY;
            caretPosition = 0;
        }

        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (comp != null) {
            comp.setFont(table.getFont());
        }
        return comp;
    }

    public void cancelCellEditing() {
        // In locked mode the lock is restored even when the edit is abandoned.
        restoreLockInvokeLater();

        super.cancelCellEditing();
    }

    public boolean stopCellEditing() {
        try {
            String editingValue;
            boolean valid = false;
            boolean isTargetPrice = false;
            // The typed text passes through isTargetCode and, if it is not the target string,
            // through isStaticLimitCode; both may rewrite it for the selected node before it is
            // checked.
            editingValue = (String) getCellEditorValue();

            editingValue = PriceCodes.isTargetCode(editingValue, selectedNode);
            // A target code is accepted in any letter case and replaced by the constant itself.
            if (PriceCodes.TGT_PX_STR.equalsIgnoreCase(editingValue)) {
                editingValue = PriceCodes.TGT_PX_STR;
                isTargetPrice = true;
                valid = true;
            } else {
                editingValue = PriceCodes.isStaticLimitCode(editingValue, selectedNode);
            }

            JTextField textField = (JTextField) getComponent();
            textField.setBorder(new BevelBorder(BevelBorder.LOWERED));

            // A null or empty value is accepted; in locked mode the old code is put back.
            if (editingValue != null && editingValue.length() > 0) {
                if (isLocked) {
                    if (isTargetPrice) {
                        textField.setText(editingValue);
                    } else {
                        // In locked mode the edit is always accepted; a bad price only falls back
                        // to oldPriceCode.
                        valid = true;
                        String price = textField.getText();
                        String priceCode = null;
                        // PEG codes skip validation and the price is only normalized through
                        // Double. For example, typed "4" is appended as "4.0", and text that does
                        // not parse is appended unchanged.
                        if (orderType.startsWith("PEG")) {
                            try {
                                Double priceD = Double.parseDouble(price);
                                price = priceD.toString();
                            } catch (NumberFormatException e) {
                            }
                            priceCode = orderType + SPACE + price;
                        } else {
                            // Other order types are validated against the node's first symbol, or
                            // the empty symbol when there is none; a null result means invalid.
                            priceCode = PriceCodes
                                    .getValidPriceCode(orderType + SPACE + price, selectedNode.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));
                        }

                        // invalid price: restore the old price code
                        if (priceCode != null) {
                            textField.setText(priceCode);
                        } else {
                            textField.setText(oldPriceCode);
                        }
                    }
                } else {
                    if (isTargetPrice) {
                        textField.setText(editingValue);
                    } else {
                        // The whole typed text is validated. This local orderType shadows the
                        // field and holds the validated code, which replaces the field text.
                        String orderType = PriceCodes.getValidPriceCode(editingValue, selectedNode.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));

                        valid = (orderType != null);
                        textField.setText(orderType);

                        // A new order type can make the destination or the display size
                        // inapplicable, so both are cleared where needed. An invalid code has no
                        // order type and clears nothing.
                        if (valid) {
                            clearDestinationIfNecessary(orderType);
                            clearDispSzIfNecessary(orderType);
                        }
                    }
                }
            } else {
                valid = true;
                if (isLocked) {
                    textField.setText(oldPriceCode);
                }
            }

            // Queued before the validity check, so in locked mode the node is re-locked even when
            // the value is rejected and the editor stays open.
            restoreLockInvokeLater();

            // A rejection keeps the editor open, marks it red and reselects the text.
            // failedAttempts is checked before it is incremented, so, starting from 0, the help
            // dialog first appears on the sixth consecutive rejection and on each one after.
            if (!valid) {
                textField.setBorder(new LineBorder(Color.red));
                textField.selectAll();

                textField.requestFocusInWindow();
                if (failedAttempts >= 5) {
                    JOptionPane.showMessageDialog(null, "Valid Order Types are  \"M\"  for market or  \"L\"  for limit followed by price.\n" +
                        "For Example: " +
                        "\n\t\tM \nor \n\t\tL 4.5 " +
                        "\nAlternatively MKT or LMT 34.5" +
                        "\nYou can also click the right mouse button and pick from a list of possible values", "Alert!",
                        JOptionPane.ERROR_MESSAGE);
                }
                failedAttempts++;
                return valid;
            }
        } catch (ClassCastException exception) {
            // This should never happen
            return false;
        } catch (Exception e) {
            // Any other failure is printed and also keeps the editor open.
            e.printStackTrace();
            return false;
        }
        // An accepted value resets the rejection count before the edit is committed.
        failedAttempts = 0;

        try {
            // If committing throws, the error is printed and true is returned, as if the edit had
            // stopped.
            return super.stopCellEditing();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Clears the display size by setting an empty edited value when the new order type does not
     * allow one.
     */
    private void clearDispSzIfNecessary(String orderType) {
        OEFieldOrderType ordTypeField = new OEFieldOrderType(orderType);
        if (!doesOrderTypeAllowDisplaySize(ordTypeField)) {
            CalculatorValue newValue = CalculatorValues.valueOf(DISPLAY_SIZE_FID, "");
            selectedNode.setEditedValue(newValue);
        }
    }

    /**
     * Order types whose integer is 0, 4 or 10 allow no display size; every other value does.
     */
    private boolean doesOrderTypeAllowDisplaySize(OEFieldOrderType oeType) {
        boolean supported = true;
        switch (oeType.getInteger()) {
        case 0:
        case 4:
            supported = false;
            break;
        case 10:
            supported = false;
            break;
        default:
            break;
        }
        return supported;
    }

    /**
     * The status message is posted before the destination is cleared, so it can still name the old
     * destination.
     */
    private void clearDestinationIfNecessary(String priceCodeStr) {
        if (!isPriceCodeValidForDestination(priceCodeStr)) {
            sendPriceCodeVsDestStatusMsg(selectedNode, priceCodeStr);
            CalculatorValue newValue = CalculatorValues.valueOf(DESTINATION_FID, "");
            selectedNode.setEditedValue(newValue);
        }
    }

    /**
     * Returns true when nothing can be checked: an empty code, no node, no destination value, no
     * destination list, or a destination name the list does not find (an empty name counts as
     * valid). Otherwise the code is matched against the destination's allowed flags, and a code
     * that matches no case stays invalid.
     */
    private boolean isPriceCodeValidForDestination(String priceCodeStr) {
        boolean isValid = false;

        // if we don't know, just pass
        if (priceCodeStr == null || priceCodeStr.length() == 0) {
            return true;
        }

        if (selectedNode == null) { // just a sanity check
            return true;
        }

        CalculatorValue dest = selectedNode.getOrCalculateValue(DESTINATION_FID);

        if (dest == null) {
            isValid = true;
        } else {
            String destStr = dest.getDisplayString();
            if (destStr == null || destStr.length() == 0) {
                isValid = true;
            }

            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                OEFieldDestination destination = destinations.findDestination(destStr);
                if (destination == null) {
                    return true;
                }
                // Tests run in order and the first match wins. LMT is matched anywhere in the
                // code, MOC and MOO only as the whole code, and MKT and LOC only as a prefix.
                if (priceCodeStr.startsWith("MKT") && destination.allows(8)) {
                    isValid = true;
                } else if (priceCodeStr.indexOf("LMT") >= 0 && destination.allows(16)) {
                    isValid = true;
                } else if ("MOC".equals(priceCodeStr) && destination.allows(1048576)) {
                    isValid = true;
                } else if ("MOO".equals(priceCodeStr) && destination.allows(8) &&
                    destination.allows(131072)) {
                    isValid = true;
                } else if (priceCodeStr.startsWith("LOC") && destination.allows2(67108864)) {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    /**
     * Posts a status message explaining that the order type/price is invalid for the node's destination
     */
    public void sendPriceCodeVsDestStatusMsg(TreeTableNode treeTableNode, String orderType) {
        // Missing values become empty strings, so the message always names all four items.
        CalculatorValue dest = treeTableNode.getOrCalculateValue(DESTINATION_FID);
        String destStr = EMPTY;
        if (dest != null) {
            destStr = dest.getDisplayString();
        }
        CalculatorValue symbol = treeTableNode.getOrCalculateValue(SYMBOL_FID);
        String symbolStr = EMPTY;
        if (symbol != null) {
            symbolStr = symbol.getDisplayString();
        }
        CalculatorValue account = treeTableNode.getOrCalculateValue(ACCOUNT_FID);
        String accountStr = EMPTY;
        if (account != null) {
            accountStr = account.getDisplayString();
        }
        CalculatorValue targetID = treeTableNode.getOrCalculateValue(TARGET_ID_FID);
        String targetIDStr = EMPTY;
        if (targetID != null) {
            targetIDStr = targetID.getDisplayString();
        }

        ServerMessageEvent e = new ServerMessageEvent(this, 8,
            0, 20,
            "Order Type/Price \"" + orderType + "\" invalid for Destination \"" + destStr +
                "\". Select a new Destination. Symbol: \"" + symbolStr +
                "\" Account: \"" + accountStr +
                "\" Target ID: \"" + targetIDStr + "\"");
        SystemStatusFrame.addMessage(e);
    }

    /**
     * Acts only in locked mode. The node is captured now, so a later change of selectedNode does
     * not change which node is re-locked.
     */
    private void restoreLockInvokeLater() {
        if (isLocked) {
            SwingUtilities.invokeLater(new RestoreLockInvokeLater(selectedNode));
        }
    }

    /**
     * Re-locks the price code of the given node.
     */
    private class RestoreLockInvokeLater implements Runnable {

        /**
         * Node to re-lock, fixed when the task is created.
         */
        final TreeTableNode node;

        public RestoreLockInvokeLater(TreeTableNode node) {
            this.node = node;
        }

        public void run() {
            node.setLocked(PriceCodeProcessor.PRICE_CODE);
        }
    }

    /**
     * State of the locked-mode key filter: the last accepted text and caret position, restored
     * when a key is refused.
     */
    private String oldText = EMPTY;
    private int caretPosition = 0;

    /**
     * Runs after the key has already changed the text, so refusing a key means writing back the
     * last accepted text and caret. Accepted are digits, numpad digits, decimal, period,
     * Backspace, Left, Right, and any key that leaves the field empty, unless it types a second
     * period. For example, with "4.5" accepted, typing '.' or 'a' puts "4.5" back.
     */
    public void keyReleased(final KeyEvent keyEvent) {
        if (isLocked) {
            Object source = keyEvent.getSource();
            if (source instanceof JTextField) {
                JTextField textField = (JTextField) source;
                int key = keyEvent.getKeyCode();
                char keyChar = keyEvent.getKeyChar();
                String text = textField.getText();

                if (((key >= KeyEvent.VK_0 && key <= KeyEvent.VK_9) ||     // digit keys
                     (key >= KeyEvent.VK_NUMPAD0 && key <= KeyEvent.VK_NUMPAD9) || // numpad keys                
                     key == KeyEvent.VK_DECIMAL || key == KeyEvent.VK_BACK_SPACE ||//decimal and back space key
                     key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT ||
                     key == KeyEvent.VK_PERIOD || text.length() <= 0)
                    &&
                    (keyChar != '.' || oldText.indexOf('.') < 0)) {

                    oldText = textField.getText();
                    caretPosition = textField.getCaretPosition();
                } else {
                    textField.setText(oldText);
                    textField.setCaretPosition(caretPosition);
                }
            }
        }
    }

    /**
     * Escape in locked mode queues the re-lock directly.
     */
    public void keyPressed(final KeyEvent keyEvent) {
        if (isLocked) {
            Object source = keyEvent.getSource();
            if (source instanceof JTextField) {
                int key = keyEvent.getKeyCode();

                if (key == KeyEvent.VK_ESCAPE) {
                    restoreLockInvokeLater();
                }
            }
        }
    }

    /**
     * Left empty; filtering happens in keyReleased, after the text has changed.
     */
    public void keyTyped(final KeyEvent keyEvent) {

    }

    /**
     * Builds one editor per table; the constructor needs the table for hit-testing and node
     * lookup.
     */
    public static Function<TMTable, PriceCodeEditor> PRICE_CODE_EDITOR = PriceCodeEditor::new;

}
