/*
 * Sends an order message built on the depth ticket and builds a plugin order action from an order
 * message's fields. sendOrder picks a verifier by the symbol's kind, passes it with the message to
 * the order entry connection, and records the message as the last order only when the send reports
 * success. setAction copies the message's fields into a one-entry scaled order action and hands it
 * to the view's plugin panel. Both paths read defaults and symbol data from the same ticket view
 * given at construction.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.NewOrderVerifierOverrides;
import com.rentazo.fa.view.oe.futures.FuturesSpreadVerifier;
import com.rentazo.util.StringOut;

import java.util.Enumeration;

/**
 * The Class DepthOrderSend. Handles sending order from Ticket
 */
public class DepthOrderSend
{
   
    /**
     * Ticket view that supplies the order entry defaults and current symbol data, and receives the
     * plugin panel order action.
     */
    private DepthTicketView view;

    /**
     * Instantiates a new class
     *
     * @param view the view
     */
    public DepthOrderSend(final DepthTicketView view)
    {
        super();
        this.view = view;
    }

    /**
     * Verifies and sends the order message.
     *
     * @param orderData the order data
     * @param msg OE Message
     *
     * @return true, if successful
     */
    public boolean sendOrder(final DepthOrderData orderData, final OEMessage msg)
    {
        StringOut.println("Sending order from depth ticket\n" + msg.toString(2));

        final OrderEntryDefaults oeDefaults = view.getDefaults();
        final SymbolData sd = orderData.getSymbolData();
        OEMessageVerifier verifier = null;
        // Futures spreads get a spread verifier; every other symbol gets a new-order verifier
        // whose overrides mark the order as coming from the depth trading ticket.
        if (sd.isFutureSpread())
        {
            verifier = new FuturesSpreadVerifier(view, sd, msg, true);
        }
        else
        {
            final NewOrderVerifierOverrides overrides = new NewOrderVerifierOverrides();
            overrides.setDepthTradingTicket(true);
            final NewOrderVerifier nverifier = new NewOrderVerifier(msg, sd, oeDefaults, "", "");
            nverifier.addOverrides(overrides);
            verifier = nverifier;
        }

        // Only a true result counts as sent, so a rejected or failed send leaves LastOrderSent
        // untouched by this call.
        final boolean orderSent = OEServerConnection.sendMessage(msg, verifier);
        if (orderSent)
        {
            StringOut.println("Order sent from depth ticket");
            LastOrderSent.setLastOrder(msg);
        }

        return orderSent;
    }

    /**
     * Copies the message's fields into a single order action, skipping four field IDs, then wraps
     * that action as entry 0 of a scaled action for the view's plugin panel.
     */
    private void setAction(final OEMessage orderMessage)
    {

        final SingleOrderAction singleOrderAction = new SingleOrderAction();
        singleOrderAction.initAction();
        addSymbolDataAttribute(singleOrderAction);

        final Enumeration<?> fields = orderMessage.getFields();
        while (fields.hasMoreElements())
        {
            final OEField field = (OEField) fields.nextElement();
            if ((field.getID() != 25) && (field.getID() != 51) &&
                    (field.getID() != 49) && (field.getID() != 435))
            {
                // 892 is the held state field
                if (field.getID() == 892)
                {
                    StringOut.println("OEMasterView.setAction(): found held state.");
                }
                // A field the attribute factory cannot convert is printed and skipped, so the
                // remaining fields are still copied.
                try
                {
                    final Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
                    singleOrderAction.getAttributes().put(attribute.getID(), attribute);
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        // The scaled action is sized to one single action, and entry 0 receives the attribute map
        // built above.
        final ScaledOrderAction multiOrderAction = new ScaledOrderAction("ticket");
        multiOrderAction.createSingleActionList(1);
        multiOrderAction.getActionAt(0).setAttributes(singleOrderAction.getAttributes());
        view.setPluginPanelOrderAction(multiOrderAction);
        // The symbol data attribute is added after the scaled action has been handed to the view,
        // so both the single and the scaled action carry it.
        addSymbolDataAttribute(multiOrderAction);

    }

    private void addSymbolDataAttribute(final OrderAction orderAction)
    {
        // 65335 is the symbol data attribute id
        orderAction.getAttributes().put(65335, view.getSymbolData());
    }
    
}
