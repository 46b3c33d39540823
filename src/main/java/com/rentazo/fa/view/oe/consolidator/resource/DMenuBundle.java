/*
 * Builds the string-keyed resources for a price-code menu. loadObjects first assembles a
 * tilde-separated list of item keys as the menu's content. It then gives each price code a display
 * label, the shared action listener constant and an action command, each under a key made by
 * appending a suffix to the item key. Whether ten extra MLM keys appear in that list depends on an
 * exchange lookup made at load time. The table behind getObjectTable and setObjectTable is a
 * static field, so every instance reads and writes the same table.
 */
package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.view.tm.menu.PriceCodeMenuActionListener;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.util.ExchangeCode;

import java.util.Hashtable;

public class DMenuBundle extends ClassResourceBundle
{
    /**
     * Static, so one table is shared by every instance of this bundle and by subclasses; it starts
     * null and setObjectTable replaces it.
     */
    protected static Hashtable<String, Object> objectTable;

    /**
     * Suffixes appended to a key to form resource names: MENU_STRING marks a menu's delimited item
     * list, ITEM_STRING a label, ACTION_STRING the action command and ACTION_LISTENER_STRING the
     * listener reference. SHORTCUT_STRING and ACTION_ENABLER_STRING are used by none of the
     * entries loaded here.
     */
    public static final String MENU_STRING = "Menu";
    public static final String ITEM_STRING = "Item";
    public static final String ACTION_STRING = "ActionCommand";
    public static final String ACTION_LISTENER_STRING = "ActionListener";
    public static final String SHORTCUT_STRING = "Shortcut";
    public static final String ACTION_ENABLER_STRING = "ActionEnabler";
    /**
     * Separates item keys inside a menu list value; it goes between keys, never after the last
     * one.
     */
    public static final String DELIMITER = "~";
    /**
     * Key prefix for the price-code menu: the item list and the menu title are stored under this
     * prefix plus MENU_STRING and ITEM_STRING. It is not final, so assigning it before loadObjects
     * runs changes both keys.
     */
    public static String PRICE_CODE_MENU = "CONSOLIDATED_FIELD-65464";

    /**
     * Returns the shared static table that setObjectTable last stored, not a per-instance copy.
     */
    public Hashtable<String, Object> getObjectTable()
    {
        return objectTable;
    }

    /**
     * The exchange check runs once per call and must come before the menu list is built, because
     * the list embeds its result; a change in exchange support shows up only when this method runs
     * again.
     */
    protected void loadObjects()
    {
        // is the price code exchange supported, if it is supported then show the MLM Bid, Ask, Last, Mid
        ExchangeCode priceCodeExchangeCode = ExchangeUtil.getExchangeCode(50);
        // Stays empty unless the exchange below is found and supported.
        String mlmPriceCodeStr = "";
        // The null check comes first so isSupportedExchange is never called on a missing exchange
        // code; either failure leaves the MLM keys out of the menu list.
        if ((priceCodeExchangeCode != null) && priceCodeExchangeCode.isSupportedExchange())
        {
            // Ten MLM keys, six dynamic then four static, each followed by DELIMITER. The trailing
            // delimiter lets this string sit directly before DYNAMIC_TARGET_PRICE_ITEM below: when
            // it is empty, LOC_TARGET_PRICE_ITEM~DYNAMIC_TARGET_PRICE_ITEM still has exactly one
            // delimiter between neighbours.
            mlmPriceCodeStr = PriceCodes.DYNAMIC_MLM_BID_ITEM + DELIMITER + PriceCodes.DYNAMIC_MLM_ASK_ITEM + DELIMITER + PriceCodes.DYNAMIC_MLM_LAST_ITEM + DELIMITER + PriceCodes.DYNAMIC_MLM_MID_ITEM + DELIMITER + PriceCodes.DYNAMIC_MLM_OPEN_ITEM + DELIMITER + PriceCodes.DYNAMIC_MLM_PCLOSE_ITEM + DELIMITER + PriceCodes.STATIC_MLM_BID_ITEM + DELIMITER + PriceCodes.STATIC_MLM_ASK_ITEM + DELIMITER + PriceCodes.STATIC_MLM_LAST_ITEM + DELIMITER + PriceCodes.STATIC_MLM_MID_ITEM + DELIMITER;

        }

        // List order is MKT, MOC, MOO, six dynamic LMT keys, four static LMT keys, five LOC keys,
        // the optional MLM block, then the dynamic and static target price. That makes 20 keys
        // when the exchange check fails and 30 when it passes; there is no trailing delimiter
        // because STATIC_TARGET_PRICE_ITEM comes last.
        loadObject(PRICE_CODE_MENU + MENU_STRING, PriceCodes.MKT_ITEM + DELIMITER + PriceCodes.MOC_ITEM + DELIMITER + PriceCodes.MOO_ITEM + DELIMITER + PriceCodes.DYNAMIC_BID_ITEM + DELIMITER + PriceCodes.DYNAMIC_ASK_ITEM + DELIMITER + PriceCodes.DYNAMIC_LAST_ITEM + DELIMITER + PriceCodes.DYNAMIC_MID_ITEM + DELIMITER + PriceCodes.DYNAMIC_OPEN_ITEM + DELIMITER + PriceCodes.DYNAMIC_PCLOSE_ITEM + DELIMITER + PriceCodes.STATIC_BID_ITEM + DELIMITER + PriceCodes.STATIC_ASK_ITEM + DELIMITER + PriceCodes.STATIC_LAST_ITEM + DELIMITER + PriceCodes.STATIC_MID_ITEM + DELIMITER + PriceCodes.LOC_BID_ITEM + DELIMITER + PriceCodes.LOC_ASK_ITEM + DELIMITER + PriceCodes.LOC_LAST_ITEM + DELIMITER + PriceCodes.LOC_MID_ITEM + DELIMITER + PriceCodes.LOC_TARGET_PRICE_ITEM + DELIMITER + mlmPriceCodeStr + PriceCodes.DYNAMIC_TARGET_PRICE_ITEM + DELIMITER + PriceCodes.STATIC_TARGET_PRICE_ITEM);
        // Label for the menu itself, stored under the menu prefix with the same item suffix as
        // each price code's label.
        loadObject(PRICE_CODE_MENU + ITEM_STRING, "Order Type/Price");

        // Each price code gets three entries: its label under key plus ITEM_STRING, the shared
        // PRICE_CODE_MENU_ACTION_LISTENER constant under key plus ACTION_LISTENER_STRING, and the
        // key itself as its action command. Because every item shares one listener constant, the
        // command is what identifies which price code was chosen.
        loadObject(PriceCodes.DYNAMIC_BID_ITEM + ITEM_STRING, "LMT Bid");
        loadObject(PriceCodes.DYNAMIC_BID_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_BID_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_BID_ITEM);

        loadObject(PriceCodes.DYNAMIC_ASK_ITEM + ITEM_STRING, "LMT Ask");
        loadObject(PriceCodes.DYNAMIC_ASK_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_ASK_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_ASK_ITEM);

        loadObject(PriceCodes.DYNAMIC_LAST_ITEM + ITEM_STRING, "LMT Last");
        loadObject(PriceCodes.DYNAMIC_LAST_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_LAST_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_LAST_ITEM);

        loadObject(PriceCodes.DYNAMIC_MID_ITEM + ITEM_STRING, "LMT Mid");
        loadObject(PriceCodes.DYNAMIC_MID_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_MID_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_MID_ITEM);

        loadObject(PriceCodes.DYNAMIC_OPEN_ITEM + ITEM_STRING, "LMT Open");
        loadObject(PriceCodes.DYNAMIC_OPEN_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_OPEN_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_OPEN_ITEM);

        loadObject(PriceCodes.DYNAMIC_PCLOSE_ITEM + ITEM_STRING, "LMT PClose");
        loadObject(PriceCodes.DYNAMIC_PCLOSE_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_PCLOSE_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_PCLOSE_ITEM);

        loadObject(PriceCodes.STATIC_BID_ITEM + ITEM_STRING, "Static LMT Bid");
        loadObject(PriceCodes.STATIC_BID_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.STATIC_BID_ITEM + ACTION_STRING, PriceCodes.STATIC_BID_ITEM);

        loadObject(PriceCodes.STATIC_ASK_ITEM + ITEM_STRING, "Static LMT Ask");
        loadObject(PriceCodes.STATIC_ASK_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.STATIC_ASK_ITEM + ACTION_STRING, PriceCodes.STATIC_ASK_ITEM);

        loadObject(PriceCodes.STATIC_LAST_ITEM + ITEM_STRING, "Static LMT Last");
        loadObject(PriceCodes.STATIC_LAST_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.STATIC_LAST_ITEM + ACTION_STRING, PriceCodes.STATIC_LAST_ITEM);

        loadObject(PriceCodes.STATIC_MID_ITEM + ITEM_STRING, "Static LMT Mid");
        loadObject(PriceCodes.STATIC_MID_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.STATIC_MID_ITEM + ACTION_STRING, PriceCodes.STATIC_MID_ITEM);

        // MKT, MOC and MOO head the menu list, although their entries are loaded here, after the
        // static LMT items.
        loadObject(PriceCodes.MKT_ITEM + ITEM_STRING, "MKT");
        loadObject(PriceCodes.MKT_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.MKT_ITEM + ACTION_STRING, PriceCodes.MKT_ITEM);

        loadObject(PriceCodes.MOC_ITEM + ITEM_STRING, "MOC");
        loadObject(PriceCodes.MOC_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.MOC_ITEM + ACTION_STRING, PriceCodes.MOC_ITEM);

        loadObject(PriceCodes.MOO_ITEM + ITEM_STRING, "MOO");
        loadObject(PriceCodes.MOO_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.MOO_ITEM + ACTION_STRING, PriceCodes.MOO_ITEM);

        // The five LOC keys, including LOC_TARGET_PRICE_ITEM, are always in the menu list,
        // whatever the exchange check returns.
        loadObject(PriceCodes.LOC_BID_ITEM + ITEM_STRING, "LOC Bid");
        loadObject(PriceCodes.LOC_BID_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.LOC_BID_ITEM + ACTION_STRING, PriceCodes.LOC_BID_ITEM);

        loadObject(PriceCodes.LOC_ASK_ITEM + ITEM_STRING, "LOC Ask");
        loadObject(PriceCodes.LOC_ASK_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.LOC_ASK_ITEM + ACTION_STRING, PriceCodes.LOC_ASK_ITEM);

        loadObject(PriceCodes.LOC_LAST_ITEM + ITEM_STRING, "LOC Last");
        loadObject(PriceCodes.LOC_LAST_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.LOC_LAST_ITEM + ACTION_STRING, PriceCodes.LOC_LAST_ITEM);

        loadObject(PriceCodes.LOC_MID_ITEM + ITEM_STRING, "LOC Mid");
        loadObject(PriceCodes.LOC_MID_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.LOC_MID_ITEM + ACTION_STRING, PriceCodes.LOC_MID_ITEM);

        loadObject(PriceCodes.LOC_TARGET_PRICE_ITEM + ITEM_STRING, "LOC Target Price");
        loadObject(PriceCodes.LOC_TARGET_PRICE_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.LOC_TARGET_PRICE_ITEM + ACTION_STRING, PriceCodes.LOC_TARGET_PRICE_ITEM);

        // The ten MLM entries are loaded whether or not the exchange check passed. Only their
        // place in the menu list depends on it, so their labels and commands exist even when the
        // list leaves them out.
        loadObject(PriceCodes.DYNAMIC_MLM_BID_ITEM + ITEM_STRING, "MLM Bid");
        loadObject(PriceCodes.DYNAMIC_MLM_BID_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_MLM_BID_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_MLM_BID_ITEM);

        loadObject(PriceCodes.DYNAMIC_MLM_ASK_ITEM + ITEM_STRING, "MLM Ask");
        loadObject(PriceCodes.DYNAMIC_MLM_ASK_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_MLM_ASK_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_MLM_ASK_ITEM);

        loadObject(PriceCodes.DYNAMIC_MLM_LAST_ITEM + ITEM_STRING, "MLM Last");
        loadObject(PriceCodes.DYNAMIC_MLM_LAST_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_MLM_LAST_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_MLM_LAST_ITEM);

        loadObject(PriceCodes.DYNAMIC_MLM_MID_ITEM + ITEM_STRING, "MLM Mid");
        loadObject(PriceCodes.DYNAMIC_MLM_MID_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_MLM_MID_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_MLM_MID_ITEM);

        loadObject(PriceCodes.DYNAMIC_MLM_OPEN_ITEM + ITEM_STRING, "MLM Open");
        loadObject(PriceCodes.DYNAMIC_MLM_OPEN_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_MLM_OPEN_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_MLM_OPEN_ITEM);

        loadObject(PriceCodes.DYNAMIC_MLM_PCLOSE_ITEM + ITEM_STRING, "MLM PClose");
        loadObject(PriceCodes.DYNAMIC_MLM_PCLOSE_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_MLM_PCLOSE_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_MLM_PCLOSE_ITEM);

        loadObject(PriceCodes.STATIC_MLM_BID_ITEM + ITEM_STRING, "Static MLM Bid");
        loadObject(PriceCodes.STATIC_MLM_BID_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.STATIC_MLM_BID_ITEM + ACTION_STRING, PriceCodes.STATIC_MLM_BID_ITEM);

        loadObject(PriceCodes.STATIC_MLM_ASK_ITEM + ITEM_STRING, "Static MLM Ask");
        loadObject(PriceCodes.STATIC_MLM_ASK_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.STATIC_MLM_ASK_ITEM + ACTION_STRING, PriceCodes.STATIC_MLM_ASK_ITEM);

        loadObject(PriceCodes.STATIC_MLM_LAST_ITEM + ITEM_STRING, "Static MLM Last");
        loadObject(PriceCodes.STATIC_MLM_LAST_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.STATIC_MLM_LAST_ITEM + ACTION_STRING, PriceCodes.STATIC_MLM_LAST_ITEM);

        loadObject(PriceCodes.STATIC_MLM_MID_ITEM + ITEM_STRING, "Static MLM Mid");
        loadObject(PriceCodes.STATIC_MLM_MID_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.STATIC_MLM_MID_ITEM + ACTION_STRING, PriceCodes.STATIC_MLM_MID_ITEM);

        // The two target price items close the menu list; their labels use the short form TgtPx.
        loadObject(PriceCodes.DYNAMIC_TARGET_PRICE_ITEM + ITEM_STRING, "TgtPx");
        loadObject(PriceCodes.DYNAMIC_TARGET_PRICE_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.DYNAMIC_TARGET_PRICE_ITEM + ACTION_STRING, PriceCodes.DYNAMIC_TARGET_PRICE_ITEM);

        loadObject(PriceCodes.STATIC_TARGET_PRICE_ITEM + ITEM_STRING, "Static TgtPx");
        loadObject(PriceCodes.STATIC_TARGET_PRICE_ITEM + ACTION_LISTENER_STRING, PriceCodeMenuActionListener.PRICE_CODE_MENU_ACTION_LISTENER);
        loadObject(PriceCodes.STATIC_TARGET_PRICE_ITEM + ACTION_STRING, PriceCodes.STATIC_TARGET_PRICE_ITEM);
    }

    /**
     * Replaces the static table for every instance at once, including ones already created;
     * passing null makes getObjectTable return null.
     */
    public void setObjectTable(Hashtable<String, Object> table)
    {
        objectTable = table;
    }
}
