package com.rentazo.fa.view.oe.options;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.GregorianCalendar;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Options order entry ticket that lays out its fields by style, including custom layouts. It keeps
 * expiration and strike choices in step with an OCDataStateModel.
 */
public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate {
    /**
     * Ctrl+C on the strike combo copies the selected option symbol.
     */
    private static KeyStroke COPY_OPTION_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);

    private CellConstraints cell = new CellConstraints();

    private final OESymbolTextField symbolField = new OESymbolTextField();
    private final SymbolDescField symbolDescLabel = new SymbolDescField();
    private final CallPutToggleButton callPutButton = new CallPutToggleButton();
    private final JRadioButton callRadio = new JRadioButton(OptionsStrings.CALL_LABEL, true);
    private final JRadioButton putRadio = new JRadioButton(OptionsStrings.PUT_LABEL);
    private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
    private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);
    private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
    private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
    private final TradeTypeButton buySellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
    protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1,
            buyButton);
    protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2,
            sellButton);
    final QuickTradeComboBox sidePositionCombo;
    final JButton clearButton;
    final JButton sendButton;
    private final JComboBox expMonthCombo;
    private final NJComboBox strikePriceCombo;
    private final JComboBox positionCombo;

    private final NeoDestinationComboBox destinationCombo;

    private final AlgoStrategyComboBox exDestCombo;

    private final OETermComboBox expireCombo;

    private final OrderTypeComboBox orderTypeCombo;

    protected final SpinnerSkin.StyledSizeSpinner sizeField;

    protected final SpinnerSkin.StyledPriceSpinner limitPriceField;

    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;

    protected final JCheckBox displaySizeCheckBox;
    protected final SpinnerSkin.StyledSizeSpinner displaySizeField;

    // confirmation panel display
    private JPanel confirmPanel;
    private JPanel confirmInnerPanel;
    private JLabel confirmLabel;

    private final JPanel mainStylePanel;

    private final OrderMktValueFields orderMktValueFields;
    protected final SubAccountComboBox subAccountCombo;

    private boolean isConfirmShowing;

    private boolean canExecuteActionListeners;

    private Style style;

    // isCustomTicket indicates if the 'CUSTOM' ticket style is currently being used on the view
    private boolean isCustomTicket;

    // customTicket holds a reference to the custom ticket currently being used on the view
    private OECustomTicket customTicket;

    private ComboBoxListener destinationListener = null;
    private ComboBoxListener exDestListener = null;
    private ComboBoxListener orderTypeListener = null;
    private SubAccountListener subAccountListener;

    private KeyListener enterSendsOrderKeyListener = null;

    // ocDataModel reference used for communication of user changes to the
    // OCDataStateModel:
    private OCDataStateModel ocDataModel;

    // inOCDataModelEvent is used to prevent feedback loops when we update the
    // current state of the ticket in response to an OCDataStateModel event
    // (ie, that event notified us of a change, and we're in the process of
    // reflecting this change in our UI, so when we get a GUI notification we
    // do NOT want to send out an OCDataModelEvent).
    private boolean inOCDataModelEvent;

    /**
     * Publishes a size change for inserts and attribute changes only. Removals are ignored, so
     * clearing the field to empty never publishes, while a replace still publishes through its
     * insert.
     */
    class SizeDocListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            handleEvent();
        }

        public void changedUpdate(DocumentEvent e) {
            handleEvent();
        }

        public void removeUpdate(DocumentEvent e) {
            // DO NOT publish this event when the delete key is pressed.
        }

        private void handleEvent() {
            publishSizeChange();
        }
    }

    private class CopyOptionSymbolAction extends AbstractAction {
        CopyOptionSymbolAction() {
            super();
            this.putValue(AbstractAction.NAME, "Copy Option Symbol");
        }

        public void actionPerformed(ActionEvent evt) {
            OptionData option = getSelectedOptionData();
            if (option != null) {
                String optionString = option.getTSymInfo().getSymbol();
                if (!Util.isEmpty(optionString)) {
                    // Appends ",O" unless the symbol already ends in ",O" (in any case) or
                    // contains "|". For example "ABC" becomes "ABC,O", while "abc,o" and "A|B" are
                    // copied unchanged.
                    if (!optionString.toUpperCase().endsWith(",O") && !optionString.contains("|")) {
                        optionString = optionString + ",O";
                    }
                    StringSelection ss = new StringSelection(optionString);
                    // The same StringSelection serves as both the clipboard contents and their
                    // owner.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
                }
            }
        }
    }

    private class SubAccountListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            updateSubAccountDependentFields();
        }
    }

    private void initComponentListeners() {
        symbolField.addSymbolTextFieldChangedListener(this);
        callPutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A selected button means put, and its text shows the side now in effect.
                if (callPutButton.isSelected()) {
                    callPutButton.setText(OptionsStrings.PUT_LABEL);
                    setIsCall(false);
                } else {
                    callPutButton.setText(OptionsStrings.CALL_LABEL);
                    setIsCall(true);
                }
            }
        });

        callRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setIsCall(true);
            }
        });
        putRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setIsCall(false);
            }
        });

        buyRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateBuySellButton(true);
            }
        });

        sellRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateBuySellButton(true);
            }
        });

        buyToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Acts only when the toggle becomes selected; deselection is ignored.
                if (buyToggle.isSelected()) {
                    buyRadio.setSelected(true);
                    updateBuySellButton(true);
                    updateSendButtonState();
                }
            }
        });
        sellToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (sellToggle.isSelected()) {
                    sellRadio.setSelected(true);
                    updateBuySellButton(true);
                    updateSendButtonState();
                }
            }
        });
        this.sellButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSell(null);
            }
        });
        this.buyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doBuy(null);
            }
        });
        this.buySellButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doBuySell();
            }
        });
        this.sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                doProStyleSend();
            }
        });
        this.clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                clearAllFields();
                // Clearing the remembered click focus lets setInitialFocus pick the default
                // component.
                clickTradingFocusComponent = null;
                setInitialFocus();
            }
        });
        this.positionCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sidePositionCombo.updateSelectedState();
            }
        });

        this.sizeField.addDocumentListener(new SizeDocListener());
        this.sizeField.addIncrementActionListener(new IncrementActionListener() {
            public void incrementActionPerformed(IncrementEvent e) {
                // Deferred to a later event so the label is rebuilt after the increment has been
                // fully handled.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateConfirmLabel();
                    }
                });
            }
        });
        this.displaySizeField.getTextField().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent ev) {
            }

            public void focusLost(FocusEvent ev) {
                // Null means the text is not a number, so it is left alone. Otherwise the display
                // size is clamped to the order size; with size 500 and display 800, display
                // becomes 500.
                Integer displaySize = displaySizeField.getCurrentEditTextAsInteger();
                if (displaySize != null) {
                    int size = sizeField.getInteger();
                    if (displaySize > size)
                        displaySizeField.setValue(Integer.valueOf(size));
                }
            }
        });
        this.displaySizeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateDisplaySize(getSelectedDestination(), getSelectedOrderType(), false);
            }
        });

        this.limitPriceField.addIncrementActionListener(new LimitPriceIncrementActionListener(limitPriceField));
        this.limitPriceFieldBuy.addIncrementActionListener(new LimitPriceIncrementActionListener(limitPriceFieldBuy));
        this.limitPriceFieldSell.addIncrementActionListener(new LimitPriceIncrementActionListener(limitPriceFieldSell));

        // The order-type listener is attached only when the limit field may be edited on market
        // orders.
        if (this.limitPriceField.isAllowEditOnMarket()) {
            this.limitPriceField.addLimitPriceOrderTypeChanged(new LimitPriceOrderTypeChangedListener(this.limitPriceField));
        }

        // Add field listeners to adjust the OcDataStateModel accordingly:
        expMonthCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // All three checks are needed. Listeners are muted while disabled, updates made
                // while reflecting a model event must not be echoed back, and the model may not be
                // set yet.
                if (canExecuteActionListeners() && !inOCDataModelEvent && ocDataModel != null) {
                    GregorianCalendar expirationDate = null;
                    OptionRootData optionRoot = null;
                    // A null selection is still passed on, as null expiration and root, so the
                    // model sees the selection cleared.
                    ExpireMonthComboBoxItem expireItem = (ExpireMonthComboBoxItem) expMonthCombo.getSelectedItem();
                    if (expireItem != null) {
                        expirationDate = expireItem.getCalendar();
                        optionRoot = expireItem.getOptionRoot();
                    }
                    ocDataModel.setSelectedExpirationAndRoot(expirationDate, optionRoot);
                }
            }
        });
        strikePriceCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (canExecuteActionListeners() && !inOCDataModelEvent && ocDataModel != null) {
                    OptionData selectedStrike = null;
                    // A null strike item is passed on as a null strike, which clears the selection
                    // in the model.
                    StrikePriceComboBoxItem strikeItem = (StrikePriceComboBoxItem) strikePriceCombo.getSelectedItem();
                    if (strikeItem != null)
                        selectedStrike = strikeItem.getOptionData();
                    ocDataModel.setSelectedStrike(selectedStrike);
                }
            }
        });
        // The action key must match in both maps, or Ctrl+C on the strike combo does nothing.
        ActionMap amap = strikePriceCombo.getActionMap();
        amap.put("copyOptionSymbolAction", new OptionsTicket.CopyOptionSymbolAction());
        InputMap imap = strikePriceCombo.getInputMap();
        imap.put(COPY_OPTION_ACCELERATOR, "copyOptionSymbolAction");

        // Add field listeners to capture any user changes we are interested in
        // assigning to the ticket's OrderTicket:
        destinationCombo.addActionListener(destinationListener);
        exDestCombo.addActionListener(exDestListener);
        orderTypeCombo.addActionListener(orderTypeListener);
        expireCombo.addActionListener(new TermComboActionListener());

        // The sub-account listener exists only when the feature is enabled; otherwise the field
        // stays null.
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountListener = new SubAccountListener();
            this.subAccountCombo.addActionListener(subAccountListener);
        }
    }

    private class LimitPriceIncrementActionListener implements IncrementActionListener {
        private SpinnerSkin.StyledPriceSpinner spinner = null;

        public LimitPriceIncrementActionListener(SpinnerSkin.StyledPriceSpinner spinner) {
            this.spinner = spinner;
        }

        public void incrementActionPerformed(IncrementEvent e) {
            // Reacts only to "valueChanged" commands, and only while this ticket is visible.
            if (e.getActionCommand().equals("valueChanged") && isVisible()) {
                try {
                    // The buy or sell spinner is copied into the main limit field only when the
                    // main field is not in the layout and that spinner is the one that fired.
                    if (!isLimitPriceFieldUsed() && isBuyLimitPriceFieldUsed() && spinner == limitPriceFieldBuy) {
                        limitPriceField.setValue(limitPriceFieldBuy.getValue());
                    }
                    if (!isLimitPriceFieldUsed() && isSellLimitPriceFieldUsed() && spinner == limitPriceFieldSell) {
                        limitPriceField.setValue(limitPriceFieldSell.getValue());
                    }
                } catch (Exception ex) {
                    StringOut.printException(ex);
                }
                updateConfirmLabel();
                fireAutoPluginActionEvent(5);
            }
        }
    }

    private void doBuySell() {
        // The sell radio decides, so any state without sell selected sends a buy.
        if (this.sellRadio.isSelected())
            doSell(null);
        else
            doBuy(null);
    }

    private void doProStyleSend() {
        // The side/position combo takes precedence over the buy/sell toggles. If neither is in the
        // layout, the send button cannot trade and only the error dialog is shown.
        if (sidePositionCombo.isThisFieldInLayout()) {
            sidePositionCombo.doTrade();
        } else if (this.isLayoutFieldUsed("toggle.button.buy") || this.isLayoutFieldUsed("toggle.button.sell")) {
            TradeTypeToggleButton button = getSelectedTradeTypeToggleButton();
            // With no toggle selected, the send does nothing and shows no message.
            if (button != null)
                button.doTrade();
        } else {
            JOptionPane.showMessageDialog(this, "The custom ticket  [ Pro Style - Send ]  button must be used " + "in conjuction " + "\nwith the custom ticket  [ Pro Style - Side and Position ]  field or the " + "\nBuy and Sell Toggle Buttons.\n\n" + "Please modify your custom order ticket accordingly.", "Custom Order Ticket Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void initConfirmPanel() {
        // updateUI runs again on every look-and-feel change and resets the colours, so the
        // read-only colour is reapplied there.
        confirmLabel = new JLabel() {
            public void updateUI() {
                super.updateUI();
                setForeground(LAFSettings.getReadOnlyLabelColor());
            }
        };
        confirmLabel.setHorizontalAlignment(SwingConstants.CENTER);
        confirmLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        confirmLabel.setMinimumSize(new Dimension(60, 14));

        // The 3px columns and rows keep the label off the etched border.
        confirmInnerPanel = new JPanel(new FormLayout("3px, fill:default:grow, 3px", "3px, fill:pref, 3px"));
        confirmInnerPanel.add(confirmLabel, cell.xy(2, 2));
        confirmInnerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(6, 5, 6, 4), BorderFactory.createEtchedBorder()));

        confirmPanel = new JPanel(new FormLayout("fill:default:grow", "fill:pref"));
        confirmPanel.add(confirmInnerPanel, cell.xy(1, 1));
    }

    public void setStyle(Style style, boolean init) {
        // The previous Enter key listener is removed first, so restyling never leaves two
        // listeners sending orders.
        if (this.enterSendsOrderKeyListener != null) {
            View.removeViewKeyListener(this.mainStylePanel, this.enterSendsOrderKeyListener);
            this.enterSendsOrderKeyListener = null;
        }
        // Captured before the reset, because isCustomTicket is overwritten below.
        boolean lastWasCustomTicket = this.isCustomTicket;
        this.resetStyleDefault(lastWasCustomTicket);
        // The custom ticket is looked up only outside init. If the stored key resolves to no
        // ticket, the style falls back to call/put radio buttons.
        if (style == OptionsTicket.Style.CUSTOM && !init) {
            String customTicketKey = this.getDefaults().getProperty((String) null, "oe.view.options.customTicketKey");
            this.customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
            if (this.customTicket == null)
                style = OptionsTicket.Style.CALL_PUT_RADIO_BUTTONS;
        }

        this.style = style;
        // Cleared first and set true only after the custom layout is applied.
        this.isCustomTicket = false;
        if (style == OptionsTicket.Style.CALL_PUT_RADIO_BUTTONS)
            this.setStyleB();
        else if (style == OptionsTicket.Style.CUSTOM) {
            this.setStyleCustom();
            this.isCustomTicket = true;
        } else
            this.setStyleA(style);
        // Confirm visibility is reapplied, since the new layout was rebuilt without it.
        this.setConfirmVisible(this.isConfirmShowing);

        String symbolDesc = this.getSymbolDescription();
        // An empty description leaves the label text as it was.
        if (Util.isNotEmpty(symbolDesc))
            this.symbolDescLabel.setText(symbolDesc);
        if (this.orderMktValueFields != null) {
            // Only the market value keys that the current layout uses are handed to
            // initUsedFields.
            HashSet<String> usedFieldKeys = new HashSet<String>();
            if (isLayoutFieldUsed("market.field.value.preferred.currency")) {
                usedFieldKeys.add("market.field.value.preferred.currency");
            }
            if (isLayoutFieldUsed("market.field.value.symbol.currency")) {
                usedFieldKeys.add("market.field.value.symbol.currency");
            }
            if (isLayoutFieldUsed("market.field.%adv")) {
                usedFieldKeys.add("market.field.%adv");
            }
            if (isLayoutFieldUsed("market.field.volume")) {
                usedFieldKeys.add("market.field.volume");
            }
            if (isLayoutFieldUsed("market.field.$1m-shares")) {
                usedFieldKeys.add("market.field.$1m-shares");
            }
            if (isLayoutFieldUsed("market.field.change%")) {
                usedFieldKeys.add("market.field.change%");
            }
            orderMktValueFields.initUsedFields(usedFieldKeys);
        }
        this.initTargetDetailsPanel();

        StrikePriceComboBoxItem.StrikeDisplayStyle displayStyle = this.getStrikeComboDisplayStyle();
        this.strikePriceCombo.setPrototypeDisplayValue(displayStyle.getPrototypeDisplayValue());
        // The prototype sets only the combo's size, so existing items also get the new display
        // style.
        for (int x = 0; x < this.strikePriceCombo.getItemCount(); ++x) {
            StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) this.strikePriceCombo.getItemAt(x);
            item.setDisplayStyle(displayStyle);
        }

        this.initFont(this.getCurrentFont());
        this.updateBuySellButton();
        this.updateSpecialHandlingInstructions(this.getSelectedDestination(), false);
        this.updateDisplaySize(this.getSelectedDestination(), this.getSelectedOrderType(), false);
        // Enter sends an order only on a custom ticket that supports it. A null trade button means
        // no key listener is installed.
        if (this.isCustomTicket && this.customTicket != null && isDoOrderOnEnterSupported(this.customTicket)) {
            JButton tradeButton = getOneAndOnlyTradeButton(this.customTicket, this.getLayoutComponentMap());
            if (tradeButton != null) {
                this.enterSendsOrderKeyListener = new DoOrderOnEnterKeyListener(tradeButton);
                View.addViewKeyListener(this.mainStylePanel, this.enterSendsOrderKeyListener);
            }
        }

        // Listeners are notified last, after the layout, fonts and dependent fields are updated.
        this.getDRInstance().viewStyleChanged();
    }
}
