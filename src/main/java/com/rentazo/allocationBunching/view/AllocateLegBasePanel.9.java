package com.rentazo.allocationBunching.view;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import com.rentazo.util.Util;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel holding the allocation controls for one leg of a trade, which it writes into an allocation
 * message.
 */
public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    private static boolean allocMethodSupported;

    private final SizeIncrementEditor numSharesSpinner = new SizeIncrementEditor();

    /**
     * combo containing account types
     */
    private final JComboBox accountTypeCombo = new JComboBox<>();

    /**
     * check box for whether or not the solicited flag should be set
     */
    private final JCheckBox solicitedCheckBox = new JCheckBox();
    /**
     * check box for whether or not the discretionary flag should be set
     */
    private final JCheckBox discretionaryCheckBox = new JCheckBox();
    /**
     * combo containing the ref connection IDs
     */
    private final RefIDComboBox refIDComboBox = new RefIDComboBox();
    
    /**
     * field for the rate to convert from execute to settle currency.
     */
    private final NumberField settleFxRateField = new NumberField(AllocateLegBasePanel.formatFxRate);

    /**
     * check box indicating whether or not the symbol has no associated commission
     */
    private final JCheckBox noCommissionCheckbox = new JCheckBox();

    /**
     * radio button for basis points
     */
    private final JRadioButton basisPointsRadio = new JRadioButton();
    /**
     * radio button for flat rate
     */
    private final JRadioButton flatRateRadio = new JRadioButton();

    /**
     * display field for the number of cents charged for each share of the leg
     */
    private final NumberField centsField = new NumberField(AllocateLegBasePanel.formatDoubleCents);

    /**
     * field containing the number of basis points charged for the leg
     */
    private final NumberField basisPointsField = new NumberField(AllocateLegBasePanel.formatDoubleCents);

    /**
     * field containing the flat rate charged for the leg (if flat rate radio button is selected)
     */
    private final NumberField flatRateField = new NumberField(AllocateLegBasePanel.formatDouble);

    /**
     * Fee Type combo box
     */
    private final FeeTypeComboBox feeTypeCombo = new FeeTypeComboBox(true, true);

    /**
     * Fee Amount field
     */
    private final NumberField feeAmountField = new NumberField(AllocateLegBasePanel.formatDouble);

    /**
     * Fee Rate Calculator button
     */
    private final NColoredButton feeRateCalcButton = new NColoredButton();

    /**
     * total commission + fees for this leg
     */
    private final NumberField totalCommPlusFeesField = new NumberField(AllocateLegBasePanel.formatDouble);

    /**
     * Trailing Description field
     */
    private final JTextField trailingField = new JTextField();

    /**
     * Description Field combo box
     */
    private final JComboBox descriptionFieldCombo = new JComboBox<>();

    /**
     * Allocation Notes field
     */
    private final JTextField allocNotesField = new JTextField();

    /**
     * The combo containing the execute currency
     */
    private final CurrencyCodeComboBox executeCurrencyCombo = new CurrencyCodeComboBox(false, false);

    /**
     * The combo containing the settle currency
     */
    private final CurrencyCodeComboBox settleCurrencyCombo = new CurrencyCodeComboBox(false, false);

    /**
     * The currency combo on the Flat Rate field that lets the user choose between execute and settle currency
     */
    private final ExecuteSettleCurrencyComboBox flatRateCurrencyCombo = new ExecuteSettleCurrencyComboBox();

    /**
     * The currency combo on the Fee field that lets the user choose between execute and settle currency
     */
    private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();
    
    /** IAP pay rep combo box */
    private final JComboBox payRepCombo = new JComboBox<>();

    /**
     * parent panel for a multi-leg trade
     */
    private final MultiAllocateAccountPanel parentPanelMulti;
    /**
     * parent panel for a single-leg trade
     */
    private final AllocateAccountPanel parentPanelSingle;
    

    /**
     * the original bunch message for this leg
     */
    private OEMessage origMessage = null;

    /**
     * true while other fees are being calculated, so fee field changes are not recalculated
     */
    private boolean inCalculateOtherFees = false;

    /**
     * the rate details of the other fee
     */
    private final OtherFeeRate otherFeeRate;

    /**
     * true if this leg is a member of an individual account performance (IAP) bunch within a multi-allocation bunch.
     */
    private boolean isIAP = false;
    
    /**
     * true if Settle Pay Rep is enabled
     */
    private boolean payRepEnabled = UserData.getMasterUser().isFeatureEnabled(94);
    
    /** stores the selected pay rep for edit legs that do not receive pay reps */
    private String editLegPayRepSelection = null;

    /**
     * Fills the allocation message from this leg's controls
     *
     * @param abInfo          The commission info of the account being allocated to
     * @param allocMessage    The allocation message to fill
     * @param originalMessage The original bunch/trade for this leg
     * @param fromAccount     The account that is being allocated away from
     * @param legNumber       The sequential (1-based) number of this leg within the trade
     * @param numberOfLegs    The number of legs within the trade
     * @param allocationMethod method of allocation utilized
     * @return the filled allocation message
     */
    private OEMessage saveToAllocationMessage(ABCommissionInfo abInfo, OEMessage allocMessage, OEMessage originalMessage, int fromAccount, int legNumber, int numberOfLegs, int allocationMethod)
    {
        // Field 247 is preferred; field 85 is used only when the original has no field 247.
        OEField bunchField = originalMessage.findField(247);
        if (bunchField == null)
        {
            bunchField = originalMessage.findField(85);
        }
        allocMessage.replaceField(bunchField);
        allocMessage.replaceField(originalMessage.findField(26));

        OEField symbolField = originalMessage.findField(19);
        // The symbol is rebuilt as a string field from its display form rather than copied as the
        // original field.
        allocMessage.replaceField(new OEFieldString(19, symbolField.getDisplayString()));

        allocMessage.replaceField(OESettingsData.getIDNum());
        allocMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        allocMessage.replaceField(originalMessage.findField(42));
        allocMessage.replaceField(originalMessage.findField(9));

        GregorianCalendar dc = getSettleDate();
        if (dc != null)
        {
            OEFieldDateTime dateTimeField = new OEFieldDateTime(1221, dc.getTimeInMillis());
            allocMessage.replaceField(dateTimeField);
        }
        allocMessage.replaceField(new OEFieldLong(60, fromAccount));

        allocMessage.replaceField(new OEFieldString(24, abInfo.getLongName()));
        allocMessage.replaceField(new OEFieldString(65345, abInfo.getLongName()));
        allocMessage.replaceField(new OEFieldString(65346, abInfo.getDisplayName()));
        allocMessage.replaceField(new OEFieldString(145, abInfo.getDisplayName()));
        allocMessage.replaceField(new OEFieldString(557, abInfo.getPrimaryCompany()));
        allocMessage.replaceField(new OEFieldString(561, abInfo.getSecondaryCompanyName()));
        allocMessage.replaceField(new OEFieldString(550, abInfo.getSecondaryCompanyNumber()));
        allocMessage.replaceField(new OEFieldString(285, abInfo.getRefNode()));
        allocMessage.replaceField(new OEFieldLong(678, numberOfLegs));
        allocMessage.replaceField(new OEFieldLong(682, legNumber));

        int qtyShares = getNumShares();
        allocMessage.replaceField(new OEFieldLong(22, qtyShares));
        allocMessage.replaceField(new OEFieldPrice(68, getLegAveragePrice()));
        allocMessage.replaceField(new OEFieldPrice(1222, getOriginalAveragePrice(originalMessage)));

        int accountType = getAccountTypeFromString((String) accountTypeCombo.getSelectedItem());
        allocMessage.replaceField(new OEFieldAccountType(accountType));

        if (solicitedCheckBox.isSelected())
        {
            allocMessage.replaceField(new OEFieldLong(127, 8));
        }

        allocMessage.replaceField(new OEFieldBoolean(507, discretionaryCheckBox.isSelected()));

        // allocMethodSupported is static, so this applies to every leg panel at once. When it is
        // false the caller's method is replaced by 1.
        if (!allocMethodSupported)
            allocationMethod = 1; //default to leg allocation bc user can't specify
        allocMessage.replaceField(new OEFieldLong(1233, allocationMethod));
        String refID = (String) refIDComboBox.getSelectedItem();
        if (refID != null)
        {
            refID = refID.trim();
            if (refID.length() > 0)
            {
                allocMessage.replaceField(new OEFieldString(104, refID));
            }
        }

        String executeCurrencyCode = null;
        String settleCurrencyCode = null;

        Currency executeCurrency = executeCurrencyCombo.getSelectedCurrency();
        if (executeCurrency != null)
        {
            executeCurrencyCode = executeCurrency.getName();
        }
        Currency settleCurrency = settleCurrencyCombo.getSelectedCurrency();
        if (settleCurrency != null)
        {
            settleCurrencyCode = settleCurrency.getName();
        }
        // With no settle currency chosen the leg settles in the execute currency, so field 1216 is
        // null only when no execute currency is chosen either.
        if (settleCurrencyCode == null)
        {
            settleCurrencyCode = executeCurrencyCode;
        }
        
        allocMessage.replaceField(new OEFieldString(1213, executeCurrencyCode));
        allocMessage.replaceField(new OEFieldString(1216, settleCurrencyCode));

        double fxRate = settleFxRateField.getDouble();
        allocMessage.replaceField(new OEFieldDouble(1217, fxRate));

        double commPlusFees = totalCommPlusFeesField.getDouble();
        // Only the message is zeroed here; the total field on screen keeps its value.
        if (qtyShares <= 0) // no quantity means no charges
        {
            commPlusFees = 0;
        }
        
        // If the operator checked the No Commission check box, set the field.
        if (allowNoCommission() && noCommissionCheckbox.isSelected())
        {
            allocMessage.replaceField(new OEFieldBoolean(1007, true));
        }

        allocMessage.replaceField(new OEFieldDouble(86, commPlusFees));

        double execCommPlusFees = commPlusFees;

        // if the settle currency is different from the execute currency and...
        // 1. the fxRate is greater than 0
        // 2. the commission + fees is not 0
        // so that we don't divide by 0, adjust the execCommPlusFees.
        if (Util.notEqual(executeCurrencyCode, settleCurrencyCode) &&
                fxRate > .00000001 &&
                commPlusFees != 0)
        {
            // Totals are in the settle currency, so dividing by the rate gives the
            // execute-currency amount; for example, 150.00 at a rate of 1.5 becomes 100.00. The
            // 0.00000001 floor keeps a blank or zero rate from dividing by zero. When the
            // currencies match, the settle total is copied unchanged.
            execCommPlusFees = commPlusFees / fxRate;
            execCommPlusFees = Util.strictRound(execCommPlusFees, 8);
        }
        allocMessage.replaceField(new OEFieldDouble(1236, execCommPlusFees));

        // Clear any earlier commission currency before it is set below.
        allocMessage.deleteField(1212);

        // figure out which commission type is selected, and set the appropriate data on the message.
        // NOTE: that cents will be the default commission type.
        int commissionType = 0;
        double commissionRate = 0;
        String commissionCurrency = null;
        if (basisPointsRadio.isSelected())
        {
            commissionType = 894;
            commissionRate = basisPointsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }
        else if (flatRateRadio.isSelected())
        {
            commissionType = 93;
            commissionRate = flatRateField.getDouble();
            if (flatRateCurrencyCombo.isSelectedSettleCurrency())
            {
                commissionCurrency = settleCurrencyCode;
            }
            else
            {
                commissionCurrency = executeCurrencyCode;
            }
        }
        else
        {
            commissionType = 92;
            commissionRate = centsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }

        allocMessage.replaceField(new OEFieldLong(69, commissionType));
        // The commission type code is also the number of the field that carries the rate. The
        // cents rate goes in field 92, basis points in 894 and flat rate in 93, and field 69
        // records which one applies.
        allocMessage.replaceField(new OEFieldDouble(commissionType, commissionRate));
        allocMessage.replaceField(new OEFieldString(1212, commissionCurrency));
        
        // No fee type selected: clear the fee fields; otherwise set them from the fee controls.
        String miscFeeType = feeTypeCombo.getSelectedFeeType();
        // Even with no fee type, every fee field is written: empty type, zero amount, zero rate
        // type and rate, and the settle currency. Nothing from an earlier fill of the same message
        // survives.
        if (miscFeeType == null)
        {
            allocMessage.replaceField(new OEFieldString(1215, ""));
            allocMessage.replaceField(new OEFieldDouble(131, 0));
            allocMessage.replaceField(new OEFieldString(1214, settleCurrencyCode));
            allocMessage.replaceField(new OEFieldLong(1779, 0));
            allocMessage.replaceField(new OEFieldDouble(1780, 0));
        } 
        else 
        {
            allocMessage.replaceField(new OEFieldString(1215, miscFeeType));
            double otherFee = feeAmountField.getDouble();
            allocMessage.replaceField(new OEFieldDouble(131, otherFee));

            int otherRateType = -1;
            double otherRate = 0;
            // The fee currency follows the fee currency combo, except for BPS and CPS rates,
            // which are in the execute currency.
            String otherCurrency = null;
            if (feeCurrencyCombo.isSelectedSettleCurrency())
            {
                otherCurrency = settleCurrencyCode;
            }
            else
            {
                otherCurrency = executeCurrencyCode;
            }

            // Percent rates keep the currency from the fee currency combo, while basis-point and
            // cents-per-share rates are always sent in the execute currency. Any other rate type
            // is sent as 0 with a rate of 0.
            if (otherFeeRate.isRateTypePercent())
            {
                otherRateType = 3;
                otherRate = otherFeeRate.getRatePercentValue();
            }
            else if (otherFeeRate.isRateTypeBPS())
            {
                otherRateType = 2;
                otherRate = otherFeeRate.getRateBPSValue();
                otherCurrency = executeCurrencyCode;
            }
            else if (otherFeeRate.isRateTypeCPS())
            {
                otherRateType = 1;
                otherRate = otherFeeRate.getRateCPSValue();
                otherCurrency = executeCurrencyCode;
            }
            else
            {
                otherRateType = 0;
            }

            allocMessage.replaceField(new OEFieldString(1214, otherCurrency));
            allocMessage.replaceField(new OEFieldLong(1779, otherRateType));
            allocMessage.replaceField(new OEFieldDouble(1780, otherRate));
        }

        if (trailingField.getText().length() > 0)
        {
            allocMessage.replaceField(new OEFieldString(383, trailingField.getText()));
        }

        // Deleted first so that an empty description combo leaves no description in the message at
        // all.
        allocMessage.deleteField(508); 

        String descString = (String) descriptionFieldCombo.getSelectedItem();
        if (descString != null && descString.length() > 0)
        {
            allocMessage.replaceField(new OEFieldString(508, descString));
        }

        if (allocNotesField.getText().length() > 0)
        {
            allocMessage.replaceField(new OEFieldString(1232, allocNotesField.getText()));
        }

        if (isIAP)
        {
            allocMessage.replaceField(new OEFieldBoolean(1248, true));
        }
                
        if (payRepEnabled)
        {
            try
            {
                // use the selected pay rep, or the stored one for edit legs without pay reps
                Object selection = payRepCombo.getSelectedItem();
                
                // The stored edit-leg selection is used only when the combo has no items; a combo
                // with items but no selection writes nothing. Any exception is printed, and field
                // 1293 is not set by this step.
                if (selection != null)
                {
                    allocMessage.replaceField(new OEFieldString(1293, payRepCombo.getSelectedItem().toString()));
                }
                else if (payRepCombo.getItemCount() == 0 && editLegPayRepSelection != null)
                {
                    allocMessage.replaceField(new OEFieldString(1293, editLegPayRepSelection));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return allocMessage;
    }  
  
    private class QtyKeyListener implements KeyListener{

        @Override
        public void keyPressed(KeyEvent e) {
            // do nothing
        }

        @Override
        public void keyReleased(KeyEvent keyEvent) {
            // The spinner's editor must be a JSpinner.NumberEditor or this cast throws.
            JFormattedTextField textField = ((JSpinner.NumberEditor) numSharesSpinner.getEditor()).getTextField();

            //
            // If a paste occurred or key 'K|k' was pressed then updated qty field.
            // If a digit 0-9 was pressed then commit value
            // otherwise if the field text is invalid reset it back to what it was.
            //
            char keyChar = keyEvent.getKeyChar();

            // K and Ctrl+V are checked first so that a shorthand or pasted value is parsed in
            // full. Digits are committed at once, and backspace or delete commits only when the
            // remaining text parses.
            if (wasKPressed(keyChar) || wasPasted(keyEvent) ){
                updateQtyField(textField);
            } else if (isDigit(keyChar)) {
                try {
                    textField.commitEdit();
                    textField.setCaretPosition(textField.getText().length());
                } catch (ParseException e) {
                    // Resetting to the current value discards the uncommitted text and shows the
                    // last committed quantity again.
                    textField.setValue(textField.getValue());
                    textField.setCaretPosition(textField.getText().length());
                }
            } else if (wasBackSpaceOrDelete(keyChar)) {
                try {
                    if (textField.isEditValid()) {
                        int pos = textField.getCaretPosition();
                        textField.commitEdit();
                        // The caret is clamped because committing may reformat the text and make
                        // it shorter than the old caret position.
                        textField.setCaretPosition((pos <= textField.getText().length()) ? pos : textField.getText().length());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        private void updateQtyField(JFormattedTextField textField) {
            int newSize = 0;
            int multiplier = 1000;
            // The spinner's number is cast to Integer, so the spinner must hold Integer values.
            int oldQty = (Integer) numSharesSpinner.getNumber();
            int updatedQty = formatQty(textField.getText());

            // Integer.MAX_VALUE from formatQty marks unparsable text and is passed through without
            // the multiplier. Otherwise a trailing K multiplies by 1000, so "12k" becomes 12 and
            // then 12000.
            newSize = (updatedQty == Integer.MAX_VALUE) ?
                    Integer.MAX_VALUE :
                    (useMultiplier(textField.getText())) ?
                            updatedQty * multiplier : updatedQty;

            try {
                textField.setValue(newSize);
                textField.commitEdit();
                textField.setCaretPosition(textField.getText().length());
            } catch (ParseException e1) {
                // If the new value cannot be committed, the quantity held before the edit is
                // restored.
                textField.setValue(oldQty);
                textField.setCaretPosition(textField.getText().length());
            }
        }

        private int formatQty(String text){
            int updated = Integer.MAX_VALUE;

            // Commas are grouping separators, so "1,500" parses as 1500. When the text ends in K,
            // every K is stripped, leaving only digits for the multiplier to scale.
            text = text.replaceAll(",","");
            if(text.matches(".*[K|k]$")){
                text = text.replaceAll("[K|k]","");
            }

            try{
                updated = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // not a number: keep Integer.MAX_VALUE as the marker
            }
            return updated;
        }

        @Override
        public void keyTyped(KeyEvent keyEvent ) {
            char keyChar = keyEvent.getKeyChar();
            // Only digits and K get through when typed, so commas and any other characters can
            // arrive only by paste.
            if (!validKeyPressed(keyChar)){
                keyEvent.consume();
            }
        }

        private boolean validKeyPressed(char keyPressed) {
            Pattern pattern = Pattern.compile("[\\d|K|k]");
            Matcher matcher = pattern.matcher(String.valueOf(keyPressed));
            return matcher.matches();
        }

        private boolean wasKPressed(char keyPressed) {
            Pattern pattern = Pattern.compile("[K|k]");
            Matcher matcher = pattern.matcher(String.valueOf(keyPressed));
            return matcher.matches();
        }

        private boolean isDigit(char keyPressed) {
            Pattern pattern = Pattern.compile("[\\d]");
            Matcher matcher = pattern.matcher(String.valueOf(keyPressed));
            return matcher.matches();
        }

        private boolean wasPasted(KeyEvent keyEvent) {
            boolean wasPasted = true;
            wasPasted &= keyEvent.isControlDown();
            // 86 is the key code of V, so this detects Ctrl+V.
            wasPasted &= keyEvent.getKeyCode() == 86;
            return wasPasted;
        }

        private boolean wasBackSpaceOrDelete(char keyPressed) {
            // 127 is the delete character and 8 the backspace character.
            return keyPressed == 127 || keyPressed == 8;
        }

        private boolean useMultiplier(String text) {
            // The whole text, with commas removed, must be digits followed by a single K; a bare K
            // gets no multiplier.
            Pattern pattern = Pattern.compile("\\d+[K|k]$");
            Matcher matcher = pattern.matcher(text.replaceAll(",",""));
            return matcher.matches();
        }
    }

    private void feeCalculatorAction()
    {
        // The dialog edits a copy, so cancelling leaves otherFeeRate unchanged. On OK, the totals
        // are computed from the edited copy.
        final OtherFeeRate copy = new OtherFeeRate(otherFeeRate);
        final AllocateFeeRateDialog dialog = new AllocateFeeRateDialog(SwingUtilities.getWindowAncestor(feeRateCalcButton), copy);

        if (dialog.okButtonClicked())
        {
            // use the edited copy of the otherFeeRate state
            updateComponentState();
            computeTotals(true, copy);
            updateComponentState();
        }
    }

    private class AmountDocumentListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent e)
        {
            // attribute changes do not affect the amounts
        }

        public void insertUpdate(DocumentEvent e)
        {
            fieldChanged(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
            fieldChanged(e);
        }        
        
        private void fieldChanged(DocumentEvent e)
        {
            // Edits to the fee amount recompute totals without recalculating other fees, so the
            // typed amount is not overwritten. While other fees are being calculated, changes to
            // that field are ignored entirely.
            boolean calculateOtherFees = true;

            if (e.getDocument() == feeAmountField.getDocument())
            {
                if (inCalculateOtherFees)
                {
                    return;
                }
                calculateOtherFees = false;
            }
            computeTotals(calculateOtherFees);
            clearUnallocatedTrades();
        }
    }
    
    private class AveragePriceListener extends AmountDocumentListener
    {
    	@Override
    	public void insertUpdate(DocumentEvent e)
    	{
    		super.insertUpdate(e);
    		
    		// The multi-leg parent is used when present, otherwise the single-leg parent, so one
    		// of the two must be set. Only insertions refresh the allocated share count.
    		if (parentPanelMulti != null)
    		{
    			int value = parentPanelMulti.getTotalShares();
    			parentPanelMulti.setAllocatedText(value);
    		}
    		else
    		{
    			int value = parentPanelSingle.getTotalShares();
    			parentPanelSingle.setAllocatedText(value);
    		}
    	}
    }

    private class CurrencyChangedListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();
            if (src == settleCurrencyCombo)
            {
                // A settle currency change also updates the FX rate field state before the totals
                // are recomputed.
                updateFxRateState();
            }
            else if (src == feeCurrencyCombo)
            {
                if (inCalculateOtherFees)
                {
                    //repaint the fee currency combo but do NOT recalculate anything
                    //while the other fees are being calculated
                    feeCurrencyCombo.repaint();
                    return;
                }
            }

            flatRateCurrencyCombo.repaint();
            feeCurrencyCombo.repaint();

            computeTotals(true);
            clearUnallocatedTrades();
        }
    }

    private class FxRateMouseListener extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (e.getButton() == MouseEvent.BUTTON1) //left mouse
            {
                if (e.isControlDown())
                {
                    // Ctrl+left-click fills in the conversion rate. The rate stays 1 when either
                    // currency is missing, both are the same, there is no original message, or the
                    // currency is not subscribed.
                    double rate = 1;
                    Currency executeCurrency = getExecuteCurrency();
                    Currency settleCurrency = getSettleCurrency();
                    if (executeCurrency != null &&
                        settleCurrency != null &&
                        !settleCurrency.equals(executeCurrency) && 
                        origMessage != null)
                    {
                        try
                        {
                            rate = Currencies.getCoversionRate(origMessage.getSymbol(), executeCurrency.getName(), settleCurrency.getName());
                        }
                        catch(CurrencySubscriptionException ex)
                        {
                            //Currency is not available - ignore it
                        }
                    }
                    settleFxRateField.setValue(rate);
                }
            }
        }
    }
 
}
