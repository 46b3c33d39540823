package com.rentazo.fa.data.oe;

/**
 * Shows the fields of the account views (order log, history, positions, average prices): the
 * side as the order log shows it (what was done on a traded order), the destination (field 42)
 * by the name the server gives it for display, and the account name (field 24) by the account's
 * display name. Other fields, and names that are not known, show as they are.
 */
public class AccountViewsDisplayStringHelper extends TradeFieldDisplayHelper
{
    private static final int ACCOUNT_NAME_FIELD = 24;
    private static final int DESTINATION_FIELD = 42;

    @Override
    public String getDisplayString(OrderMessage sourceMessage, OEField field)
    {
        if (field != null && !(field instanceof OEFieldDestination))
        {
            int id = field.getID();
            if (id == DESTINATION_FIELD)
            {
                String display = getDestinationDisplayName(field.getDataAsString());
                if (display != null)
                    return display;
            } else if (id == ACCOUNT_NAME_FIELD)
            {
                String display = getAccountDisplayName(field.getDataAsString());
                if (display != null)
                    return display;
            }
        }
        return super.getDisplayString(sourceMessage, field);
    }

    private static String getDestinationDisplayName(String destination)
    {
        if (destination == null || destination.length() == 0)
            return null;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations == null)
            return null;
        OEFieldDestination destField = destinations.findDestination(destination);
        return destField == null ? null : destField.getDisplayString();
    }

    private static String getAccountDisplayName(String accountName)
    {
        if (accountName == null || accountName.length() == 0)
            return null;
        OEAccountCollection accounts = OEServerConnection.getAccountCollection();
        if (accounts == null)
            return null;
        OEMessageAccount account = accounts.getAccountByName(accountName);
        if (account == null)
            return null;
        String display = account.getDisplayName();
        return display == null || display.length() == 0 ? null : display;
    }
}
