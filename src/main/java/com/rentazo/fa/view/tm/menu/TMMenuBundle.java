/*
 * Resource bundle that maps header keys of the form "CONSOLIDATED_FIELD-n" to value-editor popup
 * menus. loadObjects stores, under TM_POPUP_MENUS, one "~"-joined list of fourteen keys, and for
 * each listed key an integer under key + "FID" and a menu object under key +
 * "ValueEditorMenuPopup". The object table is static, so every instance reads and replaces the
 * same table.
 */
package com.rentazo.fa.view.tm.menu;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class TMMenuBundle extends ClassResourceBundle
{
    /**
     * Static, so setObjectTable on any instance replaces the table that getObjectTable returns for
     * all of them.
     */
    protected static Hashtable<String, Object> objectTable;

    // Keys to the menu fields
    public static String PRICE_CODE = "CONSOLIDATED_FIELD-65464";
    public static String DESTINATION = "CONSOLIDATED_FIELD-42";
    public static String BROKER_STRATEGY = "CONSOLIDATED_FIELD-106";
    public static String QUANTITY = "CONSOLIDATED_FIELD-65491";
    public static String TARGET_STATUS = "CONSOLIDATED_FIELD-36904";
    public static String TARGET_STATE = "CONSOLIDATED_FIELD-65485";
    public static String SHORT_LOCATE = "CONSOLIDATED_FIELD-384";
    /**
     * Separates the keys inside the TM_POPUP_MENUS value.
     */
    public static String DELIMETER = "~";
    public static String PORTFOLIO = "CONSOLIDATED_FIELD-717";
    public static String TARGET_ACCEPT = "CONSOLIDATED_FIELD-65049";
    /**
     * The key whose value lists every key that has a popup menu.
     */
    public static String TM_POPUP_MENUS = "dashTwoPopupMenus";
    /**
     * A listed key plus this suffix, for example "CONSOLIDATED_FIELD-42ValueEditorMenuPopup",
     * finds that key's menu object.
     */
    public static final String POPUP_MENU_STRING = "ValueEditorMenuPopup";
    public static String CHANNEL = "CONSOLIDATED_FIELD-65079";
    public static String ORDER_EXPIRE = "CONSOLIDATED_FIELD-61767";
    public static String TRADER_ACTION_ACCEPT = "CONSOLIDATED_FIELD-38176";
    public static String TRADER_ACTION_REJECT = "CONSOLIDATED_FIELD-38177";
    public static String TRADER_ACTION_ABORT  = "CONSOLIDATED_FIELD-38178";
    public static String TRADER_STATUS_NOTE   = "CONSOLIDATED_FIELD-38179";

    public Hashtable<String, Object> getObjectTable ()
    {
        return objectTable;
    }

    protected void loadObjects()
    {
        // Fourteen keys are joined with "~"; each one also gets its own FID and menu entries
        // below, in a different order from this list.
        loadObject(TMMenuBundle.TM_POPUP_MENUS,
                TMMenuBundle.PRICE_CODE + TMMenuBundle.DELIMETER +
                TMMenuBundle.DESTINATION + TMMenuBundle.DELIMETER +
                TMMenuBundle.QUANTITY + TMMenuBundle.DELIMETER +
                TMMenuBundle.BROKER_STRATEGY + TMMenuBundle.DELIMETER +
                TMMenuBundle.TARGET_STATUS + TMMenuBundle.DELIMETER +
                TMMenuBundle.SHORT_LOCATE + TMMenuBundle.DELIMETER +
                TMMenuBundle.PORTFOLIO + TMMenuBundle.DELIMETER +
                TMMenuBundle.TARGET_ACCEPT + TMMenuBundle.DELIMETER +
                TMMenuBundle.CHANNEL + TMMenuBundle.DELIMETER +
                TMMenuBundle.ORDER_EXPIRE + TMMenuBundle.DELIMETER +
                TMMenuBundle.TRADER_ACTION_ACCEPT + TMMenuBundle.DELIMETER +
                TMMenuBundle.TRADER_ACTION_REJECT + TMMenuBundle.DELIMETER +
                TMMenuBundle.TRADER_ACTION_ABORT + TMMenuBundle.DELIMETER +
                TMMenuBundle.TRADER_STATUS_NOTE);

        // A listed key plus "FID", for example "CONSOLIDATED_FIELD-65464FID", holds an Integer;
        // the menu entry on the next line uses the same key.
        loadObject(TMMenuBundle.PRICE_CODE + "FID", 65464);
        loadObject(TMMenuBundle.PRICE_CODE + TMMenuBundle.POPUP_MENU_STRING, PriceCodeMenu.PRICE_CODE_MENU);

        loadObject(TMMenuBundle.DESTINATION + "FID", 42);
        loadObject(TMMenuBundle.DESTINATION + TMMenuBundle.POPUP_MENU_STRING, DestinationPopupMenu.DESTINATION_POPUP_MENU);

        loadObject(TMMenuBundle.BROKER_STRATEGY + "FID", 106);
        loadObject(TMMenuBundle.BROKER_STRATEGY + TMMenuBundle.POPUP_MENU_STRING, BrokerStrategyPopupMenu.BROKER_STRATEGY_MENU);

        loadObject(TMMenuBundle.QUANTITY + "FID", 65491);
        loadObject(TMMenuBundle.QUANTITY + TMMenuBundle.POPUP_MENU_STRING, QuantityPopupMenu.QUANTITY_MENU);

        // The TARGET_STATUS and TARGET_ACCEPT keys both store 518 and the same TargetStatusMenu
        // instance.
        loadObject(TMMenuBundle.TARGET_STATUS + "FID", 518);
        loadObject(TMMenuBundle.TARGET_STATUS + TMMenuBundle.POPUP_MENU_STRING, TargetStatusMenu.TARGET_STATUS_MENU);

        loadObject( TMMenuBundle.TARGET_ACCEPT + "FID", 518);
        loadObject( TMMenuBundle.TARGET_ACCEPT + TMMenuBundle.POPUP_MENU_STRING, TargetStatusMenu.TARGET_STATUS_MENU );

        loadObject( TMMenuBundle.SHORT_LOCATE + "FID", 384);
        loadObject( TMMenuBundle.SHORT_LOCATE + TMMenuBundle.POPUP_MENU_STRING , ShortLocatePopupMenu.SHORT_LOCATE_MENU);

        loadObject(TMMenuBundle.PORTFOLIO + "FID", 717);
        loadObject( TMMenuBundle.PORTFOLIO + TMMenuBundle.POPUP_MENU_STRING, PortfolioPopupMenu.PORTFOLIO_MENU);

        loadObject(TMMenuBundle.CHANNEL + "FID", 65079);
        loadObject(TMMenuBundle.CHANNEL + TMMenuBundle.POPUP_MENU_STRING, ChannelLinkOutMenu.CHANNEL_LINKOUT_MENU);

        loadObject(TMMenuBundle.ORDER_EXPIRE + "FID", 61767);
        loadObject(TMMenuBundle.ORDER_EXPIRE + TMMenuBundle.POPUP_MENU_STRING, OrderExpirePopupMenu.ORDER_EXPIRE_MENU);

        loadObject(TMMenuBundle.TRADER_ACTION_ACCEPT + "FID", 38176);
        loadObject(TMMenuBundle.TRADER_ACTION_ACCEPT + TMMenuBundle.POPUP_MENU_STRING, TraderActionAcceptMenu.TRADER_ACTION_ACCEPT_MENU);

        loadObject(TMMenuBundle.TRADER_ACTION_REJECT + "FID", 38177);
        loadObject(TMMenuBundle.TRADER_ACTION_REJECT + TMMenuBundle.POPUP_MENU_STRING, TraderActionRejectMenu.TRADER_ACTION_REJECT_MENU);

        loadObject(TMMenuBundle.TRADER_ACTION_ABORT + "FID", 38178);
        loadObject(TMMenuBundle.TRADER_ACTION_ABORT + TMMenuBundle.POPUP_MENU_STRING, TraderActionAbortMenu.TRADER_ACTION_ABORT_MENU);

        loadObject(TMMenuBundle.TRADER_STATUS_NOTE + "FID", 38179);
        loadObject(TMMenuBundle.TRADER_STATUS_NOTE + TMMenuBundle.POPUP_MENU_STRING, TraderStatusMenu.TRADER_STATUS_MENU);
    }

    /**
     * Writes the static table through an instance, so the change holds for the whole class.
     */
    public void setObjectTable (Hashtable<String, Object> objectTable)
    {
        TMMenuBundle.objectTable = objectTable;
    }
}
