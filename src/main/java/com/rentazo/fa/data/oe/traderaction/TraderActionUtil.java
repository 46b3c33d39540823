package com.rentazo.fa.data.oe.traderaction;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.util.List;

/**
 * The trader action carried by a target: its status (field 38160) and the accept, reject and abort
 * replies the trader sends for it.
 */
public final class TraderActionUtil
{
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    private static final String TRADER_ACTION_STATUS_NONE = STRINGS.getString("tm.trader.action.status.none");
    public static final String TRADER_ACTION_STATUS_REQUESTED = STRINGS.getString("tm.trader.action.status.requested");
    public static final String TRADER_ACTION_STATUS_ACCEPTED = STRINGS.getString("tm.trader.action.status.accepted");
    public static final String TRADER_ACTION_STATUS_IN_PROGRESS = STRINGS.getString("tm.trader.action.status.in-progress");
    private static final String TRADER_ACTION_STATUS_REJECTED = STRINGS.getString("tm.trader.action.status.rejected");
    private static final String TRADER_ACTION_STATUS_ABORT_REQUESTED = STRINGS.getString("tm.trader.action.status.abort-requested");
    private static final String TRADER_ACTION_STATUS_ABORTED = STRINGS.getString("tm.trader.action.status.aborted");
    private static final String TRADER_ACTION_STATUS_COMPLETED = STRINGS.getString("tm.trader.action.status.completed");
    private static final String TRADER_ACTION_STATUS_ERROR = STRINGS.getString("tm.trader.action.status.error");
    private static final String TRADER_ACTION_STATUS_DONE_FOR_DAY = STRINGS.getString("tm.trader.action.status.done-for-day");

    /** MessageFormat patterns; {0} is the time left. */
    public static final String TRADER_ACTION_TIMEOUT_UNTIL_ACCEPT = STRINGS.getString("tm.trader.action.timeout.until.accept");
    public static final String TRADER_ACTION_TIMEOUT_UNTIL_REJECT = STRINGS.getString("tm.trader.action.timeout.until.reject");

    public static final String TRADER_ACTION_MUST_ACCEPT_TARGET = STRINGS.getString("tm.trader.action.must.accept.target");
    public static final String TRADER_ACTION_MUST_SELECT_TARGET = STRINGS.getString("tm.trader.action.must.select.target");

    /** Status of a message that carries no trader action status. */
    private static final int NO_STATUS = -1;

    private TraderActionUtil()
    {
    }

    /**
     * @return the trader action status (0 none to 9 done for day), or NO_STATUS when the message has none
     */
    public static int getTraderActionStatus(OrderMessage orderMessage)
    {
        if (orderMessage == null)
        {
            return NO_STATUS;
        }
        return statusOf(orderMessage.getOEField(38160));
    }

    /**
     * @return the display text of the provider's trader action status; empty when it has none
     */
    public static String getTraderActionStatusStr(CalculatorProvider calculatorProvider)
    {
        if (calculatorProvider == null)
        {
            return "";
        }
        switch (statusOf(calculatorProvider.getOEField(38160)))
        {
            case 0:
                return TRADER_ACTION_STATUS_NONE;
            case 1:
                return TRADER_ACTION_STATUS_REQUESTED;
            case 2:
                return TRADER_ACTION_STATUS_ACCEPTED;
            case 3:
                return TRADER_ACTION_STATUS_IN_PROGRESS;
            case 4:
                return TRADER_ACTION_STATUS_REJECTED;
            case 5:
                return TRADER_ACTION_STATUS_ABORT_REQUESTED;
            case 6:
                return TRADER_ACTION_STATUS_ABORTED;
            case 7:
                return TRADER_ACTION_STATUS_COMPLETED;
            case 8:
                return TRADER_ACTION_STATUS_ERROR;
            case 9:
                return TRADER_ACTION_STATUS_DONE_FOR_DAY;
            default:
                return "";
        }
    }

    /**
     * @return true while the trader action waits for the trader to accept or reject it
     */
    public static boolean isTraderActionRequested(OrderMessage orderMessage)
    {
        return getTraderActionStatus(orderMessage) == 1;
    }

    /**
     * @return true while the trader action can still be aborted
     */
    public static boolean isTraderActionAcceptedOrInProgress(OrderMessage orderMessage)
    {
        int status = getTraderActionStatus(orderMessage);
        return status == 2 || status == 3;
    }

    /**
     * Adds each target whose trader action is requested to requestedEntries, and each whose action is
     * accepted or in progress to abortableEntries. Entries that are not targets are skipped; the lists
     * are appended to.
     */
    public static void slotEntriesByState(List<AbstractCalculatorProvider> calculatorProviders,
                                          List<AbstractCalculatorProvider> requestedEntries,
                                          List<AbstractCalculatorProvider> abortableEntries)
    {
        for (AbstractCalculatorProvider calculatorProvider : calculatorProviders)
        {
            if (!CalculatorProviders.isTargetProvider(calculatorProvider))
            {
                continue;
            }
            OrderMessage orderMessage = calculatorProvider.getOrderMessage();
            if (isTraderActionRequested(orderMessage))
            {
                requestedEntries.add(calculatorProvider);
            }
            if (isTraderActionAcceptedOrInProgress(orderMessage))
            {
                abortableEntries.add(calculatorProvider);
            }
        }
    }

    public static void sendAcceptTraderAction(OrderMessage orderMessage)
    {
        sendTraderActionReply(38176, orderMessage);
    }

    public static void sendRejectTraderAction(OrderMessage orderMessage)
    {
        sendTraderActionReply(38177, orderMessage);
    }

    public static void sendAbortTraderAction(OrderMessage orderMessage)
    {
        sendTraderActionReply(38178, orderMessage);
    }

    /**
     * Sends the reply to the target server (group 1022, like the other target messages), naming the
     * user, the target (36903) and the trader action (38161) of the given target message.
     */
    private static void sendTraderActionReply(int messageType, OrderMessage orderMessage)
    {
        if (orderMessage == null)
        {
            return;
        }
        OEFieldLong targetId = orderMessage.getLong(36903);
        OEField traderActionId = orderMessage.getOEField(38161);
        if (targetId == null || traderActionId == null)
        {
            StringOut.println("TraderActionUtil: no target or trader action id, reply " + messageType + " not sent");
            return;
        }
        OEMessage reply = OEMessageFactory.createOEMessage(messageType);
        reply.addField(new OEFieldString(9, OEServerConnection.getOEUserID()));
        reply.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        reply.addField(targetId);
        reply.addField(traderActionId);
        OEServerConnection.sendMessage(reply, 1022);
    }

    private static int statusOf(OEField field)
    {
        return field instanceof OEFieldLong ? ((OEFieldLong) field).getInteger() : NO_STATUS;
    }
}
