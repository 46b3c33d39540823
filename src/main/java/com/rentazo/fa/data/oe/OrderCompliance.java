package com.rentazo.fa.data.oe;

import java.util.UUID;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;

/**
 * Compliance baskets. When orders of a company that goes through compliance are sent together
 * (a split order, the orders of a confirm dialog, closing several positions), the compliance
 * server is to check them as one basket: each order carries the basket's UUID (field 28422), and
 * once all were sent a basket command (a compliance message, 1039, with the basket UUID, the
 * command 28423 = start and the company, 495) lets the server release the basket's orders.
 *
 * A single order, or a company without compliance, needs no basket: beginOrderCompliance then
 * gives null and endOrderCompliance does nothing for it.
 */
public final class OrderCompliance
{
    public static final int COMPLIANCE_MESSAGE = 1039;
    public static final int BASKET_UUID_FIELD = 28422;
    public static final int BASKET_COMMAND_FIELD = 28423;
    public static final int BASKET_COMMAND_START = 0x1;
    public static final int BASKET_COMMAND_STOP = 0x2;
    public static final int COMPANY_ID_FIELD = 495;
    public static final long COMPLIANCE_TRADER_OVERRIDE_FLAG = 0x80000000000000L;

    private static final int ACCOUNT_FIELD = 60;

    private OrderCompliance()
    {
    }

    /** True when the user may override a compliance rejection. */
    public static boolean isComplianceOverrideAllowedByUser()
    {
        OEConnected connected = OEServerConnection.getConnectedMessage();
        return connected != null && connected.allows(COMPLIANCE_TRADER_OVERRIDE_FLAG);
    }

    /** The company id of the order's account (field 60), 0 when it is not known. */
    public static int getAccountCompanyID(OrderMessage orderMessage)
    {
        if (orderMessage == null)
            return 0;
        OEField accountField = orderMessage.findField(ACCOUNT_FIELD);
        if (!(accountField instanceof OEFieldLong))
            return 0;
        return getCompanyID(((OEFieldLong) accountField).getInteger());
    }

    /** The company id of the account of an order action (attribute 60), 0 when it is not known. */
    public static int getAccountCompanyID(NeoPlugin action)
    {
        if (action == null || action.getAttributes() == null)
            return 0;
        Object accountAttribute = action.getAttributes().get(Integer.valueOf(ACCOUNT_FIELD));
        if (!(accountAttribute instanceof IntegerAttribute))
            return 0;
        return getCompanyID(((IntegerAttribute) accountAttribute).getInteger());
    }

    private static int getCompanyID(int accountNumber)
    {
        OEAccountCollection accounts = OEServerConnection.getAccountCollection();
        OEMessageAccount account = accounts == null ? null : accounts.findAccount(accountNumber);
        return account == null ? 0 : account.getCompanyId();
    }

    private static boolean needsBasket(int count, int accountCompanyID)
    {
        return count > 1 && accountCompanyID != 0 && DataOEMessageFactory.isComplianceRequired(accountCompanyID);
    }

    /**
     * Opens a basket for the orders about to be sent: each gets the basket's UUID.
     *
     * @return the basket UUID, or null when no basket is needed
     */
    public static String beginOrderCompliance(OEMessage[] orders, int accountCompanyID)
    {
        if (orders == null || !needsBasket(orders.length, accountCompanyID))
            return null;
        String basketId = UUID.randomUUID().toString();
        for (OEMessage order : orders)
        {
            if (order != null)
                order.replaceField(new OEFieldString(BASKET_UUID_FIELD, basketId));
        }
        return basketId;
    }

    /**
     * Opens a basket for the order actions about to finish: each gets the basket's UUID as
     * attribute 28422, which goes into the order it sends.
     *
     * @return the basket UUID, or null when no basket is needed
     */
    public static String beginOrderCompliance(NeoPlugin[] actions, int accountCompanyID)
    {
        if (actions == null || !needsBasket(actions.length, accountCompanyID))
            return null;
        String basketId = UUID.randomUUID().toString();
        for (NeoPlugin action : actions)
        {
            PluginAttributes attributes = action == null ? null : action.getAttributes();
            if (attributes != null)
                attributes.put(Integer.valueOf(BASKET_UUID_FIELD), new StringAttribute(BASKET_UUID_FIELD, basketId));
        }
        return basketId;
    }

    /**
     * Closes a basket once all its orders were sent: the server is told to start them. A null
     * basket does nothing.
     */
    public static void endOrderCompliance(String basketId, int accountCompanyID)
    {
        sendBasketCommand(basketId, accountCompanyID, BASKET_COMMAND_START);
    }

    private static void sendBasketCommand(String basketId, int accountCompanyID, int command)
    {
        if (basketId == null)
            return;
        OEMessage message = OEMessageFactory.createOEMessage(COMPLIANCE_MESSAGE);
        message.replaceField(new OEFieldString(BASKET_UUID_FIELD, basketId));
        message.replaceField(new OEFieldLong(BASKET_COMMAND_FIELD, command));
        message.replaceField(new OEFieldLong(COMPANY_ID_FIELD, accountCompanyID));
        OEServerConnection.sendMessage(message);
    }
}
