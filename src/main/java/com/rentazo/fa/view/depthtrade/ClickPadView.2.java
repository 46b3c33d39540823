package com.rentazo.fa.view.depthtrade;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.CustomTicketSettingsEvent;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier {

    private final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    private final JLabel symbolLabel = new LAFFocusLabel(SYMBOL_LABEL);
    private final JLabel sizeLabel = new LAFFocusLabel("Size");
    private final JLabel orderTypeLabel = new LAFFocusLabel(ORDER_TYPE_LABEL);
    private final JLabel destinationLabel = new LAFFocusLabel("Destination");
    private final JLabel exDestLabel = new LAFFocusLabel(STRATEGY_LABEL);
    private final JLabel expireLabel = new LAFFocusLabel("Expire");
    private final JLabel memoLabel = new LAFFocusLabel("Memo");
    private final JLabel displaySizeLabel = new LAFFocusLabel("Display Qty");
    private final JLabel underlierPosLabel = new LAFFocusLabel(OptionsStrings.EQUITY_POS_LABEL);
    private final JLabel optionPosLabel = new LAFFocusLabel(OptionsStrings.OPTION_POS_LABEL);
    private final JLabel settleCcyLabel = new LAFFocusLabel(SETTLEMENT_CURRENCY_LABEL);
    private final JLabel settleTypeLabel = new LAFFocusLabel(SETTLEMENT_TYPE_LABEL);
    private OESymbolTextField symbolField = new OESymbolTextField();
    private final SymbolDescField symbolDescLabel = new SymbolDescField();
    private SizeButtonGrid sizeButtonGrid = null;
    private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
    private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    private final AlgoStrategyComboBox strategyCombo = new StrategyComboBox();
    private final ExpiresComponent expiresField = new ExpiresComponent();
    private final JTextField memoTextField = new JTextField();
    private final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
    private AccountComboBox accountComboBox = null;
    private ActiveCurrencyComboBox settleCcyCombo = new ActiveCurrencyComboBox(true);
    private EnumComboBox settleTypeCombo = new EnumComboBox<SettlementType>(SettlementType.class, true);
    private final MySizeSpinner sizeField = new MySizeSpinner(SpinnerSkin.Style.NORMAL, 7);
    private final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 7);
    private final OrderSizeTypeField orderSizeTypeField = new OrderSizeTypeField();
    private boolean suppressOrderSizeTypeUpdate = false;
    private final HeldCheckBox jcbHeld = new HeldCheckBox();
    private final PriceButton lastPriceButton = new PriceButton(" ", true);
    private final PriceButton bidPriceButton = new PriceButton(" ", true);
    private final PriceButton askPriceButton = new PriceButton(" ", true);
    private final PriceButton midPriceButton = new PriceButton(" ", true);
    private final JLabel customText1Label = new LAFFocusLabel("Custom Text 1");
    private final JLabel customText2Label = new LAFFocusLabel("Custom Text 2");
    private final JLabel customText3Label = new LAFFocusLabel("Custom Text 3");
    private final JLabel subAccountLabel = new LAFFocusLabel(SUB_ACCOUNT);
    private final JTextField customText1 = new JTextField();
    private final JTextField customText2 = new JTextField();
    private final JTextField customText3 = new JTextField();
    private final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
    private final List<SidePlusPriceButton> sidePlusPriceButtons = new ArrayList<>();
    protected final SidePlusPriceButton buyMktButton = new SidePlusPriceButton(1, 0);
    protected final SidePlusPriceButton sellMktButton = new SidePlusPriceButton(2, 0);
    private final JComboBox underlierPosCombo = new JComboBox();
    private final JComboBox optionPosCombo = new JComboBox();
    private ViewStyle viewStyle = DEFAULT_VIEW_STYLE;
    private OECustomTicket customTicket = null;
    private boolean wizardCustomTicket = false;
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    private OEServiceChangedListener serviceChangedListener;
    private EREventListener customTicketSettingsListener;

    private DestinationActionListener destinationListener;
    private StrategyListener exDestListener;
    private AccountListener accountListener;
    private SubAccountListener subAccountListener;
    private DepthTicketView parentView = null;


    private class PriceButtonActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {

        }
    }

    private class SubAccountListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            updateSubAccountDependentFields();
        }
    }


    private void initComponents() {

        sidePlusPriceButtons.add(buyMktButton);
        sidePlusPriceButtons.add(sellMktButton);

        initCancelButtons(true);
        jbCancelLast.setFocusable(false);
        jbCancelSymbol.setFocusable(false);
        jbCancelAll.setFocusable(false);
        jbCancelSymbolBuys.setFocusable(false);
        jbCancelSymbolSells.setFocusable(false);

        symbolField.setColumns(10);
        symbolField.setMinimumSize(new Dimension(20, 20));
        symbolField.setFireOnLostFocus(true);
        symbolField.setSelectAllOnFocusGained(true);

        // The description field starts out showing the symbol label text.
        symbolDescLabel.setText(symbolLabel.getText());

        sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.FUTURES) {
            @Override
            public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode, IntegerOrStringWrapper quantity, boolean isRightClick) {
                super.updateSizeSpinnerValue(sizeField, isClearButton, isReplaceSizeClickMode, quantity, isRightClick, getSymbolData());
                sizeField.requestFocusInWindow();
                // A size button click always clears the levels, whatever
                // suppressOrderSizeTypeUpdate holds.
                orderSizeTypeField.clearUseLevels();
            }
        };
        // The grid starts with the built-in futures quantities. updateQtyButtons later replaces
        // them with values from the defaults.
        sizeButtonGrid.setGridSize(2, 3);
        sizeButtonGrid.setQuantityValues(SizeButtonGrid.defaultQuantitiesFutures);

        initSpinner(sizeField);
        sizeField.setLotSizeSpinning(true);
        // Size starts at 0. Its step comes from the current symbol data, while the display size
        // below steps by 1.
        sizeField.setValue(0);
        sizeField.setColumns(7);
        sizeField.setIncrement(getSymbolData());
        sizeField.initIncDecClickListener();

        orderTypeField.init();
        // Destination stays disabled until something else enables it.
        destinationCombo.setEnabled(false);
        strategyCombo.setPrototypeDisplayValue("XXXXXXXXXXXX");
        strategyCombo.setMaximumRowCount(15);

        expiresField.init();

        // Length caps per field: memo 120, custom text 1 and 2 31 each, custom text 3 127.
        memoTextField.setDocument(new LimitLenDocument(120, memoTextField));
        memoTextField.setColumns(10);

        customText1.setDocument(new LimitLenDocument(31, customText1));
        customText1.setColumns(10);
        customText2.setDocument(new LimitLenDocument(31, customText2));
        customText2.setColumns(10);
        customText3.setDocument(new LimitLenDocument(127, customText3));
        customText3.setColumns(10);
        subAccountCombo.setPrototypeDisplayValue("XXXXXXXXXXX");

        settleCcyCombo.setPrototypeDisplayValue("XXXXXXXXXXX");
        settleTypeCombo.setPrototypeDisplayValue("XXXXXX");

        initCheckBox(displaySizeCheckBox);
        // The display checkbox starts unselected and disabled. The listeners in addListeners keep
        // it in step with the display size.
        displaySizeCheckBox.setSelected(false);
        displaySizeCheckBox.setEnabled(false);

        initSpinner(displaySizeField);
        displaySizeField.setLotSizeSpinning(true);
        displaySizeField.setColumns(7);
        displaySizeField.setValue(0);
        displaySizeField.setIncrement(1.0);
        displaySizeField.initIncDecClickListener();

        // Price buttons get an action listener only when market data is enabled for the master
        // user.
        if (!noMarketData) {
            PriceButtonActionListener listener = new PriceButtonActionListener();
            lastPriceButton.addActionListener(listener);
            bidPriceButton.addActionListener(listener);
            askPriceButton.addActionListener(listener);
            midPriceButton.addActionListener(listener);
        }

        // initialize position combo boxes
        underlierPosCombo.addItem(OptionsStrings.COVER_FULL_LABEL);
        underlierPosCombo.addItem(OptionsStrings.UNCOVER_FULL_LABEL);
        // The first option position entry is the blank label.
        optionPosCombo.addItem(OptionsStrings.POS_BLANK_LABEL);
        optionPosCombo.addItem(OptionsStrings.OPEN_LABEL);
        optionPosCombo.addItem(OptionsStrings.CLOSE_LABEL);

        initSpinnerMinimumSize(sizeField);
        initSpinnerMinimumSize(displaySizeField);
        initLabelMinimumSize(sizeLabel);
        initLabelMinimumSize(orderTypeLabel);
        initLabelMinimumSize(destinationLabel);
        initLabelMinimumSize(exDestLabel);
        initLabelMinimumSize(expireLabel);
        initLabelMinimumSize(displaySizeLabel);
        initLabelMinimumSize(memoLabel);
        initLabelMinimumSize(customText1Label);
        initLabelMinimumSize(customText2Label);
        initLabelMinimumSize(customText3Label);
        initLabelMinimumSize(subAccountLabel);
        initLabelMinimumSize(underlierPosLabel);
        initLabelMinimumSize(optionPosLabel);
        initLabelMinimumSize(settleCcyLabel);
        initComboMinimumSize(destinationCombo);
        initComboMinimumSize(strategyCombo);
        initComboMinimumSize(subAccountCombo);
        initComboMinimumSize(underlierPosCombo);
        initComboMinimumSize(optionPosCombo);
        initComboMinimumSize(settleCcyCombo);
        initComboMinimumSize(settleTypeCombo);

        symbolLabel.setLabelFor(symbolField);
        sizeLabel.setLabelFor(sizeField);
        destinationLabel.setLabelFor(destinationCombo);
        exDestLabel.setLabelFor(strategyCombo);
        memoLabel.setLabelFor(memoTextField);
        displaySizeLabel.setLabelFor(displaySizeField);
        customText1Label.setLabelFor(customText1);
        customText2Label.setLabelFor(customText2);
        customText3Label.setLabelFor(customText3);
        subAccountLabel.setLabelFor(subAccountCombo);
        // The checkbox serves as the label for the display size spinner.
        displaySizeCheckBox.setLabelFor(displaySizeField);
        optionPosLabel.setLabelFor(optionPosCombo);
        underlierPosLabel.setLabelFor(underlierPosCombo);
        settleCcyLabel.setLabelFor(settleCcyCombo);
        settleTypeLabel.setLabelFor(settleTypeCombo);

        jcbHeld.setHeld(false);

        // Option-specific state starts off.
        updateOptionState(false);
    }

    @Override
    public void addListeners() {
        super.addListeners();

        accountListener = new AccountListener();
        // accountComboBox starts null, so it must be assigned before addListeners runs. Otherwise
        // this line throws NullPointerException.
        accountComboBox.addActionListener(accountListener);

        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);

        customTicketSettingsListener = new EREventListener(this) {

            @Override
            public void doEvent(EventObject event) {

                // The same registration can deliver other event types. Anything that is not a
                // CustomTicketSettingsEvent is ignored.
                if (!(event instanceof CustomTicketSettingsEvent)) {
                    return;
                }

                // Two checks are made: one here on the event thread, and one again inside the
                // deferred task, because viewStyle, customTicket or wizardCustomTicket may change
                // before it runs. Only the deferred check asks whether a newer custom ticket
                // exists.
                if (ViewStyle.CUSTOM.equals(viewStyle) && customTicket != null && !wizardCustomTicket) {

                    // The refresh is deferred onto the Swing event thread.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {

                            // Defaults are reapplied before view preferences are refreshed, so the
                            // preferences see the newer ticket's values. Wizard tickets are never
                            // refreshed here.
                            if (ViewStyle.CUSTOM.equals(viewStyle) && customTicket != null && !wizardCustomTicket && OECustomTicketUtil.isNewerCustomTicketAvailable(customTicket)) {
                                updateDefaults(getDefaults(), false);
                                updateViewPreferences();
                            }
                        }
                    });
                }
            }
        };
        EventRegistry.addListener("CUSTOM_TICKET_SETTINGS_EVENT", customTicketSettingsListener);

        addToolBarListeners();
        symbolField.addSymbolTextFieldChangedListener(this);

        sizeField.addDocumentListener(new SizeDocListener());
        sizeField.addIncrementActionListener(new IncrementActionListener() {

            @Override
            public void incrementActionPerformed(IncrementEvent e) {

                fireAutoPluginActionEvent(4);
                // While suppressOrderSizeTypeUpdate is set, increments leave the size type's
                // levels in place. Otherwise any manual step clears them.
                if (!suppressOrderSizeTypeUpdate) {
                    orderSizeTypeField.clearUseLevels();
                }
            }
        });
        FocusListener sizeFocus = new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {

            }

            @Override
            public void focusGained(FocusEvent e) {

                // A focus gain counts as manual editing and clears the levels, unless the change
                // is being suppressed.
                if (!suppressOrderSizeTypeUpdate) {
                    orderSizeTypeField.clearUseLevels();
                }
            }
        };
        // Registered on both the spinner and its editor text field, because focus may land on
        // either one.
        sizeField.addFocusListener(sizeFocus);
        sizeField.getTextField().addFocusListener(sizeFocus);

        destinationListener = new DestinationActionListener();
        destinationCombo.addActionListener(destinationListener);
        exDestListener = new StrategyListener();
        strategyCombo.addActionListener(exDestListener);
        orderTypeField.addOrderTypeListeners();
        expiresField.addListeners();

        displaySizeCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Selecting the checkbox derives a display size for the current destination.
                // Clearing it hands control to adjustDisplaySizeState instead.
                if (displaySizeCheckBox.isSelected()) {
                    updateDisplaySize(getSelectedDestination(), false);
                } else {
                    adjustDisplaySizeState(true);
                }
            }
        });
        displaySizeField.getTextField().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent ev) {

            }

            @Override
            public void focusLost(FocusEvent ev) {

                // On leaving the field, a display size larger than the order size is cut back to
                // the order size. For example, a display of 500 on a size of 200 becomes 200.
                if (displaySizeField.getEditorValue() > sizeField.getInteger()) {
                    displaySizeField.setText(String.valueOf(sizeField.getInteger()));
                }
            }
        });
        displaySizeField.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {

                int size = displaySizeField.getInteger();
                // The checkbox tracks the spinner value. It is selected only while display size is
                // above zero.
                displaySizeCheckBox.setSelected(size > 0);
            }
        });
        displaySizeField.getTextField().getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {

                double size = displaySizeField.getEditorValue();
                // The document listeners read the editor text rather than the committed value, so
                // the checkbox follows typing as it happens.
                displaySizeCheckBox.setSelected(size > 0);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {

                double size = displaySizeField.getEditorValue();
                displaySizeCheckBox.setSelected(size > 0);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {

            }
        });

        // The sub-account listener is attached only when the sub-accounts feature is enabled.
        // Without it, sub-account changes do not update dependent fields.
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountListener = new SubAccountListener();
            subAccountCombo.addActionListener(subAccountListener);
        }
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        accountComboBox.removeActionListener(accountListener);
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        messageListener = null;
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        serviceChangedListener = null;
        EventRegistry.removeListener("CUSTOM_TICKET_SETTINGS_EVENT", this);
        customTicketSettingsListener = null;
        removeToolBarListeners();
    }

    @Override
    public OEToolBar getToolBar() {

        return depthToolBar;
    }

    @Override
    protected void addToolBarListeners() {
        super.addToolBarListeners();
    }

    @Override
    protected void removeToolBarListeners() {
        super.removeToolBarListeners();
    }

    @Override
    public void cleanup() {
        cleanup(false);
    }

    /**
     * The no-argument cleanup passes false, so only cleanup(true) disposes the view.
     */
    public void cleanup(boolean cleanUpModel) {
        if (cleanUpModel) {
            dispose();
        }
    }

    @Override
    public void dispose() {
        // Listeners are removed before any field is cleared below, because removeListeners
        // dereferences accountComboBox.
        removeListeners();
        unsubscribeSymbol(subscribedSymbolData, true);
        unsubscribeAllFuturesSpreadSymbols();
        buyTradeTypeToggle.dispose();
        sellTradeTypeToggle.dispose();
        expiresField.dispose();
        // The toolbar is detached from the view, and the symbol field taken out of it, before the
        // toolbar itself is disposed. symbolField is disposed separately below.
        if (depthToolBar != null) {
            super.setToolBar(null);
            removeSymbolFieldFromToolbar();
            depthToolBar.disposePlus();
        }
        //disposing the child components.
        if (algoStrategyParametersPanel != null) {
            algoStrategyParametersPanel.dispose();
        }
        if (jcbHeld != null) {
            jcbHeld.dispose();
        }

        if (orderMktValueFields != null) {
            orderMktValueFields.dispose();
        }

        if (complianceOverrideCheckBox != null) {
            complianceOverrideCheckBox.dispose();
        }

        if (orderSizeTypeField != null) {
            orderSizeTypeField.dispose();
        }

        // Toolbar and link button references on the symbol field are cleared before the field is
        // disposed.
        symbolField.setToolBar(null);
        symbolField.setLinkButton(null);
        symbolField.dispose();
        layoutComponentMap.clear();
        layoutComponentMapInitialized = false;

        log.debug("disposed");

        // References are dropped so a disposed view holds no symbol data, toolbar, frame or
        // parent.
        subscribedSymbolData = null;
        depthToolBar = null;
        symbolField = null;
        accountComboBox = null;
        parentView = null;
        mainFrame = null;
    }

    protected void unsubscribeSpreadSymbol(SymbolData symbolData, boolean doFlush) {
        // A null symbol is a no-op.
        if (symbolData != null) {

            symLog.debug(getClass().getName() + " un-subscribing to: " + symbolData.getSubscribedSymbolString());
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, spreadSymbolChangeListener);
        }
    }

    private void updateQtyButtons(OrderEntryDefaults localDefaults) {

        // futures qty buttons in 2 rows, values taken from the defaults
        sizeButtonGrid.setGridSize(2, 3);
        List<SizeButtonGrid.IntegerOrStringWrapper> values = new ArrayList<>();
        // Reads one value fewer than defaultQuantitiesFutures holds. Keys run qtyPadValue0,
        // qtyPadValue1, and so on, and each missing key falls back to the default at the same
        // index.
        for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length - 1; i++) {
            values.add(sizeButtonGrid.new IntegerOrStringWrapper(localDefaults.getProperty(null, "oe.view.clickpad.qtyPadValue" + Integer.toString(i),
                    String.valueOf(SizeButtonGrid.defaultQuantitiesFutures[i]))));
        }
        sizeButtonGrid.setQuantityValues(values);
    }


    /**
     * Only a default editor's text field gets the 2 px top and bottom, 1 px side empty border.
     * Other editors are left unchanged.
     */
    private void initSpinner(JSpinner spinner) {

        JComponent comp = spinner.getEditor();
        if (comp instanceof JSpinner.DefaultEditor) {
            comp = ((JSpinner.DefaultEditor) comp).getTextField();
        }
        if (comp instanceof JTextField) {
            ((JTextField) comp).setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
        }
    }

    @Override
    public void initFont(Font newFont) {
        super.initFont(newFont);

        // The view is packed after the font is set so its size fits the new font metrics.
        pack();
    }

    @Override
    public void changeFont(Font newFont) {
        super.changeFont(newFont);
        // Repacked for the same reason when the font changes later.
        pack();
    }

    @Override
    public OECustomTicket getCustomTicket() {

        return customTicket;
    }

}
