package com.rentazo.fa.view.oe.preferences;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog for editing custom order-entry defaults for the current symbol/destination. Each editable
 * field is paired with a checkbox that marks whether it overrides orders. Editing a field enables
 * and ticks its checkbox and enables saving. Clicking the ticked checkbox puts the stored setting
 * back into the field, then unticks and disables the checkbox again.
 */
public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor, SymbolTextFieldChangedListener,
        OCDataReceivedListener {

	// OE fields to edit
	private JComboBox requireVerificationCB;
    private JFormattedTextField requireSizeVerificationFTF;
    private JFormattedTextField requireOutboundPriceVerificationFTF;
    private JFormattedTextField requireTickIncrementVerificationFTF;
    private JFormattedTextField requireNotionalAmountVerificationFTF;
    
    // Checkboxes to tell which fields to override
    private JCheckBox requireVerificationCkB;
    private JCheckBox requireSizeVerificationCkB;
    private JCheckBox requireOutboundPriceVerificationCkB;
    private JCheckBox requireTickIncrementVerificationCkB;
    private JCheckBox requireNotionalAmountVerificationCkB;
    
    private JFormattedTextField displaySizeFTF;
    private JCheckBox displaySizeCkB;
    private JFormattedTextField decimalPriceAdjustIncrementFTF;
    private JFormattedTextField priceIncrementMultiplierFTF;
    private JFormattedTextField sizeAdjustIncrementFTF;
    private JFormattedTextField sizeIncrementMultiplierFTF;
    private JCheckBox decimalPriceAdjustIncrementCkB;
    private JCheckBox priceIncrementMultiplierCkB;
    private JCheckBox sizeAdjustIncrementCkB;
    private JCheckBox sizeIncrementMultiplierCkB;
    private JFormattedTextField discOffsetFTF;
    private JComboBox restrictionCB;
    private DestinationComboBox destCB;
    private AlgoStrategyComboBox exDestinationCB;
    private JComboBox instructionCB;
    private JComboBox specialHandlingCB;
    private JComboBox serviceCB;
    private EnumComboBox settleTypeCB;
    private JComboBox accountTypeCB;
    private JComboBox positionCB;
    private JComboBox equityPosCB;
    private JFormattedTextField memoFTF;
    // Checkboxes for the various OE fields to say if they should override orders 
    private JCheckBox discOffsetCkB;
   
    private JCheckBox restrictionCkB;
    private JCheckBox destCkB;
    private JCheckBox exDestinationCkB;
    private JCheckBox instructionCkB;
    private JCheckBox specialHandlingCkB;
    private JCheckBox serviceCkB;
    private JCheckBox settleTypeCkB;
    private JCheckBox accountTypeCkB;
    private JCheckBox positionCkB;
    private JCheckBox equityPosCkB;
    private JCheckBox memoCkB;
    private int action = 0; // the listeners below only react while this is 1
    // Current selected settings for the symbol/destination.
    private final CustomDefaultsSettings[] selectedCustomDefaultsSettings;
    /**
     * Wires every field to its override checkbox. Each field gets three kinds of handler: change
     * handlers that tick the checkbox (gated on action == 1), focus handlers that select all text
     * on entry and validate on exit, and a checkbox action handler that reverts the field. While
     * action is anything but 1, changes made in code (filling the fields, reverting them) do not
     * mark overrides or enable saving.
     */
    private void initListeners() {
        // Reacts to every item event, DESELECTED and SELECTED alike, with no comparison to the
        // stored value. Any selection change marks an override. The two calls per change are
        // harmless because ticking an already ticked box changes nothing.
        requireVerificationCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (action == 1) {
                    requireVerificationCkB.setEnabled(true);
                    requireVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });
        // Keystrokes and the document listener below both tick the same checkbox. Running both is
        // idempotent.
        requireSizeVerificationFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    requireSizeVerificationCkB.setEnabled(true);
                    requireSizeVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Fires for every text change, including typed text, pasted text and setText calls from
        // the revert handlers. The action gate keeps programmatic fills from marking an override.
        requireSizeVerificationFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    requireSizeVerificationCkB.setEnabled(true);
                    requireSizeVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Validation runs only when focus leaves the field, not on every keystroke.
        requireSizeVerificationFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                // "[general]" is the fallback text when no settings are selected. The verification
                // fields use "[general]", while the order fields further down use "[exchange]".
                String textStr = "[general]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getRequiredSizeVerificationSetting();
                }
                // Passes the edited field, the placeholder label and the stored value to the
                // validator. This field is validated as an int.
                validateIntValue((JFormattedTextField) e.getSource(), "[general]", textStr);
            }

            // Selecting all text on entry lets typing replace the whole value rather than append
            // to it.
            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        requireOutboundPriceVerificationFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    requireOutboundPriceVerificationCkB.setEnabled(true);
                    requireOutboundPriceVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        requireOutboundPriceVerificationFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    requireOutboundPriceVerificationCkB.setEnabled(true);
                    requireOutboundPriceVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Outbound price is validated as a double. The same stored-value fallback rule applies.
        requireOutboundPriceVerificationFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[general]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getRequiredOutboundPriceVerificationSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[general]", textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        requireTickIncrementVerificationFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    requireTickIncrementVerificationCkB.setEnabled(true);
                    requireTickIncrementVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        requireTickIncrementVerificationFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    requireTickIncrementVerificationCkB.setEnabled(true);
                    requireTickIncrementVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Tick increment is validated as an int.
        requireTickIncrementVerificationFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[general]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getRequiredTickIncrementVerificationSetting();
                }
                validateIntValue((JFormattedTextField) e.getSource(), "[general]", textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        requireNotionalAmountVerificationFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    requireNotionalAmountVerificationCkB.setEnabled(true);
                    requireNotionalAmountVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        requireNotionalAmountVerificationFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    requireNotionalAmountVerificationCkB.setEnabled(true);
                    requireNotionalAmountVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Notional amount is validated as a long, the only field here that uses validateLongValue.
        requireNotionalAmountVerificationFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[general]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getRequiredNotionalAmountVerificationSetting();
                }
                validateLongValue((JFormattedTextField) e.getSource(), "[general]", textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        // The size field and its checkbox come from accessors rather than fields, but follow the
        // same tick-on-edit rule.
        getSizeTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    getSizeCheckBox().setEnabled(true);
                    getSizeCheckBox().setSelected(true);
                    enableSave();
                }
            }
        });

        getSizeTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    getSizeCheckBox().setEnabled(true);
                    getSizeCheckBox().setSelected(true);
                    enableSave();
                }
            }
        });

        getSizeTextField().addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                // Unlike the other fields, there is no null check on the settings array here. The
                // "[exchange]" value above is always overwritten, so getSizeStringFromSettings
                // receives the array even when it is null.
                textStr = getSizeStringFromSettings(selectedCustomDefaultsSettings);
                // Only this validation passes an extra flag, and the flag is false on the FX
                // panel.
                validateIntValue((JFormattedTextField) e.getSource(), "[exchange]", textStr,
                        !isFxPanel());
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        // Display size is validated as an int against the "[exchange]" placeholder.
        displaySizeFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getDisplaySizeSetting();
                }
                validateIntValue((JFormattedTextField) e.getSource(), "[exchange]", textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        displaySizeFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    displaySizeCkB.setEnabled(true);
                    displaySizeCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        displaySizeFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    displaySizeCkB.setEnabled(true);
                    displaySizeCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        displaySizeFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getDisplaySizeSetting();
                }
                validateIntValue((JFormattedTextField) e.getSource(), "[exchange]", textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        decimalPriceAdjustIncrementFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    decimalPriceAdjustIncrementCkB.setEnabled(true);
                    decimalPriceAdjustIncrementCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        decimalPriceAdjustIncrementFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    decimalPriceAdjustIncrementCkB.setEnabled(true);
                    decimalPriceAdjustIncrementCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        decimalPriceAdjustIncrementFTF.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(final FocusEvent e) {
                // Price and size increment fields and the disc offset use the "[exchange]"
                // placeholder and are validated as doubles.
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getDecimalPriceAdjustIncrementSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[exchange]",
                        textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        priceIncrementMultiplierFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    priceIncrementMultiplierCkB.setEnabled(true);
                    priceIncrementMultiplierCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        priceIncrementMultiplierFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    priceIncrementMultiplierCkB.setEnabled(true);
                    priceIncrementMultiplierCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        priceIncrementMultiplierFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getPriceIncrementMultiplierSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[exchange]",
                        textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        sizeAdjustIncrementFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    sizeAdjustIncrementCkB.setEnabled(true);
                    sizeAdjustIncrementCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        sizeAdjustIncrementFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    sizeAdjustIncrementCkB.setEnabled(true);
                    sizeAdjustIncrementCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        sizeAdjustIncrementFTF.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getSizeAdjustIncrementSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[exchange]",
                        textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        sizeIncrementMultiplierFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    sizeIncrementMultiplierCkB.setEnabled(true);
                    sizeIncrementMultiplierCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        sizeIncrementMultiplierFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    sizeIncrementMultiplierCkB.setEnabled(true);
                    sizeIncrementMultiplierCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        sizeIncrementMultiplierFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getSizeIncrementMultiplierSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[exchange]",
                        textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        discOffsetFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    discOffsetCkB.setEnabled(true);
                    discOffsetCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        discOffsetFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    discOffsetCkB.setEnabled(true);
                    discOffsetCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        discOffsetFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getDiscOffsetSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[exchange]",
                        textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        // The order type only counts as overridden when the newly selected type differs, ignoring
        // case, from the stored setting. Reselecting the stored type leaves the checkbox alone.
        getOrderTypeCombo().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Swing fires DESELECTED for the old item and SELECTED for the new one. Only the
                // SELECTED event carries the item that is now chosen.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final String item = (String)e.getItem();
                    if (action == 1) {
                        //only care if selected orderType is different
                        if (!(getOrderTypeSetting().equalsIgnoreCase(item))) {
                            getOrderTypeCheckBox().setEnabled(true);
                            getOrderTypeCheckBox().setSelected(true);
                            enableSave();
                        }
                    }
                }
            }
        });

        // From here on, combo listeners without a SELECTED filter or a stored-value comparison
        // mark an override on any selection change, including a change back to the stored value.
        restrictionCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (action == 1) {
                    restrictionCkB.setEnabled(true);
                    restrictionCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // A destination change can change which order types are allowed, so the order type list is
        // rebuilt here as well as marking the destination override.
        destCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (action == 1) {
                        destCkB.setEnabled(true);
                        destCkB.setSelected(true);
                        enableSave();
                    }
                } else {
                    // Ignoring DESELECTED keeps the rebuild below to one run per destination
                    // change.
                    return;
                }
                // Everything from here runs whatever the value of action. Loading a destination in
                // code also refreshes the order type list.
                destinationChanged();

                // The current order type is read before the model is replaced, because the new
                // model carries its own selection.
                String orderType;
                orderType = (String) getOrderTypeCombo().getSelectedItem();

                // A real destination object supplies its own order type list.
                if (destCB.getSelectedItem() instanceof OEFieldDestination) {
                    OEFieldDestination destination = (OEFieldDestination) destCB.getSelectedItem();
                    Vector<String> orderTypeList = getOrderTypeList(destination);
                    getOrderTypeCombo().setModel(new DefaultComboBoxModel<>(orderTypeList));
                } else if (destCB.getSelectedItem() instanceof String) {
                    // A plain string is either the "[exchange]" placeholder or the name of a
                    // custom destination.
                    String selectedItem = (String)destCB.getSelectedItem();
                    // The default list is installed first, so it stays in place if the name
                    // matches no custom destination or the custom destination has no parent.
                    List<String> defaultOrderTypeList = getDefaultOrderTypeList();
                    getOrderTypeCombo().setModel(new DefaultComboBoxModel<>(defaultOrderTypeList.toArray(
                        new String[defaultOrderTypeList.size()])));
                    // For a custom destination, the order types come from its parent destination.
                    if (!"[exchange]".equals(selectedItem)) {
                        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedItem);
                        if (customDest != null) {
                            OEFieldDestination destination = customDest.getParentDest();
                            if (destination != null) {
                                Vector<String> orderTypeList = getOrderTypeList(destination);
                                getOrderTypeCombo().setModel(new DefaultComboBoxModel<>(orderTypeList));
                            }
                        }
                    }
                }

                //check to see if previous set order type still exist in list
                boolean found = false;
                // The lookup ignores case, matching how order types are compared elsewhere in this
                // dialog.
                for (int i = 0; i < getOrderTypeCombo().getItemCount(); i++) {
                    if (getOrderTypeCombo().getItemAt(i).toString().equalsIgnoreCase(orderType)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    //repopulate with original if exist
                    getOrderTypeCombo().setSelectedItem(orderType);
                } else  {
                    //populate with default
                    getOrderTypeCombo().setSelectedItem("[exchange]");
                    // The dropped order type is marked as an override even while action is not 1,
                    // and without enabling save. This happens because the selection was forced to
                    // "[exchange]" rather than chosen by the user.
                    getOrderTypeCheckBox().setEnabled(true);
                    getOrderTypeCheckBox().setSelected(true);
                }
            }
        });

        // Only a non-null strategy name that differs, ignoring case, from the stored setting marks
        // an override.
        exDestinationCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    String exDest = exDestinationCB.getSelectedStrategyName();
                    if (exDest != null) {
                        String textStr = getExDestinationSetting();
                        //only care if selected destination is different
                        if (!(exDest.equalsIgnoreCase(textStr))) {
                            exDestinationCkB.setEnabled(true);
                            exDestinationCkB.setSelected(true);
                            enableSave();
                        }
                    }
                }
            }
        });

        instructionCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    // A null selection (empty combo) is ignored rather than compared.
                    String intruction = (String) instructionCB.getSelectedItem();
                    if (intruction != null) {
                        String textStr = getInstructionSetting();
                        //only care if selected instruction is different
                        if (!(intruction.equalsIgnoreCase(textStr))) {
                            instructionCkB.setEnabled(true);
                            instructionCkB.setSelected(true);
                            enableSave();
                        }
                    }
                }
            }
        });

        // Expire follows the same rule: only a non-null value that differs from the stored
        // setting, ignoring case, marks an override.
        getExpireCombo().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    String expire = (String) getExpireCombo().getSelectedItem();
                    if (expire != null) {
                        String textStr = getExpireSetting();
                        //only care if selected expire is different
                        if (!(expire.equalsIgnoreCase(textStr))) {
                            getExpireCheckBox().setEnabled(true);
                            getExpireCheckBox().setSelected(true);
                            enableSave();
                        }
                    }
                }
            }
        });

        specialHandlingCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    specialHandlingCkB.setEnabled(true);
                    specialHandlingCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        serviceCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    serviceCkB.setEnabled(true);
                    serviceCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Settlement type is handled by an enum combo. Any selection event marks an override.
        settleTypeCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    settleTypeCkB.setEnabled(true);
                    settleTypeCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        accountTypeCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    accountTypeCkB.setEnabled(true);
                    accountTypeCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        getAccountCombo().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    getAccountCheckBox().setEnabled(true);
                    getAccountCheckBox().setSelected(true);
                    enableSave();
                }
            }
        });

        getRefIdCombo().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    getRefIdCheckBox().setEnabled(true);
                    getRefIdCheckBox().setSelected(true);
                    enableSave();
                }
            }
        });

        positionCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    positionCkB.setEnabled(true);
                    positionCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        equityPosCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    equityPosCkB.setEnabled(true);
                    equityPosCkB.setSelected(true);
                    enableSave();
                }
            }
        });
        memoFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    memoCkB.setEnabled(true);
                    memoCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        memoFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    memoCkB.setEnabled(true);
                    memoCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        memoFTF.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });
        // Sub-account follows the plain rule: any selection event ticks the checkbox.
        getSubAccountCombo().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    getSubAccountCheckBox().setEnabled(true);
                    getSubAccountCheckBox().setSelected(true);
                    enableSave();
                }
            }
        });

        // Revert handlers run in a fixed order. First they restore the stored setting, then they
        // untick and disable the checkbox. Restoring fires the field's own change listener, which
        // ticks the box again when action is 1. Clearing it afterwards is what leaves it unticked.
        requireVerificationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The stored setting is read fresh from the selected settings, not from a cached
                // copy of the field.
                String textStr = getRequiredVerificationSetting();
                requireVerificationCB.setSelectedItem(textStr);
                requireVerificationCkB.setSelected(false);
                requireVerificationCkB.setEnabled(false);
            }
        });

        requireSizeVerificationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRequiredSizeVerificationSetting();
                requireSizeVerificationFTF.setText(textStr);
                requireSizeVerificationCkB.setSelected(false);
                requireSizeVerificationCkB.setEnabled(false);
            }
        });

        requireOutboundPriceVerificationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRequiredOutboundPriceVerificationSetting();
                requireOutboundPriceVerificationFTF.setText(textStr);
                requireOutboundPriceVerificationCkB.setSelected(false);
                requireOutboundPriceVerificationCkB.setEnabled(false);
            }
        });

        requireTickIncrementVerificationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRequiredTickIncrementVerificationSetting();
                requireTickIncrementVerificationFTF.setText(textStr);
                requireTickIncrementVerificationCkB.setSelected(false);
                requireTickIncrementVerificationCkB.setEnabled(false);
            }
        });

        requireNotionalAmountVerificationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRequiredNotionalAmountVerificationSetting();
                requireNotionalAmountVerificationFTF.setText(textStr);
                requireNotionalAmountVerificationCkB.setSelected(false);
                requireNotionalAmountVerificationCkB.setEnabled(false);
            }
        });

        // The size revert uses the same helper as size validation, so it also receives the
        // settings array even when it is null.
        getSizeCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getSizeStringFromSettings(selectedCustomDefaultsSettings);
                getSizeTextField().setText(textStr);
                getSizeCheckBox().setSelected(false);
                getSizeCheckBox().setEnabled(false);
            }
        });

        displaySizeCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getDisplaySizeSetting();
                displaySizeFTF.setText(textStr);
                displaySizeCkB.setSelected(false);
                displaySizeCkB.setEnabled(false);
            }
        });

        decimalPriceAdjustIncrementCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getDecimalPriceAdjustIncrementSetting();
                decimalPriceAdjustIncrementFTF.setText(textStr);
                decimalPriceAdjustIncrementCkB.setSelected(false);
                decimalPriceAdjustIncrementCkB.setEnabled(false);
            }
        });

        priceIncrementMultiplierCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getPriceIncrementMultiplierSetting();
                priceIncrementMultiplierFTF.setText(textStr);
                priceIncrementMultiplierCkB.setSelected(false);
                priceIncrementMultiplierCkB.setEnabled(false);
            }
        });

        sizeAdjustIncrementCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getSizeAdjustIncrementSetting();
                sizeAdjustIncrementFTF.setText(textStr);
                sizeAdjustIncrementCkB.setSelected(false);
                sizeAdjustIncrementCkB.setEnabled(false);
            }
        });

        sizeIncrementMultiplierCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getSizeIncrementMultiplierSetting();
                sizeIncrementMultiplierFTF.setText(textStr);
                sizeIncrementMultiplierCkB.setSelected(false);
                sizeIncrementMultiplierCkB.setEnabled(false);
            }
        });

        discOffsetCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getDiscOffsetSetting();
                discOffsetFTF.setText(textStr);
                discOffsetCkB.setSelected(false);
                discOffsetCkB.setEnabled(false);
            }
        });

        // Restoring the stored order type does not mark an override, because the order type
        // listener ignores a selection equal to the stored setting.
        getOrderTypeCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getOrderTypeSetting();
                getOrderTypeCombo().setSelectedItem(textStr);
                getOrderTypeCheckBox().setSelected(false);
                getOrderTypeCheckBox().setEnabled(false);
            }
        });

        restrictionCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRestrictionSetting();
                restrictionCB.setSelectedItem(textStr);
                restrictionCkB.setSelected(false);
                restrictionCkB.setEnabled(false);
            }
        });

        // Reverting the destination also reverts ex-destination and instruction, and outside the
        // FX panel also reverts expire. Each of these checkboxes is cleared along with it.
        destCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // setDest fires the destination listener, which rebuilds the order type list. If
                // the restored destination lacks the current order type, it ticks the order type
                // checkbox.
                setDest();
                // The destination checkbox is cleared only after setDest, because the destination
                // listener ticks it again while action is 1.
                destCkB.setSelected(false);
                destCkB.setEnabled(false);
                // Ex-destination is restored before its checkbox is cleared, for the same reason
                // as the other reverts.
                String textStr = getExDestinationSetting();
                exDestinationCB.setSelectedItem(textStr);
                exDestinationCkB.setSelected(false);
                exDestinationCkB.setEnabled(false);

                textStr = getInstructionSetting();
                instructionCB.setSelectedItem(textStr);
                instructionCkB.setSelected(false);
                instructionCkB.setEnabled(false);
                // The expire field is left untouched on the FX panel when the destination is
                // reverted.
                if (!isFxPanel()) {
                    textStr = getExpireSetting();
                    getExpireCombo().setSelectedItem(textStr);
                    getExpireCheckBox().setSelected(false);
                    getExpireCheckBox().setEnabled(false);
                }
            }
        });

        specialHandlingCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getSpecialHandlingSetting();
                specialHandlingCB.setSelectedItem(textStr);
                specialHandlingCkB.setSelected(false);
                specialHandlingCkB.setEnabled(false);
            }
        });

        serviceCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getServiceSetting();
                serviceCB.setSelectedItem(textStr);
                serviceCkB.setSelected(false);
                serviceCkB.setEnabled(false);
            }
        });

        settleTypeCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getSettleTypeSetting();
                // A stored string that SettlementType does not recognise clears the selection
                // instead of reaching valueOf.
                if(SettlementType.isValid(textStr)) {
                    settleTypeCB.setSelectedItem(SettlementType.valueOf(textStr));
                } else {
                    settleTypeCB.setSelectedItem(null);
                }
                settleTypeCkB.setSelected(false);
                settleTypeCkB.setEnabled(false);
            }
        });

        accountTypeCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getAccountTypeSetting();
                accountTypeCB.setSelectedItem(textStr);
                accountTypeCkB.setSelected(false);
                accountTypeCkB.setEnabled(false);
            }
        });

        // Account and sub-account are restored through dedicated helpers rather than a plain
        // setSelectedItem. The checkbox is still cleared afterwards.
        getAccountCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setAccountFromSettings();
                getAccountCheckBox().setSelected(false);
                getAccountCheckBox().setEnabled(false);
            }
        });

        positionCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getPositionSetting();
                positionCB.setSelectedItem(textStr);
                positionCkB.setSelected(false);
                positionCkB.setEnabled(false);
            }
        });

        equityPosCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getEquityPosSetting();
                equityPosCB.setSelectedItem(textStr);
                equityPosCkB.setSelected(false);
                equityPosCkB.setEnabled(false);
            }
        });

        memoCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getMemoSetting();
                memoFTF.setText(textStr);
                memoCkB.setSelected(false);
                memoCkB.setEnabled(false);
            }
        });
        getRefIdCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRefIDSetting();
                getRefIdCombo().setSelectedItem(textStr);
                getRefIdCheckBox().setSelected(false);
                getRefIdCheckBox().setEnabled(false);
            }
        });
        getSubAccountCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setSubAccountFromSettings();
                getSubAccountCheckBox().setSelected(false);
                getSubAccountCheckBox().setEnabled(false);
            }
        });
        
        // Reverting ex-destination, instruction or expire on its own touches only that field,
        // unlike the destination revert above.
        exDestinationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getExDestinationSetting();
                exDestinationCB.setSelectedItem(textStr);
                exDestinationCkB.setSelected(false);
                exDestinationCkB.setEnabled(false);
            }
        });
        
        instructionCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getInstructionSetting();
                instructionCB.setSelectedItem(textStr);
                instructionCkB.setSelected(false);
                instructionCkB.setEnabled(false);
            }
        });
        
        getExpireCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getExpireSetting();
                getExpireCombo().setSelectedItem(textStr);
                getExpireCheckBox().setSelected(false);
                getExpireCheckBox().setEnabled(false);
            }
        });
        
    }
}
