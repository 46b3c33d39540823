package com.rentazo.fa.view.oe.preferences;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;

/**
 * Dialog that edits custom order defaults for one or more selected settings at once. Fields whose
 * values differ across the selection show "" rather than any one setting's value.
 */
public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor, SymbolTextFieldChangedListener, OCDataReceivedListener {
    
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
    private final JButton saveButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_SAVE);
    
    /**
     * getEditValues writes into these same objects and returns this same array, so callers see the
     * changes in place. The per-field getters read index 0, so the array must hold at least one
     * element.
     */
    private final CustomDefaultsSettings[] selectedCustomDefaultsSettings;
    
    /**
     * An empty value is shown as the "[general]" label, and any other text passes through
     * unchanged. Input must not be null, since equals is called on it.
     */
    private String getVerificationString(String input) {
        return input.equals("") ? "[general]" : input
                ;
    }
    
    /**
     * An empty value is shown as the "[exchange]" label, and any other text passes through
     * unchanged. Input must not be null.
     */
    public static String getOverrideString(String input) {
        return input.equals("") ? "[exchange]" : input
                ;
    }
    
    /**
     * Copies the dialog's values into every selected setting, one field at a time. A field is
     * written only when its checkbox is ticked, so unticked fields keep each setting's own value
     * even when those values differ.
     */
    public CustomDefaultsSettings[] getEditValues() {
        // Only action 1 writes the order fields; the reference ID block after this if runs
        // whatever the action is.
        if (action == 1) {
            if (requireVerificationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRequireVerification((String) requireVerificationCB.getSelectedItem());
                
            }
            if (requireSizeVerificationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRequireSizeVerification(requireSizeVerificationFTF.getText());
                
            }
            if (requireOutboundPriceVerificationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRequireOutboundPriceVerification(requireOutboundPriceVerificationFTF.getText());
                
            }
            if (requireTickIncrementVerificationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRequireTickIncrementVerification(requireTickIncrementVerificationFTF.getText());
                
            }
            if (requireNotionalAmountVerificationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRequireNotionalAmountVerification(requireNotionalAmountVerificationFTF.getText());
                
            }
            if (getSizeCheckBox().isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setSize(getSizeTextField().getText());
                
            }
            if (displaySizeCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setDisplaySize(displaySizeFTF.getText());
                
            }
            if (decimalPriceAdjustIncrementCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setDecimalPriceAdjustIncrement(decimalPriceAdjustIncrementFTF.getText());
                
            }
            if (priceIncrementMultiplierCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setPriceIncrementMultiplier(priceIncrementMultiplierFTF.getText());
                
            }
            if (sizeAdjustIncrementCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setSizeAdjustIncrement(sizeAdjustIncrementFTF.getText());
                
            }
            if (sizeIncrementMultiplierCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setSizeIncrementMultiplier(sizeIncrementMultiplierFTF.getText());
                
            }
            if (discOffsetCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setDiscOffset(discOffsetFTF.getText());
                
            }
            if (getOrderTypeCheckBox().isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setOrderType((String) getOrderTypeCombo().getSelectedItem());
                
            }
            if (restrictionCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRestriction((String) restrictionCB.getSelectedItem());
                
            }
            if (destCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++) {
                    // Stays "" when the selection is neither a destination object nor a String,
                    // for example when nothing is selected.
                    String dest = "";
                    if (destCB.getSelectedItem() instanceof OEFieldDestination)
                        dest = ((OEFieldDestination) destCB.getSelectedItem()).getDisplayString();
                    else if (destCB.getSelectedItem() instanceof String)
                        dest = (String) destCB.getSelectedItem();
                    selectedCustomDefaultsSettings[loop].setDest(dest);
                }
            }
            if (exDestinationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setExDestination(exDestinationCB.getSelectedStrategyName());
                
            }
            if (instructionCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setInstruction((String) instructionCB.getSelectedItem());
                
            }
            if (getExpireCheckBox().isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setExpire((String) getExpireCombo().getSelectedItem());
                
            }
            if (specialHandlingCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setSpecialHandling((String) (specialHandlingCB.getSelectedItem()));
                
            }
            if (serviceCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setService((String) serviceCB.getSelectedItem());
                
            }
            if (settleTypeCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++) {
                    // A null selection is stored as "[exchange]", the same label getOverrideString
                    // uses for an empty value; otherwise the enum constant's name is stored.
                    SettlementType selectedSettleType = (SettlementType) settleTypeCB.getSelectedItem();
                    selectedCustomDefaultsSettings[loop].setSettleType(selectedSettleType != null ? selectedSettleType.name() : "[exchange]")
                            ;
                }
            }
            if (accountTypeCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setAccountType((String) accountTypeCB.getSelectedItem());
                
            }
            if (getAccountCheckBox().isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++) {
                    // Stays "" when the selection is neither an account object nor a String.
                    String oase = "";
                    if (getAccountCombo().getSelectedItem() instanceof OEMessageAccount)
                        oase = getAccountCombo().getSelectedAccount().getDisplayName();
                    else if (getAccountCombo().getSelectedItem() instanceof String)
                        oase = (String) getAccountCombo().getSelectedItem();
                    selectedCustomDefaultsSettings[loop].setAccount(oase);
                }
            }
            if (positionCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setPosition((String) positionCB.getSelectedItem());
                
            }
            if (equityPosCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setEquityPos((String) equityPosCB.getSelectedItem());
                
            }
            if (getSubAccountCheckBox().isSelected()) {
                // Worked out once before the loop because it does not depend on the setting being
                // written. A null selection or the "none" sub-account is stored as "".
                String subAccountId = "";
                SubAccount subAccount = (SubAccount) getSubAccountCombo().getSelectedItem();
                if (subAccount != null && !subAccount.isNoneSubAccount())
                    subAccountId = subAccount.getSystemKey();
                
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setSubAccount(subAccountId);
            }
            
            if (memoCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setMemo(memoFTF.getText());
            }
        }
        
        // Sits outside the action check, so the reference ID is applied in every action when its
        // box is ticked.
        if (getRefIdCheckBox().isSelected()) {
            for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                selectedCustomDefaultsSettings[loop].setRefID((String) getRefIdCombo().getSelectedItem());
            
        }
        // The same array passed in at construction, now modified.
        return selectedCustomDefaultsSettings;
    }
    
    /**
     * Starts at 0, so until setAction is called getEditValues writes only the reference ID.
     */
    private int action = 0;
    /**
     * Holds -1 until the first setAction call.
     */
    private int prevAction = -1;
    
    /**
     * Saves the current action in prevAction before overwriting it, so exactly one earlier value
     * is kept.
     */
    public void setAction(int val) {
        prevAction = action;
        action = val;
    }
    
    /**
     * Same check with zero allowed.
     */
    private static void validateIntValue(JFormattedTextField ftf, String compSring, String exchange) {
        validateIntValue(ftf, compSring, exchange, true);
    }
    
    /**
     * Resets the field to the exchange value unless its text equals compSring (ignoring case) or
     * parses as an int in range. Negatives always fail, and 0 fails only when bAllowZero is false.
     * For example, "-5" or "abc" resets the field, "0" resets it only with bAllowZero false, and
     * "250" is kept.
     */
    private static void validateIntValue(JFormattedTextField ftf, String compSring, String exchange, boolean bAllowZero) {
        boolean valid = true;
        try {
            // Text equal to the placeholder is accepted without parsing, so it never reaches
            // parseInt.
            if (!ftf.getText().equalsIgnoreCase(compSring)) {
                int val = Integer.parseInt(ftf.getText());
                if (val < 0 || (bAllowZero == false && val == 0))
                    valid = false;
                
            }
        } catch (NumberFormatException nfe) {
            // Non-numeric text and values beyond int range both end up here and cause a reset.
            valid = false;
        }
        
        if (!valid) {
            ftf.setValue(exchange);
        }
        
    }
    
    /**
     * Long counterpart of validateIntValue. Zero is always allowed here, and only negatives or
     * unparsable text reset the field.
     */
    private void validateLongValue(JFormattedTextField ftf, String compSring, String exchange) {
        boolean valid = true;
        try {
            if (!ftf.getText().equalsIgnoreCase(compSring)) {
                long val = Long.parseLong(ftf.getText());
                if (val < 0)
                    valid = false;
                
            }
        } catch (NumberFormatException nfe) {
            valid = false;
        }
        
        if (!valid) {
            ftf.setValue(exchange);
        }
        
    }
    
    /**
     * Double counterpart. Zero and fractional values are accepted, while negatives or unparsable
     * text reset the field to the exchange value.
     */
    private void validateDoubleValue(JFormattedTextField ftf, String compSring, String exchange) {
        boolean valid = true;
        try {
            if (!ftf.getText().equalsIgnoreCase(compSring)) {
                double val = Double.parseDouble(ftf.getText());
                if (val < 0)
                    valid = false;
                
            }
        } catch (NumberFormatException nfe) {
            valid = false;
        }
        
        if (!valid) {
            ftf.setValue(exchange);
        }
        
    }
    
    private void enableSave() {
        saveButton.setEnabled(true);
    }
    
    /**
     * Selects the first combo item whose display text matches the shared destination, ignoring
     * case. If nothing matches, the current selection is left as it is; this includes the case
     * where the selection holds mixed values and the shared value is "".
     */
    private void setDest() {
        String destString = getDestSetting();
        // Items may be destination objects or plain Strings, so both kinds are compared by their
        // text.
        for (int loop = 0; loop < destCB.getItemCount(); loop++) {
            Object item = destCB.getItemAt(loop);
            if (item instanceof OEFieldDestination) {
                OEFieldDestination oef = (OEFieldDestination) item;
                if (oef.getDisplayString().equalsIgnoreCase(destString)) {
                    destCB.setSelectedIndex(loop);
                    break;
                }
            } else if (item instanceof String) {
                if (((String) item).equalsIgnoreCase(destString)) {
                    destCB.setSelectedIndex(loop);
                    break;
                }
            }
            
        }
    }
    
    /**
     * Returns the value shared by every selected setting, or "" as soon as one differs. Comparison
     * ignores case, and the result keeps the first setting's spelling. For example, "Yes","YES"
     * gives "Yes", while "Yes","No" gives "".
     */
    private String getRequiredVerificationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRequireVerification();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            // A null on a later setting counts as different and gives "". A null on the first
            // setting throws, since equalsIgnoreCase is called on it.
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRequireVerification())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getRequiredSizeVerificationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRequireSizeVerification();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRequireSizeVerification())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getRequiredOutboundPriceVerificationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRequireOutboundPriceVerification();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRequireOutboundPriceVerification())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getRequiredTickIncrementVerificationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRequireTickIncrementVerification();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRequireTickIncrementVerification())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getRequiredNotionalAmountVerificationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRequireNotionalAmountVerification();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRequireNotionalAmountVerification())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getSizeSetting() {
        return getSizeStringFromSettings(selectedCustomDefaultsSettings);
    }
    
    /**
     * Static so it can be used without a dialog. A null array gives "", while a non-null array
     * must hold at least one element. For example, sizes "100","100" give "100", and "100","200"
     * give "".
     */
    public static String getSizeStringFromSettings(CustomDefaultsSettings[] selectedCustomDefaultsSettings) {
        if (selectedCustomDefaultsSettings == null)
            return "";
        String retVal = selectedCustomDefaultsSettings[0].getSize();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getSize())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getDisplaySizeSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getDisplaySize();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getDisplaySize())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getDecimalPriceAdjustIncrementSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getDecimalPriceAdjustIncrement();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getDecimalPriceAdjustIncrement())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getPriceIncrementMultiplierSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getPriceIncrementMultiplier();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getPriceIncrementMultiplier())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getSizeAdjustIncrementSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getSizeAdjustIncrement();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getSizeAdjustIncrement())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getSizeIncrementMultiplierSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getSizeIncrementMultiplier();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getSizeIncrementMultiplier())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getDiscOffsetSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getDiscOffset();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getDiscOffset())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getOrderTypeSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getOrderType();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getOrderType())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getRestrictionSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRestriction();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRestriction())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getDestSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getDest();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getDest())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getExDestinationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getExDestination();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getExDestination())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getInstructionSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getInstruction();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getInstruction())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getExpireSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getExpire();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getExpire())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getSpecialHandlingSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getSpecialHandling();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getSpecialHandling())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getServiceSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getService();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getService())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getSettleTypeSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getSettleType();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getSettleType())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
}
