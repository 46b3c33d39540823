package com.rentazo.allocationBunching.view;
import com.rentazo.allocationBunching.AllocateTradeActionFrame;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ICommissionEvaluator;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.RawAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import com.rentazo.util.Util;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * One allocation leg: it fills its controls from order attributes and writes them back, including
 * commission, fee, currency and pay rep data.
 */
public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
   private static final DecimalFormat formatDoubleCents = new DecimalFormat();

   private JComboBox accountCombo = null;
   private final JComboBox accountTypeCombo = new JComboBox<>();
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
   private final NumberField totalCommPlusFeesField = new NumberField(formatDouble);
   private final JTextField trailingField = new JTextField();
   private final JComboBox descriptionFieldCombo = new JComboBox<>();
   private final JTextField allocNotesField = new JTextField();
   private final CurrencyCodeComboBox executeCurrencyCombo = new CurrencyCodeComboBox(false, false);
   private final CurrencyCodeComboBox settleCurrencyCombo = new CurrencyCodeComboBox(false, false);
   private final ExecuteSettleCurrencyComboBox flatRateCurrencyCombo = new ExecuteSettleCurrencyComboBox();
   private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();
   private final JComboBox payRepCombo = new JComboBox<>();

   private final MultiAllocateAccountPanel parentPanelMulti;
   private final OtherFeeRate otherFeeRate;
   private final boolean useBasisPoints;
   /**
    * This is read once when the panel is created, so later feature changes do not affect it.
    */
   private boolean payRepEnabled = UserData.getMasterUser().isFeatureEnabled(94);
   private String editLegPayRepSelection = null;

   private String descriptionFromAttributes = null;

   private void loadFromActionAttributes(OrderAttributes attributes, boolean isOriginalValue) {
        boolean accountFound = false;
        StringAttribute allocationAccount = (StringAttribute) attributes.get(24);

        if (allocationAccount != null) {
            int index = 0;

            // The first ABCommissionInfo whose short name equals attribute 24 wins. Items of any
            // other type are skipped.
            for (int i = 0; i < accountCombo.getItemCount(); i++) {

                Object item = accountCombo.getItemAt(i);

                if (item instanceof ABCommissionInfo) {
                    ABCommissionInfo info = (ABCommissionInfo) item;
                    String shortName = info.getShortName();

                    if (shortName.equals(allocationAccount.getString())) {
                        index = i;
                        accountFound = true;
                        break;
                    }
                }
            }


            AllocateTradeActionFrame mulitOrderConfirmDialog = parentPanelMulti.getParentFrame();
            boolean confirmed =  mulitOrderConfirmDialog.getOkButtonClicked();



            // The account selection is only moved while the frame's OK button has not been
            // clicked, so a confirmed allocation keeps its current account.
            if (!confirmed) {
               // This guards an empty combo, where index 0 would be out of range.
               if ( index < accountCombo.getItemCount())
               accountCombo.setSelectedIndex(index);
            }

        }
        // When attribute 24 is absent, or no ABCommissionInfo short name matches it, the selection
        // follows the parent instead.
        if (!accountFound) {
            setSelectedIndexToParent();
        }

        // Defaults are set before any attribute is read, so each attribute present below overrides
        // its default and absent ones leave it.
        initFieldDefaults();
        DoubleAttribute percentAttr = (DoubleAttribute) attributes.get(65336);
        Attribute sharesAttr = (Attribute) attributes.get(22);

        // Attribute 22 counts as a percent only when it holds a double. An integer 22 is a share
        // count and is used only for leveled legs below.
        if (percentAttr == null && sharesAttr instanceof DoubleAttribute) {
            percentAttr = (DoubleAttribute) sharesAttr;
        }

        if (percentAttr != null) {
            double val = percentAttr.getDouble();
            setPercentShares(val);

            if (isOriginalValue) {
                setOriginalPercentShares(val);
            }

            BooleanAttribute isLeveledAttribute = (BooleanAttribute) attributes.get(65059);

            // A leveled leg keeps the share count stored in attribute 22 and the parent totals are
            // left as they are. If 22 is not an IntegerAttribute, the share count is not changed.
            // A non-leveled leg derives its shares from the percent, then refreshes the parent
            // totals and clears unallocated trades.
            if (isLeveledAttribute != null && isLeveledAttribute.getBoolean()) {
                if (sharesAttr instanceof IntegerAttribute) {
                    setNumShares(((IntegerAttribute) sharesAttr).getInteger());
                }
            }
            else {
                int size = getSharesFromPercent(val);
                setNumShares(size);

                recalculateParentTotals();
                clearUnallocatedTrades();
            }
        }

        DoubleAttribute avePrice = (DoubleAttribute) attributes.get(68);

        if (avePrice != null) {
            setAvgPriceWithPrecision(avePrice.getDouble());
        }

        // Account type 373 is preferred and 87 is the fallback. Saving always writes 87.
        IntegerAttribute accountTypeAttr = (IntegerAttribute) attributes.get(373);

        if (accountTypeAttr != null) {
            String accountType = getStringFromAccountType(accountTypeAttr.getInteger());
            accountTypeCombo.setSelectedItem(accountType);
        }
        else {
            accountTypeAttr = (IntegerAttribute) attributes.get(87);

            if (accountTypeAttr != null) {
                String accountType = getStringFromAccountType(accountTypeAttr.getInteger());
                accountTypeCombo.setSelectedItem(accountType);
            }
        }

        BooleanAttribute solicitedAttr = (BooleanAttribute) attributes.get(65344);

        if (solicitedAttr != null) {
            solicitedCheckBox.setSelected(solicitedAttr.getBoolean());
        }


        BooleanAttribute discrAttr = (BooleanAttribute) attributes.get(507);

        if (discrAttr != null) {
            discretionaryCheckBox.setSelected(discrAttr.getBoolean());
        }
        // An empty ref ID clears the selection. An absent attribute leaves it unchanged.
        StringAttribute refIDAttribute = (StringAttribute) attributes.get(104);

        if (refIDAttribute != null) {
            String refID = refIDAttribute.getString();

            if (refID != null && refID.length() > 0) {
                refIDComboBox.setSelectedItem(refID);
            }
            else {
                refIDComboBox.setSelectedItem(null);
            }
        }

        // Load commission info.
        // Commission type.
        boolean isFlatRateCurrency = false;

        // Only one commission type is loaded, with priority flat rate (93), then cents per share
        // (92), then basis points (894). When none is present, the radios keep their defaults.
        DoubleAttribute flatFeeAttr = (DoubleAttribute) attributes.get(93);

        if (flatFeeAttr != null) {
            // Only a flat rate can be tied to a settle currency, so this flag is passed on to
            // loadCurrencyCodes.
            isFlatRateCurrency = true;
            flatRateField.setText(formatDoubleCents.format(flatFeeAttr.getDouble()));
            flatRateRadio.setSelected(true);
            centsRadio.setSelected(false);
            basisPointsRadio.setSelected(false);
        }
        else {
            DoubleAttribute centsPerShareAttr = (DoubleAttribute) attributes.get(92);

            if (centsPerShareAttr != null) {
                centsField.setText(formatDoubleCents.format(centsPerShareAttr.getDouble()));
                centsRadio.setSelected(true);
                flatRateRadio.setSelected(false);
                basisPointsRadio.setSelected(false);

            }
            else {
                DoubleAttribute basisPointsAttr = (DoubleAttribute) attributes.get(894);

                if (basisPointsAttr != null && useBasisPoints) {
                    basisPointsField.setText(formatDoubleCents.format(basisPointsAttr.getDouble()));
                    basisPointsRadio.setSelected(true);
                    centsRadio.setSelected(false);
                    flatRateRadio.setSelected(false);
                }
            }
        }

        DoubleAttribute otherFeeAttr = (DoubleAttribute) attributes.get(131);

        if (otherFeeAttr != null) {
            // Set the other fee amount first, then the fee type.
            setFeeAmountField(otherFeeAttr.getDouble());
            // "Other" is the fee type used when attribute 1215 is absent.
            feeTypeCombo.setSelectedFeeType("Other");
            StringAttribute feeTypeAttr = (StringAttribute) attributes.get(1215);

            if (feeTypeAttr != null) {
                String feeType = feeTypeAttr.getString();
                feeTypeCombo.setSelectedFeeType(feeType);
            }
        }

        IntegerAttribute rateTypeAttr = (IntegerAttribute) attributes.get(1779);
        int rateType = -1;

        if (rateTypeAttr != null) {
            rateType = rateTypeAttr.getInteger();
        }

        // When the rate type is missing or -1, otherFeeRate is left untouched. A missing or NaN
        // rate in 1780 counts as 0, and any unrecognised type becomes flat-or-none.
        if (rateTypeAttr != null && rateType != -1) {
            DoubleAttribute attr = (DoubleAttribute) attributes.get(1780);

            double rate = Double.NaN;
            if (attr != null) {
                rate = attr.getDouble();
            }
            if (Double.isNaN(rate)) {
                rate = (double) 0;
            }

            // Rate types: 3 = percent, 1 = cents per share, 2 = basis points.
            if (rateType == 3) {
                otherFeeRate.setRateTypePercent();
                otherFeeRate.setRatePercentValue(rate);
            }
            else if (rateType == 1) {
                otherFeeRate.setRateTypeCPS();
                otherFeeRate.setRateCPSValue(rate);
            }
            else if (rateType == 2) {
                otherFeeRate.setRateTypeBPS();
                otherFeeRate.setRateBPSValue(rate);
            }
            else {
                otherFeeRate.setRateTypeFlatOrNone();
            }

        }

        String executeCurrencyCode = null;
        String settleCurrencyCode = null;
        String commissionCurrencyCode = null;
        String otherFeesCurrencyCode = null;

        StringAttribute currencyAttr = (StringAttribute) attributes.get(1213);

        if (currencyAttr != null) {
            executeCurrencyCode = currencyAttr.getString();
        }

        currencyAttr = (StringAttribute) attributes.get(1216);

        if (currencyAttr != null) {
            settleCurrencyCode = currencyAttr.getString();
        };
        currencyAttr = (StringAttribute) attributes.get(1212);

        if (currencyAttr != null) {
            commissionCurrencyCode = currencyAttr.getString();
        };
        currencyAttr = (StringAttribute) attributes.get(1214);

        if (currencyAttr != null) {
            otherFeesCurrencyCode = currencyAttr.getString();
        };
        loadCurrencyCodes(executeCurrencyCode, settleCurrencyCode, commissionCurrencyCode, otherFeesCurrencyCode, isFlatRateCurrency);

        DoubleAttribute fxRateAttr = (DoubleAttribute) attributes.get(1217);

        if (fxRateAttr != null) {
            double fxRate = fxRateAttr.getDouble();
            settleFxRateField.setValue(fxRate);
        }

        StringAttribute trailingAttr = (StringAttribute) attributes.get(383);

        if (trailingAttr != null) {
            trailingField.setText(trailingAttr.getString());
        }

        StringAttribute description = (StringAttribute) attributes.get(508);

        if (description != null) {
            // This is kept so the description loaded from the attributes is available after the
            // combo selection changes.
            descriptionFromAttributes = description.getString();
            descriptionFieldCombo.setSelectedItem(descriptionFromAttributes);
        }

        StringAttribute notesAttr = (StringAttribute) attributes.get(1232);

        if (notesAttr != null) {
            allocNotesField.setText(notesAttr.getString());
        }
    }



    /**
     * A null value is stored as an empty string and others are trimmed, so the key is always
     * written; for example, " ABC " is stored as "ABC".
     */
    private void putStringAttribute(OrderAttributes attributes, int key, String value) {
        String strval = (value == null ? "" : value.trim());
        attributes.put(new StringAttribute(key, strval));
    }


    private void saveToActionAttributes(OrderAttributes attributes, OEMessage originalOrderMessage,
                                        ABCommissionInfo commissionInfo) {
        // Field 42 and field 9 are copied only when the original order message carries them.
        final OEField field = originalOrderMessage.findField(42);

        if (field != null) {
            putStringAttribute(attributes, 42, field.getDataAsString());
        }

        
        OEField allocParentId = originalOrderMessage.findField(9);

        if (allocParentId != null) {
           putStringAttribute(attributes, 9, allocParentId.getDataAsString());
        }

        final Attribute bunchIDAttribute = getBunchID(originalOrderMessage);

        if (bunchIDAttribute != null) {
            attributes.put(bunchIDAttribute.getID(), bunchIDAttribute);
        }

        final GregorianCalendar settleDate = getSettleDate();

        if (settleDate != null) {
            // The settle date goes under 1221 as raw OEFieldDateTime data built from epoch
            // milliseconds.
            final OEFieldDateTime dateTimeField = new OEFieldDateTime(1221, settleDate.getTimeInMillis());
            attributes.put(new RawAttribute(dateTimeField.getID(), dateTimeField.getData()));
        }

        putStringAttribute(attributes, 557, commissionInfo.getPrimaryCompany());
        putStringAttribute(attributes, 561, commissionInfo.getSecondaryCompanyName());
        putStringAttribute(attributes, 550, commissionInfo.getSecondaryCompanyNumber());
        putStringAttribute(attributes, 285, commissionInfo.getRefNode());
        attributes.put(new IntegerAttribute(60, getFromAccount()));

        // The long name goes to both 24 and 65345, and the short name to both 65346 and 145.
        final String longName = commissionInfo.getLongName();
        putStringAttribute(attributes, 24, longName);
        putStringAttribute(attributes, 65345, longName);

        final String shortName = commissionInfo.getShortName();
        putStringAttribute(attributes, 65346, shortName);
        putStringAttribute(attributes, 145, shortName);

        attributes.put(new IntegerAttribute(22, getNumShares()));
        attributes.put(new DoubleAttribute(68, getLegAveragePrice()));
        attributes.put(new DoubleAttribute(1222, getOriginalAveragePrice(originalOrderMessage)));

        final int accountType = getAccountTypeFromString((String) accountTypeCombo.getSelectedItem());
        attributes.put(new IntegerAttribute(87, accountType));

        if (solicitedCheckBox.isSelected()) {
            // Solicited is written only when checked, as integer value 8 under 127. Unchecked
            // writes nothing.
            attributes.put(new IntegerAttribute(127, 8));
        }

        attributes.put(new BooleanAttribute(507, discretionaryCheckBox.isSelected()));

        String refID = (String) refIDComboBox.getSelectedItem();

        // A blank or whitespace-only ref ID is left out entirely.
        if (refID != null) {
            refID = refID.trim();

            if (refID.length() > 0) {
                putStringAttribute(attributes, 104, refID);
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

        // If settle currency not chosen, default to execution.
        if (settleCurrencyCode == null) {
            settleCurrencyCode = executeCurrencyCode;
        }

        putStringAttribute(attributes, 1213, executeCurrencyCode);
        putStringAttribute(attributes, 1216, settleCurrencyCode);

        double fxRate = settleFxRateField.getDouble();
        attributes.put(new DoubleAttribute(1217, fxRate));

        // The no-commission flag is only ever written as true. Otherwise it is absent.
        if (allowNoCommission() && noCommissionCheckbox.isSelected()) {
            attributes.put(new BooleanAttribute(1007, true));
        }

        // The stored total (86) is the settle-currency value after any account min/max limits have
        // been applied.
        double commissionValue = totalCommPlusFeesField.getDouble();

        // Apply any min and max limits for the account, if present.
        ICommissionEvaluator commissionEvaluator = getCommissionEvaluator(commissionInfo, originalOrderMessage);

        if (commissionEvaluator != null) {
            commissionValue = commissionEvaluator.applyMinMaxLimits(commissionValue);
        }

        attributes.put(new DoubleAttribute(86, commissionValue));

        double execCommPlusFees = commissionValue;

        // Only the execution-currency copy is converted, by dividing by the settle FX rate and
        // rounding to 8 places; for example, 150.0 settle at rate 1.5 gives 100.0. The conversion
        // happens only when the two currency codes differ, the rate is above 1e-08 (so a zero or
        // near-zero rate never divides) and the commission is nonzero. Otherwise 1236 gets the
        // same value as 86.
        if (Util.notEqual(executeCurrencyCode, settleCurrencyCode) && fxRate > 1e-08 && commissionValue != 0) {
            // Do not change commissionValue; this is the settle value.
            execCommPlusFees = commissionValue / fxRate;
            execCommPlusFees = Util.strictRound(execCommPlusFees, 8);
        }

        attributes.put(new DoubleAttribute(1236, execCommPlusFees));

        // With no basis-points or flat-rate radio selected, the leg is saved as cents per share.
        // Basis points are saved whatever useBasisPoints is, but they are only loaded back when it
        // is set.
        int commissionType = 0;
        double commissionRate = 0;
        String commissionCurrency = null;

        if (basisPointsRadio.isSelected()) {
            commissionType = 894;
            commissionRate = basisPointsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }
        else if (flatRateRadio.isSelected()) {
            commissionType = 93;
            commissionRate = flatRateField.getDouble();

            if (flatRateCurrencyCombo.isSelectedSettleCurrency()) {
                commissionCurrency = settleCurrencyCode;
            }
            else {
                commissionCurrency = executeCurrencyCode;
            }
        }
        else {
            commissionType = 92;
            commissionRate = centsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }

        attributes.put(new IntegerAttribute(69, commissionType));
        // The commission type code also serves as the attribute ID for the rate (894, 93 or 92),
        // matching the keys that loadFromActionAttributes reads back.
        attributes.put(new DoubleAttribute(commissionType, commissionRate));
        // This is written directly rather than through putStringAttribute, so the currency code is
        // neither trimmed nor replaced by an empty string.
        attributes.put(new StringAttribute(1212, commissionCurrency));

        // Other fee stuff.
        String miscFeeType = feeTypeCombo.getSelectedFeeType();

        // With no fee type selected, none of 1215, 131, 1214, 1779 or 1780 is written.
        if (miscFeeType != null) {
            double miscFeeAmount = feeAmountField.getDouble();
            putStringAttribute(attributes, 1215, miscFeeType);
            attributes.put(new DoubleAttribute(131, miscFeeAmount));

            int otherRateType = -1;
            double otherRate = 0;
            String otherCurrency = null;

            if (feeCurrencyCombo.isSelectedSettleCurrency()) {
                otherCurrency = settleCurrencyCode;
            }
            else {
                otherCurrency = executeCurrencyCode;
            }

            // Rate type codes are 3 percent, 2 basis points, 1 cents per share and 0 flat or none,
            // matching the load side. Basis-points and cents-per-share fees always use the
            // execution currency, overriding the fee currency combo.
            if (otherFeeRate.isRateTypePercent()) {
                otherRateType = 3;
                otherRate = otherFeeRate.getRatePercentValue();
            }
            else if (otherFeeRate.isRateTypeBPS()) {
                otherRateType = 2;
                otherRate = otherFeeRate.getRateBPSValue();
                otherCurrency = executeCurrencyCode;
            }
            else if (otherFeeRate.isRateTypeCPS()) {
                otherRateType = 1;
                otherRate = otherFeeRate.getRateCPSValue();
                otherCurrency = executeCurrencyCode;
            }
            else {
                otherRateType = 0;
                otherRate = 0;
            }

            putStringAttribute(attributes, 1214, otherCurrency);
            attributes.put(new IntegerAttribute(1779, otherRateType));
            attributes.put(new DoubleAttribute(1780, otherRate));
        }

        // Unstructured trailing data.
        String trailing = trailingField.getText();

        // Trailing data, description and notes are stored untrimmed and only when non-empty.
        if (trailing != null && trailing.length() > 0) {
            attributes.put(new StringAttribute(383, trailing));
         } 


         String descString = (String) descriptionFieldCombo.getSelectedItem();

         if (descString != null && descString.length() > 0) {
            attributes.put(new StringAttribute(508, descString));
         }
         String notes = allocNotesField.getText();

        if (notes != null && notes.length() > 0) {

            attributes.put(new StringAttribute(1232, notes));
         }

         // Writes PayRep to attributes.
         if (payRepEnabled) {
            try 
            { 
               Object selection = payRepCombo.getSelectedItem();

               if (selection != null)
               {
                  attributes.put(new StringAttribute(1293, payRepCombo.getSelectedItem().toString()));
               }
               else if (payRepCombo.getItemCount() == 0 && editLegPayRepSelection != null)
               {
                  attributes.put(new StringAttribute(1293, editLegPayRepSelection));
               }

            }
            catch (Exception e) 
            { 
               e.printStackTrace(); 
            } 
         }

      }
}
