/*
 * Edits and applies spinner-key settings held in the cells of an order-entry log table, where each
 * cell value is an OEFieldString whose text has the form "type;amount". Starting an edit either
 * opens a formatted text field or, when setupEdit has stored a spinner action first, passes the
 * click to a shared ClickAccumulator instead. Committing an edit normalises fixed prices, writes
 * the field back into the row's order message and may warn about basis-point mode.
 * performButtonClicks and sendReplaceOrderRequest turn an action and click count into a replace,
 * cancel or scaled-order edit. All of these read the table and row recorded by the most recent
 * getTableCellEditorComponent call.
 */
package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityData;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.data.spinnerkeys.RegexFormatter;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyAction;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyActionEvent;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeysHelper;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.SpinnerKeysLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeyValueFormatter;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultFormatterFactory;

import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the input regex, the parsing of edited text, the error text, the per-row
 * enablement, the change verification and the adjustment of scaled orders; the base class drives
 * editing and order sending.
 */
public abstract class SpinnerTableCellEditor extends DefaultCellEditor {

    /**
     * Supplies the localised button, title and message texts for the error and basis-point
     * dialogs.
     */
    protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(SpinnerKeysLangBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Action-map key that both Enter and Tab are bound to, so either key validates before the edit
     * can end.
     */
    private static final String ACTION_VALIDATE = "validate";
    /**
     * The same component that DefaultCellEditor holds, cast once in the constructor so later code
     * need not cast it again.
     */
    protected final JFormattedTextField inputTextField;

    /**
     * Recorded on every getTableCellEditorComponent call and reused by stopCellEditing,
     * getTableModel and the order-sending code, so it always refers to the last table edited.
     */
    protected JTable table = null;
    /**
     * Starts at -1 until the first edit begins; after that it is the row most recently passed to
     * getTableCellEditorComponent.
     */
    protected int row = -1;

    // need to store the action, whether a spin up or down, so
    // if the editor needs to show up, it can be passed a value
    // or the single click needs to start the timer
    private SpinnerKeyAction action = null;

    /**
     * Called from this class's constructor while the superclass part is still being built, so an
     * implementation must not depend on its own instance fields, which are not yet set at that
     * point.
     */
    abstract String getFormatterRegularExpression();

    /**
     * Returns OEField containing edited string
     */
    abstract OEFieldString parseEditedText(String text);

    /**
     * Shown as the message of the Edit/Revert dialog when the typed text does not match the
     * formatter.
     */
    abstract String getEditErrorText();

    /**
     * Returning false stops sendReplaceOrderRequest from sending anything for this change.
     */
    abstract boolean changeIsVerified(OEMessage rowMessage, OEField modifiedField);

    /**
     * When this returns false, getTableCellEditorComponent returns null and no editing or click
     * handling happens for the row.
     */
    abstract boolean isEnabled(int row);

    /**
     * Used in place of a direct replace request when the order belongs to a scaled dependent
     * order, so the change is applied through the scaled action.
     */
    abstract void modifyScaledActionValue(MultiOrderAction multiAction, String mainOrderID, OEField oldField, OEField modifiedField, int serverPriceBase, int displayPriceBase);

    /**
     * One accumulator is shared by every editor instance; its thread is started once, when the
     * class is loaded.
     */
    private static final ClickAccumulator clickAccumulator = new ClickAccumulator();

    static {
        clickAccumulator.start();
    }

    @SuppressWarnings("unchecked")
    public SpinnerTableCellEditor() {
        // A single click starts editing, which lets one click either open the text field or, with
        // a pending action, register a spinner click.
        super(new JFormattedTextField());
        setClickCountToStart(1);
        inputTextField = (JFormattedTextField) getComponent();

        if (LookAndFeelUtil.isLookAndFeelNimbus()) {
            LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
            // Under Nimbus the field gets a focus-coloured line border with small inner padding so
            // it stands out inside the cell.
            Border b = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(theme.getFocusColor()), BorderFactory.createEmptyBorder(0, 3, 1, 3));
            inputTextField.setBorder(b);
        }

        RegexFormatter formatter = new RegexFormatter(getFormatterRegularExpression());
        // With overwrite mode off, typing inserts characters instead of replacing those under the
        // caret.
        formatter.setOverwriteMode(false);
        inputTextField.setFormatterFactory(new DefaultFormatterFactory(formatter));
        inputTextField.setHorizontalAlignment(JTextField.TRAILING);
        // PERSIST keeps the typed text when focus is lost, with no commit or revert, so the
        // validation paths alone decide what is kept.
        inputTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
        inputTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ACTION_VALIDATE);
        inputTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), ACTION_VALIDATE);

        // Posting an action event triggers DefaultCellEditor's text-field listener, which calls
        // stopCellEditing; this action posts only after a successful commit or after the user
        // chooses Revert.
        inputTextField.getActionMap().put(ACTION_VALIDATE, new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                if (!inputTextField.isEditValid()) {
                    // If the user picks Edit, nothing is posted and the editor stays open with the
                    // invalid text selected.
                    if (userSaysRevert()) {
                        inputTextField.postActionEvent();
                    }
                } else {
                    try {
                        // If commitEdit throws, no event is posted, so the editor stays open.
                        inputTextField.commitEdit();
                        inputTextField.postActionEvent();
                    } catch (ParseException e) {
                    }
                }
            }
        });
    }

    /**
     * Returns null both for disabled rows and when a pending spinner action was consumed, so in
     * those cases no editor component is shown.
     */
    @SuppressWarnings("unchecked")
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component result = null;

        this.table = table;
        this.row = row;

        // The edit is not started for a row that is not enabled.
        if (isEnabled(row)) {
            if (action != null) {
                // The pending action is cleared after being handed off, so the next start of
                // editing on any row opens the text field normally.
                clickAccumulator.notifyOfClick(this, row, column, action);
                action = null;
            } else {
                JFormattedTextField ftf = (JFormattedTextField) (super.getTableCellEditorComponent(table, value, isSelected, row, column));
                if (value instanceof OEFieldString) {
                    // For example "SIZE_FIXED;100" splits into the type name "SIZE_FIXED" and the
                    // amount text "100"; a value with no ';' leaves the field as the superclass
                    // set it up.
                    String[] pieces = ((OEFieldString) value).getString().split(";");
                    if (pieces.length >= 2) {
                        IncrementType incrementType = IncrementType.valueOf(pieces[0]);
                        if (incrementType != null) {
                            try {
                                OELogTableModel tableModel = getTableModel();

                                SymbolData symbolData = null;
                                if (tableModel != null) {
                                    MessageTableRowAdaptor rowAdaptor;
                                    rowAdaptor = tableModel.getRow(row);
                                    if (rowAdaptor != null) {
                                        OEMessage rowMessage = rowAdaptor.getOrderMessage();
                                        if (rowMessage != null) {
                                            symbolData = getRowSymbolData(rowMessage);
                                        }
                                    }
                                }

                                if (symbolData != null) {
                                    // The amount text is converted with the symbol's server and
                                    // display price bases, so price increments are read in the
                                    // symbol's own notation.
                                    Number numValue = SpinnerKeyValueFormatter.getNumberForSpinner(incrementType, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase(), pieces[1]);
                                    ftf.setValue(SpinnerKeyValueFormatter.formatForEditing(incrementType, numValue, symbolData));
                                    // Selecting all the text lets the user's first keystroke
                                    // replace the shown amount.
                                    ftf.selectAll();
                                }
                            } catch (ParseException pe) {
                            }
                        }
                    }
                }
                result = ftf;
            }
        }
        return result;
    }

    /**
     * Only a String value is converted; any other value type yields null, which stopCellEditing
     * would then cast and use.
     */
    public Object getCellEditorValue() {
        Object rValue = null;
        JFormattedTextField ftf = (JFormattedTextField) getComponent();
        Object editedValue = ftf.getValue();
        if (editedValue instanceof String) {
            String editedString = (String) editedValue;
            rValue = parseEditedText(editedString);
        }
        return rValue;
    }

    /**
     * Normalises a fixed-price amount, commits it into the row's order message, and otherwise asks
     * the user whether to keep editing or revert.
     */
    public boolean stopCellEditing() {
        JFormattedTextField ftf = (JFormattedTextField) getComponent();
        SymbolData symbolData = null;
        if (table != null) {
            OELogTableModel tableModel = getTableModel();
            if (tableModel != null) {
                MessageTableRowAdaptor rowAdaptor = tableModel.getRow(row);
                if (rowAdaptor != null) {
                    OEMessage rowMessage = rowAdaptor.getOrderMessage();
                    if (rowMessage != null) {
                        symbolData = getRowSymbolData(rowMessage);
                    }
                }
            }

        }

        // The test reads the last committed value through getCellEditorValue, not the text being
        // typed, to decide whether the cell holds a fixed-price setting.
        if (getCellEditorValue() instanceof OEFieldString editorValue && editorValue.getDisplayString().startsWith(IncrementType.PRICE_FIXED.toString())) {
            String text = ftf.getText();

            double number = Util.parseDouble(text);
            // The separator comes from the default locale's decimal format symbols, so in a
            // comma-decimal locale a '.' is not treated as the separator here.
            int dotIndex = text.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
            int dashIndex = text.indexOf('-');
            int slashIndex = text.indexOf('/');
            // A plain decimal amount has no '-' or '/'; those characters send the text to the
            // fraction-aware parser in the else branch.
            if (dashIndex == -1 && slashIndex == -1 && (symbolData == null || NumberFormatUtil.isDecimal(symbolData.getDisplayPriceBase()))) {
                // a whole decimal number without a separator is taken as cents
                if (dotIndex == -1 && (symbolData == null || NumberFormatUtil.isDecimal(symbolData.getDisplayPriceBase())) && !NumberFormatUtil.isFractionString(text)) {
                    // For example "125" with no separator becomes 125 / 100 = 1.25 before it is
                    // formatted for display.
                    number /= 100.0;
                    String numberString = NumberFormatUtil.roundDoubleToDollarDisplay(number);
                    ftf.setText(numberString);
                }
            } else {

                // Parses texts that contain '-' or '/', or any text when the symbol's display base
                // is not decimal, using the symbol's price bases when they are known and rounding
                // strictly.
                UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                if (symbolData != null) {
                    format.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                }
                Number price;
                try {
                    price = format.parse(text);
                    String numberString;
                    if (symbolData != null) {
                        numberString = NumberFormatUtil.roundDoubleToDollarDisplay(price.doubleValue(), symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                    } else {
                        numberString = NumberFormatUtil.roundDoubleToDollarDisplay(price.doubleValue());
                    }
                    ftf.setText(numberString);

                } catch (ParseException e) {
                    // When the text cannot be parsed in the symbol's notation, it falls back to
                    // the cents rule used for plain decimal input.
                    number /= 100.0;
                    String numberString = NumberFormatUtil.roundDoubleToDollarDisplay(number);
                    ftf.setText(numberString);
                }

            }

        }

        // The text may have been rewritten above, so validity is checked on the normalised text.
        if (ftf.isEditValid()) {
            try {
                ftf.commitEdit();
                if (table != null) {

                    OELogTableModel tableModel = getTableModel();
                    if (tableModel != null) {
                        MessageTableRowAdaptor rowAdaptor = tableModel.getRow(row);
                        if (rowAdaptor != null) {
                            OEMessage rowMessage = rowAdaptor.getOrderMessage();
                            if (rowMessage != null) {
                                // The edited field replaces the matching field in the table's own
                                // row message, so the new spinner setting is stored with that
                                // order.
                                rowMessage.replaceField((OEFieldString) getCellEditorValue());
                                if (((OEFieldString) getCellEditorValue()).getDisplayString().startsWith(IncrementType.PRICE_BASIS_POINTS.toString())) {
                                    displayBPSModeWarning();
                                }
                            }
                        }
                    }
                }
            } catch (ParseException e) {
            }
        } else if (!userSaysRevert()) {
            // Reached when the user picks Edit or closes the dialog; closing returns
            // CLOSED_OPTION, which is not 1.
            return false; // don't let the editor go away
        }

        // Ending the edit lets the table read getCellEditorValue and store it in the cell.
        return super.stopCellEditing();
    }

    /**
     * Returns true only when the second option, Revert, is chosen; the default button is Revert.
     */
    protected boolean userSaysRevert() {
        Toolkit.getDefaultToolkit().beep();
        inputTextField.selectAll();
        Object[] options = { stringBundle.getString("STCE_OptionEdit"), stringBundle.getString("STCE_OptionRevert") };
        int answer = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(inputTextField), getEditErrorText(), stringBundle.getString("STCE_ErrorDialogTitle"),
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]);
        if (answer == 1) { // Revert!
            // Setting the current value again discards the typed text and shows the last committed
            // value.
            inputTextField.setValue(inputTextField.getValue());
            return true;
        }
        return false;
    }

    /**
     * Arms the next getTableCellEditorComponent call to treat the start of editing as a spinner
     * click rather than opening the text field.
     */
    public void setupEdit(SpinnerKeyAction action) {
        this.action = action;
    }

    /**
     * @param action , SpinnerKeyAction to be performed given the currently set table and row.
     * @param count,   number of times to loop.
     */
    void performButtonClicks(int row, int column, SpinnerKeyAction action, int count) {
        sendReplaceOrderRequest(table, row, column, action, count);
    }

    /**
     * Decodes the cell's "type;amount" setting, computes the new price or size, then either edits
     * a multi-leg order, sends a cancel, updates a scaled order or sends a replace request; a
     * ParseException from the amount makes it send nothing.
     */
    protected void sendReplaceOrderRequest(JTable table, int row, int column, SpinnerKeyAction action, int count) {
        Object value = table.getValueAt(row, column);
        if (value instanceof OEFieldString) {
            String[] pieces = ((OEFieldString) value).getString().split(";");
            if (pieces.length >= 2) {
                IncrementType incrementType = IncrementType.valueOf(pieces[0]);
                if (incrementType != null) {
                    try {
                        // Works on a deep copy so building the request never changes the message
                        // the table shows.
                        OEMessage rowMessage = getTableModel().getRowMessage(row).deepCopy();

                        SymbolData symbolData = getRowSymbolData(rowMessage);
                        if (symbolData == null) {
                            return;
                        }
                        Number incrementValue = SpinnerKeyValueFormatter.getNumberForSpinner(incrementType, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase(), pieces[1]);

                        // With the pending-quantity feature on, a copy carrying action 9 and the
                        // new field is checked first, and an order that would need splitting is
                        // refused with a message instead of being changed.
                        if (AGPositionPendingQuantityHelper.isFeatureEnabled()) {
                            OEMessage agMessage = rowMessage.deepCopy();
                            agMessage.replaceField(new OEFieldAction(9));
                            OEField modifiedField = getModifiedField(rowMessage, symbolData, action, incrementType, incrementValue, count);
                            agMessage.replaceField(modifiedField);

                            AGPositionPendingQuantityData agData = new AGPositionPendingQuantityData(agMessage, symbolData);
                            if (AGPositionPendingQuantityHelper.orderNeedsSplitting(agData)) {
                                StringOut.println("Spinner Key - Order Split: Firm Position Has Changed ");
                                JOptionPane.showMessageDialog(null, "Firm Position has changed. If you would like to change your order please cancel and resubmit.");
                                return;
                            }
                        }

                        if (rowMessage != null) {
                            LoggerFactory.getLogger(getClass()).debug("applying spinner key to order " + rowMessage.toString());
                            // Multi-leg orders are handed over whole, with their sibling legs,
                            // instead of going through the single-order path below.
                            if (OEMultiLegOrderUtils.isMultiLegOrder(rowMessage)) {
                                SpinnerKeyActionEvent event = new SpinnerKeyActionEvent(this, action, incrementType, incrementValue, count);
                                OELogTableModel tableModel = getTableModel();
                                Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(tableModel, rowMessage);
                                OEMultiLegOrderUtils.replaceMultiLegOrder(table, siblings, event);
                            } else {
                                OEMessage newMessage = newReplaceOrderMessage(rowMessage);
                                OEField modifiedField = getModifiedField(rowMessage, symbolData, action, incrementType, incrementValue, count);
                                // A null field sends nothing. So does a field equal to the
                                // current one.
                                if (modifiedField != null) {
                                    OEField oldField = rowMessage.findField(modifiedField.getID());
                                    // An unchanged value sends nothing, so repeated clicks that
                                    // hit a limit do not produce empty replace requests.
                                    if (!oldField.equals(modifiedField)) {
                                        // if the new size is <= size filled, then "edits" should be treated as cancels
                                        if (modifiedField instanceof OEFieldLong) {
                                            int modifiedSize = ((OEFieldLong) modifiedField).getInteger();
                                            int sharesCompleted = 0;
                                            OEField field = rowMessage.findField(38);
                                            if (field instanceof OEFieldLong) {
                                                sharesCompleted = ((OEFieldLong) field).getInteger();
                                            }

                                            // For example, with 300 in field 38 and a size stepped
                                            // from 500 down to 300, 300 >= 300 holds and a cancel
                                            // is sent instead of a replace.
                                            if (sharesCompleted >= modifiedSize) {
                                                int leaves = -1;
                                                OEFieldLong leavesField = (OEFieldLong) rowMessage.findField(37);
                                                // Without field 37 the cancel is skipped and the
                                                // change goes on as a normal replace.
                                                if (leavesField != null) {
                                                    boolean result = true;
                                                    leaves = leavesField.getInteger();
                                                    // A confirmation is shown only when the settings
                                                    // require it, and declining it sends nothing.
                                                    if (OESettingsData.requireVerify(4)) {
                                                        result = OEConfirmPane.confirmCancel(table, rowMessage, false, leaves);
                                                        if (!result) {
                                                            return;
                                                        }
                                                    }

                                                    String refID = OESettingsData.getRefID(rowMessage);
                                                    OEMessage cancelMessage = OEMessageFactory.createCancelMessage(rowMessage, refID);
                                                    OEServerConnection.sendMessage(cancelMessage, new OEMessageUserVerifier(table, rowMessage, 4));
                                                    return;
                                                }
                                            }
                                        }

                                        if (changeIsVerified(rowMessage, modifiedField)) {
                                            // Besides the changed field, the request carries field
                                            // 104 from the row, the symbol's 20-period average
                                            // volume and the tick increment at the price held in
                                            // attribute 116.
                                            newMessage.addField(rowMessage.findField(104));

                                            newMessage.addField(new OEFieldLong(1201, symbolData.getVolAve20()));
                                            double currPrice = ((PriceAD) symbolData.getAttribute(116)).getDoubleValue();
                                            newMessage.addField(new OEFieldDouble(1202, symbolData.getTickIncrement(currPrice)));
                                            String mainOrderID = rowMessage.getString(253);
                                            DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();

                                            DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID);
                                            // A scaled dependent order is changed through its
                                            // action, which gets the current frame and symbol data
                                            // before the subclass adjusts it and edit() runs; no
                                            // replace message is sent in that case.
                                            if (depOrder != null && depOrder.getMultiAction() instanceof ScaledOrderAction) {
                                                MultiOrderAction scaledAction = (MultiOrderAction) depOrder.getMultiAction();
                                                updateCallingParentFrame(scaledAction);

                                                SymbolData sd = getRowSymbolData(rowMessage);
                                                updateSymbolData(scaledAction, sd);

                                                modifyScaledActionValue(scaledAction, mainOrderID, oldField, modifiedField, sd.getServerPriceBase(), sd.getDisplayPriceBase());

                                                scaledAction.edit();

                                            } else {
                                                newMessage.replaceField(modifiedField);
                                                // Sent with verifier code 9, the same action value
                                                // used for the pending-quantity check above.
                                                OEServerConnection.sendMessage(newMessage, new OEMessageUserVerifier(table, rowMessage, 9));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (final ParseException pe) {
                    }
                }
            }
        }
    }

    /**
     * Stores the symbol data under attribute 65335 on the multi-order action and on each of its
     * sub-actions, so they all work from the same symbol.
     */
    private void updateSymbolData(MultiOrderAction multiAction, SymbolData symbolData) {
        assert (multiAction != null) : "parameter 'multiAction' may not be null";
        assert (symbolData != null) : "parameter 'symbolData' may not be null";

        PluginAttributes pluginAttributes = multiAction.getAttributes();
        pluginAttributes.remove(Integer.valueOf(65335));
        pluginAttributes.put(65335, symbolData);
        for (NeoAction subAction : multiAction.getActions()) {
            PluginAttributes pa = subAction.getAttributes();
            pa.put(65335, symbolData);
        }
    }

    /**
     * Stores the current ILFrame in the action.
     */
    private void updateCallingParentFrame(MultiOrderAction multiAction) {
        PluginAttributes pluginAttributes = multiAction.getAttributes();
        ILFrame ilFrame = View.getParentILFrame(table);
        if (ilFrame != null) {
            pluginAttributes.remove(Integer.valueOf(65334));
            pluginAttributes.put(65334, ilFrame);
        }
    }

    /**
     * Returns null when no edit has started yet or when the table's model is not an
     * OELogTableModel.
     */
    protected OELogTableModel getTableModel() {
        OELogTableModel rValue = null;
        if (table != null) {
            TableModel tableModel = table.getModel();
            if (tableModel instanceof OELogTableModel) {
                rValue = (OELogTableModel) tableModel;
            }
        }
        return rValue;
    }

    /**
     * Builds a message of type 56 keyed by field 60, with the current connection ID in field 51
     * and the order ID taken from field 17, then copies fields 60, 29, 19, 24, 26 and 87 from the
     * source.
     */
    private OEMessage newReplaceOrderMessage(OEMessage sourceMessage) {
        // The new message is a replace request that copies the order's identifying fields.
        OEMessage newOEMessage = DataOEMessageFactory.createOEMessage(56, sourceMessage.findField(60));
        newOEMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
        newOEMessage.addField(orderID);
        newOEMessage.addField(sourceMessage.findField(60));
        newOEMessage.addField(sourceMessage.findField(29));
        newOEMessage.addField(sourceMessage.findField(19));
        newOEMessage.addField(sourceMessage.findField(24));
        newOEMessage.addField(sourceMessage.findField(26));
        newOEMessage.addField(sourceMessage.findField(87));
        return newOEMessage;
    }

    /**
     * Price types start from the row's entry price and its trade type and write to the field
     * chosen by getPriceFieldId; size types start from field 22 and write back to field 22. Any
     * type not listed in the switch yields null, which the caller treats as no change.
     */
    private OEField getModifiedField(OEMessage rowMessage, SymbolData symbolData, SpinnerKeyAction action, IncrementType incrementType, Number incrementValue, int count) {
        TradeType tradeType = TradeType.fromValue(rowMessage.getTradeType());
        OEField newValueField = null;
        switch (incrementType) {
            case PRICE_FIXED:
                double newPrice = SpinnerKeysHelper.getPriceModifiedByFixedAmount(symbolData, rowMessage.findEntryPrice(), action, incrementValue, count, tradeType);
                newValueField = new OEFieldDouble(getPriceFieldId(rowMessage), newPrice);
                break;
            case PRICE_BASIS_POINTS:
                newPrice = SpinnerKeysHelper.getPriceModifiedByBasisPoints(symbolData, rowMessage.findEntryPrice(), action, incrementValue, count, tradeType);
                newValueField = new OEFieldDouble(getPriceFieldId(rowMessage), newPrice);
                break;
            case PRICE_INCREMENT_MULTIPLIER:
                newPrice = SpinnerKeysHelper.getPriceModifiedByTickIncrement(symbolData, rowMessage.findEntryPrice(), action, incrementValue, count, tradeType);
                newValueField = new OEFieldDouble(getPriceFieldId(rowMessage), newPrice);
                break;
            case SIZE_FIXED:
                int currentSize = rowMessage.getLong(22).getInteger();
                int newSize = SpinnerKeysHelper.getSizeModifiedByFixedAmount(currentSize, action, incrementValue, count);
                newValueField = new OEFieldLong(22, newSize);
                break;
            case SIZE_MULTIPLE:
                currentSize = rowMessage.getLong(22).getInteger();
                newSize = SpinnerKeysHelper.getSizeModifiedByMultiple(symbolData, currentSize, action, incrementValue, count);
                newValueField = new OEFieldLong(22, newSize);
                break;
            case SIZE_PERCENTAGE:
                currentSize = rowMessage.getLong(22).getInteger();
                newSize = SpinnerKeysHelper.getSizeModifiedByPercentage(currentSize, action, incrementValue, count);
                newValueField = new OEFieldLong(22, newSize);
                break;
        }
        return newValueField;
    }

    /**
     * Order types 2 and 3 have their price in field 63; every other order type uses field 61.
     */
    private int getPriceFieldId(OEMessage rowMessage) {
        int result = 61;
        int orderType = rowMessage.getOrderType();
        switch (orderType) {
            case 2:
            case 3:
                result = 63;
                break;
        }
        return result;
    }

    /**
     * Wraps the message in a row adaptor only to look up the matching row in the model; it returns
     * null when there is no OELogTableModel or no matching row.
     */
    SymbolData getRowSymbolData(OEMessage rowMessage) {
        SymbolData result = null;
        OELogTableModel tableModel = getTableModel();
        MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(rowMessage);
        if (tableModel != null) {
            MessageTableRowAdaptor oldRowAdaptor = tableModel.findMessage(rowAdaptor);
            if (oldRowAdaptor != null) {
                result = oldRowAdaptor.getSymbolData();
            }
        }
        return result;
    }

    /**
     * Shown after a basis-point setting is committed; the dialog is modal with a single Close
     * button and its answer is not used.
     */
    protected void displayBPSModeWarning() {
        Toolkit.getDefaultToolkit().beep();
        Object[] options = { stringBundle.getString("STCE_BPS_Close") };
        JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(inputTextField),
                stringBundle.getString("STCE_BPSModeText"),
                stringBundle.getString("STCE_BPSModeTitle"), JOptionPane.OK_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
    }
}
