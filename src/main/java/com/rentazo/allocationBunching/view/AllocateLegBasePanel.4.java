package com.rentazo.allocationBunching.view;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.ParseException;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthFormattedTextFieldUI;
import javax.swing.text.JTextComponent;

/**
 * One allocation leg of an order: an account, its share of the quantity, and its commission and
 * fee inputs. Reads and writes of the shares and percent spinners detach their change listeners so
 * that programmatic updates do not trigger further recalculation.
 */
public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
    /**
     * Stays -1 until a leg index is assigned, and it is used as the suffix of every component
     * name.
     */
    private int legIndex = -1;

    private JComboBox accountCombo = null;

    private final JLabel legNumberField = new JLabel();

    private final JSpinner percentSpinner = new JSpinner();

    private final SizeIncrementEditor numSharesSpinner = new SizeIncrementEditor();

    private final NumberField avePriceField = new NumberField(avgPriceFormat);

    private final JTextField executeCurrencyField = new JTextField();

    private final JComboBox accountTypeCombo = new JComboBox();

    private final JCheckBox solicitedCheckBox = new JCheckBox();

    private final JCheckBox discretionaryCheckBox = new JCheckBox();

    private final RefIDComboBox refIDComboBox = new RefIDComboBox();

    private final NumberField settleFxRateField = new NumberField(formatFxRate);

    private final JPanel fxRatePanel = new JPanel();

    private final JCheckBox noCommissionCheckbox = new JCheckBox();

    private final JRadioButton centsRadio = new JRadioButton();

    private final JRadioButton basisPointsRadio = new JRadioButton();

    private final JRadioButton flatRateRadio = new JRadioButton();

    private final NumberField centsField = new NumberField(formatDoubleCents);

    private final NumberField basisPointsField = new NumberField(formatDoubleCents);

    private final NumberField flatRateField = new NumberField(formatDouble);

    private final FeeTypeComboBox feeTypeCombo = new FeeTypeComboBox(true, true);

    private final NumberField feeAmountField = new NumberField(formatDouble);

    // Other fees calculator button
    private final NColoredButton feeRateCalcButton = new NColoredButton();

    private final NumberField valueField = new NumberField(formatDouble);

    private final NumberField totalCommPlusFeesField = new NumberField(formatDouble);

    private final NumberField netMoneyField = new NumberField(formatDouble);

    private final JTextField trailingField = new JTextField();

    private final JComboBox descriptionFieldCombo = new JComboBox();

    private final JTextField allocNotesField = new JTextField();

    private final CurrencyCodeComboBox executeCurrencyCombo = new CurrencyCodeComboBox(false, false);

    private final CurrencyCodeComboBox settleCurrencyCombo = new CurrencyCodeComboBox(false, false);

    private final ExecuteSettleCurrencyComboBox flatRateCurrencyCombo = new ExecuteSettleCurrencyComboBox();

    private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();

    private final JComboBox payRepCombo = new JComboBox();

    private HashMap<AllocateFieldEnum, Component> fieldComponentMap = null;

    private final PercentSharesChangeListener percentChangeListener = new PercentSharesChangeListener();

    private final NumSharesChangeListener sharesChangeListener = new NumSharesChangeListener();

    private OEMessage origMessage = null;

    /**
     * Base for the conversion between percent and shares. A value of 0 or less makes the percent
     * 100 and every share count derived from a percent 0.
     */
    private int unallocatedQty = 0;

    private int numShares = 0;

    private double percentShares = 0.0;

    private double originalPercentShares = 0.0;

    private double avgPriceDefault = 0.0;

    private final OtherFeeRate otherFeeRate;

    private AllAccountsSelected accountsSelected;

    private boolean isIAP = false;

    private boolean payRepEnabled = UserData.getMasterUser().isFeatureEnabled(94);

    private String companyDefaultPayRep = null;

    private String editLegPayRepSelection = null;

    public int getLegIndex() {
        return legIndex;
    }

    private void initRadioOrCheckBox(AbstractButton radioOrCheckBox) {
        radioOrCheckBox.setMargin(new Insets(0, 0, 0, 0));
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
        radioOrCheckBox.setHorizontalTextPosition(SwingConstants.CENTER);
        radioOrCheckBox.setText("     ");
    }

    private void setComponentNames() {
        // Name each of the components...
        Component acntComboEditorComp = accountCombo.getEditor().getEditorComponent();
        // Component names end with legIndex so that each leg's controls can be told apart. This
        // needs legIndex set and accountCombo created before it runs.
        if (acntComboEditorComp != null) {
            acntComboEditorComp.setName("field.account." + legIndex);
        }

        payRepCombo.setName("field.pay.rep." + legIndex);

        percentSpinner.setName("field.percent." + legIndex);

        numSharesSpinner.setName("field.num.shares." + legIndex);

        avePriceField.setName("field.average.price." + legIndex);

        accountTypeCombo.setName("field.account.type." + legIndex);

        solicitedCheckBox.setName("field.solicited." + legIndex);

        discretionaryCheckBox.setName("field.discretionary." + legIndex);

        centsRadio.setName("field.cents." + legIndex);

        flatRateRadio.setName("field.flat.fee." + legIndex);

        basisPointsRadio.setName("field.basis.points." + legIndex);

        feeTypeCombo.setName("field.fee.type." + legIndex);

        descriptionFieldCombo.setName("field.descriptions." + legIndex);

        allocNotesField.setName("field.allocnotes." + legIndex);
    }


    public HashMap<AllocateFieldEnum, Component> getFieldComponentMap() {
        // The map is built once, on the first call. isIAP, payRepEnabled and the executed-currency
        // conditions are read only then, so changing them afterwards does not change the map.
        if (fieldComponentMap == null) {
            fieldComponentMap = new HashMap<AllocateFieldEnum, Component>();
            fieldComponentMap.put(AllocateFieldEnum.LEG_NUMBER, legNumberField);
            fieldComponentMap.put(AllocateFieldEnum.ACCOUNT_FIELD, accountCombo);
            // When a key is left out, get() returns null, the same as for the placeholder below.
            // Callers must handle null components.
            if (!isIAP) { // We won't allow changing the percentage for IAP trades
                fieldComponentMap.put(AllocateFieldEnum.PERCENT_FIELD, percentSpinner);
            }
            if (payRepEnabled) { // Only show the PayRep field when the feature is enabled
                fieldComponentMap.put(AllocateFieldEnum.PAY_REP_FIELD, payRepCombo);
            }
            fieldComponentMap.put(AllocateFieldEnum.SHARES_FIELD, numSharesSpinner);
            fieldComponentMap.put(AllocateFieldEnum.AVERAGE_PRICE_FIELD, avePriceField);
            if (canOverrideAveragePriceDisregardAllocationMethod() && isEnableCurrencyChoosing()) {
                fieldComponentMap.put(AllocateFieldEnum.EXECUTED_CURRENCY_FIELD, executeCurrencyCombo);
            } else {
                fieldComponentMap.put(AllocateFieldEnum.EXECUTED_CURRENCY_FIELD, executeCurrencyField);
            }
            fieldComponentMap.put(AllocateFieldEnum.ACCOUNT_TYPE_FIELD, accountTypeCombo);
            fieldComponentMap.put(AllocateFieldEnum.SOLICITED_FIELD, solicitedCheckBox);
            fieldComponentMap.put(AllocateFieldEnum.DISCRETIONARY_FIELD, discretionaryCheckBox);
            fieldComponentMap.put(AllocateFieldEnum.REF_ID_FIELD, refIDComboBox);
            fieldComponentMap.put(AllocateFieldEnum.SETTLE_CURRENCY_FIELD, settleCurrencyCombo);
            fieldComponentMap.put(AllocateFieldEnum.SETTLE_FX_RATE_FIELD, fxRatePanel);
            fieldComponentMap.put(AllocateFieldEnum.NO_COMMISSION_FIELD, noCommissionCheckbox);
            fieldComponentMap.put(AllocateFieldEnum.CENTS_SHARE_RADIO, centsRadio);
            fieldComponentMap.put(AllocateFieldEnum.CENTS_SHARE_FIELD, centsField);
            fieldComponentMap.put(AllocateFieldEnum.BASIS_POINTS_RADIO, basisPointsRadio);
            fieldComponentMap.put(AllocateFieldEnum.BASIS_POINTS_FIELD, basisPointsField);
            fieldComponentMap.put(AllocateFieldEnum.FLAT_FEE_RADIO, flatRateRadio);
            fieldComponentMap.put(AllocateFieldEnum.FLAT_FEE_FIELD, flatRateField);
            fieldComponentMap.put(AllocateFieldEnum.FLAT_FEE_CURRENCY_FIELD, flatRateCurrencyCombo);
            fieldComponentMap.put(AllocateFieldEnum.OTHER_FEE_TYPE_FIELD, feeTypeCombo);
            // Place holder, no component
            fieldComponentMap.put(AllocateFieldEnum.OTHER_FEE_CHECKBOX, null);
            fieldComponentMap.put(AllocateFieldEnum.OTHER_FEE_AMOUNT_FIELD, feeAmountField);
            fieldComponentMap.put(AllocateFieldEnum.OTHER_FEE_CURRENCY_FIELD, feeCurrencyCombo);
            fieldComponentMap.put(AllocateFieldEnum.OTHER_FEE_CALCULATOR, feeRateCalcButton);
            fieldComponentMap.put(AllocateFieldEnum.VALUE_FIELD, valueField);
            fieldComponentMap.put(AllocateFieldEnum.TOTAL_COMMISSION_FIELD, totalCommPlusFeesField);
            fieldComponentMap.put(AllocateFieldEnum.NET_MONEY_SETTLE_FIELD, netMoneyField);
            fieldComponentMap.put(AllocateFieldEnum.TRAILING_FIELD, trailingField);
            fieldComponentMap.put(AllocateFieldEnum.DESCRIPTION_FIELD, descriptionFieldCombo);
            fieldComponentMap.put(AllocateFieldEnum.ALLOC_NOTES_FIELD, allocNotesField);
        }

        return fieldComponentMap;
    }

    // Selects the default account holding the from-account, else (for SAC) the first one holding it, else the first item.
    private void setSelectedIndexToParent() {
        // Priority order: the default account holding the from-account, then (SAC only) the first
        // one holding it, then index 0. The loop stops at the first default match, so a later
        // default is never chosen.
        int firstMatchIndex = -1;
        int defaultMatchIndex = -1;
        int accountNum = getFromAccount();
        for (int i = 0; i < accountCombo.getItemCount(); i++) {
            Object obj = accountCombo.getItemAt(i);
            if (obj instanceof ABCommissionInfo) {
                ABCommissionInfo info = (ABCommissionInfo) obj;

                if (info.hasAccount(accountNum)) {
                    if (firstMatchIndex == -1) {
                        firstMatchIndex = i;
                    }
                    if (info.isDefaultAccount()) {
                        defaultMatchIndex = i;
                        break;
                    }
                }
            }
        }

        if (accountCombo.getItemCount() > 0) {
            if (defaultMatchIndex != -1 && defaultMatchIndex < accountCombo.getItemCount()) {
                accountCombo.setSelectedIndex(defaultMatchIndex);
            } else if (CompanyBrand.isSAC() && firstMatchIndex != -1 && firstMatchIndex < accountCombo.getItemCount()) {
                accountCombo.setSelectedIndex(firstMatchIndex);
            } else {
                accountCombo.setSelectedIndex(0);
            }

            // This check sees the selection made above, before any IAP override below.
            if (accountsSelected != null) {
                accountsSelected.checkAccountStatus();
            }
        }
        // For IAP, select the matching account name for the leg
        if (isIAP) {
            OEField oeField = origMessage.findField(104);
            String refID = oeField.getDataAsString();

            for (int i = 0; i < accountCombo.getItemCount(); i++) {
                String item = ((ABCommissionInfo) accountCombo.getItemAt(i)).getLongName();
                if (refID.equals(item)) {
                    accountCombo.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    public void setPayReps() {
        OEMessage payRepMessage = null;

        // Setup message to request the pay reps for the company
        payRepMessage = OEMessageFactory.createOEMessage(1292);
        payRepMessage.setLong(495, UserDataImpl.getCompanyId());

        // Send the request.
        OEServerConnection.sendMessage(payRepMessage);
    }

    public void loadSelectedPayRep(String loadingSelection) {
        // A null argument keeps any previously stored edit selection instead of clearing it.
        if (loadingSelection != null) {
            editLegPayRepSelection = loadingSelection;
        }
        this.setSelectedPayRep(false);
    }

    /**
     * Priority order: stored edit selection, the account's default pay rep, the company default,
     * then the first item. Each fallback runs only while nothing is selected. Without
     * updateWithDefault, an existing selection is kept unless the edit selection matches.
     */
    public void setSelectedPayRep(boolean updateWithDefault) {
        if (payRepCombo == null || payRepCombo.getItemCount() == 0) {
            return;
        }
        if (updateWithDefault) {
            payRepCombo.setSelectedIndex(-1);
        }

        if (editLegPayRepSelection != null) {
            for (int i = 0; i < payRepCombo.getItemCount(); i++) {
                if (editLegPayRepSelection.equals(payRepCombo.getItemAt(i).toString())) {
                    payRepCombo.setSelectedIndex(i);
                    break;
                }
            }
        }

        // Try the current Account (leg) settings
        ABCommissionInfo commissionInfo = this.getSelectedAccountCommissionInfo();
        String defPayRep = commissionInfo.getDefaultPayRep();
        if (payRepCombo.getSelectedIndex() == -1 && Util.isNotEmpty(defPayRep, true)) {
            for (int i = 0; i < payRepCombo.getItemCount(); i++) {
                if (defPayRep.equals(payRepCombo.getItemAt(i).toString())) {
                    payRepCombo.setSelectedIndex(i);
                    break;
                }
            }
        }

        // Default to the Company setting;
        if (payRepCombo.getSelectedIndex() == -1 && Util.isNotEmpty(companyDefaultPayRep, true)) {
            for (int i = 0; i < payRepCombo.getItemCount(); i++) {
                if (companyDefaultPayRep.equals(payRepCombo.getItemAt(i).toString())) {
                    payRepCombo.setSelectedIndex(i);
                    break;
                }
            }

        }

        // Fall back to the first item in the list
        if (payRepCombo.getSelectedIndex() == -1) {
            payRepCombo.setSelectedIndex(0);
        }
    }

    /**
     * Commits any pending edit of the share spinner and stores its value.
     * 
     * @return the number of shares set in the share box
     */
    private int getUpdatedNumShares() {

        // A parse failure is ignored, so the spinner keeps and returns its last committed value.
        try {
            numSharesSpinner.commitEdit();
        } catch (ParseException e) {

        }

        Number sharesValue = (Number) numSharesSpinner.getValue();

        numShares = sharesValue.intValue();
        return numShares;
    }

    public int getNumShares() {
        return this.numShares;
    }

    /**
     * The listener is detached while the value is set and totals are recomputed, so that this
     * change does not re-enter the shares listener.
     */
    public void setNumShares(int shareVal) {
        this.numShares = shareVal;
        this.numSharesSpinner.removeChangeListener(sharesChangeListener);
        this.numSharesSpinner.setValue(shareVal);
        this.computeTotals(true);
        this.numSharesSpinner.addChangeListener(sharesChangeListener);
    }

    private double getUpdatedPercentShares() {
        try {
            percentSpinner.commitEdit();
        } catch (ParseException e) {
            // do nothing
        }

        Number percentValue = (Number) percentSpinner.getValue();
        percentShares = percentValue.doubleValue();
        return percentShares;
    }

    public double getPercentShares() {
        return percentShares;
    }

    public void setPercentShares(double percentVal) {
        this.percentShares = percentVal;
        // The listener is detached so that setting the percent does not recompute shares from it.
        this.percentSpinner.removeChangeListener(percentChangeListener);
        this.percentSpinner.setValue(percentVal);
        this.percentSpinner.addChangeListener(percentChangeListener);
    }

    public double getOriginalPercentShares() {
        return originalPercentShares;
    }

    public void setOriginalPercentShares(double percentVal) {
        this.originalPercentShares = percentVal;
    }

    /**
     * This returns the share as a percent of unallocatedQty, for example 250 of 1000 gives 25.0.
     * If unallocatedQty is 0 or less, it returns 100.
     */
    protected double getPercentFromShares(int shares) {
        double returnVal = 100;
        if (unallocatedQty > 0) {
            returnVal = ((double) shares / unallocatedQty) * 100;
        }
        return returnVal;
    }

    /**
     * Rounds to the nearest whole share with Math.round. For example, 1000 at 33.35 percent gives
     * 333.5, which becomes 334.
     */
    private int getSharesFromPercent(double percent) {
        return (int) Math.round(unallocatedQty * (percent / 100.0));
    }

    public void setPercentBackround(final boolean percentChanged) {
        JComponent editor = percentSpinner.getEditor();
        int c = editor.getComponentCount();
        for (int i = 0; i < c; i++) {
            Component comp = editor.getComponent(i);
            if (comp instanceof JTextComponent) {
                // Nimbus paints text fields through Synth, which does not use setBackground.
                // Instead, a UI that fills the highlight itself is installed, and each call
                // installs a new one.
                if (LookAndFeelUtil.isLookAndFeelNimbus()) {
                    ((JTextComponent) comp).setUI(new SynthFormattedTextFieldUI() {
                        @Override
                        protected void paint(SynthContext context, Graphics g) {
                            g.setColor((percentChanged) ? Color.RED : null);
                            g.fillRect(3, 3, getComponent().getWidth() - 3, getComponent().getHeight() - 6);
                            super.paint(context, g);
                        }
                    });
                }
                else {
                    comp.setBackground(percentChanged ? Color.RED : null);
                }
            }
        }
    }

    public void setAveragePriceDefault(double avePrice, boolean setInField) {
        this.avgPriceDefault = avePrice;
        if ((setInField) && (avePriceField != null)) {
            setAvgPriceWithPrecision(avePrice);
        }
    }

    public double getLegAveragePrice() {
        // The typed field price is used only when overriding is allowed. Otherwise the stored
        // default is returned.
        double price = avgPriceDefault;
        if (canOverrideAveragePrice() && (avePriceField != null)) {
            price = avePriceField.getDouble();
        }

        return price;
    }

    /**
     * @param tradeMessage
     *            Uses the average price from this trade message, falling back to the original message.
     * @return The trade's average price if it could be found, or 0.
     */
    private double getOriginalAveragePrice(OEMessage tradeMessage) {
        // Lookup order: trade message field 1222, then its field 68, then the same two fields on
        // origMessage. The result is 0 when none is found.
        OEField oeField = null;
        double price = 0;
        if (tradeMessage != null) {
            oeField = tradeMessage.findField(1222);
            if (oeField == null) {
                oeField = tradeMessage.findField(68);
            }
        }
        if ((oeField == null) && (this.origMessage != null)) {
            oeField = this.origMessage.findField(1222);
            if (oeField == null) {
                oeField = this.origMessage.findField(68);
            }
        }
        if (oeField != null) {
            price = oeField.getDataAsDouble();
        }
        return price;
    }

    public void setAccountType(int iAcctType) {
        String acctTypeStr = getStringFromAccountType(iAcctType);

        // The colors are saved before the selection and restored after it, so selecting an account
        // type leaves the combo looking as it did.
        Color background = this.accountTypeCombo.getBackground();
        Color foreground = this.accountTypeCombo.getForeground();

        this.accountTypeCombo.setSelectedItem(acctTypeStr);
        this.accountTypeCombo.setBackground(background);
        this.accountTypeCombo.setForeground(foreground);
    }

    private void initFieldDefaults() {
        // Shares are read first because the percent is derived from them.
        int shares = getUpdatedNumShares();
        double percent = this.getPercentFromShares(shares);
        setPercentShares(percent);

        setAveragePriceDefault(avgPriceDefault, true);

        accountTypeCombo.setSelectedItem(null);
        discretionaryCheckBox.setSelected(false);
        solicitedCheckBox.setSelected(false);

        refIDComboBox.setSelectedItem(null);
        // The FX rate resets to 1.
        settleFxRateField.setValue((double) 1);
        centsField.setValue(0);
        flatRateField.setValue(0);
        flatRateCurrencyCombo.selectSettleCurrency();
        feeTypeCombo.setSelectedFeeType(null);
        setFeeAmountQuietly((double) 0);
        otherFeeRate.resetDefaultsAll();
        feeCurrencyCombo.selectSettleCurrency();
        trailingField.setText("");
        descriptionFieldCombo.setSelectedItem(null);
        allocNotesField.setText("");

        // This runs after the resets so that values from the original message replace the blanks.
        // The account defaults are applied last.
        this.loadDefaultsFromOriginalMessage();

        initAllocationAccountDefaults(true, true);
    }
}
