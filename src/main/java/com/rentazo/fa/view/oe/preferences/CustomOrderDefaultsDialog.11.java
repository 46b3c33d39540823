package com.rentazo.fa.view.oe.preferences;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.util.ExchangeCode;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CustomOrderDefaultsDialog extends NDialog
        implements CustomDefaultsEditor, SymbolTextFieldChangedListener, OCDataReceivedListener {
    private static final OEFieldDestination NONE_DESTINATION = new OEFieldDestination(0, "None");
    private NJComboBox exchangeCB;
    private CurrencyComboBox currencyCB;
    private DefaultComboBoxModel expirationModel;
    private DefaultComboBoxModel strikeModel;
    private JComboBox expirationCB;
    private JComboBox strikeCB;
    private JTextField issuerTF;
    private JComboBox requireVerificationCB;
    private JFormattedTextField requireSizeVerificationFTF;
    private JFormattedTextField requireOutboundPriceVerificationFTF;
    private JFormattedTextField requireTickIncrementVerificationFTF;
    private JFormattedTextField requireNotionalAmountVerificationFTF;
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
    private JTextField subAccountMemoTF;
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
    JRadioButton issuerOverrideRB;
    JRadioButton contractOrUnderlierOverrideRB;
    private final JButton saveButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_SAVE);
    private JButton advancedButton;

    private int action = 0;
    private int prevAction = -1;
    private final CustomDefaultsSettings[] selectedCustomDefaultsSettings;
    private OrderDefaultSet orderDefaultSet;
    private boolean autoSelected = false;

    /**
     * Loads the stored defaults into the editor controls. With action 1 each shared field shows
     * its common value, or the CUSTOM_DEFAULT_MULTIPLE marker as soon as one selected entry
     * differs, compared ignoring case.
     */
    private void setEditValues() {
        String textStr = "";

        // Added to destCB only in multi-edit, just before setDest(), and removed again after the
        // order types are rebuilt. Destination changes made while loading therefore reach
        // destinationChanged() only in that window.
        ItemListener tempDestItemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                destinationChanged();
            }
        };

        // action 1: several saved defaults are edited together
        if (action == 1) {
            textStr = selectedCustomDefaultsSettings[0].getExchangeDesc();
            for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
                if (!textStr.equalsIgnoreCase(selectedCustomDefaultsSettings[i].getExchangeDesc())) {
                    textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
                    break;
                }
            }
            if (textStr == null) {
                textStr = "";
            }
            // The exchange combo gets a one-item model, the shared name or the marker, so it only
            // displays the value; enableControls keeps it disabled in multi-edit.
            exchangeCB.setModel(new DefaultComboBoxModel<String>(new String[]{textStr}));
            if (!textStr.equalsIgnoreCase(OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE)) {
                // orderDefaultSet is set only when a set's name matches the shared exchange
                // ignoring case; with no match the previous value stays.
                Collection<OrderDefaultSet> orderDefaultSetCollection = getExchangeList();
                for (OrderDefaultSet orderDefaultSet : orderDefaultSetCollection) {
                    if (orderDefaultSet.getName().equalsIgnoreCase(textStr)) {
                        this.orderDefaultSet = orderDefaultSet;
                        break;
                    }
                }
                setDestinations();
            } else {
                // Differing exchanges leave no single OrderDefaultSet, so Advanced is turned off.
                advancedButton.setEnabled(false);
            }
            textStr = selectedCustomDefaultsSettings[0].getCurrency();
            for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
                if (!textStr.equalsIgnoreCase(selectedCustomDefaultsSettings[i].getCurrency())) {
                    textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
                    break;
                }
            }
            currencyCB.setModel(new DefaultComboBoxModel<String>(new String[]{textStr}));

            destCB.addItemListener(tempDestItemListener);

        }
        setDest();

        // The order-type list follows the selected destination. For a String item the default list
        // is loaded first. It is replaced by the parent destination's list only for a found custom
        // destination with a parent. "[exchange]" keeps the default list.
        if (destCB.getSelectedItem() instanceof OEFieldDestination) {
            OEFieldDestination destination = (OEFieldDestination) destCB.getSelectedItem();
            Vector<String> orderTypeList = getOrderTypeList(destination);
            getOrderTypeCombo().setModel(new DefaultComboBoxModel<String>(orderTypeList));
        } else if (destCB.getSelectedItem() instanceof String) {
            String selectedItem = (String) destCB.getSelectedItem();
            List<String> defaultOrderTypeList = getDefaultOrderTypeList();
            getOrderTypeCombo().setModel(new DefaultComboBoxModel<>(defaultOrderTypeList.toArray(new String[defaultOrderTypeList.size()])));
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
        // Removed here so later user changes of destination do not run the temporary listener.
        if (action == 1) {
            destCB.removeItemListener(tempDestItemListener);
        }
        if (isStockPanel()) {
            textStr = getRequiredNotionalAmountVerificationSetting();
            requireNotionalAmountVerificationFTF.setText(textStr);

            textStr = getDisplaySizeSetting();
            displaySizeFTF.setText(textStr);

            textStr = getDiscOffsetSetting();
            discOffsetFTF.setText(textStr);

            textStr = getAccountTypeSetting();
            accountTypeCB.setSelectedItem(textStr);

            textStr = getSpecialHandlingSetting();
            specialHandlingCB.setSelectedItem(textStr);
            textStr = getSettleTypeSetting();
            if (SettlementType.isValid(textStr)) {
                settleTypeCB.setSelectedItem(SettlementType.valueOf(textStr));
            }

        } else if (isOptionsPanel()) {
            if (action == 1) {
                contractOrUnderlierOverrideRB.setSelected(!selectedCustomDefaultsSettings[0].isIssuerOverride());
                // The override choice can be changed only when the previous action was 0.
                if (prevAction != 0) {
                    contractOrUnderlierOverrideRB.setEnabled(false);
                    issuerOverrideRB.setEnabled(false);
                }
                // If the combo already has items, the item whose text matches the shared
                // expiration is selected, and an unmatched value leaves the selection as it was.
                // An empty combo gets the value, possibly the marker, as its only item.
                new InvokeLater() {
                    public void run() {
                        String expiration = selectedCustomDefaultsSettings[0].getExpiration();
                        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
                            if (!expiration.equalsIgnoreCase(selectedCustomDefaultsSettings[i].getExpiration())) {
                                expiration = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
                                break;
                            }
                        }
                        if (expirationCB.getItemCount() > 0) {
                            for (int index = 0; index < expirationCB.getItemCount(); index++) {
                                Object item = expirationCB.getItemAt(index);
                                if (item instanceof ExpireMonthComboBoxItem) {
                                    ExpireMonthComboBoxItem expireMonthComboBoxItem = (ExpireMonthComboBoxItem) item;
                                    if (expireMonthComboBoxItem.toString().equalsIgnoreCase(expiration)) {
                                        expirationCB.setSelectedIndex(index);
                                        return;
                                    }
                                }
                            }
                        } else {
                            expirationModel.addElement(expiration);
                            expirationCB.setSelectedIndex(0);
                        }
                    }
                }.invoke();

                // Same rule as the expiration above, applied to the strike combo.
                new InvokeLater() {
                    public void run() {
                        String strike = selectedCustomDefaultsSettings[0].getStrike();
                        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
                            if (!strike.equalsIgnoreCase(selectedCustomDefaultsSettings[i].getStrike())) {
                                strike = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
                                break;
                            }
                        }
                        if (strikeCB.getItemCount() > 0) {
                            for (int index = 0; index < strikeCB.getItemCount(); index++) {
                                Object item = strikeCB.getItemAt(index);
                                if (item instanceof StrikePriceComboBoxItem) {
                                    StrikePriceComboBoxItem strikePriceComboBoxItem = (StrikePriceComboBoxItem) item;
                                    if (strikePriceComboBoxItem.toString().equalsIgnoreCase(strike)) {
                                        strikeCB.setSelectedIndex(index);
                                        return;
                                    }
                                }
                            }
                        } else {
                            strikeModel.addElement(strike);
                            strikeCB.setSelectedIndex(0);
                        }
                    }
                }.invoke();
            }

            textStr = getPositionSetting();
            positionCB.setSelectedItem(textStr);

            textStr = getEquityPosSetting();
            equityPosCB.setSelectedItem(textStr);

        } else if (isFuturesPanel() || isUDSPanel()) {
            // Issuer and override buttons are merged only for futures; a UDS panel skips this and
            // only gets display size, offset and account type.
            if (action == 1 && isFuturesPanel()) {
                contractOrUnderlierOverrideRB.setSelected(!selectedCustomDefaultsSettings[0].isIssuerOverride());
                if (prevAction != 0) {
                    contractOrUnderlierOverrideRB.setEnabled(false);
                    issuerOverrideRB.setEnabled(false);
                }
                textStr = selectedCustomDefaultsSettings[0].getIssuer();
                for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
                    if (!textStr.equalsIgnoreCase(selectedCustomDefaultsSettings[i].getIssuer())) {
                        textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
                        break;
                    }
                }
                issuerTF.setText(textStr);
            }

            textStr = getDisplaySizeSetting();
            displaySizeFTF.setText(textStr);


            textStr = getDiscOffsetSetting();
            discOffsetFTF.setText(textStr);

            textStr = getAccountTypeSetting();
            accountTypeCB.setSelectedItem(textStr);
        }

        textStr = getMemoSetting();
        memoFTF.setText(textStr);

        setAccountFromSettings();
        setSubAccountFromSettings();

        textStr = getRequiredVerificationSetting();
        requireVerificationCB.setSelectedItem(textStr);

        textStr = getRequiredSizeVerificationSetting();
        requireSizeVerificationFTF.setText(textStr);

        textStr = getRequiredOutboundPriceVerificationSetting();
        requireOutboundPriceVerificationFTF.setText(textStr);

        textStr = getRequiredTickIncrementVerificationSetting();
        requireTickIncrementVerificationFTF.setText(textStr);

        textStr = getSizeSetting();
        getSizeTextField().setText(textStr);

        textStr = getDecimalPriceAdjustIncrementSetting();
        decimalPriceAdjustIncrementFTF.setText(textStr);

        textStr = getPriceIncrementMultiplierSetting();
        priceIncrementMultiplierFTF.setText(textStr);

        textStr = getSizeAdjustIncrementSetting();
        sizeAdjustIncrementFTF.setText(textStr);

        textStr = getSizeIncrementMultiplierSetting();
        sizeIncrementMultiplierFTF.setText(textStr);

        textStr = getOrderTypeSetting();
        getOrderTypeCombo().setSelectedItem(textStr);
        textStr = getRestrictionSetting();
        restrictionCB.setSelectedItem(textStr);

        // These four selections go through InvokeLater instead of being set inline with the rest;
        // keep them together there.
        new InvokeLater() {
            public void run() {
                String textStr = getExDestinationSetting();
                exDestinationCB.setSelectedItem(textStr);
                textStr = getInstructionSetting();
                instructionCB.setSelectedItem(textStr);
                textStr = getExpireSetting();
                getExpireCombo().setSelectedItem(textStr);
                textStr = getRefIDSetting();
                getRefIdCombo().setSelectedItem(textStr);
            }
        }.invoke();


        textStr = getServiceSetting();
        serviceCB.setSelectedItem(textStr);
        // Applied again for every panel type, after the stock branch. An invalid or missing settle
        // type clears the selection here, while the stock branch only sets valid ones.
        textStr = getSettleTypeSetting();
        if (SettlementType.isValid(textStr)) {
            settleTypeCB.setSelectedItem(SettlementType.valueOf(textStr));
        } else {
            settleTypeCB.setSelectedItem(null);
        }
        // Listeners are registered again only after all values are loaded.
        if (action == 1) {
            // re-initialize listeners
            initListeners();
        }
    }

    /**
     * Returns the position of the first set whose name equals the exchange description,
     * case-sensitive, unlike the ignore-case match in setEditValues. A null code or no match gives
     * -1. Example: sets named A, B, C with description "B" give 1.
     */
    private int getExchangeIndex(Collection<OrderDefaultSet> orderDefaultSetCollection
            , ExchangeCode exchangeCode) {
        int index = -1;
        int count = 0;
        if (exchangeCode != null) {
            for (OrderDefaultSet orderDefaultSet : orderDefaultSetCollection) {

                if (orderDefaultSet.getName().equals(exchangeCode.getExchangeDescription())) {
                    index = count;
                    break;
                }
                count++;
            }
        }
        return index;
    }

    private void populateTIF() {
        // fill the TIF combo from the selected destination
        if (isFxPanel()) {
            return;
        }
        // The combo is cleared and disabled first. It is enabled again only when a destination
        // resolves and its expire list loads without an exception.
        getExpireCombo().removeAllItems();
        getExpireCombo().setEnabled(false);

        // empty first choice for multi-edit when no expire setting is stored
        if (isMultipleEdit() && getExpireSetting().equals("")) {
            getExpireCombo().addItem("");
        }

        // "[exchange]" is always offered, even when no destination resolves.
        getExpireCombo().addItem("[exchange]");

        if (destCB != null) {
            OEFieldDestination destination = null;
            Object destObject = getSelectedDestination(destCB);
            if (destObject != null) {
                if (destObject instanceof OEFieldDestination) {
                    destination = (OEFieldDestination) destObject;
                } else if (destObject instanceof CustomDestination) {
                    // A custom destination contributes the expire list of its parent; a null
                    // parent leaves the combo disabled with only the fixed entries.
                    destination = ((CustomDestination) destObject).getParentDest();
                }
            }
            try {
                if (destination != null) {
                    // If this throws, the exception is swallowed and the combo keeps the entries
                    // added so far, still disabled.
                    List<String> expireList = OEView.getExpireList(destination);
                    if (expireList != null) {
                        for (String expireString : expireList) {
                            getExpireCombo().addItem(expireString);
                        }
                    }
                    getExpireCombo().setEnabled(true);
                }
            } catch (Exception e) {
            }
        }

    }


    /**
     * Maps the destination combo's selection to an object. An OEFieldDestination is returned as
     * is, and the string "None" becomes NONE_DESTINATION. Any other string is looked up as a
     * custom destination. Null comes back for no selection or an unknown name.
     */
    private Object getSelectedDestination(DestinationComboBox destCB) {
        Object result = null;
        Object selectedItem = destCB.getSelectedItem();
        if (selectedItem instanceof OEFieldDestination) {
            result = destCB.getSelectedItem();
        } else if (selectedItem != null) {
            if ("None".equals(selectedItem)) {
                // NONE_DESTINATION is an OEFieldDestination, so populateTIF also asks
                // getExpireList for this placeholder.
                result = NONE_DESTINATION;
            } else {

                CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedItem.toString(), false);
                if (customDest != null) {
                    result = customDest;
                }
            }
        }
        return result;
    }

    private void enableControls(boolean flg) {
        // long list of components to enable/disable, based on state when dialog is edited
        if (action == 1) {
            exchangeCB.setEnabled(false);
        } else {
            exchangeCB.setEnabled(flg);
        }

        // Only the verification, size and increment check boxes follow flg here. The other include
        // check boxes are not touched by this method.
        requireVerificationCB.setEnabled(flg);
        requireSizeVerificationFTF.setEnabled(flg);
        requireOutboundPriceVerificationFTF.setEnabled(flg);
        requireTickIncrementVerificationFTF.setEnabled(flg);
        requireNotionalAmountVerificationFTF.setEnabled(flg);

        requireVerificationCkB.setEnabled(flg);
        requireSizeVerificationCkB.setEnabled(flg);
        requireOutboundPriceVerificationCkB.setEnabled(flg);
        requireTickIncrementVerificationCkB.setEnabled(flg);
        requireNotionalAmountVerificationCkB.setEnabled(flg);

        getSizeTextField().setEnabled(flg);
        displaySizeFTF.setEnabled(flg);
        getSizeCheckBox().setEnabled(flg);
        displaySizeCkB.setEnabled(flg);

        decimalPriceAdjustIncrementFTF.setEnabled(flg);
        priceIncrementMultiplierFTF.setEnabled(flg);
        sizeAdjustIncrementFTF.setEnabled(flg);
        sizeIncrementMultiplierFTF.setEnabled(flg);
        decimalPriceAdjustIncrementCkB.setEnabled(flg);
        priceIncrementMultiplierCkB.setEnabled(flg);
        sizeAdjustIncrementCkB.setEnabled(flg);
        sizeIncrementMultiplierCkB.setEnabled(flg);

        discOffsetFTF.setEnabled(flg);

        getRefIdCombo().setEnabled(flg);
        getOrderTypeCombo().setEnabled(flg);
        getExpireCombo().setEnabled(flg);
        restrictionCB.setEnabled(flg);
        destCB.setEnabled(flg);
        exDestinationCB.setEnabled(flg);
        instructionCB.setEnabled(flg);
        specialHandlingCB.setEnabled(flg);
        serviceCB.setEnabled(flg);
        settleTypeCB.setEnabled(flg);
        positionCB.setEnabled(flg);
        equityPosCB.setEnabled(flg);
        accountTypeCB.setEnabled(flg);
        getAccountCombo().setEnabled(flg);
        memoFTF.setEnabled(flg);
        getSubAccountCombo().setEnabled(flg);
        subAccountMemoTF.setEnabled(flg);

        // In multi-edit Save stays disabled unless autoSelected is set, even when flg is true.
        if (action == 1 && !autoSelected) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(flg);
        }
        advancedButton.setEnabled(flg);
        for (JButton button : getClearDefaultButtonList()) {
            button.setEnabled(flg);
        }
    }

    /**
     * Turns off every include check box, including those enableControls never re-enables.
     */
    private void disableAllCheckBoxes() {
        requireVerificationCkB.setEnabled(false);
        requireSizeVerificationCkB.setEnabled(false);
        requireOutboundPriceVerificationCkB.setEnabled(false);
        requireTickIncrementVerificationCkB.setEnabled(false);
        requireNotionalAmountVerificationCkB.setEnabled(false);
        getSizeCheckBox().setEnabled(false);
        displaySizeCkB.setEnabled(false);
        decimalPriceAdjustIncrementCkB.setEnabled(false);
        priceIncrementMultiplierCkB.setEnabled(false);
        sizeAdjustIncrementCkB.setEnabled(false);
        sizeIncrementMultiplierCkB.setEnabled(false);
        discOffsetCkB.setEnabled(false);
        getOrderTypeCheckBox().setEnabled(false);
        restrictionCkB.setEnabled(false);
        destCkB.setEnabled(false);
        exDestinationCkB.setEnabled(false);
        instructionCkB.setEnabled(false);
        getExpireCheckBox().setEnabled(false);
        specialHandlingCkB.setEnabled(false);
        serviceCkB.setEnabled(false);
        settleTypeCkB.setEnabled(false);
        positionCkB.setEnabled(false);
        equityPosCkB.setEnabled(false);
        accountTypeCkB.setEnabled(false);
        getAccountCheckBox().setEnabled(false);
        memoCkB.setEnabled(false);
        getSubAccountCheckBox().setEnabled(false);
        getRefIdCheckBox().setEnabled(false);
    }

}
