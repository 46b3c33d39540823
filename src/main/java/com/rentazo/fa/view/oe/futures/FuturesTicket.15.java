package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.AutoSendOrderActionHandler;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class FuturesTicket extends OEView
    implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate,
        QuantityCalculatorListener, RESTExampleImportTemplate
{
    private static final String BID_LABEL = OrderEntryStrings.BID_STRING;
    private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;

    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

    private final JLabel limitPriceLabel = new LAFFocusLabel("Limit Price");
    private final JLabel buyLimitPriceLabel = new LAFFocusLabel("Buy Limit");
    private final JLabel sellLimitPriceLabel = new LAFFocusLabel("Sell Limit");
    private final JLabel stopPriceLabel = new LAFFocusLabel("Stop Price");

    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            7, false, true);


    protected final PriceButton bidButton = new PriceButton("B", false);
    protected final PriceButton askButton = new PriceButton("A", false);
    private final PriceButton lastPriceButton = new PriceButton(" ", true);
    private final PriceButton bidPriceButton = new PriceButton(" ", true);
    private final PriceButton askPriceButton = new PriceButton(" ", true);
    private final PriceButton midPriceButton = new PriceButton(" ", true);

    private final CreateTargetTicket createTargetField = new CreateTargetTicket(this);

    protected final JTextField customText1 = new JTextField();

    private boolean isChangeTicket = false;

    private AutoSendOrderActionHandler autoSendOrderTicketAction = null;

    private boolean wasResend = false;

    private UDSTargetLaunchSettings udsTargetSettings = null;

    private boolean wasUDSTarget = false;

    private boolean bFuturesSpread = false;

    private void updatePricesFromSymbolData(SymbolData symbolData)
    {
        // All price buttons are blanked first so no stale prices remain when the symbol is null or
        // market data is disabled.
        this.bidButton.setPrice(0, " ");
        this.askButton.setPrice(0, " ");
        this.bidPriceButton.setPrice(0, " ");
        this.askPriceButton.setPrice(0, " ");
        this.lastPriceButton.setPrice(0, " ");
        this.midPriceButton.setPrice(0, " ");

        if(symbolData != null)
        {
            if(!noMarketData)
            {
                double bid = 0, ask = 0, last = 0, mid = 0;
                String bidStr = " ", askStr = " ", lastStr = " ", midStr = " ";
                PriceAD bidAttr = (PriceAD) symbolData.getAttribute(35);
                PriceAD askAttr = (PriceAD) symbolData.getAttribute(34);
                PriceAD lastAttr = (PriceAD) symbolData.getAttribute(116);
                MidAD midAttr = (MidAD) symbolData.getAttribute(3851);

                // A missing mid attribute is created and stored back into the shared symbol data.
                if(midAttr == null)
                {
                    midAttr = new MidAD(3851);
                    symbolData.putAttribute(midAttr);
                }

                if(bidAttr != null)
                {
                    bid = bidAttr.getDoubleValue();
                    bidStr = bidAttr.toString();
                }
                if(askAttr != null)
                {
                    ask = askAttr.getDoubleValue();
                    askStr = askAttr.toString();
                }
                if(lastAttr != null)
                {
                    last = lastAttr.getDoubleValue();
                    lastStr = lastAttr.toString();
                }
                if(midAttr != null)
                {
                    mid = midAttr.getDoubleValue();
                    midStr = midAttr.toString();

                }

                this.bidButton.setPrice(bid, bidStr);
                this.askButton.setPrice(ask, askStr);
                this.bidButton.setToolTipText(BID_LABEL + ": " + bidStr);
                this.askButton.setToolTipText(ASK_LABEL + ": " + askStr);

                this.bidPriceButton.setPrice(bid, bidStr);
                this.askPriceButton.setPrice(ask, askStr);
                this.lastPriceButton.setPrice(last, lastStr);
                this.midPriceButton.setPrice(mid, midStr);
            }
            // The default limit price is refreshed even when market data is disabled.
            if(getNeedsLimitPrice())
            {
                updateDefaultLimitPrice(true, true);
            }
        }
        // This runs in every case, including a null symbol.
        updateSidePlusPriceButtons();
    }

    private void doSell()
    {
        resetFocusAndDoOrder(new DoOrderParams(2), false);
    }

    private void doBuy()
    {
        resetFocusAndDoOrder(new DoOrderParams(1), false);
    }

    private long lastDoOrderTimestamp = 0;

    private void resetFocusAndDoOrder(DoOrderParams params, boolean initialFocusAlways)
    {
        // The pending auto-send handler is taken and cleared before any check, so it is notified
        // at most once and a later click never reuses it. If the pre-check fails, it is told the
        // send failed.
        AutoSendOrderActionHandler autoSendAction = autoSendOrderTicketAction;
        autoSendOrderTicketAction = null;
        params.setAutoSendOrderAction(autoSendAction);

        boolean precheckValid = resetFocusAndDoOrderPreCheck(params);
        if(!precheckValid)
        {
            if(autoSendAction != null)
                autoSendAction.notifyAutoSendComplete(false);
            return;
        }

        clickTradingFocusComponent = null;

        if(initialFocusAlways)
        {
            setInitialFocus();
        }
        else
        {
            // Focus on a button goes back to the initial field. Otherwise the current field keeps
            // focus and its text is selected, so the next keystrokes replace it.
            Component currentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if(currentFocusOwner instanceof JButton)
            {
                setInitialFocus();
            }
            else if(currentFocusOwner != null)
            {
                currentFocusOwner.requestFocusInWindow();
                if(currentFocusOwner instanceof JTextComponent)
                    ((JTextComponent) currentFocusOwner).selectAll();
            }
        }

        // invokeLater runs after events already queued, including the focus requests above, so the
        // order is built once focus has settled.
        javax.swing.SwingUtilities.invokeLater(new DoOrderRunnable(params));
    }

    private boolean resetFocusAndDoOrderPreCheck(DoOrderParams params)
    {
        // A change ticket never creates a target, even when the target box is selected. Creating a
        // target is exempt from the send delay below.
        boolean createTarget = !isChangeTicket && createTargetField.isSelected();
        params.setCreateTarget(createTarget);

        // ignore an order sent too soon after the previous one
        if(!createTarget)
        {
            // Orders less than 300 ms apart are dropped unless the system property
            // ignoreOrderTicketLastOrderDelay is "true". A dropped click does not move the
            // timestamp: with an accepted order at 1000, a click at 1250 is ignored and one at
            // 1300 goes through.
            long timestamp = System.currentTimeMillis();
            if(!Boolean.getBoolean("ignoreOrderTicketLastOrderDelay") && (timestamp - lastDoOrderTimestamp) < 300)
            {
                StringOut.println("Send order happened within 400 msec of last order - ignoring");
                return false;
            }
            // The timestamp is stamped before the symbol and spinner checks, so a click that fails
            // them still starts a new 300 ms window.
            lastDoOrderTimestamp = timestamp;
        }

        // The first check rejects an earlier invalid commit. The commit then pushes any typed
        // text, and the second check catches text that just failed to commit.
        if(!isSymbolReadyForSend())
            return false;
        if(!checkSpinnersValid())
            return false;
        commitSpinnerFields();
        if(!checkSpinnersValid())
            return false;

        return true;
    }

    // Checks that the last commit of each used limit and stop price field is valid.
    private boolean checkSpinnersValid()
    {
        // The single limit field and the buy/sell limit pair are checked as alternatives, never
        // both.
        if(isLimitPriceFieldUsed())
        {
            if(!checkSpinnerLastCommitValid(limitPriceField, limitPriceLabel, OrderEntryStrings.PRICE_STRING))
            return false;
        }
        else
        {
            if(isBuyLimitPriceFieldUsed() && !checkSpinnerLastCommitValid(buyLimitPriceField, buyLimitPriceLabel, "Buy Limit Price"))
                return false;
            if(isSellLimitPriceFieldUsed() && !checkSpinnerLastCommitValid(sellLimitPriceField, sellLimitPriceLabel, "Sell Limit Price"))
                return false;
        }

        if(isStopPriceFieldUsed() && !checkSpinnerLastCommitValid(stopPriceField, stopPriceLabel, OrderEntryStrings.STOP_TITLE_STRING))
            return false;

        return true;
    }

    private class DoOrderRunnable implements Runnable
    {
        private DoOrderParams params;

        public DoOrderRunnable(DoOrderParams params)
        {
            this.params = params;
        }

        @Override
        public void run()
        {
            // On a change ticket nothing is sent here and the handler gets -1. A created target
            // reports 0, and a normal order reports whether it was sent.
            if(isChangeTicket)
            {
                notifyAutoSendAction(-1);
            }
            else if(params.isCreateTarget())
            {
                handleCreateTarget(params.getTradeType(), params.getOverrideOrderType(), params.getOverridePrice());
                notifyAutoSendAction(0);
            }
            else
            {
                doOrder(params);
            }
        }

        private void notifyAutoSendAction(int ccode)
        {
            if(params.getAutoSendOrderAction() != null)
            {
                params.getAutoSendOrderAction().notifyAutoSendComplete(ccode);
            }
        }
    }

    @Override
    public void generateOrderMessageOnly(RequestCompleteListener<OEMessage> oeMessageInterceptListener)
    {
        if(oeMessageInterceptListener == null)
            return;
        TradeType tradeType = getSelectedTradeType();
        // With no side selected, the message is generated as a buy.
        if(tradeType == null)
            tradeType = TradeType.BUY;
        doOrder(new DoOrderParams(tradeType.getValue()), oeMessageInterceptListener);
    }

    protected void doOrder(DoOrderParams params)
    {
        boolean orderSent = doOrder(params, null);
        if(params.getAutoSendOrderAction() != null)
        {
            params.getAutoSendOrderAction().notifyAutoSendComplete(orderSent);
        }
    }

    private boolean doOrder(DoOrderParams params, RequestCompleteListener<OEMessage> oeMessageInterceptListener)
    {
        // Custom text 1 is required only when feature 115 is enabled and the field is on screen.
        if(UserData.getMasterUser().isFeatureEnabled(115) && customText1.isShowing()
                && customText1.getText().isEmpty())
        {
            JOptionPane.showMessageDialog(this, CUSTOM_TEXT_1_REQUIRED, "Missing Data", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        boolean orderSent = false;

        // The button time is read before the message is built and the sent time after, so the gap
        // between them covers message creation.
        long buttonTime = OEServerConnection.getOEServerDateTimeBestGuess();
        OEMessage orderMessage = createOrderMessage(params);
        if(orderMessage != null)
        {
            long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();
            orderMessage.addField(new OEFieldDateTime(434, buttonTime));
            orderMessage.addField(new OEFieldDateTime(435, sentTime));

            if(oeMessageInterceptListener != null)
            {
                try
                {
                    oeMessageInterceptListener.handleRequestComplete(orderMessage, 0);
                }
                catch(Exception ex)
                {
                    //print exception details and do nothing more
                    StringOut.printException(ex);
                }
                // An intercepted message is never sent. Returning false also skips the close and
                // after-send actions, and a listener exception is only logged.
                return false;
            }
            else if (bFuturesSpread)
            {
                // A spread is sent directly when launched with UDS settings. Otherwise it is sent
                // only if the target symbol validates, carrying the selected target's ID when one
                // exists.
                if (udsTargetSettings != null)
                {
                    orderSent = sendOrder(orderMessage);
                }
                else if(validateTargetSymbol())
                {
                    NTarget target = getTargetPluginSelectedTarget();
                    if (target != null)
                    {
                        Long id = target.getTargetID();
                        if (id != null)
                            orderMessage.replaceField(new OEFieldLong(36903, target.getTargetID().longValue()));
                    }
                    orderSent = sendOrder(orderMessage);
                }
            }
            else
            {
                orderSent = sendOrder(orderMessage);
            }

            if(orderSent)
            {
                // With close-on-send the frame is disposed. With no push pin, or with it selected,
                // the ticket stays open for the next order. With the pin available but not
                // selected, the frame is disposed.
                if(mainFrame instanceof OEMMParentFrame)
                {
                    OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) mainFrame;
                    OEMMParentView oeMMParentView = oeMMParentFrame.getOEMMView().getMMView();
                    if(oeMMParentFrame.isCloseOnSend())
                    {
                        oeMMParentFrame.dispose();
                    }
                    else if (! oeMMParentView.isPushPinAvailable() || oeMMParentView.isPushPinSelected())
                    {
                        applyAfterSendActions(params.getTradeType());
                    }
                    else
                    {
                        oeMMParentFrame.dispose();
                    }
                }
                else if(!wasResend && !wasUDSTarget && !isActionTicket() && getToolBar().isPushPinSelected())
                {
                    applyAfterSendActions(params.getTradeType());
                }
                else
                {
                    disposeParent();
                }
            }
        }

        return orderSent;
    }

}
