package com.rentazo.fa.view.oe;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SubscriptionFailedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oc.OCExchangeConflictUtil;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionTypeToggleButton;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Color;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEAccountOptionsDoneAway extends NDialog implements OCDataReceivedListener, OptionDataRefreshListener,
                                                                 OEAccountDoneAwayInterface, PluginParentPanelInterface
{
    private static final Logger logger = LoggerFactory.getLogger(OEAccountOptionsDoneAway.class);
    private static final StrictRoundDecimalFormat priceFormat = new StrictRoundDecimalFormat();
    protected static final UniversalNumberFormat localPriceFormat = new UniversalNumberFormat(new StrictRoundDecimalFormat());
    /**
     * Static, so the digit changes made by the radio handlers affect every instance.
     */
    private static final StrictRoundDecimalFormat centsTextFormat = new StrictRoundDecimalFormat();
    private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();
    private final SizeIncrementEditor incFillSize = new SizeIncrementEditor();
    private final NumberField centsText = new NumberField(OEAccountOptionsDoneAway.centsTextFormat);
    private final JTextField totalCommText = new JTextField("0");
    private final JTextField underlierTextField = new JTextField();
    private final DefaultComboBoxModel<ExpireMonthComboBoxItem> expMonthModel = new DefaultComboBoxModel<>();
    private final NJComboBox<ExpireMonthComboBoxItem> expMonthCB = new NJComboBox<>(expMonthModel);
    private final NJComboBox<StrikePriceItem> strikePriceCB = new NJComboBox<>(strikePriceModel);
    private final NJComboBox exchangeComboBox = new NJComboBox<>();
    private final OptionTypeToggleButton callPutButton = new OptionTypeToggleButton();
    private final JRadioButton symbolRB = new JRadioButton(OEAccountOptionsDoneAway.doneAwayBundle.getString("AODA_Options_Symbol"));
    private final JTextField symbolField = new JTextField();
    private final CurrencyComboBox currencyComboBox = new CurrencyComboBox();
    private final ExpMonthActionListener expMonthListener = new ExpMonthActionListener();
    private final StrikeComboListener strikeComboListener = new StrikeComboListener();
    private final UnderlierSymbolListener underlierSymbolListener = new UnderlierSymbolListener();
    private final OptionSymbolListener optionSymbolListener = new OptionSymbolListener();
    private final List<NeoPlugin> registeredHelperPlugins = new Vector<>();
    private final SubscriptionFailedListener subscriptionFailedListener;
    private HashMap<String, SymbolData> optionSymbolDataMap = new HashMap<>();
    // Data for supporting strike price & expiration month list. Default to call options
    private GregorianCalendar expDate = null;
    /**
     * -1 means no saved strike. For optionType and optionExchange, -1 matches any value when the
     * months are rebuilt.
     */
    private double strikePrice = -1;
    private boolean optionIsCall = true;
    // Properties for holding onto RootData informations.
    private int optionType = 0;
    private int optionExchange = -1;
    private OptionRootData optionRoot = null;
    /**
     * Starts true so the first chain received applies the default selections.
     */
    private boolean underlierChanged = true;
    private String previousUnderlier = "";
    // Symbol Data Objects
    private SymbolData subscribedSymbolData = null;
    private SymbolData subscribedOptionSymbolData = null;
    // Option Chain
    private OCPortfolio ocPortfolio;
    private OptionChain optionChain;
    private OptionTypeBitSet optionTypeBitSet;
    private OptionExerciseTypeBitSet exerciseTypeBitSet;
    private OEAccountDoneAway.MODE currentMode;
    private boolean isTargetRelated = false;

    private SymbolData getSelectedOptionSymbolData()
    {
        SymbolData symbolData = null;
        if (optionChain != null) {
            OptionData optionData = getSelectedOptionData();
            if (optionData != null) {
                TSymInfo tSymInfo = optionData.getTSymInfo();
                if (tSymInfo != null) {
                    symbolData = getOrCreateDummySymbolData(tSymInfo);
                }
            }
        }
        return symbolData;
    }

    /**
     * Entries are keyed by display-with-exchange. Alternate IDs are copied only when an entry is
     * created, and the cache is cleared when the underlier changes.
     */
    private SymbolData getOrCreateDummySymbolData(TSymInfo inTSymInfo)
    {
        if (inTSymInfo == null) {
            return null;
        }
        SymbolData returnSymbolData;
        String symbolKey = inTSymInfo.getSymbolDisplayWithExchange();
        returnSymbolData = optionSymbolDataMap.get(symbolKey);
        if (returnSymbolData != null) {
            StringOut.println("Found Option symbol data in cache for " + symbolKey);
            return returnSymbolData;
        }
        if (returnSymbolData == null) {
            SymbologyInfo symbologyInfo = new SymbologyInfo(inTSymInfo.getSymbol());
            symbologyInfo.setSymbolType(inTSymInfo.getTypeCode());
            returnSymbolData = SymbolDataFactory.newInstance(symbologyInfo.getSubscribedString(), true, UserData.getMasterUser());
            returnSymbolData.setTSymInfo(inTSymInfo, false);
            returnSymbolData.setIsOption(true);
        }
        if (returnSymbolData != null) {
            final Map<String, String> altIDMap = inTSymInfo.getAlternateIDs();
            if (altIDMap != null) {
                for (String altIdKey : altIDMap.keySet()) {
                    final String name = altIDMap.get(altIdKey);
                    returnSymbolData.addAlternateID(altIdKey, name);
                }
            }
        }
        if (returnSymbolData != null) {
            StringOut.println("Putting fabricated Option symbol data in cache for " + symbolKey);
            optionSymbolDataMap.put(inTSymInfo.getSymbolDisplayWithExchange(), returnSymbolData);
        }
        return returnSymbolData;
    }

    /**
     * @return the OptionData that matches the user supplied Option symbol.
     */
    private OptionData getSelectedOptionData()
    {
        OptionData optionData = null;
        // Callers must ensure optionChain is non-null. getSelectedOptionSymbolData checks this
        // first. The lookup is by upper-cased symbol text.
        String optionString = symbolField.getText().toUpperCase();
        final OptionChain oc = optionChain;
        optionData = oc.findOptionData(optionString);

        if (optionData != null) {
            TSymInfo tSymInfo = optionData.getTSymInfo().getRentazoTSymInfo();
            if (tSymInfo != null) {
                final Map<String, String> map = tSymInfo.getAlternateIDs();
                // A "T" alternate ID holding the ticker symbol is added only if the map exists and
                // lacks one.
                if ((map != null) && (!map.containsKey("T"))) {
                    String optionTickerSymbol = tSymInfo.getSymbol();
                    map.put("T", optionTickerSymbol);
                }
            }
        }
        return optionData;
    }

    /**
     * Subscriptions are released before hiding, then plugins are cleaned up and the failure
     * listener removed before dispose.
     */
    private void close()
    {
        unsubscribeSymbol(subscribedSymbolData);
        unsubscribeOptionSymbol(subscribedOptionSymbolData);
        unsubscribeOptionChain();

        setVisible(false);
        for (NeoPlugin plugin : registeredHelperPlugins) {
            plugin.cleanup();
        }
        if (callPutButton != null) {
            callPutButton.dispose();
        }
        UserData.getMasterUser().getPortfolio().removeSubscriptionFailedListener(subscriptionFailedListener);
        dispose();
    }

    private void subscribeOptionSymbol(String optionSymbol)
    {
        // A null or empty symbol clears the option subscription and falls back to the strike combo
        // selection.
        if ((optionSymbol != null) && (optionSymbol.length() > 0)) {
            String tmpSymbol = optionSymbol.trim().toUpperCase();

            // Subscribe using the symbol
            subscribedOptionSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(tmpSymbol),
                                                                                                          optionSymbolListener);
        }
        else {

            // Force unsubscription of the option symbol
            subscribedOptionSymbolData = null;
            setOptionSymbolFromStrikeCBSelection();
        }
    }

    // Implement the OptionDataRefreshListener interface.
    @Override
    public void dataRefreshed(OptionData data)
    {
        // Data callbacks can arrive off the Swing event thread, so the work that touches the text
        // field, formats and editors is posted to the event thread.
        SwingUtilities.invokeLater(() -> dataRefreshed2(data));
    }

    /**
     * OptionDataRefreshListener's dataRefreshed method needs to execute with [Swing event thread]
     */
    private void dataRefreshed2(OptionData data)
    {
        dataRefreshed2(data, false);
    }

    /**
     * OptionDataRefreshListener's dataRefreshed method needs to execute with [Swing event thread]
     */
    private void dataRefreshed2(OptionData data, boolean isOrphan)
    {
        // check for error.
        if (data.getError() != 0) {
            if (data.isComplete()) {
                underlierTextField.setBackground(Color.RED);
                underlierTextField.setForeground(Color.WHITE);
                setOptionSymbolFromStrikeCBSelection();
                // We've received an error, so unsubscribe and stop.
                getOCPortfolio().unsubscribeOrphanOptionData(data, this);
            }
            return;
        }

        underlierTextField.setBackground(Color.WHITE);
        underlierTextField.setForeground(Color.BLACK);
        // unsubscribe now that we're finished
        getOCPortfolio().unsubscribeOrphanOptionData(data, this);

        // set underlier if it's empty
        String underlier = data.getUnderlierDisplayString();
        // The underlier text is replaced when it is empty, when nothing is subscribed yet, or when
        // the subscribed symbol differs (case-insensitive) from the data's underlier.
        if (Util.isEmpty(underlierTextField.getText()) || (subscribedSymbolData == null)
            || (!subscribedSymbolData.getSymbologyInfo().getSymbologySymbolString().equalsIgnoreCase(underlier))) {
            underlierTextField.setText(underlier);
        }

        saveStateFromOptionsData(data);

        // An orphan refresh whose underlier has not changed reuses the chain already held. Any
        // other case goes through subscribeUnderlierSymbol, which itself returns early if the
        // underlier is unchanged.
        if (isOrphan && isUnderlierUnchanged(data.getUnderlier())) {

            // trigger update with current option chain
            updateFieldsQuietly(getOptionChain(), null, false);
        }
        else {
            // underlier changed so re-subscribe
            subscribeUnderlierSymbol(data.getUnderlier());
        }

        // An orphan refresh reads the symbol data already subscribed. Otherwise it is looked up
        // from the chain and may be null when no chain or matching option exists.
        SymbolData selectedOptionSD = isOrphan ? subscribedOptionSymbolData : getSelectedOptionSymbolData();
        if (selectedOptionSD != null) {
            int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(selectedOptionSD.getDisplayPriceBase());
            // For any server price base other than 22, two extra fraction digits are allowed,
            // capped at 8. For example, 4 becomes 6 and 7 becomes 8.
            if (selectedOptionSD.getServerPriceBase() != 22) {
                maxFractionDigits = Math.min(maxFractionDigits + 2, 8);
            }
            // localPriceFormat is static, so this setting applies to every instance of the dialog.
            localPriceFormat.setMaximumFractionDigits(maxFractionDigits);
            localPriceFormat.setPriceBases(selectedOptionSD.getServerPriceBase(), selectedOptionSD.getDisplayPriceBase());
        }
        // Both size editors get the same symbol data, which may be null.
        incOrderSize.setIncrement(isOrphan ? subscribedOptionSymbolData : getSelectedOptionSymbolData());
        incFillSize.setIncrement(isOrphan ? subscribedOptionSymbolData : getSelectedOptionSymbolData());
    }

    private void subscribeUnderlierSymbol(String newUnderlier)
    {
        if (isUnderlierUnchanged(newUnderlier)) {
            return;
        }

        // A typed option symbol is kept only while its radio button is both selected and enabled.
        final boolean hasOptionSymbol = symbolRB.isSelected() && symbolRB.isEnabled() && !Util.isEmpty(symbolField.getText(), true);

        if (!hasOptionSymbol) {
            symbolField.setText("");
        }

        // Reset the exchange selection to its default.
        exchangeComboBox.setSelectedItem(ExchangeCode.findExchangeCode(13));
        // This is recorded before translation, so it holds the raw string the user entered.
        previousUnderlier = newUnderlier;

        // translate the new underlier if possible.
        String newSubscribeUnderlier = newUnderlier.toUpperCase();
        newSubscribeUnderlier = UserData.getMasterUser().getPortfolio().getSubscribeString(newSubscribeUnderlier);

        String currentSubscribeString = getSubscribedSymbolString();
        String currentSymbolDataDisplayString = getCurrentSymbolDataDisplayString();

        // Empty expiration dropdown list and strike combo.
        // If they do not empty then when subscriptionmessage is handled and setselecteditme is done
        // they will fire action event and to premature null pointer exception as strike price parameters
        //  will be null.
        expMonthCB.removeAllItems();
        strikePriceCB.removeAllItems();

        // Both the raw and the translated underlier are compared with the subscribed string and
        // the display string. Any match means the current subscription is kept and the fields are
        // only refreshed from the existing chain.
        if (newSubscribeUnderlier.equalsIgnoreCase(currentSubscribeString) || newSubscribeUnderlier.equalsIgnoreCase(
                currentSymbolDataDisplayString) || newUnderlier.equalsIgnoreCase(currentSubscribeString) || newUnderlier.equalsIgnoreCase(
                currentSymbolDataDisplayString)) {
            updateFieldsQuietly(getOptionChain(), null, false);
        }
        else {
            // The flag makes the next chain arrival reset the month, strike and call/put defaults.
            // Cached option symbol data belongs to the old chain, so it is cleared before
            // subscribing to the new underlier.
            underlierChanged = true;
            unsubscribeSymbol(subscribedSymbolData);
            unsubscribeOptionChain();
            optionSymbolDataMap.clear();
            subscribedSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(newUnderlier),
                                                                                                    underlierSymbolListener);
        }
    }

    private static String calcDateString(GregorianCalendar calendar)
    {
        return OptionData.getExpireDateDisplayString(calendar);
    }

    // we are never priority
    @Override
    public boolean ocPriorityConflict()
    {
        return false;
    }

    @Override
    public boolean ocConflictReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData)
    {
        // Only conflicts for our own underlier are claimed, and the user is prompted only while no
        // conflict choice has been made for this chain.
        if ((subscribedSymbolData != null) && (subscribedSymbolData.equalsIgnoreCenter(underlierSymbolData))) {
            if (optionChain.getUserSelectedConflictData() == null) {
                OCExchangeConflictUtil.ocHandleConflictReceived(this, errorCode, optionChain, underlierSymbolData);
            }

            return true;
        }
        return false;
    }

    /**
     * @param optionChain      the option chain the server returned to us
     * @param underlierSymbolData the underlier symbol associated with the underlier
     */
    @Override
    public void ocDataReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData)
    {
        // make sure we were have underlier symbol listeners and underlier symbol
        if ((subscribedSymbolData != null) && (subscribedSymbolData.equalsIgnoreCenter(underlierSymbolData))) {
            // Error codes for our own underlier are dropped silently.
            if (errorCode != 0) {
                return;
            }
            logger.debug("Option chain data received");
            // The lambda reads the underlierChanged field when it runs on the event thread, not
            // when the data arrived.
            SwingUtilities.invokeLater(() -> updateFieldsQuietly(optionChain, underlierSymbolData, underlierChanged));

        }
        else {
            // stray option chain for a different underlier. Unsubscribe.
            unsubscribeOptionChain(optionChain);
        }
    }

    /**
     * Listeners are detached while the models are rebuilt, so the setSelectedIndex calls below do
     * not fire the month and strike handlers, and are attached again at the end.
     */
    private void updateFieldsQuietly(OptionChain optionChain, SymbolData underlierSymbolData, boolean underlierChanged)
    {
        OCPortfolio ocPortfolio = getOCPortfolio();
        // make sure we have properly subscribed to the ocPortfolio
        if (ocPortfolio != null) {
            // The chain is stored even when it has no option info yet. Nothing in this block runs
            // if the OCPortfolio subscriber cannot be obtained.
            setOptionChain(optionChain);
            if (optionChain != null && optionChain.getHaveOptionInfo()) {
                strikePriceCB.removeActionListener(strikeComboListener);
                expMonthCB.removeActionListener(expMonthListener);
                expMonthModel.removeAllElements();
                int monthIndex = -1;
                int strikeIndex = -1;

                // This is true only when the typed or subscribed option symbol actually exists in
                // this chain.
                final boolean hasOptionSymbol = symbolRB.isSelected() && symbolRB.isEnabled() && !Util.isEmpty(
                        symbolField.getText(), true) && (optionChain.findOptionData(symbolField.getText()) != null
                                                         || (subscribedOptionSymbolData != null && optionChain.findOptionData(
                        subscribedOptionSymbolData.getTSymInfo().getSymbol()) != null));

                // A new underlier with no usable option symbol starts at the first month and
                // strike. Call/put is forced to call except in edit mode or when target related.
                if (underlierChanged && !hasOptionSymbol) {
                    monthIndex = 0;
                    strikeIndex = 0;
                    // Do not change call/put selection here if we come into the dialog via the "Edit" mode
                    if (currentMode != OEAccountDoneAway.MODE.EDIT && !isTargetRelated) {
                        optionIsCall = true;
                    }
                }
                String selectedDate = null;
                if (expDate != null) {
                    selectedDate = calcDateString(expDate);
                }

                // look to see if displaying as roots.
                OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
                // Root display defaults to off when the preference is absent.
                boolean isDisplayAsRoots = globalDefaults.getBooleanProperty(null, "preference.defaults.displayOptionExpireAsRoots", false);
                if (isDisplayAsRoots) {
                    OptionRootData[] rootArray = optionChain.getOptionRoots(optionTypeBitSet, exerciseTypeBitSet);
                    for (int i = 0; i < rootArray.length; i++) {
                        OptionRootData root = rootArray[i];
                        if (root != null) {
                            String optionDate = calcDateString(root.getRootExpire());
                            // A root matches on expiry date, and also on option type, exchange and
                            // root unless each is -1 or null, which matches any. The loop
                            // continues, so the last matching root wins.
                            if ((selectedDate != null) && (optionDate.equalsIgnoreCase(selectedDate.toUpperCase()))) {
                                // if looking for all option types (weird) or found matching
                                // Then choose this expire date as the default.
                                if ((optionType == -1) || (optionType == root.getRootOptionType())) {
                                    // if looking for all exchanges (weird) or matching exchange
                                    if ((optionExchange == -1) || (optionExchange == root.getRootExchange())) {
                                        if ((optionRoot == null) || (optionRoot.equals(root))) { // if we've not yet been selected a specific root, or this is it
                                            monthIndex = i;
                                        }
                                    }
                                }

                            }
                            ExpireMonthComboBoxItem item = new ExpireMonthComboBoxItem(root.getRootExpire(), root);
                            expMonthModel.addElement(item);
                        }
                    }
                }
                else {
                    // Dates are compared by display string, case-insensitive. With no saved date,
                    // monthIndex stays at its default.
                    GregorianCalendar[] calendarArray = optionChain.getOptionDates(optionTypeBitSet, exerciseTypeBitSet);
                    for (int i = 0; i < calendarArray.length; i++) {
                        if (calendarArray[i] != null) {
                            String optionDate = calcDateString(calendarArray[i]);
                            if ((selectedDate != null) && (optionDate.equalsIgnoreCase(selectedDate.toUpperCase()))) {
                                monthIndex = i;
                            }
                            ExpireMonthComboBoxItem item = new ExpireMonthComboBoxItem(calendarArray[i]);
                            expMonthModel.addElement(item);
                        }
                    }
                }
                if (optionIsCall) {
                    callPutButton.setCallSelected();
                }
                else {
                    callPutButton.setPutSelected();
                }
                // loadStrikeList returns the strike index to select. Both indexes are
                // bounds-checked because they may exceed the rebuilt lists. The option symbol is
                // set only when a strike is actually selected.
                if (monthIndex >= 0) {
                    strikeIndex = loadStrikeList(optionChain, monthIndex);
                }
                if ((monthIndex >= 0) && (monthIndex < expMonthCB.getItemCount())) {
                    expMonthCB.setSelectedIndex(monthIndex);
                }
                if ((strikeIndex >= 0) && (strikeIndex < strikePriceCB.getItemCount())) {
                    strikePriceCB.setSelectedIndex(strikeIndex);
                    setOptionSymbolFromStrikeCBSelection();
                }
                strikePriceCB.addActionListener(strikeComboListener);
                expMonthCB.addActionListener(expMonthListener);
                // The saved selection is applied once, then reset to -1/null so later chain
                // updates do not reapply it.
                strikePrice = -1;
                optionType = -1;
                optionExchange = -1;
                optionRoot = null;
                expDate = null;
            }
        }
        if (underlierChanged && (underlierSymbolData != null)) {
            underlierTextField.setText(underlierSymbolData.getPreferredSymbolString());
            underlierTextField.selectAll();
            // In edit mode the existing currency is kept. Otherwise it follows attribute 0x0102 of
            // the underlier when present.
            if (currentMode != OEAccountDoneAway.MODE.EDIT) {
                SymbolAttributeData sad = underlierSymbolData.getAttribute(0x0102);
                if (sad != null) {
                    Currency usCurrency = Currencies.getCurrencyByName((String) sad.getValue());
                    currencyComboBox.setSelectedCurrency(usCurrency.getID());
                }
            }
        }
        // This is cleared so the next update keeps the current selections.
        underlierChanged = false;
        updateOKButtonState();
        // Let plugins know about the currently selected option symbol
        notifyPluginsSymbolChanged();
    }

    private void notifyPluginsSymbolChanged()
    {
        final SymbolData sd = getSelectedOptionSymbolData();
        // Plugins are notified only when the selected option differs from the subscribed one,
        // sending events 1 and 11.
        if (sd != null && isDifferenOptionSymbolData(sd)) {
            notifyPlugins(new AutoPluginActionEvent(sd, 1, sd));
            notifyPlugins(new AutoPluginActionEvent(sd, 11, sd));
        }
    }

    // Return true if new SymbolData is different with subcribedOptionSymbolData
    private boolean isDifferenOptionSymbolData(SymbolData optionSD)
    {
        // Missing subscribed data or TSymInfo on either side counts as different.
        if (subscribedOptionSymbolData != null) {
            TSymInfo inTSymInfo = optionSD.getTSymInfo();
            TSymInfo subscribedTSymInfo = subscribedOptionSymbolData.getTSymInfo();
            if (inTSymInfo != null && subscribedTSymInfo != null) {
                return !inTSymInfo.getRentazoTSymInfo().equals(subscribedTSymInfo.getRentazoTSymInfo());
            }
        }
        return true;
    }

    public OCPortfolio getOCPortfolio()
    {
        // The subscriber is looked up lazily and cached once found. Callers use the result without
        // a null check.
        if (ocPortfolio == null) {
            ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
        }
        return ocPortfolio;
    }

    private OptionChain getOptionChain()
    {
        return optionChain;
    }

    private void setOptionChain(OptionChain optionChain)
    {
        this.optionChain = optionChain;
    }

    private void unsubscribeSymbol(SymbolData symbolData)
    {
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, underlierSymbolListener);
    }

    private void unsubscribeOptionSymbol(SymbolData symbolData)
    {
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, optionSymbolListener);
    }

    public void subscribeOptionChain()
    {
        SymbologyInfo info = getOCSubscribeSymbologyInfo();
        if (info != null) {
            getOCPortfolio().subscribeOptionChain(info, this);
        }
    }

    public void unsubscribeOptionChain()
    {
        OptionChain oldOptionChain = getOptionChain();
        unsubscribeOptionChain(oldOptionChain);
    }

    /**
     * @param optionChain oldOptionChain
     */
    public void unsubscribeOptionChain(OptionChain optionChain)
    {
        // A null chain is ignored. The listener is removed before the subscription is dropped by
        // its subscribed string.
        if (optionChain != null) {
            optionChain.removeDataReceivedListener(this);
            logger.debug("Unsubscribed " + optionChain.getSymbolData().getSubscribedSymbolString() + " from Option Chain");
            getOCPortfolio().unsubscribe(optionChain.getSymbolData().getSubscribedSymbolString());
        }
    }

    private void flatRateRadioActionPerformed()
    {
        // Flat rate and basis points show at least two decimals, while cents shows none. All three
        // reset both fields to zero.
        centsTextFormat.setMinimumFractionDigits(2);
        centsText.setText(centsTextFormat.format(0L));
        totalCommText.setText(priceFormat.format(0L));
    }

    private void centsRadioActionPerformed()
    {
        centsTextFormat.setMinimumFractionDigits(0);
        centsText.setText(centsTextFormat.format(0L));
        totalCommText.setText(priceFormat.format(0L));
    }

    private void basisPointsRadioActionPerformed()
    {
        centsTextFormat.setMinimumFractionDigits(2);
        centsText.setText(centsTextFormat.format(0L));
        totalCommText.setText(priceFormat.format(0L));
    }
}
