/*
 * Receives basket events, wraps each one in an InvokeLater task and routes the BlackBoxEvent by
 * its type to a handler. Events are dropped unless the master user has feature 143 enabled. The
 * two open events fetch the basket frame from WindowManager, mark it as floating when it is
 * docked, load a layout or symbols into it, then size and show it. The error-log event opens a new
 * error report frame. The verification, restricted, invalid-sell and HTB events go to
 * NBasketActionExecuteUtil together with the applet's main window container.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.event.EREventListener;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.oe.basket.BasketHTBEvent;
import com.rentazo.fa.data.oe.basket.BasketInvalidSellOrderEvent;
import com.rentazo.fa.data.oe.basket.BasketRestrictedOrderEvent;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketVerificationEvent;
import com.rentazo.fa.event.oe.basket.BlackBoxEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionExecuteUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.util.EventObject;
import java.util.List;

import javax.swing.SwingUtilities;

public class NBEventListener extends EREventListener
{
    private static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Title for error report frames, read once when the class loads.
     */
    private static final String ERROR_PROMPT = stringBundle.getString("BEV_ErrorPrompt");

    public NBEventListener(Object source)
    {
        super(source);
    }

    /**
     * The task's run casts the event to BlackBoxEvent. Any other EventObject type raises a
     * ClassCastException, which is caught and printed like exceptions from the handlers, so
     * nothing propagates to the caller.
     */
    public void doEvent(EventObject event)
    {
        new InvokeLater(event) { public void run()
        {
            try
            {
                EventObject event = (EventObject) getObject();
                NBEventListener.this.doEvent((BlackBoxEvent) event);
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }}.invoke();
    }

    public void doEvent(BlackBoxEvent event)
    {
        Object info = event.getInfo();
        // This flag is checked again for every event, so enabling or disabling the feature takes
        // effect on the next event.
        boolean isBasketLiteEnabled = UserData.getMasterUser().isFeatureEnabled(143);
        if (isBasketLiteEnabled)
        {
            switch (event.getEventType())
            {
            // The two open cases cast the payload directly, while every later case first tests its
            // type with instanceof.
            case OPEN_BASKET:
                StringOut.println("File Order Process: doEvent() called with event=" + event);
                openBasket((BasketSettingsData) event.getInfo());
                break;
            case OPEN_BASKET_SYMBOLS:
                StringOut.println("Open Basket with Symbols event");
                openBasketWithSymbols((List<String>) event.getInfo());
                break;
            case SHOW_ERROR_LOG:
                // A payload of the wrong type is silently ignored in this and the following cases.
                if (info instanceof BasketExecutionException)
                {
                    showErrorLog((BasketExecutionException) info);
                }
                break;
            case INVALID_SELL_ORDERS:
                if (info instanceof BasketInvalidSellOrderEvent)
                {
                    handleInvalidSellOrders((BasketInvalidSellOrderEvent) info);
                }
                break;
            case CURRENCY_LIMIT:
                if (info instanceof BasketVerificationEvent)
                {
                    handleCurrencyLimitExceeded((BasketVerificationEvent) info);
                }
                break;
            case NOTIONAL_LIMIT:
                if (info instanceof BasketVerificationEvent)
                {
                    handleNotionalLimitExceeded((BasketVerificationEvent) info);
                }
                break;
            case PASSWORD_RESTRICTED:
                if (info instanceof BasketVerificationEvent)
                {
                    handleRequirePassword((BasketVerificationEvent) info);
                }
                break;
            case FIRST_NOTICE_DATE:
                if (info instanceof BasketVerificationEvent)
                {
                    handleFirstNoticeDate((BasketVerificationEvent) info);
                }
                break;
            case RESTRICTED_ORDERS:
                if (info instanceof BasketRestrictedOrderEvent)
                {
                    handleRestrictedOrders((BasketRestrictedOrderEvent) info);
                }
                break;
            case HTB_SYMBOLS:
                if(info instanceof BasketHTBEvent)
                {
                    handleHTBEvent((BasketHTBEvent) info);
                }
                break;
            // Event types without a case here are ignored.
            default:
                break;
            }
        }
    }

    /**
     * A null layout does nothing. If WindowManager returns no frame, only the begin and end log
     * lines are printed.
     */
    private void openBasket(BasketSettingsData basketLayout)
    {
        if (basketLayout != null)
        {
            String fname = basketLayout.get("BasketName");
            StringOut.println("File Order Process: *** BEGIN File Process of " + fname);
            NBasketFrame basketLiteFrame = WindowManager.getInstance().getAutoBasketFrame2();

            if (basketLiteFrame != null)
            {
                // A docked frame gets the ALWAYS_OPEN_AS_FLOATING state before it is shown, so it
                // opens as a floating window.
                if (basketLiteFrame.isDockingFrame())
                {
                    ((DockingLayout) basketLiteFrame.getContainerLayout()).addDockingState(DockingState.ALWAYS_OPEN_AS_FLOATING, true);
                }

                StringOut.println("File Order Process: calling basketFrame.loadBasket() with basketLayout=" + basketLayout);

                // The layout is loaded before the initial view is removed and before the frame is
                // sized and shown.
                basketLiteFrame.loadBasket(basketLayout, false, true);

                StringOut.println("File Order Process: calling basketFrame.removeInitialView()");
                basketLiteFrame.removeInitialView();
                StringOut.println("File Order Process: calling basketFrame.setVisible()");
                // The frame's size is reset to the default dimensions on each open.
                basketLiteFrame.setSize(NBasketFrame.DEFAULT_FRAME_WIDTH, NBasketFrame.DEFAULT_FRAME_HEIGHT);
                basketLiteFrame.setVisible(true);

            }
            StringOut.println("File Order Process: *** END File Process of " + fname);
        }
    }

    /**
     * A null or empty symbol list is ignored.
     */
    private void openBasketWithSymbols(List<String> basketSymbols)
    {
        if (basketSymbols != null && basketSymbols.size() > 0)
        {
            StringOut.println("SendToBasket event received");
            // open basket
            NBasketFrame basketFrame = WindowManager.getInstance().getAutoBasketFrame2();

            if (basketFrame != null)
            {
                if (basketFrame.isDockingFrame())
                {
                    ((DockingLayout) basketFrame.getContainerLayout()).addDockingState(DockingState.ALWAYS_OPEN_AS_FLOATING, true);
                }

                basketFrame.addNewBasketSymbols(basketSymbols);
                basketFrame.removeInitialView();
                basketFrame.setSize(NBasketFrame.DEFAULT_FRAME_WIDTH, NBasketFrame.DEFAULT_FRAME_HEIGHT);
                basketFrame.setVisible(true);
            }
        }
    }

    /**
     * No frame is opened when the error list is empty; otherwise a new report frame is created on
     * each call.
     */
    private void showErrorLog(BasketExecutionException basketExecutionException)
    {
        final List<Object> orderErrors = basketExecutionException.getOrderErrors();
        if (!orderErrors.isEmpty())
        {
            final NBasketErrorReportFrame basketErrorReportFrame = new NBasketErrorReportFrame(ERROR_PROMPT);
            basketErrorReportFrame.addData(orderErrors);
            basketErrorReportFrame.setVisible(true);

            // toFront is queued to run after the events triggered by showing the frame, so the
            // report ends up in front.
            SwingUtilities.invokeLater(() -> {
                basketErrorReportFrame.toFront();
            });
        }
    }

    /**
     * The handlers below forward the event together with the applet's main window container; they
     * are public and can be called directly.
     */
    public void handleCurrencyLimitExceeded(BasketVerificationEvent event)
    {
        NBasketActionExecuteUtil.handleCurrencyLimitProblems(event, AllApplet.getMainWindowContainer());
    }

    public void handleNotionalLimitExceeded(BasketVerificationEvent event)
    {
        NBasketActionExecuteUtil.handleNotionalLimitExceeded(event, AllApplet.getMainWindowContainer());
    }

    public void handleRequirePassword(BasketVerificationEvent event)
    {
        NBasketActionExecuteUtil.handleRequirePassword(event, AllApplet.getMainWindowContainer());
    }

    public void handleFirstNoticeDate(BasketVerificationEvent event)
    {
        NBasketActionExecuteUtil.handleFirstNoticeDate(event, AllApplet.getMainWindowContainer());
    }

    public void handleRestrictedOrders(BasketRestrictedOrderEvent event)
    {
        NBasketActionExecuteUtil.handleRestrictedOrders(event, AllApplet.getMainWindowContainer());
    }

    public void handleInvalidSellOrders(BasketInvalidSellOrderEvent event)
    {
        NBasketActionExecuteUtil.handleInvalidSellOrders(event, AllApplet.getMainWindowContainer());
    }

    public void handleHTBEvent(BasketHTBEvent event) {
        NBasketActionExecuteUtil.handleHTBEvent(event,AllApplet.getMainWindowContainer());
    }
}
