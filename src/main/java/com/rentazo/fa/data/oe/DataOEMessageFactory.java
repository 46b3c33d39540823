/*
 * Builds outgoing order-entry messages, putting some of them inside a compliance wrapper that
 * carries the original message ID and the account's company ID. A wrapper is used only when the
 * message ID is one of three, the current server connection allows a flag, and the account is
 * known, so an account ID that cannot be resolved gives a plain message. The overloads that take
 * an account field or attribute resolve the account from the shared account collection and then
 * apply the same decision. It also builds release-order messages from an existing order, adding
 * market data from the master user's portfolio, and basket wrapper messages.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.Optional;
import java.util.UUID;

public class DataOEMessageFactory
{
    public DataOEMessageFactory()
    {
        super();
    }

    public static OEMessage createOEMessage(int messageID, OEMessageAccount account)
    {
        if (isMessageIdHandledByCompliance(messageID) && isComplianceRequired(account))
        {
            // If the messageID is on one of the order which require a compliance wrapper
            // then use a compliance wrapper.
            OEMessage message = OEMessageFactory.createOEMessage(1039);
            // The wrapper carries the real message ID in this field so the inner request type is
            // not lost.
            message.replaceField(new OEFieldLong(28421, messageID));
            addComplianceAccountInformation(account, message);
            return message;
        } else
        {
            return OEMessageFactory.createOEMessage(messageID);
        }
    }

    private static boolean isMessageIdHandledByCompliance(int messageID)
    {
        // Which order types require compliance account info.
        return (messageID == 23 || messageID == 56 || messageID == 893);
    }

    public static boolean isComplianceRequired(int messageID, OEMessageAccount account)
    {
        return isMessageIdHandledByCompliance(messageID) && isComplianceRequired(account);
    }

    private static boolean isComplianceRequired(OEMessageAccount account)
    {
        // Is the user entitled to the compliance wrapper
        OEConnected oeConnection = OEServerConnection.getConnectedMessage();
        // Stays false while getConnectedMessage returns null, so no wrapper is used then.
        boolean requireCompliance = false;
        if (oeConnection != null){
            requireCompliance = oeConnection.allows(18014398509481984L);
        }    
        return account != null && requireCompliance;
    }
    
    public static boolean isComplianceRequired(int companyId) {
        Optional<OEMessageAccount> companyAccount = OEServerConnectionImpl.getAccountCollection().
                getAccountList().
                stream().
                filter(account -> account.getCompanyId() == companyId).
                findAny();
        
        // When no account matches, isComplianceRequired(null) is false; orElse evaluates it even
        // when an account is found, but the result is then discarded.
        return companyAccount.map(account -> isComplianceRequired(companyAccount.get())).
                orElse(isComplianceRequired(null));
    }
    

    public static OEMessage createOEMessage(int messageID, OEField accountField)
    {
        // Only a long field can name an account; any other field type, null included, or an ID
        // with no known account gives an unwrapped message.
        if (accountField instanceof OEFieldLong)
        {
            OEFieldLong accountId = (OEFieldLong) accountField;
            OEMessageAccount account = OEServerConnectionImpl.getAccountCollection().findAccount(
                    accountId.getInteger());
            if (account != null)
            {
                return createOEMessage(messageID, account);
            }
        }
        return OEMessageFactory.createOEMessage(messageID);
    }

    public static OEMessage createOEMessage(int messageID, Attribute accountId)
    {
        // Same rule as the OEField overload, applied to an integer attribute.
        if (accountId instanceof IntegerAttribute)
        {
            OEMessageAccount account = OEServerConnectionImpl.getAccountCollection().findAccount(
                    ((IntegerAttribute) accountId).getInteger());
            if (account != null)
            {
                return createOEMessage(messageID, account);
            }
        }
        return OEMessageFactory.createOEMessage(messageID);
    }

    public static void addComplianceAccountInformation(OEMessageAccount account, OEMessage message)
    {
        if (account != null)
        {
            // The company ID is copied only if the account carries it; otherwise the wrapper goes
            // out without that field.
            OEFieldLong companyId = account.getLong(4354);
            if (companyId != null)
            {
                message.addField(new OEFieldLong(495, companyId.getInteger()));
            }
        }
    }

    public static OEMessage createReleaseOrderMessage(OrderMessage sourceMessage)
    {
        final int messageID = 893;
        // 893 is one of the wrappable IDs, so the release is wrapped when the account named by
        // field 60 of the source requires compliance.
        OEMessage orderMessage = createOEMessage(messageID, sourceMessage.findField(60));

        orderMessage.addField(sourceMessage.findField(24));
        orderMessage.addField(sourceMessage.findField(60));
        orderMessage.addField(sourceMessage.findField(29));

        OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
        orderMessage.addField(orderID);

        // get the symbol from the messages and adjust the symbol if needed
        String symbol = OEUtil.getFullSymbol(sourceMessage);
        SymbologyInfo symInfo = new SymbologyInfo(symbol);
        symbol = symInfo.getSubscribedString();

        SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symInfo.getSubscribedString());

        if (symbolData != null)
        {
            orderMessage.addField(new OEFieldLong(1201, symbolData.getVolAve20()));
            // The tick increment depends on the price, so the current price is read once and used
            // for both fields.
            double currentPrice = ((PriceAD) symbolData.getAttribute(202)).getDoubleValue();
            orderMessage.addField(new OEFieldDouble(1202, symbolData.getTickIncrement(currentPrice)));
            orderMessage.addField(new OEFieldDouble(456, currentPrice));
        }
        else
        {
            // Without portfolio data the message is still returned, only lacking the volume, tick
            // and price fields.
            StringOut.stackTrace("symbolData missing " + symbol);
        }

        if (sourceMessage.isMLS())
        {
            // These two fields are copied only for MLS orders.
            orderMessage.addField(sourceMessage.findField(684));
            orderMessage.addField(sourceMessage.findField(681));
        }

        return orderMessage;
    }
    
    
    /**
     * Always builds the wrapper without checking compliance; companyId is unboxed, so it must not
     * be null, and each call puts a fresh random UUID in field 28417.
     */
    public static OEMessage createBasketWrapperMessage(int basketCommand, String basketId, Integer companyId){
        OEMessage message = OEMessageFactory.createOEMessage(1039);
        message.replaceField(new OEFieldLong(28423, basketCommand));
        message.replaceField(new OEFieldLong(495, companyId.intValue()));
        message.replaceField(new OEFieldString(28422, basketId));
        message.replaceField(new OEFieldString(28417,UUID.randomUUID().toString()));
        return message;
    }
}
