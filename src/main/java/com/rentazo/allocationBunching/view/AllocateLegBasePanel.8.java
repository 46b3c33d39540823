package com.rentazo.allocationBunching.view;
import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.RawAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import java.awt.Color;
import java.util.GregorianCalendar;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Editor for one allocation leg. It loads a leg message into the Swing fields and writes the
 * edited values back into an AllocationAction's attributes.
 */
public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
    private JComboBox accountCombo = null;
    private final JTextField executeCurrencyField = new JTextField();
    private final JComboBox accountTypeCombo = new JComboBox();
    private final JCheckBox solicitedCheckBox = new JCheckBox();
    private final JCheckBox discretionaryCheckBox = new JCheckBox();
    private final RefIDComboBox refIDComboBox = new RefIDComboBox();
    private final NumberField settleFxRateField = new NumberField(formatFxRate);
    private final JCheckBox noCommissionCheckbox = new JCheckBox();
    private final JRadioButton centsRadio = new JRadioButton();
    private final JRadioButton basisPointsRadio = new JRadioButton();
    private final JRadioButton flatRateRadio = new JRadioButton();
    private final NumberField centsField = new NumberField(formatDoubleCents);
    private final NumberField basisPointsField = new NumberField(formatDoubleCents);
    private final NumberField flatRateField = new NumberField(formatDouble);
    private final FeeTypeComboBox feeTypeCombo = new FeeTypeComboBox(true, true);
    private final NumberField feeAmountField = new NumberField(formatDouble);
    private final JTextField trailingField = new JTextField();
    private final JComboBox descriptionFieldCombo = new JComboBox();
    private final JTextField allocNotesField = new JTextField();
    private final CurrencyCodeComboBox executeCurrencyCombo = new CurrencyCodeComboBox(false, false);
    private final CurrencyCodeComboBox settleCurrencyCombo = new CurrencyCodeComboBox(false, false);

    // flat rate currency and fee rate currency
    private final ExecuteSettleCurrencyComboBox flatRateCurrencyCombo = new ExecuteSettleCurrencyComboBox();
    private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();

    private OEMessage origMessage = null;
    private final OtherFeeRate otherFeeRate;
    private final boolean useBasisPoints;
    private boolean payRepEnabled = UserData.getMasterUser().isFeatureEnabled(94);

    /**
     * Writes the panel's current values into the action's attribute map. Returns null on success
     * or an error message for display.
     */
    public String updateActionFromChanges(AllocationAction allocationAction) {
        OrderAttributes attributes = (OrderAttributes)allocationAction.getAttributes();
        ABCommissionInfo accountAndCommissionInfo = getSelectedAccountCommissionInfo();
        String shortName = accountAndCommissionInfo.getShortName();
        attributes.put(new StringAttribute(24, shortName));

        GregorianCalendar settleDate = getSettleDate();
        if (settleDate != null) {
            OEFieldDateTime dateTimeField = new OEFieldDateTime(1221,
                                                                settleDate.getTimeInMillis());
            attributes.put(new RawAttribute(dateTimeField.getID(), dateTimeField.getData()));
        }
        attributes.put(new DoubleAttribute(65336,
                                           getPercentShares()));
        attributes.put(new IntegerAttribute(22, getNumShares()));
        attributes.put(new DoubleAttribute(68, getLegAveragePrice()));

        // always keep the original average price
        attributes.put(new DoubleAttribute(1222,
                                           getOriginalAveragePrice(null)));

        int accountType = getAccountTypeFromString((String)accountTypeCombo.getSelectedItem());
        attributes.put(new IntegerAttribute(373, accountType));

        attributes.put(new BooleanAttribute(65344,
                                            solicitedCheckBox.isSelected()));

        attributes.put(new BooleanAttribute(507,
                                            discretionaryCheckBox.isSelected()));

        // A blank or whitespace-only ref ID is not written, and any earlier value for 104 is left
        // as it was.
        String refID = (String)refIDComboBox.getSelectedItem();
        if (refID != null) {
            refID = refID.trim();
            if (refID.length() > 0) {
                attributes.put(new StringAttribute(104, refID));
            }
        }

        String executeCurrencyCode = null;
        String settleCurrencyCode = null;

        Currency executeCurrency = executeCurrencyCombo.getSelectedCurrency();
        if (executeCurrency != null) {
            executeCurrencyCode = executeCurrency.getName();
        }
        Currency settleCurrency = settleCurrencyCombo.getSelectedCurrency();
        if (settleCurrency != null) {
            settleCurrencyCode = settleCurrency.getName();
        }

        // If no settle currency use the execute currency
        if (settleCurrencyCode == null) {
            settleCurrencyCode = executeCurrencyCode;
        }

        // Attributes put above this line stay in the map when this error is returned; only the
        // currency, commission, fee and settle text attributes below are skipped.
        if (executeCurrencyCode == null) {
            return "Error: No execute currency code.";
        }

        attributes.put(new StringAttribute(1213, executeCurrencyCode));

        attributes.put(new StringAttribute(1216, settleCurrencyCode));

        double fxRate = settleFxRateField.getDouble();
        attributes.put(new DoubleAttribute(1217, fxRate));

        // Every commission attribute is cleared before one is re-added, so switching commission
        // type never leaves the previous type's rate or currency behind.
        attributes.remove(1007);

        attributes.remove(92);
        attributes.remove(93);
        attributes.remove(894);
        attributes.remove(1212);

        // mark no commission when it is allowed and selected
        if (allowNoCommission() && noCommissionCheckbox.isSelected()) {
            attributes.put(new BooleanAttribute(1007, true));
        }

        // The radios are tested in the order basis points, flat rate, cents. If none is selected,
        // 0.0 is put under id 0 and the currency attribute gets null.
        int commissionType = 0;
        double commissionRate = 0.0;
        String commissionCurrency = null;
        if (basisPointsRadio.isSelected()) {
            commissionType = 894;
            commissionRate = basisPointsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }
        // amount = flat rate
        else if (flatRateRadio.isSelected()) {
            commissionType = 93;
            commissionRate = flatRateField.getDouble();
            // flat rate currency is per the user interface's dropdown
            if (flatRateCurrencyCombo.isSelectedSettleCurrency()) {
                commissionCurrency = settleCurrencyCode;
            }
            else {
                commissionCurrency = executeCurrencyCode;
            }
        }
        else if (centsRadio.isSelected()) {
            commissionType = 92;
            commissionRate = centsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }

        attributes.put(new DoubleAttribute(commissionType, commissionRate));

        attributes.put(new StringAttribute(1212, commissionCurrency));


        // remove these attributes; they are re-added if a fee type is selected
        attributes.remove(1215);
        attributes.remove(131);
        attributes.remove(1214);
        attributes.remove(1779);
        attributes.remove(1780);

        // misc. fees
        String miscFeeType = feeTypeCombo.getSelectedFeeType();
        if (miscFeeType != null) {
            double miscFeeAmount = feeAmountField.getDouble();
            putStringAttribute(attributes, 1215, miscFeeType);
            attributes.put(new DoubleAttribute(131, miscFeeAmount));

            // other fee rate attributes
            int otherRateType = 0;
            double otherRate = 0.0;
            String otherCurrency = null;

            // fee currency is the settle or execute currency, per the dropdown
            if (feeCurrencyCombo.isSelectedSettleCurrency()) {
                otherCurrency = settleCurrencyCode;
            }
            else {
                otherCurrency = executeCurrencyCode;
            }

            // The rate type codes written to 1779 (3 percent, 2 BPS, 1 CPS, 0 none) are the same
            // codes loadFromLegMessage reads back.
            if (otherFeeRate.isRateTypePercent()) {
                otherRateType = 3;
                otherRate = otherFeeRate.getRatePercentValue();
            }
            else if (otherFeeRate.isRateTypeBPS()) {
                // BPS and CPS rates are per share or per value of the execution, so the currency
                // dropdown is overridden for them.
                otherRateType = 2;
                otherRate = otherFeeRate.getRateBPSValue();
                // BPS/CPS currency is the execute currency
                otherCurrency = executeCurrencyCode;
            }
            else if (otherFeeRate.isRateTypeCPS()) {
                otherRateType = 1;
                otherRate = otherFeeRate.getRateCPSValue();
                // BPS/CPS currency is the execute currency
                otherCurrency = executeCurrencyCode;
            }
            else {
                otherRateType = 0;
                otherRate = 0.0;
            }

            putStringAttribute(attributes, 1214, otherCurrency);
            attributes.put(new IntegerAttribute(1779, otherRateType));
            attributes.put(new DoubleAttribute(1780, otherRate));

        }

        // settle trailing...
        attributes.remove(383);
        String trailing = trailingField.getText();
        if (trailing != null && trailing.length() > 0) {
            attributes.put(new StringAttribute(383, trailing));
        }

        // settle description...
        attributes.remove(508);
        String descString = (String)descriptionFieldCombo.getSelectedItem();
        if (descString != null && descString.length() > 0) {
            attributes.put(new StringAttribute(508, descString));
        }

        // settle allocation notes
        attributes.remove(1232);
        String notes = allocNotesField.getText();
        if (notes != null && notes.length() > 0) {
            attributes.put(new StringAttribute(1232, notes));
        }

        return null;
    }


    /**
     * The original message's currency becomes both execute and settle currency, so both currency
     * dropdowns start on settle.
     */
    private void loadDefaultsFromOriginalMessage() {
        if (origMessage != null) {
            OEField oeField;

            oeField = origMessage.findField(348);
            if (oeField != null) {
                String currencyCode = oeField.getDataAsString();
                executeCurrencyCombo.setSelectedCurrency(currencyCode);
                executeCurrencyField.setText(currencyCode);
                settleCurrencyCombo.setSelectedCurrency(currencyCode);
                flatRateCurrencyCombo.selectSettleCurrency();
                feeCurrencyCombo.selectSettleCurrency();
            }

            oeField = origMessage.findField(104);
            if (oeField != null) {
                String refID = oeField.getDataAsString();
                if (refID != null && refID.length() > 0) {
                    refIDComboBox.setSelectedItem(refID);
                    // Putting the caret at 0 keeps the start of a long ref ID visible in the
                    // editor.
                    JTextField tfield = NSwingUtils.getComboBoxEditorTextField(refIDComboBox);
                    if (tfield != null) {
                        tfield.setCaretPosition(0);
                    }
                }
                else {
                    // clear the selection when the ref ID is empty
                    refIDComboBox.setSelectedItem(null);
                }
            }

        }

    }

    /**
     * Fills the panel from a saved leg. A null leg gets only the field defaults.
     */
    private void loadFromLegMessage(OEMessage legMessage) {
        if (legMessage == null) {
            initFieldDefaults();
            return;
        }

        OEField oeField = legMessage.findField(145);
        if (oeField != null) {
            // in order to select account, need to do a full search:
            String acctName = oeField.getDataAsString();
            // Accounts are matched by display name; the first match wins and no match leaves the
            // current selection. accountCombo must be set before this runs, since the field starts
            // out null.
            for (int i = 0; i < accountCombo.getItemCount(); i++) {
                Object obj = accountCombo.getItemAt(i);
                if (obj instanceof ABCommissionInfo) {
                    ABCommissionInfo abComInfo = (ABCommissionInfo)obj;
                    if (abComInfo.getDisplayName().equals(acctName)) {
                        // keep the editor colours across the selection change
                        Color background = accountCombo.getEditor().getEditorComponent().getBackground();
                        Color foreground = accountCombo.getEditor().getEditorComponent().getForeground();
                        accountCombo.setSelectedIndex(i);
                        accountCombo.getEditor().getEditorComponent().setBackground(background);
                        accountCombo.getEditor().getEditorComponent().setForeground(foreground);
                        break;
                    }
                }
            }
        }

        // Defaults are applied after the account is chosen. Every field loaded below overrides its
        // default.
        initFieldDefaults();

        // pay rep attributes
        if (payRepEnabled) {
            // payRepEnabled is read once when the panel is built, so enabling the feature later
            // has no effect on an open panel.
            oeField = legMessage.findField(1293);
            if (oeField != null) {
                loadSelectedPayRep(oeField.getDataAsString());
            }
        }

        // must be done after defaults to override the defaulted avg price
        oeField = legMessage.findField(68);
        if (oeField != null) {
            setAvgPriceWithPrecision(oeField.getDataAsDouble());
        }

        oeField = legMessage.findField(65344);
        if (oeField != null) {
            // The cast assumes field 65344 is stored as an OEFieldBoolean; any other field type
            // throws ClassCastException.
            if (((OEFieldBoolean)oeField).getBoolean()) {
                solicitedCheckBox.setSelected(true);
            }
            else {
                solicitedCheckBox.setSelected(false);
            }
        }

        oeField = legMessage.findField(507);
        if (oeField != null) {
            if (((OEFieldBoolean)oeField).getBoolean()) {
                discretionaryCheckBox.setSelected(true);
            }
            else {
                discretionaryCheckBox.setSelected(false);
            }
        }

        oeField = legMessage.findField(104);
        if (oeField != null) {
            String refID = oeField.getDataAsString();
            if (refID != null && refID.length() > 0) {
                // do setSelectedItem first, then setCaretPosition
                refIDComboBox.setSelectedItem(refID);
                JTextField tfield = NSwingUtils.getComboBoxEditorTextField(refIDComboBox);
                if (tfield != null) {
                    tfield.setCaretPosition(0);
                }
            }
            else {
                // clear the selection when the ref ID is empty
                refIDComboBox.setSelectedItem(null);
            }
        }

        boolean isFlatRateCurrency = false;
        // defaults to cents
        int commType = 92;
        oeField = legMessage.findField(69);
        if (oeField != null) {
            commType = oeField.getDataAsInt();
        }

        // A basis points type is ignored when useBasisPoints is false, leaving the radios as
        // initFieldDefaults set them. Any type other than 894 or 93 loads as cents.
        if (commType == 894) {
            if (useBasisPoints) {
                basisPointsRadio.setSelected(true);
                oeField = legMessage.findField(894);
                if (oeField != null) {
                    basisPointsField.setValue(oeField.getDataAsDouble());
                }
            }
        }
        else {
            if (commType == 93) {
                // flat rate
                isFlatRateCurrency = true;
                flatRateRadio.setSelected(true);

                oeField = legMessage.findField(93);
                if (oeField != null) {
                    flatRateField.setValue(oeField.getDataAsDouble());
                }
            }
            else {
                centsRadio.setSelected(true);

                oeField = legMessage.findField(92);
                if (oeField != null) {
                    centsField.setValue(oeField.getDataAsDouble());
                }
            }
        }

        // other fees
        OEFieldLong rateTypeAttr = legMessage.getLong(1779);
        // -1 marks the rate type as absent in the tests below.
        int rateType = -1;
        if (rateTypeAttr != null) {
            rateType = rateTypeAttr.getInteger();
        }
        // The fee type is chosen in this order: an explicit fee type wins, else an amount alone
        // selects "Other", else a rate type alone selects "(none)" and forces the amount to 0.0.
        boolean feeTypeSetNone = false;
        oeField = legMessage.findField(1215);
        if (oeField != null) {
            String feeType = oeField.getDataAsString();
            feeTypeCombo.setSelectedFeeType(feeType);
        }
        else {
            // If there is an amount attribute
            // but no fee type, then set fee type to (Other)
            oeField = legMessage.findField(131);
            if (oeField != null) {
                feeTypeCombo.setSelectedFeeType("Other");
            }
            else if (rateTypeAttr != null && rateType != -1) {
                // a fee rate without a fee amount selects (none)
                feeTypeCombo.setSelectedFeeType("(none)");
                feeTypeSetNone = true;
            }
        }
        oeField = legMessage.findField(131);
        if (oeField != null) {
            double otherFee = oeField.getDataAsDouble();
            setFeeAmountQuietly(otherFee);
        }
        else if (feeTypeSetNone) {
            setFeeAmountQuietly(0.0);
        }

        // Any rate type other than -1 resets the rate editor first, and codes 3, 1 and 2 then zero
        // the stored fee amount, because the amount is recomputed from the rate by
        // computeOtherFeeFromRate at the end. A missing or NaN rate loads as 0.0. Code 0 or an
        // unknown code only resets the rates.
        if (rateTypeAttr != null && rateType != -1) {
            OEFieldDouble attr = legMessage.getDouble(1780);
            double rate = Double.NaN;
            if (attr != null) {
                rate = attr.getDouble();
            }
            if (Double.isNaN(rate)) {
                rate = 0.0;
            }

            otherFeeRate.resetDefaultRates();

            if (rateType == 3) {
                setFeeAmountQuietly(0.0);
                otherFeeRate.setRateTypePercent();
                otherFeeRate.setRatePercentValue(rate);
            }
            else if (rateType == 1) {
                setFeeAmountQuietly(0.0);
                otherFeeRate.setRateTypeCPS();
                otherFeeRate.setRateCPSValue(rate);
            }
            else if (rateType == 2) {
                setFeeAmountQuietly(0.0);
                otherFeeRate.setRateTypeBPS();
                otherFeeRate.setRateBPSValue(rate);
            }
        }

        // isFlatRateCurrency comes from the commission type read above, so the commission must be
        // loaded before currencies.
        String executeCurrencyCode = null;
        String settleCurrencyCode = null;
        String commissionCurrencyCode = null;
        String otherFeesCurrencyCode = null;

        oeField = legMessage.findField(1213);
        if (oeField != null) {
            executeCurrencyCode = oeField.getDataAsString();
        }

        oeField = legMessage.findField(1216);
        if (oeField != null) {
            settleCurrencyCode = oeField.getDataAsString();
        }

        oeField = legMessage.findField(1212);
        if (oeField != null) {
            commissionCurrencyCode = oeField.getDataAsString();
        }

        oeField = legMessage.findField(1214);
        if (oeField != null) {
            otherFeesCurrencyCode = oeField.getDataAsString();
        }

        loadCurrencyCodes(executeCurrencyCode, settleCurrencyCode, commissionCurrencyCode, otherFeesCurrencyCode,
                          isFlatRateCurrency);

        // settle fx rate
        oeField = legMessage.findField(1217);
        if (oeField != null) {
            double fxRate = oeField.getDataAsDouble();
            settleFxRateField.setValue(fxRate);
        }

        // settle trailing
        oeField = legMessage.findField(383);
        if (oeField != null) {
            String strTrailing = oeField.getDataAsString();
            trailingField.setText(strTrailing);
        }

        // settle description
        oeField = legMessage.findField(508);
        if (oeField != null) {
            String strDesc = oeField.getDataAsString();
            Color background = descriptionFieldCombo.getBackground();
            Color foreground = descriptionFieldCombo.getForeground();
            descriptionFieldCombo.setSelectedItem(strDesc);
            // keep the colours across the selection change
            descriptionFieldCombo.setBackground(background);
            descriptionFieldCombo.setForeground(foreground);
        }

        // allocation notes
        oeField = legMessage.findField(1232);
        if (oeField != null) {
            String strallocNotes = oeField.getDataAsString();
            allocNotesField.setText(strallocNotes);
        }

        // This runs last so the fee computation sees the loaded rate type, rate and currency
        // dropdowns.
        computeOtherFeeFromRate(null);
    }

    private void loadCurrencyCodes(String executeCurrencyCode, String settleCurrencyCode,
            String commissionCurrencyCode, String otherFeesCurrencyCode, boolean isFlatRateCommission) {
        // A leg without an execute currency falls back to the original message's currency, field
        // 348.
        if (executeCurrencyCode == null && origMessage != null) {
            OEField oeField = origMessage.findField(348);
            if (oeField != null) {
                executeCurrencyCode = oeField.getDataAsString();
            }
        }

        executeCurrencyCombo.setSelectedCurrency(executeCurrencyCode);
        executeCurrencyField.setText(executeCurrencyCode);

        // Codes are replaced by the selected currency's name, so the comparisons below use the
        // combo's spelling rather than the raw message text.
        Currency executeCurrency = getExecuteCurrency();
        if (executeCurrency != null) {
            // use the name of the selected execute currency
            executeCurrencyCode = executeCurrency.getName();
        }

        // default to execute currency if no code for settle currency
        if (settleCurrencyCode == null) {
            settleCurrencyCode = executeCurrencyCode;
        }

        settleCurrencyCombo.setSelectedCurrency(settleCurrencyCode);

        Currency settleCurrency = getSettleCurrency();
        if (settleCurrency != null) {
            // use the name of the selected settle currency
            settleCurrencyCode = settleCurrency.getName();
        }

        // The flat rate dropdown is only touched for a flat rate commission. The settle match is
        // tested first, so when execute and settle share a code the settle side is chosen. A code
        // matching neither side, or no code at all, also selects settle. Example: execute USD,
        // settle GBP, commission USD selects execute.
        if (isFlatRateCommission) {
            boolean isSettle = true;
            if (commissionCurrencyCode == null) {
                commissionCurrencyCode = settleCurrencyCode;
            }
            if (commissionCurrencyCode != null) {
                if (commissionCurrencyCode.equalsIgnoreCase(settleCurrencyCode)) {
                    isSettle = true;
                }
                else if (commissionCurrencyCode.equalsIgnoreCase(executeCurrencyCode)) {
                    isSettle = false;
                }
            }
            if (isSettle) {
                flatRateCurrencyCombo.selectSettleCurrency();
            }
            else {
                flatRateCurrencyCombo.selectExecuteCurrency();
            }
        }

        // The fee currency dropdown follows the same rule as the flat rate one, but always runs
        // whatever the commission type is.
        boolean isSettle = true;
        if (otherFeesCurrencyCode == null) {
            otherFeesCurrencyCode = settleCurrencyCode;
        }
        if (otherFeesCurrencyCode != null) {
            if (otherFeesCurrencyCode.equalsIgnoreCase(settleCurrencyCode)) {
                isSettle = true;
            }
            else if (otherFeesCurrencyCode.equalsIgnoreCase(executeCurrencyCode)) {
                isSettle = false;
            }
        }
        if (isSettle) {
            feeCurrencyCombo.selectSettleCurrency();
        }
        else {
            feeCurrencyCombo.selectExecuteCurrency();
        }
    }

}
