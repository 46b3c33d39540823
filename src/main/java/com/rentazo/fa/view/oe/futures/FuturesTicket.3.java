package com.rentazo.fa.view.oe.futures;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.CustomTicketSettingsEvent;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import sun.awt.CausedFocusEvent;

@SuppressWarnings("serial")
public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
    OKButtonNotifier, HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate
{
    /** Flag if NO Market Data credential */
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

    protected OESymbolTextField symbolField = new OESymbolTextField();

    protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
    protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();

    protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
    private ExDestinationListener exDestListener;

    // Fields
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);

    protected final SpinnerSkin.StyledPriceSpinner limitPriceField =
        SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField =
        SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField =
        SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

    protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);

    // Bid Ask buttons
    protected final PriceButton bidButton = new PriceButton("B", false);
    protected final PriceButton askButton = new PriceButton("A", false);

    // market data popup menu on Price field
    private final PriceButton lastPriceButton = new PriceButton(" ", true);
    private final PriceButton bidPriceButton = new PriceButton(" ", true);
    private final PriceButton askPriceButton = new PriceButton(" ", true);
    private final PriceButton midPriceButton = new PriceButton(" ", true);

    // BUY SELL
    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
    protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);

    /**
     * Every font set on this button is made bold and 1.5 times larger, e.g. 12pt becomes 18pt and
     * 13pt becomes 19.5pt.
     */
    protected final NColoredButton buySellButton = new NColoredButton(BUY_STRING.toUpperCase()) {
        @Override
        public void setFont(java.awt.Font f) {
            float newSize = (float)(f.getSize() * 1.5);
            java.awt.Font newFont = f.deriveFont((f.getStyle() | Font.BOLD), newSize);
            super.setFont(newFont);
        }
    };
    protected final TradeTypeButton buyButton = new TradeTypeButton(BUY_STRING);
    protected final TradeTypeButton sellButton = new TradeTypeButton(SELL_STRING);

    protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);
    protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);

    protected NColoredButton sendButton = new NColoredButton(OrderEntryStrings.SEND_BUTTON_STRING);

    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
    private boolean exDestMouseFocused = false;

    protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;

    private OECustomTicket customTicket = null;
    private boolean wizardCustomTicket = false;
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    private OEServiceChangedListener serviceChangedListener;
    private EREventListener customTicketSettingsListener;
    private ViewItemListener itemListener = null;
    private DestinationActionListener destinationListener = new DestinationActionListener();
    private BuySellPopupListener buySellPopupListener = new BuySellPopupListener();
    private OrderTypeActionListener orderTypeActionListener = new OrderTypeActionListener();
    private SubAccountListener subAccountListener;

    @Override
    public void addListeners()
    {
        /** calls the super class method. */
        super.addListeners();

        if (urgencyComboBox != null)
        {
            urgencyComboBox.addActionListener(e -> {
                if (!isUrgencySupported())
                {
                    return;
                }
                // The order type is read before and after the urgency handler runs. The user is
                // alerted only when that handler flips the type between displayed-as-market and
                // not.
                final OEFieldOrderType otypeBefore = getOrderType();
                final boolean displayAsMarketBefore = otypeBefore != null && OEFieldOrderType.isDisplayAsMKT(otypeBefore.getInteger());

                handleUrgencySelectedAction();

                final OEFieldOrderType otypeNow = getOrderType();
                final boolean displayAsMarketNow = otypeNow != null && OEFieldOrderType.isDisplayAsMKT(otypeNow.getInteger());

                if (otypeBefore != null && otypeNow != null && displayAsMarketBefore != displayAsMarketNow)
                {
                    final String msg = "Order Type and Price updated due to the Urgency selection";

                    // At most one alert is shown: on the first price field in use, checked in the
                    // order limit, buy limit, sell limit. The message is still printed if no field
                    // is in use.
                    if (isLimitPriceFieldUsed())
                    {
                        limitPriceField.showPriceSetToDefaultAlert(msg);
                    }
                    else if (isBuyLimitPriceFieldUsed())
                    {
                        buyLimitPriceField.showPriceSetToDefaultAlert(msg);
                    }
                    else if (isSellLimitPriceFieldUsed())
                    {
                        sellLimitPriceField.showPriceSetToDefaultAlert(msg);
                    }

                    StringOut.println(msg);
                }
            });
        }

        itemListener = new ViewItemListener();

        // OE message event listener
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        // OE service changed event listener
        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);

        addXmlDestLoadCompleteListener();

        // custom ticket settings event listener
        customTicketSettingsListener = new EREventListener(this) {
            @Override
            public void doEvent(EventObject arg)
            {
                if (!(arg instanceof CustomTicketSettingsEvent))
                {
                    return;
                }
                // The state is checked here and again inside the deferred run, because the view
                // style, the ticket or the wizard flag can change before the queued task runs.
                // Only the deferred check asks whether a newer custom ticket exists, so defaults
                // and preferences are reloaded on the event thread.
                if (ViewStyle.CUSTOM.equals(viewStyle) && customTicket != null && !wizardCustomTicket)
                {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            // check once again
                            if (ViewStyle.CUSTOM.equals(viewStyle) && customTicket != null && !wizardCustomTicket && OECustomTicketUtil
                                .isNewerCustomTicketAvailable(customTicket))
                            {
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
        sizeField.addIncrementActionListener(e -> fireAutoPluginActionEvent(4));

        limitPriceField.addIncrementActionListener(new LimitPriceIncrementActionListener(limitPriceField));
        buyLimitPriceField.addIncrementActionListener(new LimitPriceIncrementActionListener(buyLimitPriceField));
        sellLimitPriceField.addIncrementActionListener(new LimitPriceIncrementActionListener(sellLimitPriceField));

        // The market-order edit listener is attached only if the limit field allows edits on
        // market at the time listeners are added.
        if (limitPriceField.isAllowEditOnMarket())
        {
            limitPriceField.addLimitPriceOrderTypeChanged(new OEView.LimitPriceOrderTypeChangedListener(limitPriceField));
        }

        destinationCombo.addActionListener(destinationListener);

        exDestListener = new ExDestinationListener();
        exDestCombo.addActionListener(exDestListener);
        expireCombo.addActionListener(new TermComboActionListener());

        orderTypeCombo.addActionListener(orderTypeActionListener);

        exDestCombo.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // The mouse flag is cleared first, so forward keyboard traversal out of the combo
                // in style A always moves focus on to the next field.
                exDestMouseFocused = false;
                Object obj = e;
                if ((isStyleA()) && obj instanceof CausedFocusEvent
                    && ((CausedFocusEvent) obj).getCause().toString().equals("TRAVERSAL_FORWARD") && !exDestMouseFocused)
                {
                    // Focus is moved after the current focus change has finished, not from inside
                    // it.
                    SwingUtilities.invokeLater(() -> setFocusAfterAlgoSelection());
                }
            }

            public void focusGained(FocusEvent e)
            {
                Object obj = e;
                if (obj instanceof CausedFocusEvent && ((CausedFocusEvent) obj).getCause().toString().equals("TRAVERSAL_FORWARD"))
                {
                    exDestMouseFocused = false;
                }
            }
        });

        // Entering the combo with the mouse marks the next selection as mouse-driven, so the item
        // listener below moves focus after a mouse pick.
        exDestCombo.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                exDestMouseFocused = true;
            }
        });

        exDestCombo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // no focus for C Style
                if ((isStyleA()) && (e.getStateChange() == ItemEvent.SELECTED) && exDestMouseFocused)
                {
                    // Deferred so the combo finishes handling the selection before focus moves.
                    // The flag is then cleared, so the next selection needs a fresh mouse entry.
                    SwingUtilities.invokeLater(() -> {
                        setFocusAfterAlgoSelection();
                        exDestMouseFocused = false;
                    });
                }
            }
        });

        displaySizeCheckBox.addActionListener(e -> {
            if (displaySizeCheckBox.isSelected())
            {
                // enable the displaySize field
                updateDisplaySize(getSelectedDestination(), false);
            }
            else
            {
                // disable the displaySize field
                adjustDisplaySizeState(true);
                adjustVisibleFields();
            }
        });

        displaySizeField.getTextField().addFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent ev)
            {
            }

            @Override
            public void focusLost(FocusEvent ev)
            {
                // On leaving the display size field, display size is clamped to the order size,
                // e.g. size 100 and display 250 becomes "100".
                if (displaySizeField.getEditorValue() > sizeField.getInteger())
                {
                    displaySizeField.setText(String.valueOf(sizeField.getInteger()));
                }
            }
        });

        displaySizeField.addChangeListener(new ChangeListener()
        {

            @Override
            public void stateChanged(ChangeEvent e)
            {
                // Only styles B, C and custom tie the checkbox to spinner changes. The document
                // listener below does it for every style.
                if (FuturesTicket.this.isStyleBorCorCustom())
                {
                    // enable only if displaySize > 0
                    int size = displaySizeField.getInteger();
                    displaySizeCheckBox.setSelected(size > 0);
                }
            }
        });

        displaySizeField.getTextField().getDocument().addDocumentListener(new DocumentListener()
        {

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                // Any text edit keeps the checkbox in step with the typed value: selected only
                // when it is above zero.
                double size = displaySizeField.getEditorValue();
                displaySizeCheckBox.setSelected(size > 0);
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                double size = displaySizeField.getEditorValue();
                displaySizeCheckBox.setSelected(size > 0);
            }

            // Plain text documents report only attribute changes here, so there is nothing to do.
            @Override
            public void changedUpdate(DocumentEvent e)
            {
            }

        });

        // Market Data Popup
        if (!noMarketData)
        {
            PriceButtonActionListener listener = new PriceButtonActionListener();
            lastPriceButton.addActionListener(listener);
            bidPriceButton.addActionListener(listener);
            askPriceButton.addActionListener(listener);
            midPriceButton.addActionListener(listener);
            bidButton.addActionListener(listener);
            askButton.addActionListener(listener);
        }

        // Both radios refresh the combined buy/sell button so its text and colour follow the side.
        buyRadio.addActionListener(e -> updateBuySellButton(true));
        sellRadio.addActionListener(e -> updateBuySellButton(true));
        buySellButton.addMouseListener(buySellPopupListener);
        buySellButton.addActionListener(e -> doBuySell());
        sendButton.addActionListener(e -> doBuySell());

        sellButton.addActionListener(e -> {
            // Ignore the action unless the button is enabled.
            if (!sellButton.isEnabled())
            {
                return;
            }
            doSell();
        });
        buyButton.addActionListener(e -> {
            if (!buyButton.isEnabled())
            {
                return;
            }
            doBuy();
        });

        // Only a toggle becoming selected changes the side; deselecting it leaves the radios as
        // they are.
        buyToggle.addActionListener(e -> {
            if (buyToggle.isSelected())
            {
                buyRadio.setSelected(true);
                updateBuySellButton(true);
            }
        });

        sellToggle.addActionListener(e -> {
            if (sellToggle.isSelected())
            {
                sellRadio.setSelected(true);
                updateBuySellButton(true);
            }
        });

        // The sub-account listener exists only when the sub-accounts feature is enabled.
        if (OESubAccountsData.isFeatureEnabled())
        {
            subAccountListener = new SubAccountListener();
            subAccountCombo.addActionListener(subAccountListener);
        }

    }


    private class LimitPriceIncrementActionListener implements IncrementActionListener
    {
        private PriceIncrementEditor spinner = null;

        public LimitPriceIncrementActionListener(PriceIncrementEditor spinner)
        {
            this.spinner = spinner;
        }

        public void incrementActionPerformed(IncrementEvent e)
        {

            // Only "valueChanged" increments are handled, and only while the ticket is visible.
            // The custom data must be a Double; any other type fails the cast.
            if (e.getActionCommand().equals("valueChanged") && FuturesTicket.this.isVisible())
            {
                AutoPluginActionEvent event = getPriceChangedPluginEvent(spinner);
                double priceDouble = ((Double) event.getCustomData()).doubleValue();
                // A nonzero price clears the need-limit-price flag. Plugins are notified either
                // way, including for 0.0.
                if (priceDouble != 0.0)
                {
                    setNeedsLimitPrice(false);
                }
                notifyPlugins(FuturesTicket.this, event);
            }
        }
    }

    /**
     * Returns 0 when no single trade type is shown, otherwise the value of that trade type.
     */
    @Override
    public int getSelectedTradeTypeIfOnlyOne()
    {
        // if only Buy or Sell is displayed, then we default to that
        TradeType tradeType = this.getSelectedTradeType(true);
        if (tradeType == null)
        {
            return 0;
        }
        return tradeType.getValue();
    }

    /**
     * Sell is sent only when the sell radio is selected. In every other case, including neither
     * radio selected, buy is sent.
     */
    private void doBuySell()
    {
        if (!buySellButton.isEnabled())
        {
            return;
        }

        if (sellRadio.isSelected())
        {
            doSell();
        }
        else
        {
            doBuy();
        }
    }

    /**
     * Return Futures Order Entry ticket popup menu which contain the following:
     *
     * Change to Buy Change to Sell Hide Buy / Sell Hide Bid / Ask buttons
     * &lt;standard popup menu items&gt;
     */
    protected JPopupMenu getPopupMenu(JPopupMenu defaultOEPopupMenu)
    {
        // The given menu is appended to and returned, not copied. A separator is always added,
        // even when style A adds no items.
        JPopupMenu pop = defaultOEPopupMenu;
        if (pop == null)
        {
            pop = new JPopupMenu();
        }
        pop.addSeparator();

        if (isStyleA())
        {
            // add BuySell Button popup menu items
            appendBuySellButtonPopupMenu(pop);

            // add Bid Ask Button popup menu items
            appendBidAskButtonPopupMenu(pop);
        }

        return pop;
    }

    /**
     * Wraps the combo's original renderer and changes only the displayed text; the list items
     * themselves stay as they are.
     */
    private class OrderTypeComboRenderer implements ListCellRenderer
    {
        ListCellRenderer origRenderer = null;

        OrderTypeComboRenderer(ListCellRenderer fromCellRenderer)
        {
            origRenderer = fromCellRenderer;
        }

        public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus)
        {
            String str = null;
            if (value != null)
            {
                str = value.toString();
            }
            // In style A, STOP is shown as "STOP MKT" and SLMT as "STOP LMT", in any case. Other
            // values, including null, pass through unchanged.
            if (isStyleA())
            {
                if ("STOP".equalsIgnoreCase(str))
                {
                    str = "STOP MKT";
                }
                else if ("SLMT".equalsIgnoreCase(str))
                {
                    str = "STOP LMT";
                }
            }
            return origRenderer.getListCellRendererComponent(list, str, index, isSelected, cellHasFocus);
        }
    }

    private class BuySellPopupListener extends MouseAdapter
    {
        /**
         * Checked on press, release and click because platforms differ in which mouse event is the
         * popup trigger.
         */
        public void checkPopup(MouseEvent e)
        {
            if (e.isPopupTrigger() && isStyleA())
            {
                JPopupMenu menu = appendBuySellButtonPopupMenu(null);
                menu.show(FuturesTicket.this.buySellButton, e.getX(), e.getY());
            }
        }

        public void mouseClicked(MouseEvent e)
        {
            checkPopup(e);
        }

        public void mousePressed(MouseEvent e)
        {
            checkPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            checkPopup(e);
        }
    }

    /**
     * Builds the side-switch and show/hide items. A null menu gets a new one, which is then
     * returned.
     */
    private JPopupMenu appendBuySellButtonPopupMenu(JPopupMenu popupMenu)
    {
        if (popupMenu == null)
        {
            popupMenu = new JPopupMenu();
        }

        final JMenuItem hideShowBuySellMI = new JMenuItem();
        final JMenuItem changeBuySellMI;
        // The change item is left out when the opposite side's radio is disabled, or when neither
        // radio is selected.
        if (sellRadio.isSelected())
        {
            if (buyRadio.isEnabled())
            {
                changeBuySellMI = new JMenuItem("Change to Buy");
            }
            else
            {
                changeBuySellMI = null;
            }
        }
        else
        {
            if (buyRadio.isSelected() && sellRadio.isEnabled())
            {
                changeBuySellMI = new JMenuItem("Change to Sell");
            }
            else
            {
                changeBuySellMI = null;
            }
        }

        if (sellRadio.isVisible())
        {
            hideShowBuySellMI.setText("Hide Buy / Sell selections");
        }
        else
        {
            hideShowBuySellMI.setText("Show Buy / Sell selections");
        }

        Font font = popupMenu.getFont();
        if (changeBuySellMI != null)
        {
            changeBuySellMI.setFont(font);
            changeBuySellMI.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Flips the side and stores the choice in the defaults, so it is saved with
                    // the ticket settings.
                    final boolean selectBuy = !buyRadio.isSelected();
                    sellRadio.setSelected(!selectBuy);
                    buyRadio.setSelected(selectBuy);
                    getDefaults().setProperty(null, "oe.view.futures.selectBuy", Boolean.toString(selectBuy));
                    updateBuySellButton(true);
                }
            });
            popupMenu.add(changeBuySellMI);
        }
        hideShowBuySellMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Visibility of both radios follows the sell radio, so they are always shown or
                // hidden together.
                final boolean newShow = !sellRadio.isVisible();
                sellRadio.setVisible(newShow);
                buyRadio.setVisible(newShow);
                getDefaults().setProperty(null, "oe.view.futures.showBuySellRadio", Boolean.toString(newShow));
            }
        });
        hideShowBuySellMI.setFont(font);
        popupMenu.add(hideShowBuySellMI);

        return popupMenu;
    }

    private JPopupMenu appendBidAskButtonPopupMenu(JPopupMenu popupMenu)
    {
        if (popupMenu == null)
        {
            popupMenu = new JPopupMenu();
        }

        // Without market data the bid/ask item is left out, since those buttons have no action
        // then.
        if (!noMarketData)
        {
            final JMenuItem hideShowBidAskMI = new JMenuItem();
            if (bidButton.isVisible())
            {
                hideShowBidAskMI.setText("Hide Bid / Ask buttons");
            }
            else
            {
                hideShowBidAskMI.setText("Show Bid / Ask buttons");
            }
            hideShowBidAskMI.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Both buttons follow the bid button's visibility and the choice is stored in
                    // the defaults. The stop price field is then laid out again.
                    final boolean newShow = !bidButton.isVisible();
                    bidButton.setVisible(newShow);
                    askButton.setVisible(newShow);
                    FuturesTicket.this.getDefaults().setProperty(null, "oe.view.futures.showBidAsk", Boolean.toString(newShow));
                    stopPriceField.revalidate();
                }
            });

            Font font = popupMenu.getFont();
            hideShowBidAskMI.setFont(font);
            popupMenu.add(hideShowBidAskMI);
        }

        return popupMenu;
    }

}
