package com.rentazo.fa.view.oe.preferences;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor, SymbolTextFieldChangedListener,
        OCDataReceivedListener {

    private final transient NSymbolChangedListener symbolChangeListener = new SymbolChangeListener();
    private NJComboBox exchangeCB;
    private JComboBox expirationCB;
    private JComboBox strikeCB;
    private JTextField issuerTF;
    JRadioButton issuerOverrideRB;
    private final JButton saveButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_SAVE);
    private Vector<CustomDefaultsSettings> customDefaultsSettingsVector;
    private OrderEntryDefaults defaults;
    private int action = 0;
    private final CustomDefaultsSettings[] selectedCustomDefaultsSettings;
    private final CellConstraints cc = new CellConstraints();

    // Options related attributes
    private OptionChain subscribedOptionChain;

    // State
    private boolean saveButtonClicked = false;

    private JPanel advancedPanel = null;
    private SymbolData symbolData = null;
    private Collection<OrderDefaultSet> exchangeList = null;
    private OrderDefaultSet orderDefaultSet;
    private FXOrderDefaultsPanel fxOrderDefaultsPanel;

    public void initComponents() {

        JPanel saveCancelButtonPanel = initSaveCancelButtons();

        fxOrderDefaultsPanel = new FXOrderDefaultsPanel(this, saveButton, action, selectedCustomDefaultsSettings);

        initControls();
        setControlNames();

        JPanel instrumentDetailsPanel = getInstrumentDetailsPanel();
        JPanel verificationSettingsPanel = getVerificationSettingsPanel();
        JPanel orderDefaultsPanel = getOrderDefaultsPanel();
        JPanel incrementsPanel = getIncrementsPanel();
        advancedPanel = getAdvancedOrderDefaultsPanel();
        JPanel advancedButtonPanel = initAdvancedButton();

        Container mainPanel = getContentPane();
        // The FX layout only shows the instrument details, the FX defaults panel and the buttons.
        // The other panels are still built but never added.
        if (isFxPanel()) {
            JPanel centerPanel = new JPanel(new FormLayout("fill:default:grow",
                                                           "fill:default:grow, 5dlu, fill:default:grow, 5dlu, fill:default:grow"));
            centerPanel.add(instrumentDetailsPanel, cc.xy(1, 1));
            centerPanel.add(getOrderDefaultsPanelFx(), cc.xy(1, 3));
            centerPanel.add(saveCancelButtonPanel, cc.xy(1, 5));
            mainPanel.setLayout(new BorderLayout());
            mainPanel.add(centerPanel, BorderLayout.CENTER);

        } else {
            JPanel rightCenterPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow, 5dlu, fill:default:grow"));
            rightCenterPanel.add(orderDefaultsPanel, cc.xy(1, 1));
            rightCenterPanel.add(incrementsPanel, cc.xy(1, 3));

            FormLayout centerLayout = new FormLayout("fill:default:grow, 5dlu, fill:default:grow", "fill:default:grow");
            JPanel centerPanel = new JPanel(centerLayout);
            // Grouping columns 1 and 3 gives the verification panel and the right-hand column
            // equal widths.
            centerLayout.addGroupedColumn(1);
            centerLayout.addGroupedColumn(3);
            centerPanel.add(verificationSettingsPanel, cc.xy(1, 1));
            centerPanel.add(rightCenterPanel, cc.xy(3, 1));

            mainPanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
                                               "2dlu, default, 2dlu, fill:default, 2dlu, default, default, 5dlu, default"));
            mainPanel.add(instrumentDetailsPanel, cc.xy(2, 2));
            mainPanel.add(centerPanel, cc.xy(2, 4));
            mainPanel.add(advancedButtonPanel, cc.xy(2, 6));
            mainPanel.add(advancedPanel, cc.xy(2, 7));
            // Spans all three columns, including both 5dlu margins, so the buttons line up with
            // the full dialog width.
            mainPanel.add(saveCancelButtonPanel, cc.xyw(1, 9, 3));
        }

        // the advanced section is initially hidden
        advancedPanel.setVisible(false);

        // Packs again once queued events have run, so any size changes they cause are included in
        // the final window size.
        pack();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                pack();
            }
        });

        if (parent != null) {
            setDefaultLocation(parent);
        }

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                thisWindowClosing();
            }
        });
        addComponentNames();
    }

    protected void close() {
        setVisible(false);
        dispose();
    }

    @Override
    public void dispose() {
        // Releases the option chain subscription before the window goes away; close() reaches here
        // as well.
        unsubscribeOptionChain();
        super.dispose();
        getSymbolTextField().dispose();
    }

    void thisWindowClosing() {
        close();
    }

    public void cancelButtonActionPerformed() {
        close();
    }

    private boolean exchangeMatches(String exchName1,
                                    String exchName2) {
        boolean matches;
        // Two null exchanges match, null never matches a non-null name, and names compare
        // case-insensitively, so "nyse" matches "NYSE".
        if (exchName1 == null) {
            matches = (exchName2 == null);
        } else {
            matches = exchName1.equalsIgnoreCase(exchName2);
        }
        return matches;
    }

    /**
     * Returns null when nothing is selected or the item is neither an OrderDefaultSet nor a
     * String; the save handler treats null as a missing exchange.
     */
    private String getSelectedExchange() {
        String exchange = null;
        Object item = exchangeCB.getSelectedItem();
        if (item != null) {
            if (item instanceof OrderDefaultSet) {
                exchange = ((OrderDefaultSet) item).getName();
            } else if (item instanceof String) {
                exchange = (String) item;
            }
        }
        return exchange;
    }

    /**
     * Checks for duplicate settings based off of the modal and various panel types.
     *
     * @return              <CODE>true</CODE> if the settings are considered a duplicate.
     */
    boolean checkForDuplicates() {
        String warnMsg = null;

        // action is 0 for new, 1 for edit and 2 for copy. Edit mode skips the duplicate check
        // because the setting being edited would match itself.
        if (action == 0 || action == 2) {
            //if in new or copy mode, make sure there isn't an duplicate settings
            CustomDefaultsSettings customDefaultsSettings;
            if (isStockPanel()) {
                //duplicate stock settings: is stock, equals symbol, and exchange matches
                for (int index = 0; index < customDefaultsSettingsVector.size(); index++) {
                    customDefaultsSettings = (CustomDefaultsSettings) customDefaultsSettingsVector.get(index);
                    if (customDefaultsSettings.getSymbol().equalsIgnoreCase(getSymbolText()) &&
                        exchangeMatches(customDefaultsSettings.getExchangeDesc(), getSelectedExchange())) {
                        warnMsg = OrderEntryStrings.CUSTOM_DEFAULT_STOCK_CONFIGURED;
                        break;
                    }
                }
            } else if (isOptionsPanel()) {
                //duplicate option settings: is option, underlier, issuer, expiration, strike, and exchange all match
                String underlier = getSymbolText();
                for (int index = 0; index < customDefaultsSettingsVector.size(); index++) {
                    // With the issuer override selected, the rule applies to every underlier and
                    // is stored as "[ALL]", so it is compared against that instead of the typed
                    // symbol.
                    if (issuerOverrideRB.isSelected()) {
                        underlier = "[ALL]";
                    }

                    customDefaultsSettings = (CustomDefaultsSettings) customDefaultsSettingsVector.get(index);
                    if (customDefaultsSettings.getUnderlier().equalsIgnoreCase(underlier) &&
                        customDefaultsSettings.getIssuer().equalsIgnoreCase(issuerTF.getText()) &&
                        customDefaultsSettings.getExpiration().equalsIgnoreCase(getExpirationString()) &&
                        customDefaultsSettings.getStrike().equalsIgnoreCase(getStrikeString()) &&
                        exchangeMatches(customDefaultsSettings.getExchangeDesc(), getSelectedExchange())) {
                        warnMsg = OrderEntryStrings.CUSTOM_DEFAULT_OPTION_CONFIGURED;
                        break;
                    }
                }
            } else if (isFuturesPanel()) {
                //duplicate future settings: is a future, contract, issuer, and exchange all match
                String item = (issuerOverrideRB.isSelected()) ? "[ALL]" : getSymbolText();
                for (int index = 0; index < customDefaultsSettingsVector.size(); index++) {
                    customDefaultsSettings = (CustomDefaultsSettings) customDefaultsSettingsVector.get(index);
                    if (customDefaultsSettings.getContract().equalsIgnoreCase(item) &&
                        customDefaultsSettings.getIssuer().equalsIgnoreCase(issuerTF.getText()) &&
                        exchangeMatches(customDefaultsSettings.getExchangeDesc(), getSelectedExchange())) {
                        warnMsg = OrderEntryStrings.CUSTOM_DEFAULT_FUTURE_CONFIGURED;
                        break;
                    }
                }
            } else if (isFxPanel()) {
                //duplicate FX settings:  based on the FX panel
                warnMsg = fxOrderDefaultsPanel.checkForDuplicates(customDefaultsSettingsVector);
            } else if (isUDSPanel()) {
                //duplicate UDS settings:  that exchange exists in the Custom Defaults table
                String exchange = getSelectedExchange();
                // UDS duplicates depend on the exchange alone; symbol and issuer are not compared.
                for (int index = 0; index < customDefaultsSettingsVector.size(); index++) {
                    customDefaultsSettings = (CustomDefaultsSettings) customDefaultsSettingsVector.get(index);
                    if (exchangeMatches(customDefaultsSettings.getExchangeDesc(), exchange)) {
                        warnMsg = OrderEntryStrings.CUSTOM_DEFAULT_UDS_CONFIGURED;
                    }
                }
            }
        }

        // Any warning blocks the save: the caller gets true and the dialog stays open.
        if (warnMsg != null) {
            StringOut.println(warnMsg);
            JOptionPane.showMessageDialog(this, warnMsg, OrderEntryStrings.CUSTOM_DEFAULT_DUPLICATE, JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Returns the expiration string based on the contents of the Expiration Combo box.  It will either be the content of
     * the edit box or the text of the selected drop down list item.
     *
     * @return  <CODE>String</CODE> The formatted expiration string
     */
    private String getExpirationString() {
        String item = "";

        if (this.expirationCB.getSelectedItem() instanceof ExpireMonthComboBoxItem) {
            item = ((ExpireMonthComboBoxItem) this.expirationCB.getSelectedItem()).toString();
        } else {
            item = (String) this.expirationCB.getSelectedItem();
        }
        return item;
    }

    /**
     * Returns the strike string based on the contents of the Strike Combo box.  It will either be the content of the edit box
     * or the text of the selected drop down list item.
     *
     * @return <CODE>String</CODE> The formatted strike string
     */
    private String getStrikeString() {
        String item = "";

        if (strikeCB.getSelectedItem() instanceof StrikePriceComboBoxItem) {
            item = ((StrikePriceComboBoxItem) strikeCB.getSelectedItem()).toString();
        } else {
            item = (String) strikeCB.getSelectedItem();
        }
        return item;
    }

    /**
     * Returns the short strike string based on the contents of the Strike Combo box.  It will either be the display symbol of
     * the selected option or the edit box text after its first space.
     *
     * @return          <CODE>String</CODE> The formatted strike string
     */
    private String getShortStrikeString() {
        String item = "";

        if (strikeCB.getSelectedItem() instanceof StrikePriceComboBoxItem) {
            item = ((StrikePriceComboBoxItem) strikeCB.getSelectedItem()).getOptionData().getDisplaySymbolString();
        } else {
            item = (String) strikeCB.getSelectedItem();
            // Keeps the text after the first space, so "JAN 50" gives "50". Without a space,
            // indexOf gives -1, so the whole string is kept.
            item = item.substring(item.indexOf(" ") + 1, item.length());
        }
        return item;
    }


    /**
     * Modal agnostic save method.  Checks for duplicate settings and only marks the save and closes the panel if valid.  Valid is
     * determined based on the modal and controls settings.
     */
    private void saveButtonActionPerformed() {
        String symbolStr = getSymbolText();
        if (isFxPanel()) {
            // An empty FX symbol aborts the save silently, with no message.
            if (symbolStr.isEmpty()) {
                return; // Symbol can not be empty. Just return.
            }
            if (symbolData != null) {
                int instType = symbolData.getInstrumentType();
                // FX defaults require instrument type 6. If the symbol has not resolved yet
                // (symbolData is null), this check is skipped.
                if (instType != 6) {
                    String msg = "Invalid 'Currency Pair' entered for FX: " + symbolStr;
                    StringOut.println(msg);
                    JOptionPane.showMessageDialog(this, msg, "Invalid Currency Pair", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        } else {
            // Options and futures need both a symbol and an issuer; the save is dropped silently
            // if either is empty.
            if ((isOptionsPanel() || isFuturesPanel())
                && (symbolStr.isEmpty() || issuerTF.getText().isEmpty())) {
                return;  // Symbols and Issuer can not be empty. Just return.
            }
            if ((isOptionsPanel() || isFuturesPanel() || isStockPanel() || isUDSPanel())
                && getSelectedExchange() == null) {
                String warnMsg = "The Exchange is required for Custom Order Defaults";
                StringOut.println(warnMsg);
                JOptionPane.showMessageDialog(this, warnMsg, "Missing Required Information", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        // saveButtonClicked is set only when validation and the duplicate check both pass; the
        // caller reads it after the dialog closes.
        if (!checkForDuplicates()) {
            saveButtonClicked = true;
            this.close();
        }
    }

    public boolean saveButtonClicked() {
        return this.saveButtonClicked;
    }

    protected Border getTitleBorder(String title) {
        return ViewDefaults.getTitleBorder(title);
    }

    @Override
    public void symbolChanged(String newSubscribeSymbol) {
        // Null or empty symbols are ignored. Each non-empty symbol registers the listener for one
        // resolution.
        if (newSubscribeSymbol != null && newSubscribeSymbol.length() > 0) {
            SymbologyInfo symbologyInfo = new SymbologyInfo(newSubscribeSymbol);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, symbolChangeListener);
        }
    }

    @Override
    public void targetChanged(NTarget newTarget) {
    }

    private OCPortfolio getOCPortfolio() {
        return (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
    }

    /**
     * Returns the order default sets for the exchanges this panel type allows. Futures and UDS
     * share one list, and other panel types get an empty list.
     */
    private Collection<OrderDefaultSet> getExchangeList() {
        String[] exchangeIds = null;

        if (isStockPanel()) {
            //retrieve all exchanges which are configured for Custom Defaults
            exchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForStocks();
        } else if (isFuturesPanel() || isUDSPanel()) {
            //retrieve all exchanges which are configured for Custom Defaults
            exchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForFutures();
        } else if (isOptionsPanel()) {
            //retrieve all exchanges which are configured for Custom Defaults
            String[] exchangeIds1 = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptions();
            String[] exchangeIds2 = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptionsOnFutures();
            // The two option exchange lists are concatenated, with a null list counted as empty;
            // for example, 3 stock-option IDs and 2 option-on-future IDs give an array of 5.
            int count = 0;
            if (exchangeIds1 != null) {
                count += exchangeIds1.length;
            }
            if (exchangeIds2 != null) {
                count += exchangeIds2.length;
            }
            exchangeIds = new String[count];
            int index = 0;
            if (exchangeIds1 != null) {
                for (String item : exchangeIds1) {
                    exchangeIds[index++] = item;
                }
            }
            if (exchangeIds2 != null) {
                for (String item : exchangeIds2) {
                    exchangeIds[index++] = item;
                }
            }
        }
        if (exchangeIds == null) {
            exchangeIds = new String[0];
        }
        return defaults.getOrderDefaultSets(exchangeIds);
    }

    private class SymbolChangeListener implements NSymbolChangedListener {
        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Only events of type 1 are handled, matching the mask returned by getChangeTypeMask;
            // other event types are ignored.
            if (event.getType() == 1) {
                final SymbolData sd = event.getSymbolData();
                // True when the event's error code is 0, despite the name; symbolChangedNow
                // receives it as its enabled flag.
                final boolean error = event.getError() == 0;
                // Unregisters after the first resolved event, so each call to symbolChanged yields
                // exactly one symbolChangedNow.
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                // The result is applied on the Swing event thread because symbolChangedNow updates
                // combo boxes, text fields and dialogs.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        symbolChangedNow(error, sd);
                    }
                });
            }
        }

        @Override
        public int getChangeTypeMask() {
            return 1;
        }
    }

    private void symbolChangedNow(boolean enabled,
                                  SymbolData symbolData) {
        //now we have symbology information
        if (enabled) {
            this.symbolData = symbolData;
        }
        if (isFxPanel()) {
            // Handle the FX
            if (enabled) {
                // Set the defaults
                setControlsSelectionDefaults();
                // FX edit mode fills in saved values on a later event-thread turn; setEditValuesFx
                // attaches the listeners afterwards.
                if (action == 1) {
                    new InvokeLater() {
                        @Override
                        public void run() {
                            setEditValuesFx();
                        }
                    }.invoke();
                } else {
                    initListeners();
                }
            } else {
                showNoSymbolDialog();
            }
            enableControls(enabled);
            // FX copy mode applies the copied values even when the symbol failed to resolve.
            if (action == 2) {
                new InvokeLater() {
                    @Override
                    public void run() {
                        setEditValuesFx();
                    }
                }.invoke();
            }
            // FX returns here, so exchange selection, destinations, currency, issuer and
            // disableExchangeFields are never applied to it.
            return;
        }

        // don't fill in the exhange combo box if in edit mode and it's an option.
        // that will be done after the async call to the programatically created option subscription is finished

        if (enabled) {
            // Set the exchanges based on the type of panel
            this.exchangeCB.setSelectedIndex(-1);
            if (isOptionsPanel()) {
                // set the selected exchange by getting the exchange which the option is listed on
                unsubscribeOptionChain();
                // Drops any chain held from a previous symbol first, so only one option chain
                // subscription is kept.
                getOCPortfolio().subscribeOptionChain(symbolData.getSymbologyInfo(), this);
                //else it's a stock or futures
            } else {
                ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(symbolData.getExchangeInt());
                int index = getExchangeIndex(exchangeList, exchangeCode);
                this.exchangeCB.setSelectedIndex(index);
            }

            orderDefaultSet = (OrderDefaultSet)exchangeCB.getSelectedItem();
            // Set defaults for the combo boxes
            setControlsSelectionDefaults();

            // Set the Destinations if there are any
            setDestinations();

            // Set up the correction default Currency
            if (!isOptionsPanel()) {
                updateSelectedCurrency();
            }

            // Get the issuer
            SymbolAttributeData attribute = symbolData.getAttribute(1589);
            // The issuer field is only overwritten when the attribute and its value are both
            // present; otherwise it keeps its current text.
            if (attribute != null && attribute.getValue() != null) {
                issuerTF.setText(attribute.toString());
            }

            // set the settings being used if in edit mode or add listeners if in add or copy mode.  This must be done after the default
            // settings are set above.
            if (action == 1) {
                // Options in edit mode are filled in later, once the option chain data arrives,
                // not here.
                if (!isOptionsPanel()) {
                    new InvokeLater() {
                        @Override
                        public void run() {
                            setEditValues();
                        }
                    }.invoke();
                }
            } else {
                // In new and copy mode, listeners are attached immediately. In edit mode they are
                // attached only after the saved values are filled in.
                initListeners();
            }
        } else {
            showNoSymbolDialog();
        }
        enableControls(enabled);
        // Copy values are applied after controls are enabled, and after listeners were attached
        // above.
        if (action == 2 && !isOptionsPanel()) {
            new InvokeLater() {
                @Override
                public void run() {
                    setEditValues();
                }
            }.invoke();
        }
        disableExchangeFields();
    }

    private void showNoSymbolDialog() {
        String msg = OrderEntryStrings.CUSTOM_DEFAULT_UNABLE_RESOLVE_SYMBOL;
        StringOut.println(msg);
        JOptionPane.showMessageDialog(this,
                                      msg,
                                      OrderEntryStrings.CUSTOM_DEFAULT_RESOLVE_SYMBOL,
                                      JOptionPane.ERROR_MESSAGE);
    }

    private void unsubscribeOptionChain() {
        // Clearing the field makes repeated calls, such as from close followed by dispose, do
        // nothing.
        unsubscribeOptionChain(subscribedOptionChain);
        subscribedOptionChain = null;
    }

    private void unsubscribeOptionChain(OptionChain optionChain) {
        if (optionChain != null) {
            String symbol = optionChain.getSymbolData().getSubscribedSymbolString();
            OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
            // If the option chain subscriber is not registered, nothing is unsubscribed.
            if (ocPortfolio != null) {
                ocPortfolio.unsubscribe(symbol);
            }
        }
    }

    /**
     * Copies size, account, sub-account, order type, expiry and reference ID from the saved
     * settings into the FX controls.
     */
    private void setEditValuesFx() {
        String textStr = getSizeSetting();
        getSizeTextField().setText(textStr);
        setAccountFromSettings();
        setSubAccountFromSettings();
        textStr = getOrderTypeSetting();
        getOrderTypeCombo().setSelectedItem(textStr);
        textStr = getExpireSetting();
        getExpireCombo().setSelectedItem(textStr);
        textStr = getRefIDSetting();
        getRefIdCombo().setSelectedItem(textStr);
        // Now that all the fields are set (either by edit or copy) set
        // the listeners
        if (action == 1) {
            initListeners();
        }
    }
}
