/*
 * Stores and retrieves custom order ticket definitions. Each definition is kept as one
 * SettingsData entry in settings collection 27 of the master user data source, under keys
 * beginning with "customTicket". Lookups walk that collection and match entries on their
 * ".ticketKey" value, ignoring case. loadCustomTicket turns a matching entry into a row- or
 * column-layout ticket. The list builders filter the user tickets by ticket type and security
 * type, can append clones of the built-in example tickets, and sort the result. Saving writes
 * entries back under a name-plus-key settings key and posts a CUSTOM_TICKET_SETTINGS_EVENT; when
 * there is no master user, each method returns null, false, a list without user tickets, or does
 * nothing.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class OECustomTicketUtil
{
    /**
     * Prefix of every property read or written for a ticket, giving keys such as
     * "customTicket.ticketKey", "customTicket.layoutType" and "customTicket.timestamp". The
     * lookups, loadFrom and saveTo must all use the same prefix, or stored tickets are not found
     * again.
     */
    private static final String CUSTOM_TICKET_PREFIX_LID = "customTicket";

    /**
     * Private so that the class is used only through its static methods.
     */
    private OECustomTicketUtil()
    {}

    /**
     * Checks if the specified hot key is used in any custom ticket.
     * 
     * @param keySequence
     *            The hot key to be validated.
     * @return True if hot key is used, else False.
     */
    public static boolean isHotKeyUsedInCustomTickets(KeySequence keySequence)
    {
        boolean isUsed = false;
        HashMap<String, KeySequence> hotKeyMap;
        Collection<KeySequence> hotKeys;

        // Only user-saved tickets of every type are searched, because false leaves out the system
        // examples. A match depends on KeySequence equality against the values of each ticket's
        // hot key map, and the loop stops at the first hit.
        List<OECustomTicket> list = getCustomTicketList(null, null, false);
        for (OECustomTicket ticket : list)
        {
            hotKeyMap = ticket.getCustomHotKeyMap();
            if (hotKeyMap != null && hotKeyMap.size() > 0)
            {
                hotKeys = hotKeyMap.values();
                if (hotKeys.contains(keySequence))
                {
                    isUsed = true;
                    break;
                }
            }
        }
        return isUsed;
    }

    /**
     * Finds the stored ticket whose key equals ticketKey ignoring case, so "abc" matches a stored
     * "ABC". The loop does not stop at a match, so if several entries share the key the one
     * enumerated last is returned. Returns null for a null key, for no master user, when nothing
     * matches, or when the matching entry cannot be loaded.
     */
    public static OECustomTicket getCustomTicketFromKey(String ticketKey)
    {
        if (ticketKey == null)
        {
            return null;
        }
        DataSource userData = UserData.getMasterUser();
        if (userData == null)
        {
            return null; // no master user context, abort
        }
        OECustomTicket ticket = null;
        SettingsCollection settingsCollection = userData
                .getSettingsCollection(27);
        SettingsData ticketSettings;
        Enumeration<SettingsData> enumeration = settingsCollection.elements();
        String thisTicketKey;
        String layoutPrefix = CUSTOM_TICKET_PREFIX_LID;
        while (enumeration.hasMoreElements())
        {
            ticketSettings = enumeration.nextElement();
            if (ticketSettings == null)
            {
                continue;
            }

            thisTicketKey = ticketSettings.get(layoutPrefix + ".ticketKey", null);
            // Entries with an empty stored key are skipped and never match.
            if (thisTicketKey != null && thisTicketKey.length() > 0 && thisTicketKey.equalsIgnoreCase(ticketKey))
            {
                ticket = loadCustomTicket(layoutPrefix, ticketSettings);
            }
        }
        return ticket;
    }

    /**
     * Reports whether any stored entry with the same key, ignoring case, carries a timestamp
     * strictly later than the given ticket's. Example: original 1000 and stored 1500 give true,
     * but stored 1000 gives false. An entry without a stored timestamp reads as 0, so it only
     * counts against a negative original timestamp. Unlike getCustomTicketIfNewer, it returns at
     * the first qualifying entry and loads nothing.
     */
    public static boolean isNewerCustomTicketAvailable(OECustomTicket origTicket)
    {
        if (origTicket == null)
        {
            return false;
        }
        DataSource userData = UserData.getMasterUser();
        if (userData == null)
        {
            return false; // no master user context, abort
        }
        SettingsCollection settingsCollection = userData
                .getSettingsCollection(27);
        SettingsData ticketSettings;
        Enumeration<SettingsData> enumeration = settingsCollection.elements();
        String thisTicketKey;
        String ticketKey;
        String layoutPrefix = CUSTOM_TICKET_PREFIX_LID;
        long timestamp;
        while (enumeration.hasMoreElements())
        {
            ticketSettings = enumeration.nextElement();
            if (ticketSettings == null)
            {
                continue;
            }
            ticketKey = origTicket.getTicketKey();
            thisTicketKey = ticketSettings.get(layoutPrefix + ".ticketKey", null);
            // equalsIgnoreCase returns false for a null argument, so an original ticket without a
            // key never matches any entry.
            if (thisTicketKey != null && thisTicketKey.length() > 0 && thisTicketKey.equalsIgnoreCase(ticketKey))
            {
                // a matching ticket counts only if its timestamp is later
                timestamp = ticketSettings.getLong(layoutPrefix + ".timestamp", 0L);
                if (timestamp > origTicket.getTimestamp())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a freshly loaded ticket from the stored entry with the same key when that entry's
     * timestamp is strictly later than the original's, and otherwise returns null. Each entry is
     * compared with the original ticket's timestamp, not with an earlier hit. So when several
     * entries qualify, the one enumerated last is returned, whatever its own timestamp. Null also
     * results when the qualifying entry fails to load.
     */
    public static OECustomTicket getCustomTicketIfNewer(OECustomTicket origTicket)
    {
        if (origTicket == null)
        {
            return null;
        }
        DataSource userData = UserData.getMasterUser();
        if (userData == null)
        {
            return null; // no master user context, abort
        }

        OECustomTicket newChangedTicket = null;
        SettingsCollection settingsCollection = userData
                .getSettingsCollection(27);
        SettingsData ticketSettings;
        Enumeration<SettingsData> enumeration = settingsCollection.elements();
        String thisTicketKey;
        String ticketKey;
        String layoutPrefix = CUSTOM_TICKET_PREFIX_LID;
        long timestamp;
        while (enumeration.hasMoreElements())
        {
            ticketSettings = enumeration.nextElement();
            if (ticketSettings == null)
            {
                continue;
            }
            ticketKey = origTicket.getTicketKey();
            thisTicketKey = ticketSettings.get(layoutPrefix + ".ticketKey", null);
            if (thisTicketKey != null && thisTicketKey.length() > 0 && thisTicketKey.equalsIgnoreCase(ticketKey))
            {
                // if equivalent tickets are found, return the one that has later timestamp
                timestamp = ticketSettings.getLong(layoutPrefix + ".timestamp", 0L);
                if (timestamp > origTicket.getTimestamp())
                {
                    OECustomTicket ticket = loadCustomTicket(layoutPrefix, ticketSettings);
                    newChangedTicket = ticket;
                }
            }
        }
        return newChangedTicket;
    }

    /**
     * Builds a ticket from one settings entry. The entry must have a ".ticketKey" value, and its
     * ".layoutType" string picks the class: CustomRowTicket for ROW_LAYOUT and CustomColumnTicket
     * for COLUMN_LAYOUT. That class then reads its own properties through loadFrom with the same
     * prefix. A missing or unrecognised layout string prints an error and yields null, and any
     * other layout value also yields null without a message.
     */
    private static OECustomTicket loadCustomTicket(String settingsPrefix, SettingsData settings)
    {
        if (settings == null || settings.get(settingsPrefix + ".ticketKey", null) == null)
        {
            return null;
        }
        OECustomTicket ticket = null;
        String layoutKey = settings.get(settingsPrefix + ".layoutType", null);
        OECustomTicket.LayoutType layoutType = OECustomTicket.LayoutType.lookup(layoutKey);
        if (layoutType == null)
        {
            StringOut.println("Error: unable to load Custom Ticket definition - unknown layout type: " + layoutKey);
        }
        else
        // valid layout type found, load the setting
        {
            if (layoutType == OECustomTicket.LayoutType.ROW_LAYOUT)
            {
                ticket = new CustomRowTicket();
                ticket.loadFrom(settingsPrefix, settings);
            }
            else if (layoutType == OECustomTicket.LayoutType.COLUMN_LAYOUT)
            {
                ticket = new CustomColumnTicket();
                ticket.loadFrom(settingsPrefix, settings);
            }
        }
        return ticket;
    }

    /**
     * Maps ticket key to display name for saved stock order tickets only, leaving out the system
     * examples. The options, futures and depth variants below work the same way with their own
     * type pair.
     */
    public static HashMap<String, String> getCustomStockTicketKeyNameMap()
    {
        return getCustomTicketKeyNameMap(OECustomTicket.TicketType.ORDER_TICKET, OECustomTicket.SecurityType.STOCK);
    }

    public static HashMap<String, String> getCustomOptionsTicketKeyNameMap()
    {
        return getCustomTicketKeyNameMap(OECustomTicket.TicketType.ORDER_TICKET, OECustomTicket.SecurityType.OPTIONS);
    }

    public static HashMap<String, String> getCustomFuturesTicketKeyNameMap()
    {
        return getCustomTicketKeyNameMap(OECustomTicket.TicketType.ORDER_TICKET, OECustomTicket.SecurityType.FUTURES);
    }

    public static HashMap<String, String> getCustomDepthTicketKeyNameMap()
    {
        return getCustomTicketKeyNameMap(OECustomTicket.TicketType.DEPTH_TICKET,
                OECustomTicket.SecurityType.DEPTH_TRADE);
    }

    /**
     * Keys are used exactly as getTicketKey returns them. Two tickets whose keys differ only in
     * case therefore get separate entries, while identical keys keep the name of the ticket that
     * comes later in sorted order.
     */
    private static HashMap<String, String> getCustomTicketKeyNameMap(OECustomTicket.TicketType ticketType,
            OECustomTicket.SecurityType securityType)
    {
        List<OECustomTicket> list = getCustomTicketList(ticketType, securityType, false);
        HashMap<String, String> map = new HashMap<String, String>();
        for (OECustomTicket ticket : list)
        {
            map.put(ticket.getTicketKey(), ticket.getTicketName());
        }
        return map;
    }

    /**
     * Each typed list method passes a fixed pair of ticket type and security type, and
     * includeSystem adds the built-in examples for that pair. TARGET_PLUGIN_TICKET examples are
     * reached only through getCustomTicketList(boolean), which passes null for both filters.
     */
    public static List<OECustomTicket> getCustomStockTicketList(boolean includeSystem)
    {
        return getCustomTicketList(OECustomTicket.TicketType.ORDER_TICKET, OECustomTicket.SecurityType.STOCK,
                includeSystem);
    }

    public static List<OECustomTicket> getCustomOptionsTicketList(boolean includeSystem)
    {
        return getCustomTicketList(OECustomTicket.TicketType.ORDER_TICKET, OECustomTicket.SecurityType.OPTIONS,
                includeSystem);
    }

    public static List<OECustomTicket> getCustomFuturesTicketList(boolean includeSystem)
    {
        return getCustomTicketList(OECustomTicket.TicketType.ORDER_TICKET, OECustomTicket.SecurityType.FUTURES,
                includeSystem);
    }

    public static List<OECustomTicket> getCustomDepthTicketList(boolean includeSystem)
    {
        return getCustomTicketList(OECustomTicket.TicketType.DEPTH_TICKET, OECustomTicket.SecurityType.DEPTH_TRADE,
                includeSystem);
    }

    public static List<OECustomTicket> getCustomTargetStockTicketList(boolean includeSystem)
    {
        return getCustomTicketList(OECustomTicket.TicketType.TARGET_TICKET, OECustomTicket.SecurityType.TARGET_STOCK,
                includeSystem);
    }

    public static List<OECustomTicket> getCustomTargetOptionsTicketList(boolean includeSystem)
    {
        return getCustomTicketList(OECustomTicket.TicketType.TARGET_TICKET, OECustomTicket.SecurityType.TARGET_OPTIONS,
                includeSystem);
    }

    /**
     * Null for both filters means every user ticket and, when includeSystem is set, every group of
     * examples.
     */
    public static List<OECustomTicket> getCustomTicketList(boolean includeSystem)
    {
        return getCustomTicketList(null, null, includeSystem);
    }

    /**
     * Collects tickets in two passes. The first takes every loadable user entry whose ticket type
     * and security type match the filters, where a null filter matches anything. The second
     * optionally adds the system examples, and then everything is sorted with
     * OECustomTicketComparator. Without a master user the first pass is skipped, so the result may
     * hold only examples or be empty, but it is never null.
     */
    private static List<OECustomTicket> getCustomTicketList(OECustomTicket.TicketType ticketType,
            OECustomTicket.SecurityType securityType, boolean includeSystem)
    {
        ArrayList<OECustomTicket> list = new ArrayList<OECustomTicket>();
        DataSource userData = UserData.getMasterUser();
        if (userData != null) // skip user tickets if no master user context
        {
            SettingsCollection settingsCollection = userData
                    .getSettingsCollection(27);
            SettingsData settings;
            Enumeration<SettingsData> enumeration = settingsCollection.elements();
            OECustomTicket ticket;
            while (enumeration.hasMoreElements())
            {
                settings = enumeration.nextElement();
                if (settings == null)
                {
                    continue;
                }
                // An entry that fails to load is dropped, and the rest of the list is still built.
                ticket = loadCustomTicket(CUSTOM_TICKET_PREFIX_LID, settings);
                if (ticket != null)
                {
                    // add ticket that matches (or is any) the TicketType as well as SecurityType
                    boolean ticketTypeMatches = ticketType == null || ticketType.equals(ticket.getTicketType());
                    boolean securityTypeMatches = securityType == null || securityType.equals(ticket.getSecurityType());
                    if (ticketTypeMatches && securityTypeMatches)
                    {
                        list.add(ticket);
                    }
                }
            }
        }
        // An example is appended only when list.contains finds no ticket equal to it under
        // OECustomTicket.equals, so a matching user ticket takes its place. Examples are added as
        // clones of the instances returned by the defs classes. Each group is gated on both
        // filters; for example, a DEPTH_TICKET with DEPTH_TRADE request adds only the click pad
        // examples.
        if (includeSystem)
        {
            // add copies of example tickets not already contained in the user ticket list

            if (ticketType == null || OECustomTicket.TicketType.ORDER_TICKET.equals(ticketType))
            {
                if (securityType == null || OECustomTicket.SecurityType.STOCK.equals(securityType))
                {
                    // add stock system tickets
                    List<OECustomTicket> examples = OECustomStockTicketDefs.getExampleCustomTickets();
                    for (OECustomTicket example : examples)
                    {
                        if (!list.contains(example))
                        {
                            list.add((OECustomTicket) example.clone());
                        }
                    }
                }
                if (securityType == null || OECustomTicket.SecurityType.OPTIONS.equals(securityType))
                {
                    // add options system tickets
                    List<OECustomTicket> examples = OECustomOptionsTicketDefs.getExampleCustomTickets();
                    for (OECustomTicket example : examples)
                    {
                        if (!list.contains(example))
                        {
                            list.add((OECustomTicket) example.clone());
                        }
                    }
                }
                if (securityType == null || OECustomTicket.SecurityType.FUTURES.equals(securityType))
                {
                    // add futures system tickets
                    List<OECustomTicket> examples = OECustomFuturesTicketDefs.getExampleCustomTickets();
                    for (OECustomTicket example : examples)
                    {
                        if (!list.contains(example))
                        {
                            list.add((OECustomTicket) example.clone());
                        }
                    }
                }
            }
            if (ticketType == null || OECustomTicket.TicketType.DEPTH_TICKET.equals(ticketType))
            {
                if (securityType == null || OECustomTicket.SecurityType.DEPTH_TRADE.equals(securityType))
                {
                    // add depth trade system tickets
                    List<OECustomTicket> examples = OECustomClickPadTicketDefs.getExampleCustomTickets();
                    for (OECustomTicket example : examples)
                    {
                        if (!list.contains(example))
                        {
                            list.add((OECustomTicket) example.clone());
                        }
                    }
                }
            }
            // Target examples for both security types come from one defs class, which is asked
            // separately for each type pair.
            if (ticketType == null || OECustomTicket.TicketType.TARGET_TICKET.equals(ticketType))
            {
                // targets are differentiated by SecurityType
                if (securityType == null || OECustomTicket.SecurityType.TARGET_STOCK.equals(securityType))
                {
                    // add equity target tickets
                    List<OECustomTicket> examples = OECustomTargetTicketDefs.getExampleCustomTickets(
                            OECustomTicket.TicketType.TARGET_TICKET, OECustomTicket.SecurityType.TARGET_STOCK);
                    for (OECustomTicket example : examples)
                    {
                        if (!list.contains(example))
                        {
                            list.add((OECustomTicket) example.clone());
                        }
                    }
                }
                if (securityType == null || OECustomTicket.SecurityType.TARGET_OPTIONS.equals(securityType))
                {
                    // add options target tickets
                    List<OECustomTicket> examples = OECustomTargetTicketDefs.getExampleCustomTickets(
                            OECustomTicket.TicketType.TARGET_TICKET, OECustomTicket.SecurityType.TARGET_OPTIONS);
                    for (OECustomTicket example : examples)
                    {
                        if (!list.contains(example))
                        {
                            list.add((OECustomTicket) example.clone());
                        }
                    }
                }
            }
            if (ticketType == null || OECustomTicket.TicketType.TARGET_PLUGIN_TICKET.equals(ticketType))
            {
                // target plugins are differentiated by SecurityType
                if (securityType == null || OECustomTicket.SecurityType.TARGET_STOCK.equals(securityType))
                {
                    // add stock target plugin tickets
                    List<OECustomTicket> examples = OECustomTargetTicketDefs.getExampleCustomTickets(
                            OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, OECustomTicket.SecurityType.TARGET_STOCK);
                    for (OECustomTicket example : examples)
                    {
                        if (!list.contains(example))
                        {
                            list.add((OECustomTicket) example.clone());
                        }
                    }
                }
                if (securityType == null || OECustomTicket.SecurityType.TARGET_OPTIONS.equals(securityType))
                {
                    // add options target plugin tickets
                    List<OECustomTicket> examples = OECustomTargetTicketDefs.getExampleCustomTickets(
                            OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, OECustomTicket.SecurityType.TARGET_OPTIONS);
                    for (OECustomTicket example : examples)
                    {
                        if (!list.contains(example))
                        {
                            list.add((OECustomTicket) example.clone());
                        }
                    }
                }
            }
        }
        // Sorting happens after the examples are added, so the comparator's order mixes user and
        // system tickets rather than keeping them in two blocks.
        Collections.sort(list, new OECustomTicketComparator());
        return list;
    }

    /**
     * Saves one ticket and replaces any stored entry with the same key; null and system tickets
     * are ignored. The old entry is deleted by key first, so renaming a ticket, which changes the
     * settings key, leaves no second entry behind. The settings key is the name cut to 32
     * characters plus " (#key)"; for example, name "Scalper" and key "A1" give "Scalper (#A1)".
     */
    public static void saveCustomTicket(OECustomTicket ticket)
    {
        if (ticket == null || ticket.isSystemTicket())
        {
            return; // error conditions, do not save
        }
        DataSource userData = UserData.getMasterUser();
        if (userData == null)
        {
            return; // no master user context, abort
        }
        // save the ticket into the settingsCollection
        String name = ticket.getTicketName();
        String key = ticket.getTicketKey();
        // find and delete existing match on key if it exists
        deleteCustomTicket(key);
        // truncate the name to 32 characters
        if (name.length() > 32)
        {
            name = name.substring(0, 32);
        }
        // append ticket key on end so we can find this setting later on to replace or delete...
        String settingsDataKey = name + " (#" + key + ")";
        SettingsData settings = new SettingsData(27, settingsDataKey, true);
        // store the setting parameter values
        ticket.saveTo(CUSTOM_TICKET_PREFIX_LID, settings);
        // save the settings to the user data source
        userData.saveSetting(settings);

        // post an event to indicate the setting has changed
        EventRegistry.getProducer("CUSTOM_TICKET_SETTINGS_EVENT", true);
        // The producer for this event name is requested before the post, and the event carries
        // only the entry that was just saved.
        EventRegistry.postEvent("CUSTOM_TICKET_SETTINGS_EVENT", new CustomTicketSettingsEvent(settings));
    }

    /**
     * Deletes the first stored entry whose ".ticketKey" equals ticketKey ignoring case; any later
     * entries with the same key remain. A null key or a missing master user does nothing. No event
     * is posted here, so callers such as saveCustomTicket post their own.
     */
    public static void deleteCustomTicket(String ticketKey)
    {
        if (ticketKey == null)
        {
            return;
        }
        DataSource userData = UserData.getMasterUser();
        if (userData == null)
        {
            return; // no master user context, abort
        }
        SettingsCollection settingsCollection = userData
                .getSettingsCollection(27);
        SettingsData settings;
        Enumeration<SettingsData> enumeration = settingsCollection.elements();

        String thisTicketKey;
        String layoutPrefix = CUSTOM_TICKET_PREFIX_LID;
        // find the matching custom ticket setting
        while (enumeration.hasMoreElements())
        {
            settings = enumeration.nextElement();
            if (settings == null)
            {
                continue;
            }
            // get the custom ticket key from the snapshot data
            thisTicketKey = settings.get(layoutPrefix + ".ticketKey", null);
            // check for a match with the given key
            if (thisTicketKey != null && thisTicketKey.length() > 0 && thisTicketKey.equalsIgnoreCase(ticketKey))
            {
                // found match so delete the SettingsData instance
                userData.deleteSetting(settings);
                break; // stop at the first match
            }
        }
    }

    /*
     * This method will delete the current collection of customTicket settings, then store all non-system tickets
     * contained in the List as individual customTicket settings and post a settings event.
     */
    public static void saveCustomTicketList(List<OECustomTicket> allTickets)
    {
        DataSource userData = UserData.getMasterUser();
        if (userData == null)
        {
            return; // no master user context, abort
        }
        SettingsCollection settingsCollection = userData
                .getSettingsCollection(27);
        // Remove custom ticket settings from the user snapshot datasource
        SettingsData settings;
        Enumeration<SettingsData> enumeration = settingsCollection.elements();
        while (enumeration.hasMoreElements())
        {
            settings = enumeration.nextElement();
            if (settings == null)
            {
                continue;
            }
            // Every entry in collection 27 is deleted, not only the ones carrying a ticket key.
            userData.deleteSetting(settings);
        }
        // remove the customTicket SettingsDatas from the Collection too
        settingsCollection.removeAll();
        // A null list leaves the collection empty, and the event is still posted, so all saved
        // tickets are cleared.
        if (allTickets != null)
        {
            // now, create a new SettingsData instance for each ticket definition
            OECustomTicket ticket;
            String name;
            String key;
            SettingsData newSettings;
            String settingsDataKey;
            int index = 0;
            for (int x = 0; x < allTickets.size(); x++)
            {
                ticket = allTickets.get(x);
                // System tickets are never persisted; they come back through includeSystem on the
                // next list request. Names and settings keys are built as in saveCustomTicket, and
                // no delete per ticket is needed because everything was removed above.
                if (ticket.isSystemTicket())
                {
                    continue; // skip any system tickets
                }
                name = ticket.getTicketName();
                key = ticket.getTicketKey();
                // truncate the name to 32 characters
                if (name.length() > 32)
                {
                    name = name.substring(0, 32);
                }
                // append ticket key on end so we can find this setting later on to replace or delete...
                settingsDataKey = name + " (#" + key + ")";
                newSettings = new SettingsData(27, settingsDataKey, true);
                ticket.saveTo(CUSTOM_TICKET_PREFIX_LID, newSettings);
                index++;
                userData.saveSetting(newSettings);
            }
        }
        // post an event to indicate the settings has changed
        EventRegistry.getProducer("CUSTOM_TICKET_SETTINGS_EVENT", true);
        // The event carries the whole settings collection, unlike saveCustomTicket, which sends
        // only the one saved entry.
        EventRegistry
                .postEvent("CUSTOM_TICKET_SETTINGS_EVENT", new CustomTicketSettingsEvent(settingsCollection));
    }

}
