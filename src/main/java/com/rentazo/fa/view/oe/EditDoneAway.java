/*
 * Loads an existing trade message into the done-away entry form in edit mode, then sends the
 * edited form back to the order server. setupPosition reads fields from the message by numeric ID
 * and passes each one to a setup method that sets the matching control. Several of these methods
 * also disable their control, so the side, exchange, account, currency, symbol and date keep their
 * loaded values. Account and destination are set before the clearing-broker list is refreshed,
 * because the refresh reads both of them. Pressing OK builds a message with
 * getDoneAwayMessage(true) and sends it, and the dialog closes only when the send succeeded.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.util.ExchangeCode;

import java.awt.event.ActionEvent;
import java.util.List;

@Deprecated()
public class EditDoneAway extends OEAccountDoneAway
{
    /**
     * Set in setupPosition from field 17 of the loaded message.
     */
    OEFieldOrderID sourceOrderID;

    public EditDoneAway()
    {
        // No parent container is passed, and the superclass is put into EDIT mode.
        super(null, OEAccountDoneAway.MODE.EDIT);
    }

    @Override
    protected void setupBlotterCode(OEFieldString textCodeField)
    {
        if (textCodeField != null)
        {
            String textCodeString = textCodeField.toString();
            if (textCodeString != null)
            {
                // Looks for a "BC:<...>" marker in the text. For example, "note BC:<ABC> end"
                // selects "ABC". If the marker or its closing bracket is missing, the combo keeps
                // its current selection.
                int beginingIndex = textCodeString.indexOf("BC:<");
                if (beginingIndex != -1)
                {
                    // The search starts at the marker, so a '>' earlier in the text is not taken
                    // as the closing bracket.
                    int endIndex = textCodeString.indexOf(">", beginingIndex);
                    if (endIndex != -1)
                    {
                        // Adding 4 skips the four characters of "BC:<", so only the code between
                        // the brackets is kept.
                        String blotterString = textCodeString.substring(beginingIndex + 4, endIndex);
                        blotterCodeComboBox.setSelectedItem(blotterString);
                    }
                }
            }

        }
    }

    @Override
    protected void setupExchangeCode(OEFieldExchange exchangeCodeField)
    {
        if (exchangeCodeField != null)
        {
            ExchangeCode exCode = ExchangeCode.findExchangeCode(exchangeCodeField.getInteger());
            exchangeComboBox.setSelectedItem(exCode);
            // Exchange is locked once loaded, so the edit cannot move the trade to another
            // exchange.
            exchangeComboBox.setEnabled(false);
        }
    }

    @Override
    protected void setupTradeType(OEFieldTradeType tradeTypeField)
    {
        if (tradeTypeField != null)

        {
            // Unknown codes fall through to default and keep this initial value, so a trade type
            // of 7 shows as buy.
            String itemStr = buyString;
            switch (tradeTypeField.getInteger())
            {
                case 1:
                    itemStr = buyString;
                    break;
                case 2:
                    itemStr = sellString;
                    break;
                case 3:
                    itemStr = shortString;
                    break;
                case 4:
                    itemStr = buyMinusString;
                    break;
                case 5:
                    itemStr = sellPlusString;
                    break;
                case 6:
                    itemStr = sellShortExString;
                    break;
                case 99:
                    itemStr = coverString;
                    break;
                default:
                    break;
            }

            sideComboBox.setSelectedItem(itemStr);
            // Side is locked, like the exchange.
            sideComboBox.setEnabled(false);

        }
    }

    protected void setupSize(OEFieldLong sharesField)
    {
        if (sharesField != null)
        {
            // The long field's integer value is boxed before it is set on incFillSize.
            incFillSize.setValue(Integer.valueOf(sharesField.getInteger()));
        }
    } //... setupSize

    @Override
    protected void setupPrice(OEFieldDouble priceField)
    {
        if (priceField != null)
        {
            incPrice.setValue(priceField.getDouble());
        }
    } //... setupPrice

    @Override
    protected void setupAccount(OEFieldLong aNumberField)
    {
        if (aNumberField != null)
        {
            accountComboBox.setSelectedAccount(aNumberField.getInteger());
        }
        // Account is disabled even when the message carries no account field, so the current
        // selection cannot be changed.
        accountComboBox.setEnabled(false);
    } //... setupAccount

    /**
     * Sets the "Account Type" that has been filled (i.e., sent) on the order.
     * 
     * @param accountTypeField The OEFieldAccountType containing the account type on the order.
     */
    @Override
    protected void setupAccountType(OEFieldAccountType accountTypeField)
    {
        if (accountTypeField != null)
        {
            // Value 1 selects cash and 2 selects margin; any other value leaves both radio buttons
            // as they were.
            switch (accountTypeField.getInteger())
            {
                case 1:
                    cashRadio.setSelected(true);
                    break;
                case 2:
                    marginRadio.setSelected(true);
                    break;
                default:
                    break;
            } // switch ...
        } // if (accountTypeField != null) ...
    } //... setupAccountType

    protected void setupSettleCcy(OEFieldString settleCcy)
    {
        if (settleCcy != null)
        {
            settleCcyComboBox.setSelectedCurrency(settleCcy.getString());
        }
        else
        {
            // With no settlement-currency field, the first entry in the combo is selected.
            settleCcyComboBox.setSelectedIndex(0);
        }
    }

    protected void setupClrBkr(OEFieldString clrBkr)
    {
        // Rebuilds the broker list for the selected account and for whether the selected
        // destination needs a default broker. It therefore depends on setupAccount and the
        // destination having run first, and it fails if no destination is selected.
        clearingBrokerPanel.updateClearingBrokers(accountComboBox.getSelectedAccount(), ClearingBrokerPanel
            .defaultBrokerRequiredByDestination(destinationComboBox.getSelectedItem().toString()), 0);
        List<String> clrBkrs = clearingBrokerPanel.getClearingBrokers();
        // The broker from the message is selected only if it is in the rebuilt list; otherwise the
        // panel keeps whatever it chose.
        if ((clrBkr != null) && (clrBkrs.contains(clrBkr.toString())))
        {
            clearingBrokerPanel.setSelectedClearingBroker(clrBkr.toString());
        }
    }

    @Override
    protected void setupDate(OEFieldDateTime dateTimeField)
    {
        if (dateTimeField != null)
        {
            orderDate.setTime(dateTimeField.getTime());
        }
        // The date button is disabled even when the message has no date field.
        dateButton.setEnabled(false);
    } //... setupDate

    @Override
    protected void setupClearing(OEFieldBoolean clearingField)
    {
        if (clearingField != null)
        {
            clearOrderCheckbox.setSelected(clearingField.getBoolean());
        }
    }

    @Override
    protected void setupOATSClearing(OEFieldBoolean clearingField)
    {
        if (clearingField != null)
        {
            reportOatsCheckbox.setSelected(clearingField.getBoolean());
        }
    }

    @Override
    protected void setupCommission(OEMessage message)
    {
        // Only trade messages fill the commission controls; any other message leaves them
        // untouched.
        if (message instanceof OETradeMessage)
        {
            OETradeMessage tradeMessage = (OETradeMessage) message;
            OEField flatFee = tradeMessage.findField(93);
            OEField basisPoints = tradeMessage.findField(894);

            // Field 93 takes precedence over field 894 when both are present; with neither, cents
            // mode is chosen. doClick runs the radio button's listeners as a real click would.
            if (flatFee != null)
            {
                flatRateRadio.doClick();
            }
            else if (basisPoints != null)
            {
                basisPointsRadio.doClick();
            }
            else
            {
                centsRadio.doClick();
            }

            OEField commissionField = tradeMessage.computeCommission();
            // The computed commission is shown only when it is a double field; otherwise centsText
            // keeps its text.
            if (commissionField instanceof OEFieldDouble)
            {
                centsText.setText(centsTextFormat.format(Double.valueOf(((OEFieldDouble) commissionField).getDouble())));
            }

            // Field 65309 fills the total-commission box and field 877 fills the other-fee box,
            // and each is used only when it is a double field.
            OEField totalCommisionField = tradeMessage.findField(65309);
            if (totalCommisionField instanceof OEFieldDouble)
            {
                totalCommText.setText(priceFormat.format(Double.valueOf(((OEFieldDouble) totalCommisionField)
                    .getDouble())));
            }

            OEField otherFeeField = tradeMessage.findField(877);
            if (otherFeeField instanceof OEFieldDouble)
            {
                otherFeeText.setText(priceFormat.format(Double.valueOf(((OEFieldDouble) otherFeeField).getDouble())));
            }
        }
    } //... setupCommission

    @Override
    public void setupPosition(OEMessage message)
    {
        // Allocation is hidden while editing.
        allocateButton.setVisible(false);

        setupTradeType((OEFieldTradeType) message.findField(26));
        symbolText.setText(message.getSymbol());
        symbolText.setEnabled(false);
        SymbologyInfo symbolInfo = new SymbologyInfo(message.getSymbol());
        // Registers symbolListener with the master user's portfolio for changes to this symbol.
        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolInfo, this.symbolListener);

        // Size is read from field 22 and falls back to field 65284 when 22 is missing.
        OEFieldLong sizeField = message.getLong(22);
        if (sizeField == null)
        {
            sizeField = message.getLong(65284);
        }
        setupSize(sizeField);

        // Price comes from field 62 when present and from field 24601 otherwise.
        if (message.findField(62) != null)
        {
            setupPrice(message.getDouble(62));
        }
        else
        {
            setupPrice(message.getDouble(24601));
        }
        setupAccount(message.getLong(60));
        setupAccountType((OEFieldAccountType) message.findField(87));
        setupDate((OEFieldDateTime) message.findField(110));
        setupSettleCcy((OEFieldString) message.findField(1216));
        // Destination must be set before setupClrBkr, which reads it to refresh the broker list.
        destinationComboBox.setSelectedItem(message.getString(42));
        if (FeatureData.useClearingBroker())
        {
            setupClrBkr((OEFieldString) message.findField(826));
        }
        // The reference ID is selected only when field 104 exists, so the combo otherwise keeps
        // its current value.
        if (message.getString(104) != null)
        {
            refIDCB.setSelectedItem(message.getString(104));
        }
        OEFieldBoolean OrderClearingBool = (OEFieldBoolean) message
            .findField(226);
        OEFieldBoolean OATSBool = (OEFieldBoolean) message.findField(806);

        setupClearing(OrderClearingBool);
        setupOATSClearing(OATSBool);

        sourceOrderID = (OEFieldOrderID) message.findField(17);

        currencyComboBox.setSelectedCurrency(message.getString(348));
        currencyComboBox.setEnabled(false);
        securityIDText.setText(message.getString(441));

        setupExchangeCode((OEFieldExchange) message.findField(29));
        setupBlotterCode((OEFieldString) message.findField(45));
        // Commission is loaded last, after the other controls have been set.
        setupCommission(message);

        // Recomputes whether OK is enabled now that the symbol and ID source reflect the loaded
        // message.
        checkValues();
    } // public void setupPosition

    @Override
    public void okButtonActionPerformed(ActionEvent e)
    {
        // On failure the dialog stays open with the error shown, so the user can correct the
        // field.
        if (sendPosition())
            super.dispose();
    }

    /**
     * Returns true only when getDoneAwayMessage and sendMessage both complete. A
     * ValueUndefinedException shows its hint and returns false; other exceptions propagate to the
     * caller.
     */
    protected boolean sendPosition()
    {
        boolean messageSent = false;

        try
        {
            OEMessage message = this.getDoneAwayMessage(true);
            OEServerConnection.sendMessage(message);
            messageSent = true;
        }
        catch (ValueUndefinedException vue)
        {
            Object hint = vue.getHint();
            this.showError(hint.toString());
        }
        return messageSent;
    } //... sendPosition

    @Override
    protected void checkValues()
    {
        boolean enableOkButton = true;
        // OK is disabled only when the symbol is blank and an ID source is selected; a blank
        // symbol with no ID source keeps OK enabled.
        if (symbolText.getText().trim().equals("") && (idSourceComboBox.getSelectedIDSource() != null))
        {
            enableOkButton = false;
        }
        // The button is touched only when its state actually changes.
        if (OKButton.isEnabled() != enableOkButton)
            OKButton.setEnabled(enableOkButton);
    }

}
