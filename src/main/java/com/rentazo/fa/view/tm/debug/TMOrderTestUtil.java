/*
 * Assembles an order-entry message for testing from a TMOrderDataProvider. createOrderMessage
 * creates the message through DataOEMessageFactory for the provider's account. It then fills the
 * message in a fixed sequence of helpers: order identity and send time, connection, symbol,
 * account, time in force and restrictions, destination, side, price and shares. Several helpers
 * read shared state from OEServerConnection and OESettingsData rather than from the provider.
 * setPriceFields picks the order type from the sign of the price and derives the price code from
 * that type.
 */
package com.rentazo.fa.view.tm.debug;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.AccountField;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;

public class TMOrderTestUtil
{

    public static OEMessage createOrderMessage(TMOrderDataProvider orderDataProvider)
    {
        OEMessage message = DataOEMessageFactory.createOEMessage(23, orderDataProvider.getAccount());
        setOrderFields(message);
        setConnectionFields(message);
        setSymbolFields(message, orderDataProvider.getSymbolData());
        setAccountFields(message, orderDataProvider.getAccount(), orderDataProvider.getSymbolData());
        setTermFields(message, orderDataProvider.getSymbolData());
        setDestinationFields(message, orderDataProvider.getDestination());
        setSideFields(message, orderDataProvider.getSide() );
        // getPrice returns a Double that is unboxed to double for this call, so a null price
        // throws NullPointerException before any price field is set.
        setPriceFields(message, orderDataProvider.getSymbolData(), orderDataProvider.getPrice());
        setSharesFields(message, orderDataProvider.getQuantity() );

        return message;
    }

    private static void setSharesFields(OEMessage message, Integer quantity)
    {
        // The Integer is unboxed via intValue and passed to setLong under tag 22. A null quantity
        // throws NullPointerException.
        message.setLong(22, quantity.intValue());
    }


    private static void setPriceFields(OEMessage message, SymbolData symbolData, double price)
    {
        String priceString = String.valueOf(price);

        int orderType;
        // Zero and negative prices take the first branch with order type 0, and any positive price
        // takes order type 1. For example, 12.5 sets tag 65328 to 65285 with order type 1, while 0
        // sets it to 65350 with order type 0.
        if (price <= 0)
        {
            message.setLong(65328, 65350);
            orderType = 0;
        }
        else
        {
            message.setLong(65328, 65285);
            orderType = 1;
        }
        message.setLong(27, orderType);

        // the price code depends on all fields set above
        String orderTypeString = OEFieldOrderType.mapOrderTypeName(orderType);
        String priceCode;
        // Non-limit types are validated from the type name alone, so the numeric price never
        // enters their code.
        if (!PriceCodes.isLimit(orderTypeString))
        {
            priceCode = PriceCodes.getValidPriceCode(orderTypeString, symbolData);
        }
        else
        {
            // For a limit type the code starts as the type name, a space and
            // String.valueOf(price), for example the name followed by " 12.5". It is then
            // validated against the symbol.
            priceCode = orderTypeString + " " + priceString;
            priceCode = PriceCodes.getValidPriceCode(priceCode, symbolData);

            // look up the price type
            OEFieldLong priceTypeField = message.getLong(65328);
            if (priceTypeField != null)
            {
                int priceType = priceTypeField.getInteger();
                // When the price type field is present and the type name is not PEG, the validated
                // code is replaced by one rebuilt from order type and price type. A PEG code keeps
                // the validated text.
                if (!"PEG".equals(orderTypeString))
                {
                    priceCode = PriceCodes.getPriceCode(orderType, priceType, false);
                }
            }

            double priceOffset = price;
            OEFieldLong priceOperatorField = message.getLong(65281);
            // The operator defaults to 0 when tag 65281 is absent from the message.
            int priceOperator = 0;
            if (priceOperatorField != null)
            {
                priceOperator = priceOperatorField.getInteger();
            }
            // processPriceCode combines the code with the raw price as offset and with the
            // operator. Its result is the text stored under tag 65464.
            priceCode = PriceCodes.processPriceCode(priceCode, priceOffset, priceOperator);
        }
        message.setString(65464, priceCode);
    }


    private static void setSideFields(OEMessage message, TradeType side )
    {
        message.setTradeType(side.getValue());
    }

    private static void setDestinationFields(OEMessage message, String destination )
    {
        message.setString(42, destination);
    }



    static void setOrderFields(OEMessage message)
    {
        OEFieldAction actionField = new OEFieldAction(1);
        message.addField(actionField);

        // The ID is built from the current connection ID and sequence number and replaces any
        // existing ID field. When it is a string field, it is also added and its text copied to
        // tag 839, so both tags carry the same value.
        OEField orderId = new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber());
        message.replaceField(orderId);
        if (orderId instanceof OEFieldString)
        {
            // also store the order ID as the client transaction ID
            OEFieldString orderIDField = (OEFieldString) orderId;
            message.addField(orderIDField);
            message.setString(839, orderIDField.getString());
        }


        // The send time under tag 435 is the best-guess server time from OEServerConnection, taken
        // when the message is assembled.
        long sentTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
        OEFieldDateTime sentTime = new OEFieldDateTime(435, sentTimeL);
        message.addField(sentTime);

    }



    static void setAccountFields(OEMessage message, OEMessageAccount messageAccount, SymbolData symbolData)
    {
        // The message account is converted to an Account so AccountField can render its number and
        // long name. The account type field depends on both the account and the symbol.
        Account account = Account.fromOrderMessage(messageAccount);
        message.addField(AccountField.ANUMBER.toOEField(account));
        message.addField(AccountField.LONG_NAME.toOEField(account));
        message.addField(TargetUtil.getAccountType(messageAccount, symbolData));
    }

    static void setConnectionFields(OEMessage message)
    {
        message.addField(OESettingsData.getIDNum());
        // Tag 51 carries the same connection ID that seeds the order ID in setOrderFields.
        message.setLong(51, OEServerConnection.getConnectionID());
    }

    static void setSymbolFields(OEMessage message, SymbolData symbolData)
    {
        // Core symbol identity fields are set first; OEUtil then appends alternate IDs and
        // symbology from the same SymbolData.
        message.setString(19, symbolData.getRentazoSymbol());
        message.setLong(29, symbolData.getExchangeInt());
        message.setString(441, symbolData.getSecurityID());
        message.setLong(350, symbolData.getDisplayPriceBase());
        OEUtil.appendAlternateIDs(symbolData, message);

        OEUtil.appendSymbology(symbolData, message);
    }

    static void setTermFields(OEMessage message, SymbolData symbolData)
    {
        OrderEntryDefaults defaults = OESettingsData.getDefaults(false);

        // Time in force is resolved from the oe.default.tif property for this symbol against the
        // current defaults, with DAY passed as the fallback.
        String tifKey = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolData, "oe.default.tif", "DAY");
        OEFieldTerm tifField = new OEFieldTerm(tifKey);
        message.addField(tifField);

        // add the participation restrictions field
        String aonKey = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolData, "oe.default.part");
        // This lookup has no fallback argument, so a null result becomes an empty string before
        // the restrictions field is built.
        if (aonKey == null)
        {
            aonKey = "";
        }
        OEFieldRestrictions restrictions = new OEFieldRestrictions(aonKey);
        message.addField(restrictions);
    }
}
