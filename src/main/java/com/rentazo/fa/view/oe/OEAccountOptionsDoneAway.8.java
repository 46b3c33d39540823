package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataFilter;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionTypeToggleButton;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.BitSet;
import java.util.GregorianCalendar;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class OEAccountOptionsDoneAway extends NDialog implements OCDataReceivedListener, OptionDataRefreshListener, OEAccountDoneAwayInterface,
        PluginParentPanelInterface {

    /**
     * This format is static, so every open dialog shares it. Lines 274-275 reset its digits and
     * price bases whenever any instance selects an option.
     */
    protected static final UniversalNumberFormat localPriceFormat = new UniversalNumberFormat(new StrictRoundDecimalFormat());

    private final NJComboBox<String> destinationComboBox = new NJComboBox<String>();
    private final RefIDComboBox refIDCB = new RefIDComboBox();
    private final AccountComboBox accountComboBox = new AccountComboBox(false);
    private final JRadioButton underlierRB = new JRadioButton(doneAwayBundle.getString("AODA_Underlyer"));
    private final JTextField underlierTextField = new JTextField();
    private final NJComboBox<ExpireMonthComboBoxItem> expMonthCB = new NJComboBox<ExpireMonthComboBoxItem>(expMonthModel);
    private final DefaultComboBoxModel<StrikePriceItem> strikePriceModel = new DefaultComboBoxModel<StrikePriceItem>();
    private final NJComboBox<StrikePriceItem> strikePriceCB = new NJComboBox<StrikePriceItem>(strikePriceModel);
    private final NJComboBox exchangeComboBox = new NJComboBox();
    private final OptionTypeToggleButton callPutButton = new OptionTypeToggleButton();
    private final JRadioButton symbolRB = new JRadioButton(doneAwayBundle.getString("AODA_Options_Symbol"));
    private final JTextField symbolField = new JTextField();

    private final StrikeComboListener strikeComboListener = new StrikeComboListener();

    /**
     * strikePrice -1, optionType -1, optionExchange -1 and a null optionRoot each mean "not
     * restricted" when the strike list is rebuilt.
     */
    private GregorianCalendar expDate = null;
    private double strikePrice = -1;
    private boolean optionIsCall = true;
    private int optionType = 0;
    private int optionExchange = -1;
    private OptionRootData optionRoot = null;
    private SymbolData subscribedSymbolData = null;
    private OptionChain optionChain;
    private OptionTypeBitSet optionTypeBitSet;
    private OptionExerciseTypeBitSet exerciseTypeBitSet;
    private OEAccountDoneAway.MODE currentMode;
    private OEMessage originalMessage = null;
    private ExchangeCode previousExchangeCode;
    protected ClearingBrokerPanel clearingBrokerPanel;

    private class StrikePriceItem {
        private final OptionData optionData;

        public StrikePriceItem( OptionData optionData ) {
            this.optionData = optionData;
        }

        public OptionData getOptionData() {
            return optionData;
        }

        @Override
        public String toString() {
            return optionData.getStrikePriceString() + " " + optionData.getDisplaySymbolString();
        }
    }

    /**
     * Returns null when nothing is subscribed. Bloomberg subscriptions also carry the BLT id type
     * and the symbol from getTSymInfo.
     */
    private SymbologyInfo getOCSubscribeSymbologyInfo() {

        SymbologyInfo info = null;
        if (subscribedSymbolData != null) {
            info = new SymbologyInfo(subscribedSymbolData.getSubscribedSymbolString());
            info.setExchangeCode(subscribedSymbolData.getExchangeInt());

            //check if data is subscribed through Bloomberg
            if (subscribedSymbolData.isSubscribedThroughBloomberg()) {
                info.setIdType("BLT");
                info.setSymbologySymbolString(subscribedSymbolData.getTSymInfo().getSymbol());
            }

        }

        return info;

    }

    /**
     * Returns an empty string, never null, when nothing is subscribed.
     */
    public String getSubscribedSymbolSecurityId() {
        if (subscribedSymbolData != null) {
            return subscribedSymbolData.getSubscribedSymbolString();
        }
        return "";
    }

    private void loadStrikeList(OptionChain opChain) {
        if (opChain == null) return;

        int index = expMonthCB.getSelectedIndex();
        //detach the listener while the list is rebuilt so that it does not fire recursively

        strikePriceCB.removeActionListener(strikeComboListener);
        int strikeIndex = loadStrikeList(opChain, index);
        strikePriceCB.addActionListener(strikeComboListener);

        // The bounds check skips selection when the list is empty. The selection is restored only
        // after the listener has been reattached.
        if (strikeIndex >= 0 && strikeIndex < strikePriceCB.getItemCount()) {
            strikePriceCB.setSelectedIndex(strikeIndex);
        }

    }

    /**
     * Returns the index of the strike that matches the saved strike, type, exchange and root. If
     * several match, the last one wins. If none match, if the list is empty, or if monthIdx is
     * negative, it returns 0; the caller's bounds check then leaves an empty list unselected.
     */
    private int loadStrikeList(OptionChain opChain, int monthIdx) {
        int strikePriceIdx = 0;
        strikePriceModel.removeAllElements();
        if (monthIdx >= 0) {
            Object selectedExpire = expMonthCB.getItemAt(monthIdx);
            // This local root is the expiry's root used for filtering. It shadows the field; the
            // saved selection is compared against this.optionRoot below.
            OptionRootData optionRoot = null;
            BitSet monthMask;
            if (selectedExpire instanceof ExpireMonthComboBoxItem) {
                ExpireMonthComboBoxItem expireItem = (ExpireMonthComboBoxItem) selectedExpire;
                monthMask = opChain.createMonthMaskFromExpirationDate(expireItem.getCalendar());
                optionRoot = expireItem.getOptionRoot();
            } else {
                monthMask = new BitSet();
                monthMask.set(monthIdx);
            }
            OptionDataFilter filter = OptionRootData.getOptionFilter(monthMask, Integer.MAX_VALUE, 1, opChain.getFilterOptionExchange(), opChain.getUserSelectedConflictData(),
                    optionRoot);
            filter.setOptionTypeBitSet(optionTypeBitSet);
            filter.setExerciseTypeBitSet(exerciseTypeBitSet);
            OptionData[] opData = null;
            if (callPutButton.isCallSelected()) {
                opData = opChain.getCallOptions(filter);
            } else {
                opData = opChain.getPutOptions(filter);
            }

            for (int j = 0; j < opData.length; j++) {
                double strkPrice = opData[j].getStrikePrice();
                // A strikePrice of -1 means no strike is saved, so nothing matches and index 0 is
                // returned. Strikes are compared for exact double equality.
                if (strikePrice != -1 && strkPrice == strikePrice) {
                    // right strike, double check type and roots
                    if ((optionType == -1 || optionType == opData[j].getOptionType()) && (optionExchange == -1 || optionExchange == opData[j].getExchangeInt())
                            && (this.optionRoot == null || this.optionRoot.equals(new OptionRootData(opData[j])))) {
                        strikePriceIdx = j;
                    }
                }
                strikePriceModel.addElement(new StrikePriceItem(opData[j]));
            }
        }
        return strikePriceIdx;
    }

    // rebuilds the option symbol from the current underlier, expiry and strike selection
    public void setOptionSymbolFromStrikeCBSelection() {
        symbolField.setText("");
        String underlyer = underlierTextField.getText().toUpperCase();

        if (nonSupportedInstrumentMode()) {
            // Edit mode reads everything from originalMessage, so it must be set before this runs
            // in that mode.
            if (currentMode == OEAccountDoneAway.MODE.EDIT) {
                //Set changes for widgets as per message
                expMonthCB.setEditable(true);
                strikePriceCB.setEditable(true);
                //Set underlier
                underlierTextField.setText(originalMessage.getString(388));
                //Set exp date
                String expMonth = getExpMonthFromMessageSymbol(originalMessage);
                ((JTextField) expMonthCB.getEditor().getEditorComponent()).setText(expMonth);
                //Set strikePrice
                String strikePrice = getStrikePriceFromMessageSymbol(originalMessage);
                ((JTextField) strikePriceCB.getEditor().getEditorComponent()).setText(strikePrice);
                //Set put/call
                setupPutOrCall(originalMessage);
                //Set option Symbol
                symbolField.setText(originalMessage.getString(19));

            } else {
                // The symbol is only built when underlier, formatted month and strike are all
                // present. For example, IBM, 04APR15 (call) and 150 give IBMD0415150. Otherwise
                // the field stays empty from the line above.
                StringBuffer strBuf = new StringBuffer();
                String expMonth = ((JTextField) expMonthCB.getEditor().getEditorComponent()).getText();
                String formattedMonth = formatMonth(expMonth);
                String strikePrice = ((JTextField) strikePriceCB.getEditor().getEditorComponent()).getText();

                // The strike text must be digits with at most one dot.
                if (!underlyer.isEmpty() && !formattedMonth.isEmpty() && !strikePrice.isEmpty() && strikePrice.matches("[\\d]*+[.]{0,1}[\\d]*+")) {
                    strBuf.append(underlyer);
                    strBuf.append(formattedMonth);
                    strBuf.append(strikePrice);
                    symbolField.setText(strBuf.toString());
                }
            }
        } else {
            StrikePriceItem strikePriceItem = (StrikePriceItem) strikePriceCB.getSelectedItem();
            if ((underlyer != null) && (strikePriceItem != null)) {
                try {
                    OptionData optionData = strikePriceItem.getOptionData();
                    String optionDisplayString = optionData.getDisplaySymbolString();
                    if (optionDisplayString != null) {
                        // The saved state follows the chosen strike, so a later rebuild of the
                        // list reselects it.
                        saveStateFromOptionsData(optionData);
                        symbolField.setText(optionDisplayString);
                    }
                    notifyPluginsSymbolChanged();
                } catch (NullPointerException npe) {
                    StringOut.printException(npe);
                }
            }

            SymbolData selectedOptionsSymbolData = getSelectedOptionSymbolData();
            refIDCB.updateDefaultRefIDList(selectedOptionsSymbolData, subscribedSymbolData);

            if (FeatureData.useClearingBroker()) {
                clearingBrokerPanel.updateClearingBrokers(accountComboBox.getSelectedAccount(),
                        ClearingBrokerPanel.defaultBrokerRequiredByDestination(destinationComboBox.getSelectedItem().toString()), 0);
            }

            // When an existing message is being edited, its ref ID and clearing broker take
            // precedence over the defaults.
            if (originalMessage != null) {
                setupRefID(originalMessage);
                setupClrBkr(originalMessage);
            } else {
                refIDCB.setSelectedItem(OESettingsData.getRefID(selectedOptionsSymbolData, subscribedSymbolData));
                if (FeatureData.useClearingBroker()) {
                    clearingBrokerPanel.setDefaultClearBroker(destinationComboBox.getSelectedItem().toString());
                }
            }

            if (selectedOptionsSymbolData != null) {
                // Under a Bloomberg subscription, the option symbol is only resubscribed when the
                // selection differs from the option data already held.
                if (subscribedSymbolData != null && subscribedSymbolData.isSubscribedThroughBloomberg()) {
                    if (isDifferenOptionSymbolData(selectedOptionsSymbolData)) {
                        subscribeOptionSymbol(symbolField.getText());
                    }
                }
                int exchangeId = selectedOptionsSymbolData.getExchangeInt();
                if (exchangeId == 0) {
                    // fall back to the exchange code from the symbology info
                    String exchangeIdStr = selectedOptionsSymbolData.getSymbologyInfo().getExchangeCode();
                    // Integer.parseInt throws NumberFormatException if this code is not numeric.
                    if (exchangeIdStr != null && exchangeIdStr.length() > 0) {
                        exchangeId = Integer.parseInt(exchangeIdStr);
                    }
                }

                ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeId);

                exchangeComboBox.setSelectedItem(exchangeCode);
                previousExchangeCode = getExchangeCode();

                int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(selectedOptionsSymbolData.getDisplayPriceBase());
                if (selectedOptionsSymbolData.getServerPriceBase() != 22) {
                    //allow two extra fraction digits, at most 8
                    maxFractionDigits = Math.min(maxFractionDigits + 2, 8);
                }
                localPriceFormat.setMaximumFractionDigits(maxFractionDigits);
                localPriceFormat.setPriceBases(selectedOptionsSymbolData.getServerPriceBase(), selectedOptionsSymbolData.getDisplayPriceBase());
            }
        }
    }

    /**
     * Turns DDMMMYY into letter + day + year. The month letter depends on the put/call button: for
     * example, 04APR15 gives D0415 for a call and P0415 for a put. Returns an empty string when
     * the text is not DDMMMYY or the month is unknown. The month is case-insensitive.
     */
    private String formatMonth(String expMonth) {
        String monStr = "";
        // Check to see if it is in orginal format
        if (expMonth.matches("\\d{2}[A-Za-z]{3}\\d{2}")) {
            String day = expMonth.substring(0, 2);
            String month = expMonth.substring(2, 5).toUpperCase();
            String year = expMonth.substring(5, expMonth.length());
            String monthPreFix = "";
            // 1 == call; 0 == put;
            int putCall = 1;
            if (callPutButton.isPutSelected()) {
                putCall = 0;
            }
            // month letter code: A-L for calls, M-X for puts
            switch (month) {
                case "JAN":
                    monthPreFix = "A";
                    if (putCall == 0) {
                        monthPreFix = "M";
                    }
                    break;
                case "FEB":
                    monthPreFix = "B";
                    if (putCall == 0) {
                        monthPreFix = "N";
                    }
                    break;
                case "MAR":
                    monthPreFix = "C";
                    if (putCall == 0) {
                        monthPreFix = "O";
                    }
                    break;
                case "APR":
                    monthPreFix = "D";
                    if (putCall == 0) {
                        monthPreFix = "P";
                    }
                    break;
                case "MAY":
                    monthPreFix = "E";
                    if (putCall == 0) {
                        monthPreFix = "Q";
                    }
                    break;
                case "JUN":
                    monthPreFix = "F";
                    if (putCall == 0) {
                        monthPreFix = "R";
                    }
                    break;
                case "JUL":
                    monthPreFix = "G";
                    if (putCall == 0) {
                        monthPreFix = "S";
                    }
                    break;
                case "AUG":
                    monthPreFix = "H";
                    if (putCall == 0) {
                        monthPreFix = "T";
                    }
                    break;
                case "SEP":
                    monthPreFix = "I";
                    if (putCall == 0) {
                        monthPreFix = "U";
                    }
                    break;
                case "OCT":
                    monthPreFix = "J";
                    if (putCall == 0) {
                        monthPreFix = "V";
                    }
                    break;
                case "NOV":
                    monthPreFix = "K";
                    if (putCall == 0) {
                        monthPreFix = "W";
                    }
                    break;
                case "DEC":
                    monthPreFix = "L";
                    if (putCall == 0) {
                        monthPreFix = "X";
                    }
                    break;
                default:
                    break;
            }
            if (!monthPreFix.isEmpty()) {
                monStr = monthPreFix + day + year;
            }
        }
        return monStr;
    }

    /**
     * Saves the chosen option so that loadStrikeList can find it again after the list is rebuilt.
     */
    private void saveStateFromOptionsData(OptionData optionData) {
        expDate = optionData.getExpireDate();
        strikePrice = optionData.getStrikePrice();
        optionIsCall = optionData.isCall();
        optionType = optionData.getOptionType();
        optionExchange = optionData.getExchangeInt();
        optionRoot = new OptionRootData(optionData);
    }

    /**
     * Returns -1 when nothing usable is selected. The String branch covers text typed into the
     * editable strike box.
     */
    private double getCurrentStrikePrice() {
        double price = -1;
        if (strikePriceCB.getSelectedItem() instanceof StrikePriceItem) {
            StrikePriceItem item = (StrikePriceItem) strikePriceCB.getSelectedItem();
            if (item != null) {
                OptionData odata = item.getOptionData();
                if (odata != null) {
                    price = odata.getStrikePrice();
                }
            }
        } else if (strikePriceCB.getSelectedItem() instanceof String) {
            String strikePrice = (String) strikePriceCB.getSelectedItem();
            if (strikePrice.matches("[\\d]*+[.]{0,1}[\\d]*+")) {
                price = Double.valueOf(strikePrice);
            }
        }

        return price;
    }

    /**
     * When the selection is not a StrikePriceItem this returns 0. Unlike -1, loadStrikeList does
     * not treat 0 as "any type", so a typed strike only matches options whose type is 0.
     */
    private int getCurrentOptionType() {
        int optionType = 0;

        if (strikePriceCB.getSelectedItem() instanceof StrikePriceItem) {
            StrikePriceItem item = (StrikePriceItem) strikePriceCB.getSelectedItem();
            if (item != null) {
                OptionData odata = item.getOptionData();
                if (odata != null) {
                    optionType = odata.getOptionType();
                }
            }
        }
        return optionType;
    }

    /**
     * Returns -1 when no option is selected, which loadStrikeList treats as "any exchange".
     */
    private int getCurrentOptionExchange() {
        int optionExchange = -1;
        if (strikePriceCB.getSelectedItem() instanceof StrikePriceItem) {
            StrikePriceItem item = (StrikePriceItem) strikePriceCB.getSelectedItem();
            if (item != null) {
                OptionData odata = item.getOptionData();
                if (odata != null) {
                    optionExchange = odata.getExchangeInt();
                }
            }
        }
        return optionExchange;
    }

    /**
     * Returns null when no option is selected, which loadStrikeList treats as "any root".
     */
    private OptionRootData getCurrentOptionRoot() {
        OptionRootData optionRoot = null;

        if (strikePriceCB.getSelectedItem() instanceof StrikePriceItem) {
            StrikePriceItem item = (StrikePriceItem) strikePriceCB.getSelectedItem();
            if (item != null) {
                OptionData odata = item.getOptionData();
                if (odata != null) {
                    optionRoot = new OptionRootData(odata);
                }
            }
        }
        return optionRoot;
    }

    /**
     * Returns 0 when the selection is not a strike from the option chain.
     */
    private int getCurrentContractSize() {
        int contractSize = 0;
        Object item = strikePriceCB.getSelectedItem();
        if (item instanceof StrikePriceItem) {
            StrikePriceItem spItem = (StrikePriceItem) item;
            OptionData odata = spItem.getOptionData();
            if (odata != null) {
                contractSize = odata.getContrSize();
            }
        }
        return contractSize;
    }

    /**
     * A new expiry clears the saved strike state to its wildcards. The rebuilt list therefore
     * falls back to its first strike.
     */
    private class ExpMonthActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            strikePrice = -1;
            optionType = -1;
            optionExchange = -1;
            optionRoot = null;
            loadStrikeList(optionChain);
            setOptionSymbolFromStrikeCBSelection();
        }
    }

    /**
     * The current selection is captured before the rebuild clears the model. The same strike,
     * type, exchange and root can then be reselected from the other side's list.
     */
    private void callButtonActionPerformed() {
        strikePrice = getCurrentStrikePrice();
        optionType = getCurrentOptionType();
        optionExchange = getCurrentOptionExchange();
        optionRoot = getCurrentOptionRoot();

        loadStrikeList(optionChain);
        setOptionSymbolFromStrikeCBSelection();
    }

    private class StrikeComboListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            setOptionSymbolFromStrikeCBSelection();
        }
    }

    /**
     * The symbol is trimmed and upper-cased before subscribing. Focus loss does the same, so ENTER
     * followed by leaving the field subscribes twice.
     */
    private class OptionSymbolKeyListener extends KeyAdapter {
        @Override
        public void keyTyped(KeyEvent e) {
            if (e.getSource() == symbolField) {
                char keyChar = e.getKeyChar();
                // If the ENTER key was pressed:
                if (keyChar == KeyEvent.VK_ENTER) {
                    String symbol = symbolField.getText().trim().toUpperCase();
                    symbolField.setText(symbol);
                    subscribeOptionSymbol(symbol);
                }
            }
        }
    }

    /**
     * Clicking a text field selects its radio button before the enabled state of the fields is
     * recomputed.
     */
    private class OptionSymbolMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent mouseEvent) {
            if (mouseEvent.getSource() == underlierTextField) {
                underlierRB.setSelected(true);
            } else if (mouseEvent.getSource() == symbolField) {
                symbolRB.setSelected(true);
            }
            setDoneAwayEnabledFields();
        }
    }

    private class OptionSymbolFocusListener extends FocusAdapter {
        @Override
        public void focusLost(FocusEvent e) {
            if (e.getSource() == symbolField) {
                String symbol = symbolField.getText().trim().toUpperCase();
                symbolField.setText(symbol);
                subscribeOptionSymbol(symbol);
            }
        }
    }

    /**
     * Unlike the option symbol, the underlier text is passed on as typed, without trimming or
     * upper-casing.
     */
    private class UnderlyerKeyListener extends KeyAdapter {
        @Override
        public void keyTyped(KeyEvent e) {
            if (e.getSource() == underlierTextField) {
                char keyChar = e.getKeyChar();
                // If the ENTER key was pressed:
                if (keyChar == KeyEvent.VK_ENTER) {
                    String newUnderlyer = underlierTextField.getText();
                    subscribeUnderlierSymbol(newUnderlyer);
                }
            }
        }
    }

    /**
     * Only checks input in non-supported-instrument mode; otherwise it always returns true. A
     * valid entry is written back upper-cased.
     */
    private boolean validateExpMonth() {
        boolean isValid = true;
        JTextField textField = (JTextField) expMonthCB.getEditor().getEditorComponent();
        if (nonSupportedInstrumentMode()) {
            String expMonth = textField.getText().toUpperCase();
            if (expMonth.matches("\\d{2}[A-Za-z]{3}\\d{2}")) {
                if (validateMonthString(expMonth)) {
                    textField.setText(expMonth);
                } else {
                    isValid = false;
                    // The flag keeps a second error dialog from opening while the modal one is
                    // still showing.
                    if (!isErrorDialogShowing()) {
                        setErrorDialogShowing(true);
                        JOptionPane.showMessageDialog(expMonthCB, "Month must be 3 letter format.\n" + "For Example: JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC.",
                                "Exp. Month Format Error", JOptionPane.ERROR_MESSAGE, null);
                        setErrorDialogShowing(false);
                    }

                }
            } else {
                isValid = false;
                if (!isErrorDialogShowing()) {
                    setErrorDialogShowing(true);
                    JOptionPane.showMessageDialog(expMonthCB, "Exp. Month must be in 'DDMMMYY' format.\n" + "For Example: 04APR15", "Exp. Month Format Error",
                            JOptionPane.ERROR_MESSAGE, null);
                    setErrorDialogShowing(false);
                }
            }
        }

        return isValid;
    }

    /**
     * True only for DDMMMYY with a known month name, in any case. The day and year digits are not
     * range-checked, so 99JAN00 passes.
     */
    private boolean validateMonthString(String expMonth) {
        boolean valid = false;
        if (expMonth.matches("\\d{2}[A-Za-z]{3}\\d{2}")) {
            String month = expMonth.substring(2, 5).toUpperCase();
            switch (month) {
                case "JAN":
                case "FEB":
                case "MAR":
                case "APR":
                case "MAY":
                case "JUN":
                case "JUL":
                case "AUG":
                case "SEP":
                case "OCT":
                case "NOV":
                case "DEC":
                    valid = true;
                    break;
                default:
                    break;
            }
        }
        return valid;
    }

}
