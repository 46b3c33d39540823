package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Dialog for entering done-away option orders.
 */
public class OEAccountOptionsDoneAway extends NDialog implements OCDataReceivedListener, OptionDataRefreshListener,
        OEAccountDoneAwayInterface, PluginParentPanelInterface
{
    // Base precision comes from symbol data.  It is increased by two.
    //
    protected static final UniversalNumberFormat localPriceFormat;

    static
    {
        StrictRoundDecimalFormat impl = new StrictRoundDecimalFormat();

        localPriceFormat = new UniversalNumberFormat(impl);
    }

    private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();
    private final SizeIncrementEditor incFillSize = new SizeIncrementEditor();
    private final NJComboBox< String > destinationComboBox = new NJComboBox< >();
    private final RefIDComboBox refIDCB = new RefIDComboBox();
    private final AccountComboBox accountComboBox = new AccountComboBox(false);
    private final JTextField underlierTextField = new JTextField();
    private final NJComboBox< ExpireMonthComboBoxItem > expMonthCB = new NJComboBox< >(expMonthModel);
    private final NJComboBox< StrikePriceItem > strikePriceCB = new NJComboBox< >(strikePriceModel);

    private final NJComboBox exchangeComboBox = new NJComboBox< >();

    private final JTextField symbolField = new JTextField();

    private final CurrencyComboBox currencyComboBox = new CurrencyComboBox();

    private NJComboBox subAccountComboBox = null;
    private JTextField memoTextField = null;
    private JTextField customText1TextField = null;
    private JTextField customText2TextField = null;
    private JTextField customText3TextField = null;

    private String previousUnderlier = "";

    private SymbolData subscribedSymbolData = null;
    private OEAccountDoneAway.MODE currentMode;
    private boolean errorDialogShowing = false;
    private OEMessage originalMessage = null;
    private ExchangeCode previousExchangeCode;
    protected ClearingBrokerPanel clearingBrokerPanel;

    private class UnderlierSymbolListener implements NSymbolChangedListener
    {
        public UnderlierSymbolListener()
        {
        }

        @Override
        public int getChangeTypeMask()
        {
            return 1;
        }

        @Override
        public void symbolChanged(final SymbologyInfo si, final NSymbolChangedEvent event)
        {
            SymbolData sd = event.getSymbolData();
            if( sd.isRequestComplete() )
            {
                // Symbol callbacks may arrive off the event dispatch thread, so the Swing updates
                // are queued onto it. Responses whose request is not yet complete are ignored.
                SwingUtilities.invokeLater(() -> symbolChanged2(si, sd));
            }
        }

        private void symbolChanged2(final SymbologyInfo symbologyInfo, final SymbolData symbolData)
        {
            // The last resolved underlier is kept for setAction and for the invalid branch below.
            // This assignment happens whether or not the symbol is valid.
            subscribedSymbolData = symbolData;

            if( subscribedSymbolData.isSymbolValid() )
            {
                underlierTextField.setBackground(Color.WHITE);
                underlierTextField.setForeground(Color.BLACK);
                expMonthCB.setEditable(false);
                strikePriceCB.setEditable(false);

                subscribeOptionChain();

                int exchangeId = subscribedSymbolData.getExchangeInt();
                // An exchange of 0 from the symbol data falls back to the exchange code carried in
                // the symbology info, when that code is non-empty.
                if( exchangeId == 0 )
                {
                    String exchangeIdStr = symbologyInfo.getExchangeCode();
                    if( exchangeIdStr != null && exchangeIdStr.length() > 0 )
                    {
                        exchangeId = Integer.parseInt(symbologyInfo.getExchangeCode());
                    }
                }
                ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeId);
                exchangeComboBox.setSelectedItem(exchangeCode);
                // Recorded after the programmatic selection, so it reflects what the combo box
                // actually accepted.
                previousExchangeCode = getExchangeCode();

                SymbolData selectedOptionSD = getSelectedOptionSymbolData();
                if( selectedOptionSD != null )
                {
                    // Worked example: a display base with 4 fraction digits becomes 6, and one
                    // with 8 becomes 9 because of the cap. When the server price base is 22, the
                    // display precision is used unchanged.
                    int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(selectedOptionSD.getDisplayPriceBase());
                    // Add two extra digits (at most 9) unless the server price base is 22
                    if( selectedOptionSD.getServerPriceBase() != 22 )
                    {
                        maxFractionDigits = Math.min(maxFractionDigits + 2, 9);
                    }
                    localPriceFormat.setMaximumFractionDigits(maxFractionDigits);
                    localPriceFormat
                            .setPriceBases(selectedOptionSD.getServerPriceBase(), selectedOptionSD.getDisplayPriceBase());
                }
                incOrderSize.setIncrement(selectedOptionSD);
                incFillSize.setIncrement(selectedOptionSD);

                refIDCB.updateDefaultRefIDList(selectedOptionSD, symbolData);

                // Clearing brokers are refreshed for the selected account, with the requirement
                // decided by the current destination text.
                if( FeatureData.useClearingBroker() )
                {
                    clearingBrokerPanel.updateClearingBrokers(accountComboBox.getSelectedAccount(), ClearingBrokerPanel
                            .defaultBrokerRequiredByDestination(destinationComboBox.getSelectedItem().toString()),
                            0);

                }

                // When an existing message was supplied, its ref ID and clearing broker take
                // precedence over the configured defaults.
                if( originalMessage != null )
                {
                    setupRefID(originalMessage);
                    setupClrBkr(originalMessage);
                }
                else
                {
                    refIDCB.setSelectedItem(OESettingsData.getRefID(selectedOptionSD, symbolData));
                    if( FeatureData.useClearingBroker() )
                    {
                        clearingBrokerPanel.setDefaultClearBroker(destinationComboBox.getSelectedItem().toString());
                    }

                }

            }
            else
            {
                // For an invalid underlier, the price bases are reset, the field is marked
                // invalid, and the OK button state is recomputed.
                localPriceFormat.setPriceBases(29, 29);
                applyCurrencyMapping(subscribedSymbolData.getSymbologyInfo().getSymbologySymbolString());
                updateOKButtonState();
            }
        }
    }

    /**
     * The invalid-symbol state is kept only in the underlier field's background colour:
     * applyCurrencyMapping sets it to RED and a valid symbol resets it to WHITE. Changing either
     * colour changes what this method and setAction decide.
     */
    private boolean nonSupportedInstrumentMode()
    {
        boolean nonSupportedMode = false;

        // if Underlying text field is RED so we know that the Symbol was found
        // to be Invalid
        if( underlierTextField.getBackground().equals(Color.RED) )
        {
            nonSupportedMode = true;
        }
        return (nonSupportedMode);
    }

    private void applyCurrencyMapping(String subscribeString)
    {
        // The month and strike boxes become editable so values can be typed without an option
        // chain.
        underlierTextField.setBackground(Color.RED);
        underlierTextField.setForeground(Color.WHITE);
        expMonthCB.setEditable(true);
        strikePriceCB.setEditable(true);

        StringOut.println(subscribedSymbolData.getDisplaySymbolString() + " is invalid");

        if( Currencies.isCurrencyMappingEnabled() )
        {
            SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
            String symbologySymbolString = symbologyInfo.getSymbologySymbolString();
            // Only the text after the first '.' is used as the exchange key. For "ABC.L" the key
            // is "L". With no '.', or no mapped currency, the currency selection is left as it
            // was.
            int dotIndex = symbologySymbolString.indexOf('.');
            if( dotIndex != -1 )
            {
                String exchange = symbologySymbolString.substring(dotIndex + 1);
                String currencyId = Currencies.getCurrencyId(exchange);
                if( currencyId != null )
                {
                    currencyComboBox.setSelectedCurrency(currencyId);
                }
            }
        }
    }

    /**
     * Builds a scaled action with exactly one single action. Attribute 65335 holds the typed
     * symbol when the underlier is invalid, and the selected option otherwise. The passed message
     * is modified: it gets order type 0 when field 27 is absent, and field 61 copied from field 62
     * when 61 is absent.
     */
    public MultiOrderAction setAction(OEMessage orderMessage)
    {
        SingleOrderAction singleOrderAction = new SingleOrderAction();
        singleOrderAction.initAction();

        // if Underlying text field is RED so we know that the Symbol was found to be Invalid
        if( nonSupportedInstrumentMode() )
        {
            SymbolData sd = SymbolDataFactory.newInstance(symbolField.getText());
            singleOrderAction.getAttributes().put(65335, sd);
        }
        else
        {
            singleOrderAction.getAttributes().put(65335, getSelectedOptionSymbolData());
        }

        OEFieldLong orderTypeF = (OEFieldLong) orderMessage.findField(27);
        if( orderTypeF == null )
        {
            orderMessage.setOrderType(0);
        }

        OEFieldDouble priceField = orderMessage.getDouble(61);
        if( priceField == null )
        {
            OEFieldDouble tradePrice = orderMessage.getDouble(62);
            if( tradePrice != null )
            {
                orderMessage.addField(new OEFieldDouble(61, tradePrice.getDouble()));
            }
        }

        Enumeration< ? > fields = orderMessage.getFields();

        while( fields.hasMoreElements() )
        {
            OEField field = (OEField) fields.nextElement();
            // These fields are not copied to the action.
            //
            if( field.getID() != 51 && field.getID() != 49
                    && field.getID() != 435 )
            {
                try
                {
                    Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
                    singleOrderAction.getAttributes().put(attribute.getID(), attribute);
                }
                catch( Exception ex )
                {
                    StringOut.println("OrderAttributeFactory can't deal with field: " + field.getID());
                }
            }
        }

        ScaledOrderAction multiOrderAction = new ScaledOrderAction("done away");
        multiOrderAction.createSingleActionList(1);
        multiOrderAction.getActionAt(0).setAttributes(singleOrderAction.getAttributes());

        // The typed symbol is used at this level only for an invalid underlier in EDIT mode.
        // Otherwise the subscribed underlier data is stored, even when it is invalid.
        if( nonSupportedInstrumentMode() && currentMode == OEAccountDoneAway.MODE.EDIT )
        {
            SymbolData sd = SymbolDataFactory.newInstance(symbolField.getText());
            multiOrderAction.getAttributes().put(65335, sd);
        }
        else
        {
            multiOrderAction.getAttributes().put(65335, subscribedSymbolData);
        }

        return multiOrderAction;
    }

    /**
     * Derives day, month and year from the symbol in field 19. The scan starts at the last '.' (or
     * the last character if there is none) and walks back to the nearest letter. That letter
     * encodes the month, and the next four digits give the day and the year. For "IBMA1922150.00"
     * the letter is 'A' and the result is "19JAN22". A null symbol yields "", and a symbol with no
     * letter yields "" as well.
     */
    private String getExpMonthFromMessageSymbol(OEMessage message)
    {
        StringBuffer returnString = new StringBuffer();
        String indexString = "";
        String twoDigitDate = "";
        String monthAlphaCharacter = "";
        String twoDigitYear = "";

        String symbolString = message.getString(19);
        if( symbolString != null )
        {
            // if the symbol has a ".", start the search at the last "."
            int index = symbolString.lastIndexOf(".");
            if( index == -1 )
            {
                index = symbolString.length() - 1;
            }

            // now work our way from last character in, until we are at the
            // first alpha character
            while( index >= 0 )
            {
                if( !Character.isAlphabetic(symbolString.charAt(index)) )
                {
                    index--;
                }
                else
                {
                    indexString = symbolString.substring(index);

                    monthAlphaCharacter = symbolString.substring(index, index + 1);

                    index++;
                    indexString = symbolString.substring(index);

                    break;
                }
            }

            // hopefully, we should have at this point a portion of the symbol
            // that looks like this: 19CEE500.00
            // from this string, we now want to extract the first two digits
            // (cdate), which is index 0,1
            // and the next two digits (cyear)
            if( !indexString.isEmpty() )
            {
                twoDigitDate = indexString.substring(0, 2);
                twoDigitYear = indexString.substring(2, 4);
            }

            // now we have the month, which must be translated to the
            // appropriate 3 letter alpha representation
            // and save off the date and year after the translation
            String expMonthString = getExpMonthFromMonthAlphaCharacter(monthAlphaCharacter);

            returnString.append(twoDigitDate);
            returnString.append(expMonthString);
            returnString.append(twoDigitYear);
        }
        return returnString.toString();
    }

    /**
     * Two letter ranges map onto the same twelve months: A..L and M..X. Matching ignores case, and
     * any other input returns "", which leaves the month empty in the built string.
     */
    private String getExpMonthFromMonthAlphaCharacter(String inString)
    {
        String returnString = "";

        switch( inString.toUpperCase() )
        {
            case "A":
            case "M":
                returnString = "JAN";
                break;
            case "B":
            case "N":
                returnString = "FEB";
                break;
            case "C":
            case "O":
                returnString = "MAR";
                break;
            case "D":
            case "P":
                returnString = "APR";
                break;
            case "E":
            case "Q":
                returnString = "MAY";
                break;
            case "F":
            case "R":
                returnString = "JUN";
                break;
            case "G":
            case "S":
                returnString = "JUL";
                break;
            case "H":
            case "T":
                returnString = "AUG";
                break;
            case "I":
            case "U":
                returnString = "SEP";
                break;
            case "J":
            case "V":
                returnString = "OCT";
                break;
            case "K":
            case "W":
                returnString = "NOV";
                break;
            case "L":
            case "X":
                returnString = "DEC";
                break;
            default:
                break;
        }

        return returnString;
    }

    /**
     * Uses the same backward scan as getExpMonthFromMessageSymbol, but keeps the letter itself.
     * The strike is everything from offset 5 onward, so "IBMA1922150.00" gives "A1922150.00" and
     * then "150.00". A null symbol, or one with no letter, gives "".
     */
    private String getStrikePriceFromMessageSymbol(OEMessage message)
    {
        String returnString = "";
        String indexString = "";

        String symbolString = message.getString(19);
        if( symbolString != null )
        {
            // if the symbol has a ".", start the search at the last "."
            int index = symbolString.lastIndexOf(".");
            if( index == -1 )
            {
                index = symbolString.length() - 1;
            }

            // now work our way from last character in, until we are at the
            // first alpha character
            while( index >= 0 )
            {
                if( Character.isAlphabetic(symbolString.charAt(index)) )
                {
                    indexString = symbolString.substring(index);
                    break;
                }
                else
                {
                    index--;
                }
            }
        }

        // hopefully, we should have at this point a portion of the symbol that
        // looks like this: 19CEE500.00
        // from this string, we now want to extract the Strike price which
        // starts at index 5 to the end...
        if( !indexString.isEmpty() )
        {
            returnString = indexString.substring(5);
        }

        return returnString;
    }

    /**
     * The final list order is: the empty entry at index 0, OPRA if applicable, the "------"
     * separator string, and then the applicable exchanges sorted by description. Because the list
     * mixes ExchangeCode and String items, the combo box is untyped.
     */
    private void initExchangeCodeList()
    {
        String[] optionExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptions();
        String[] futuresOptionExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptionsOnFutures();
        List< String > exchangeKeys = new ArrayList< String >(
                optionExchangeIds.length + futuresOptionExchangeIds.length);
        exchangeKeys.addAll(Arrays.asList(optionExchangeIds));
        exchangeKeys.addAll(Arrays.asList(futuresOptionExchangeIds));

        List< ExchangeCode > exchangeList = new ArrayList< >(
                Arrays.asList(ExchangeCode.supportedExchanges));

        exchangeComboBox.setModel(new DefaultComboBoxModel< >());

        ExchangeCode opra = ExchangeCode.findExchangeCode(12);

        // only show OPRA, if applicable
        exchangeList.remove(opra);
        if( isExchangeApplicable(opra, exchangeKeys) )
        {
            exchangeComboBox.addItem(opra);
        }
        exchangeComboBox.addItem("------");

        // only present exchanges, which are applicable
        Collections.sort(exchangeList, new ExchangeListComparator());
        for( int x = 0; x < exchangeList.size(); x++ )
        {
            ExchangeCode exchange = exchangeList.get(x);
            if( isExchangeApplicable(exchange, exchangeKeys) )
            {
                exchangeComboBox.addItem(exchange);
            }
        }

        // now insert the empty exchange selection
        ExchangeCode emptyExchange = new ExchangeCode("Empty", -1, "", "", false);
        exchangeComboBox.insertItemAt(emptyExchange, 0);

        // Set empty exchange by default
        SwingUtilities.invokeLater(() -> exchangeComboBox.setSelectedIndex(0));
    }

    /**
     * Find out if a given exchange is applicable. Conditions: - Exchange key is in the given list of exchange keys -
     * exchanges named IN1..IN4 are applicable - exchanges that support any options are applicable - nothing else is.
     * 
     * @param exchange
     * @param exchangeKeys
     * @return true, if exchange is applicable
     */
    private boolean isExchangeApplicable(ExchangeCode exchange, List< String > exchangeKeys)
    {
        if( exchange == null )
        {
            return false;
        }

        String key = exchange.getSecuritiesAndExchangeKey();

        // Exchange key is in the given list of exchange keys
        if( exchangeKeys.contains(key) )
        {
            return true;
        }
        String name = exchange.getExchangeName();

        // exchanges named IN1..IN4 are always applicable
        if( "IN1".equalsIgnoreCase(name) || "IN2".equalsIgnoreCase(name) || "IN3".equalsIgnoreCase(name)
                || "IN4".equalsIgnoreCase(name) )
        {
            return true;
        }

        // check if any options are supported on that exchange
        if( exchange.isAnyOptionsSupported() )
        {
            return true;
        }

        return false;
    }

    public boolean isErrorDialogShowing()
    {
        return errorDialogShowing;
    }

    public void setErrorDialogShowing(boolean errorDialogShowing)
    {
        this.errorDialogShowing = errorDialogShowing;
    }

    /**
     * Compares two exchanges by their descriptions.
     */
    private class ExchangeListComparator implements Comparator< ExchangeCode >
    {
        StringComparator stringCompare = new StringComparator();

        @Override
        public int compare(ExchangeCode o1, ExchangeCode o2)
        {

            if( o1 == null )
            {
                // Nulls sort before non-null exchanges.
                return (o2 == null ? 0 : -1);
            }

            if( o2 == null )
            {
                return 1;
            }

            String s1 = o1.getExchangeDescription();
            String s2 = o2.getExchangeDescription();

            return (stringCompare.compare(s1, s2));
        }
    }

    @SuppressWarnings("unchecked")
    private void initSubAccount()
    {
        subAccountComboBox = new NJComboBox< >();
        subAccountComboBox.setMaximumRowCount(10);

        memoTextField = new JTextField();
        memoTextField.setEditable(true);

        customText1TextField = new JTextField();
        customText1TextField.setEditable(true);

        customText2TextField = new JTextField();
        customText2TextField.setEditable(true);

        customText3TextField = new JTextField();
        customText3TextField.setEditable(true);

        //
        // Now initialize subaccount data
        List< SubAccount > list = OESubAccountsData.getSubAccountListWithBlank();
        if( list != null && !list.isEmpty() )
        {
            for( SubAccount item : list )
            {
                subAccountComboBox.addItem(item);
            }
        }

        // Start with no subaccount selected
        subAccountComboBox.setSelectedIndex(-1);

        // Component names used as test ids
        subAccountComboBox.setName("field.combobox.subaccount");
        memoTextField.setName("field.memo");
        customText1TextField.setName("field.custom.text.1");
        customText2TextField.setName("field.custom.text.2");
        customText3TextField.setName("field.custom.text.3");

    }

    private void addItemListeners()
    {
        // Both listeners are registered only when feature 103 is enabled. Without it, the exchange
        // and subaccount selections are independent and the memo and custom texts are not
        // auto-filled.
        if( UserData.getMasterUser().isFeatureEnabled(103) )
        {
            // The exchange listener is only registered when the order is not being edited.
            // It selects the default subaccount configured for the selected option symbol.
            if( currentMode != OEAccountDoneAway.MODE.EDIT )
            {
                exchangeComboBox.addItemListener(new ItemListener()
                {
                    @Override
                    public void itemStateChanged(ItemEvent e)
                    {
                        if( e.getStateChange() == ItemEvent.SELECTED )
                        {
                            if( e.getItem() instanceof ExchangeCode )
                            {
                                OrderEntryDefaults oedefaults = OESettingsData.getDefaults();
                                SymbolData selectedOptionSymbolData = getSelectedOptionSymbolData();
                                OrderDefaultSet defaultSet = oedefaults.getOrderDefaultSet(selectedOptionSymbolData);

                                String subAccountItemName = CustomDefaultsUtil
                                        .getStringProperty(selectedOptionSymbolData, oedefaults, defaultSet,
                                                "oe.default.subAccount");
                                SubAccount subAccount = OESubAccountsData
                                        .getSubAccountByName(subAccountItemName);
                                if( subAccount != null )
                                {
                                    subAccountComboBox.setSelectedItem(subAccount);
                                }
                                else
                                {
                                    // With no configured default for the selected option, the
                                    // selection falls back to index 0.
                                    subAccountComboBox.setSelectedIndex(0);
                                }
                            }
                            else
                            {
                                // something not an ExchangeCode showed up in the ExchangeComboBox
                                // as the item to be displayed.  Most likely this is the "------"
                                // line that we display in a separate list item.
                                subAccountComboBox.setSelectedIndex(0);
                            }
                        }
                        else
                        {
                            // A selection change fires DESELECTED for the old item before SELECTED
                            // for the new one. The reset here therefore precedes the default
                            // lookup above.
                            subAccountComboBox.setSelectedIndex(0);
                        }
                    }
                });
            }

            // Now we register the listener for when the user selects a subAccount
            subAccountComboBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // The DESELECTED event clears the texts first. Selecting an item that is not a
                    // SubAccount leaves them empty.
                    if( e.getStateChange() == ItemEvent.SELECTED )
                    {
                        if( e.getItem() instanceof SubAccount )
                        {
                            SubAccount subAccount = (SubAccount) e.getItem();
                            memoTextField.setText(subAccount.getMemo());
                            customText1TextField.setText(subAccount.getCustomText1());
                            customText2TextField.setText(subAccount.getCustomText2());
                            customText3TextField.setText(subAccount.getCustomText3());
                        }
                    }
                    else
                    {
                        memoTextField.setText("");
                        customText1TextField.setText("");
                        customText2TextField.setText("");
                        customText3TextField.setText("");
                    }
                }
            });
        }
    }

    /**
     * An empty or null underlier counts as unchanged. Otherwise the comparison is a
     * case-insensitive prefix match against the previous underlier. With previous "IBM", both
     * "ibm" and "IBMX" count as unchanged. While the previous underlier is empty, any non-empty
     * value counts as changed.
     */
    private boolean isUnderlierUnchanged(String newUnderlier)
    {
        // Check if we have an empty underlier
        if( newUnderlier == null || newUnderlier.length() == 0 )
        {
            return true;
        }

        // Unchanged if the new underlier starts with the previous one
        return (!previousUnderlier.isEmpty()
                && newUnderlier.toUpperCase().startsWith(previousUnderlier.toUpperCase()));
    }

    private class Divider extends JPanel
    {
        Divider()
        {
            setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getWindowBorderColor()));
        }
    }

    private class OptionSymbolListener implements NSymbolChangedListener
    {
        @Override
        public void symbolChanged(final SymbologyInfo si, final NSymbolChangedEvent event)
        {
            SymbolData sd = event.getSymbolData();
            if( sd.isRequestComplete() )
            {
                SwingUtilities.invokeLater(() -> setupOrphanOptionSymbol(sd));
            }
        }

        @Override
        public int getChangeTypeMask()
        {
            return 1;
        }

        /**
         * The subscription is one-shot: it is cancelled on the first complete response. The option
         * data in attribute 3868 is then applied, if present.
         */
        private void setupOrphanOptionSymbol(SymbolData symbolData)
        {
            unsubscribeOptionSymbol(symbolData);
            OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if( optionDataAD != null )
            {
                OptionData od = (OptionData) optionDataAD.getValue();
                dataRefreshed2(od, true);
            }

        }
    }

}
