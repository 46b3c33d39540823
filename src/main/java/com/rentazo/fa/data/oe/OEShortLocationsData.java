package com.rentazo.fa.data.oe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.MultiValuedAD;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

/**
 * The short locates (the brokers that located shares for a short sale) offered when an order
 * needs one.
 *
 * The user's own list is kept in the user's settings (ShortLocations: NumShortLocations, then
 * ShortLocation0 to ShortLocation(NumShortLocations-1)) and held until the settings are read
 * again. The lists handed to the order tickets add to it, after a blank first entry:
 * <ul>
 * <li>the locate firms of the account (its 14342 fields),</li>
 * <li>"AUTO" when the destination locates automatically and the account's company has auto
 * borrow providers (the auto borrow feature, 62, outside SAC),</li>
 * <li>the brokers of the symbol's short locate broker field (customer field 30100, one value per
 * broker, the quantity it located for the account's company).</li>
 * </ul>
 * For SAC the list comes as broker and quantity pairs: the brokers of field 30100 with their
 * quantity, largest first, then the other locates without a quantity.
 */
public final class OEShortLocationsData
{
    /** The locate that asks the auto borrow providers. */
    public static final String AUTO_LOCATE = "AUTO";

    private static final String LOCATIONS_PREF_LID = "ShortLocations";
    private static final String NUM_LOCATIONS_LID = "NumShortLocations";
    private static final String LOCATION_LID = "ShortLocation";
    private static final int SHORT_LOCATE_BROKER_FIELD_ID = 30100;

    private static String[] locations = null;

    private OEShortLocationsData()
    {
    }

    /** The user's own short locates, blank ones left out. */
    public static synchronized String[] getLocations()
    {
        if (locations == null)
            locations = loadLocations();
        return locations.clone();
    }

    /** Replaces the user's short locates with these (blank ones are dropped when read back). */
    public static synchronized void saveLocations(String[] newLocations)
    {
        String[] values = newLocations == null ? new String[0] : newLocations;
        SettingsData settingsData = new SettingsData(0, LOCATIONS_PREF_LID, true);
        settingsData.putInt(NUM_LOCATIONS_LID, values.length);
        for (int i = 0; i < values.length; i++)
            settingsData.put(LOCATION_LID + i, values[i] == null ? "" : values[i]);
        DataSource userData = UserData.getMasterUser();
        if (userData != null)
            userData.saveSetting(settingsData);
        locations = null;
    }

    /** Forgets the locates held, so they are read from the settings again. */
    public static synchronized void resetLocations()
    {
        locations = null;
    }

    /** A blank entry followed by the user's short locates. */
    public static String[] getLocationsWithBlank()
    {
        Set<String> all = new LinkedHashSet<String>();
        all.add("");
        addAll(all, getLocations());
        return all.toArray(new String[all.size()]);
    }

    /**
     * A blank entry, the user's short locates and those of the account, the destination and the
     * symbol (see the class comment). Any argument may be null.
     */
    public static String[] getLocationsWithBlank(OEMessageAccount account, String destination, SymbolData symbolData)
    {
        Set<String> all = new LinkedHashSet<String>();
        all.add("");
        addAll(all, getLocations());
        if (account != null)
        {
            try
            {
                for (String locate : account.getShortLocateList())
                    add(all, locate);
            } catch (RuntimeException e)
            {
                StringOut.println("OEShortLocationsData: unreadable short locate list of account " + account.getDisplayName());
            }
        }
        if (isAutoLocate(account, destination))
            all.add(AUTO_LOCATE);
        if (symbolData != null)
        {
            CustomerFieldCompanyID company = account != null ? OEUtil.getCompanyName(account) : null;
            for (String broker : getSymbolLocates(symbolData, company, false).keySet())
                add(all, broker);
        }
        return all.toArray(new String[all.size()]);
    }

    /**
     * As {@link #getLocationsWithBlank(OEMessageAccount, String, SymbolData)} for the account and
     * (when none is given) the destination of the order (fields 60 and 42).
     */
    public static String[] getLocationsWithBlank(OrderMessage orderMessage, String destination, SymbolData symbolData)
    {
        if (orderMessage instanceof OEMessageAccount)
            return getLocationsWithBlank((OEMessageAccount) orderMessage, destination, symbolData);
        OEMessageAccount account = findAccount(orderMessage);
        String dest = destination;
        if (dest == null && orderMessage != null)
            dest = orderMessage.getDestination();
        return getLocationsWithBlank(account, dest, symbolData);
    }

    /** The SAC pairs without waiting for the symbol's broker field. */
    public static BrokerQuantityPair[] getLocationsWithBlankSortedForSAC(OrderMessage orderMessage, SymbolData symbolData)
    {
        return getLocationsWithBlankSortedForSAC(orderMessage, symbolData, false);
    }

    /**
     * A blank pair, the brokers that located the symbol for the order's company with their
     * quantity (largest first), then the order's other short locates without a quantity, sorted
     * by name.
     *
     * @param waitForQuantities wait for the symbol's short locate broker field to arrive
     */
    public static BrokerQuantityPair[] getLocationsWithBlankSortedForSAC(OrderMessage orderMessage, SymbolData symbolData,
            boolean waitForQuantities)
    {
        OEMessageAccount account = orderMessage instanceof OEMessageAccount ? (OEMessageAccount) orderMessage
                : findAccount(orderMessage);
        CustomerFieldCompanyID company = account != null ? OEUtil.getCompanyName(account) : null;

        List<BrokerQuantityPair> pairs = new ArrayList<BrokerQuantityPair>();
        pairs.add(new BrokerQuantityPair("", ""));

        final Map<String, Long> quantities = symbolData != null ? getSymbolLocates(symbolData, company, waitForQuantities)
                : new LinkedHashMap<String, Long>();
        List<String> brokers = new ArrayList<String>(quantities.keySet());
        Collections.sort(brokers, new Comparator<String>()
        {
            @Override
            public int compare(String a, String b)
            {
                Long qa = quantities.get(a);
                Long qb = quantities.get(b);
                long va = qa == null ? -1 : qa.longValue();
                long vb = qb == null ? -1 : qb.longValue();
                if (va != vb)
                    return va > vb ? -1 : 1;
                return a.compareToIgnoreCase(b);
            }
        });
        Set<String> seen = new LinkedHashSet<String>();
        seen.add("");
        for (String broker : brokers)
        {
            Long quantity = quantities.get(broker);
            pairs.add(new BrokerQuantityPair(broker, quantity == null || quantity.longValue() < 0 ? "" : quantity.toString()));
            seen.add(broker.toUpperCase());
        }

        List<String> others = new ArrayList<String>();
        String[] withBlank = getLocationsWithBlank(account, orderMessage != null ? orderMessage.getDestination() : null, null);
        for (String locate : withBlank)
        {
            if (seen.add(locate.toUpperCase()))
                others.add(locate);
        }
        Collections.sort(others, String.CASE_INSENSITIVE_ORDER);
        for (String locate : others)
            pairs.add(new BrokerQuantityPair(locate, ""));

        return pairs.toArray(new BrokerQuantityPair[pairs.size()]);
    }

    /**
     * The brokers of the symbol's short locate broker field (30100) for the company, each with the
     * quantity it located, -1 when that is not a number. Empty when the field is not defined.
     */
    private static Map<String, Long> getSymbolLocates(SymbolData symbolData, CustomerFieldCompanyID company, boolean wait)
    {
        Map<String, Long> result = new LinkedHashMap<String, Long>();
        try
        {
            CustomerFieldID brokerField = (CustomerFieldID) FieldIDList.get(SHORT_LOCATE_BROKER_FIELD_ID, 4);
            if (brokerField == null || brokerField.getID() == 0)
                return result;
            MultiValuedAD brokers = symbolData.findMultiValuedCustomerField(brokerField, company, wait);
            if (brokers == null)
                return result;
            Object value = brokers.getValue();
            if (!(value instanceof Map))
                return result;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                String broker = entry.getKey() == null ? "" : entry.getKey().toString().trim();
                if (broker.length() == 0)
                    continue;
                result.put(broker, Long.valueOf(toQuantity(entry.getValue())));
            }
        } catch (RuntimeException e)
        {
            StringOut.println("OEShortLocationsData: short locate brokers not available: " + e);
        }
        return result;
    }

    private static long toQuantity(Object value)
    {
        if (value instanceof LongAD)
            return ((LongAD) value).getLongValue();
        if (value instanceof NumberAD)
            return (long) ((NumberAD) value).getDoubleValue();
        if (value instanceof SymbolAttributeData)
            value = ((SymbolAttributeData) value).getFormattedString();
        if (value == null)
            return -1;
        try
        {
            return (long) Double.parseDouble(value.toString().replace(",", "").trim());
        } catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /** True when the destination locates automatically for the account's company. */
    private static boolean isAutoLocate(OEMessageAccount account, String destination)
    {
        if (destination == null || account == null || CompanyBrand.isSAC())
            return false;
        DataSource masterUser = UserData.getMasterUser();
        if (masterUser == null || !masterUser.isFeatureEnabled(62))
            return false;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations == null)
            return false;
        OEFieldDestination oeDest = destinations.findDestination(destination);
        if (oeDest == null || !destinations.getAllowsAutoLocate(oeDest))
            return false;
        Vector<OEAutoBorrowProvider> providers = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForCompany(account);
        return providers != null && !providers.isEmpty();
    }

    private static OEMessageAccount findAccount(OrderMessage orderMessage)
    {
        if (orderMessage == null)
            return null;
        OEField accountField = orderMessage.findField(60);
        if (!(accountField instanceof OEFieldLong))
            return null;
        OEAccountCollection accounts = OEServerConnection.getAccountCollection();
        return accounts == null ? null : accounts.getAccount(((OEFieldLong) accountField).getInteger());
    }

    private static void addAll(Set<String> all, String[] values)
    {
        if (values != null)
            for (String value : values)
                add(all, value);
    }

    private static void add(Set<String> all, String value)
    {
        if (value == null)
            return;
        String trimmed = value.trim();
        if (trimmed.length() > 0)
            all.add(trimmed);
    }

    private static String[] loadLocations()
    {
        List<String> list = new ArrayList<String>();
        DataSource userData = UserData.getMasterUser();
        if (userData != null)
        {
            SettingsCollection settingsCollection = userData.getSettingsCollection(0);
            SettingsData settingsData = settingsCollection == null ? null : settingsCollection.get(LOCATIONS_PREF_LID);
            if (settingsData != null)
            {
                int count = settingsData.getInt(NUM_LOCATIONS_LID, 0);
                for (int i = 0; i < count; i++)
                {
                    String location = settingsData.get(LOCATION_LID + i);
                    if (location != null && location.trim().length() > 0 && !list.contains(location.trim()))
                        list.add(location.trim());
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }
}
