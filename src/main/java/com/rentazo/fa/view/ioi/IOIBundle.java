/*
 * Supplies the IOI window's resource table. loadObjects registers display strings for labels,
 * titles, messages and tooltips. It then registers each toolbar button as a group of keys sharing
 * one prefix (Item, Image, Action, Tooltip, Name, HideTool, Priority), whose values are text, an
 * icon path, a new action object or a priority number. The IOIToolBar entry lists those prefixes
 * in toolbar order, and which list is stored depends on a feature check and a system property read
 * during loading. The table itself sits in a static field shared by every instance and is
 * exchanged through getObjectTable and setObjectTable.
 */
package com.rentazo.fa.view.ioi;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.ioi.preferences.IOIFieldsAction;
import com.rentazo.fa.view.ioi.preferences.IOIPreferencesAction;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.Hashtable;

/**
 * Contains various resource definitions for the IOI view.
 */
public class IOIBundle extends ClassResourceBundle
{
    /**
     * Static, so a single table serves every IOIBundle instance at once.
     */
    protected static Hashtable<String, Object> objectTable;

    /**
     * OPTIONS, MAKEDEFAULT, REMOVEDEFAULT and REFRESH are the same strings stored below as the
     * Name values of their buttons, so a name compared against these constants matches what
     * loadObjects registered.
     */
    public static final String LINK = "Link";
    public static final String OPTIONS = "preferences";
    public static final String MAKEDEFAULT = "MakeDefault";
    public static final String REMOVEDEFAULT = "RemoveDefault";
    public static final String REFRESH = "refresh";
    public static final String HELP = "Help";
    public static final String EMPTY_STRING = "";
    public static final String SPACE_STRING = " ";
    public static final String CANCELLED = "C";
    public static final String COMMA = ",";

    /**
     * Stored as both optionsWindowName and helpWindowName, so both buttons refer to the same
     * window name.
     */
    private static final String WINDOW_NAME = "IOI";

    /**
     * Handle to the shared language bundle, obtained once when the class is initialized.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Returns the shared static table rather than a per-instance one; it holds whatever was last
     * assigned and is null before any assignment.
     */
    public Hashtable<String, Object> getObjectTable()
    {
        return objectTable;
    }

    /**
     * Each call creates new action objects for the button groups, so every load yields its own set
     * of action instances.
     */
    protected void loadObjects()
    {

        loadObject("IOI_Title", "Indication of Interest");
        loadObject("IOI_Search", "Search");
        loadObject("IOI_Clear", "Clear");
        loadObject("IOI_Quantity_Label", "Quantity");
        loadObject("IOI_Broker_Label", "Broker");
        loadObject("IOI_QWatch_Label", "QWatch");
        loadObject("IOI_General_Title", "General");
        loadObject("IOI_Font_Title", "Font");
        loadObject("IOI_Color_Title", "Colors");
        loadObject("IOI_Sectors_Title", "Sectors");
        loadObject("IOI_Brokers_Title", "Brokers");
        loadObject("IOI_No_Brokers", "No Brokers Available");
        loadObject("IOI_No_Search", "No Search Available");
        loadObject("IOI_No_Sectors", "No Sectors Available");
        loadObject("IOI_Selected_Sectors", "Selected Sectors");
        loadObject("IOI_Selected_Brokers", "Selected Brokers");
        loadObject("IOI_All_Sectors", "All Sectors");
        loadObject("IOI_Available_Sectors", "Available Sectors");
        loadObject("IOI_All_Brokers", "All Brokers");
        loadObject("IOI_Available_Brokers", "Available Brokers");
        loadObject("IOI_Types_Title", "Type");
        loadObject("IOI_Watch_Title", "Watch");
        loadObject("IOI_Show_Notify", "Show pop-up on new entries in group");
        loadObject("IOI_Unresolved_Trade", "Enable trading of unresolved symbols");
        loadObject("IOI_PreferredSymbol", "Enable preferred symbol");
        loadObject("IOI_Preferences_Title", "IOI Preferences");
        loadObject("IOI_Buy", "Buy");
        loadObject("IOI_Sell", "Sell");
        loadObject("IOI_Send_Order", "Send Order");
        loadObject("IOI_Display_Notify", "View Notify");
        loadObject("IOI_Notify", "IOI Notify");
        loadObject("IOI_Select_All", "Select All");
        loadObject("IOI_Deselect_All", "Deselect All");
        loadObject("IOI_Remove_Selected", "Remove Selected");
        loadObject("IOI_Dismiss", "Dismiss");
        loadObject("IOI_Fields_Title", "Select IOI Fields");
        loadObject("IOI_Fields_Available", "Available Fields");
        loadObject("IOI_Fields_Selected", "Selected Fields");
        loadObject("IOI_FactoryDefault", "Factory Default");
        loadObject("IOI_Group_Colors", "Group Colors");
        loadObject("IOI_FG_Buy", "\"Buy\" Text");
        loadObject("IOI_BG_Buy", "\"Buy\" Background");
        loadObject("IOI_FG_Sell", "\"Sell\" Text");
        loadObject("IOI_BG_Sell", "\"Sell\" Background");
        loadObject("IOI_Trade", "Trade");
        loadObject("IOI_Buy_Messages", "IOI Buy Messages");
        loadObject("IOI_Sell_Messages", "IOI Sell Messages");
        loadObject("IOI_Trade_Types", "Trade Types");
        loadObject("IOI_Broker_Title", "Broker");
        loadObject("IOI_Internal_Title", "Internal");
        loadObject("IOI_Web_Title", "Web");
        loadObject("IOI_Actionable_Title", "Actionable");
        loadObject("IOI_Advertise_Title", "Trade Advertisement");
        loadObject("IOI_Pending_Title", "Pending");
        loadObject("IOI_Naturals_Title", "Naturals Only");
        loadObject("IOI_Broker_Type", "Broker");
        loadObject("IOI_Internal_Type", "Internal");
        loadObject("IOI_Web_Type", "Web");
        loadObject("IOI_Advertise_Type", "TradeAd");
        loadObject("IOI_Actionable_Type", "Actionable");
        loadObject("IOI_Naturals_Type", "Naturals");
        loadObject("IOIConnectionError", "Could Not Connect to IOI Server");
        // Ends with a newline so that any text appended after it starts on its own line.
        loadObject("IOIConnectionMessage", "A connection could not be established to the following IOI services:\n");
        loadObject("IOI_Row_Color", "Row Color");
        loadObject("Use_Order_Colors", "Use Order Colors");
        loadObject("Use_Custom_Colors", "Use Custom Colors");
        loadObject("IOI_Text_Color", "Text Color");
        loadObject("IOI_Background_Color", "Background Color");
        loadObject("IOI_SS_Text_Color", "Symbol/Side Text Color");
        loadObject("IOI_Reset_Colors", "Reset Colors");
        loadObject("IOI_QWatch_Groups", "QuoteWatch Groups");
        loadObject("IOI_Trade_Groups", "Trade Groups");
        loadObject("IOI_Pending_Group", "Pending Group");
        // Both titles begin with a space and a dash so they read as a suffix when joined after
        // another title.
        loadObject("IOIOEConnectedTitle", " - Connected to OE Server ");
        loadObject("IOIOEDisconnectedTitle", " - Not Connected to OE Server");
        loadObject("IOI_Accounts_Tab", "IOI Accounts");
        loadObject("IOI_Available_Accounts", "Available Accounts");
        loadObject("IOI_Selected_Accounts", "Selected Accounts");
        loadObject("IOI_Cross", "X");
        loadObject("IOI_Side_Trade", "T");
        loadObject("IOI_NoColorGroupMsg", "No custom colors defined.  Will default to Trade Group colors.");
        loadObject("IOI_NoColorTradeMsg", "No custom colors defined.  Will default to global OE colors.");
        loadObject("IOI_Status_Info", "Displayed IOIs: ");
        loadObject("Filter_By_Exchange_Title", "Filter By Exchange");
        loadObject("Show_All_Exchanges", "Show All Exchanges");
        loadObject("Show_Selected_Exchanges", "Show Selected Exchanges");
        loadObject("Selected_Exchanges", "Selected Exchanges");

        // The not-actionable state maps to an empty string, so that state has blank text rather
        // than a label.
        loadObject("actionableActionable", "Actionable");
        loadObject("actionableExpired", "Expired");
        loadObject("actionableNotActionable", "");

        // Boolean.getBoolean is true only when the system property debugIOIMessage exists and
        // equals true, ignoring case; an unset property gives false.
        boolean debugIOI = Boolean.getBoolean("debugIOIMessage");

        // Both conditions must hold for the extra generateIOI word. For example, with the feature
        // enabled but the property unset, the list ends at help, while the generateIOI keys below
        // are still registered but not named in the toolbar list.
        if(UserData.isFeatureEnabled(164) && debugIOI)
        {
            // insert new tool button into toolbar
            loadObject("IOIToolBar", "- options fields " + "makedefault removedefault refresh help generateIOI");
        }
        else
        {
            // normal operation
            loadObject("IOIToolBar", "- options fields " + "makedefault removedefault refresh help");
        }
        
        // linkage button
        loadObject("linkItem", "Link Window");
        // The link group has a linkSelected icon in addition to linkImage, and its prefix appears
        // in neither IOIToolBar list.
        loadObject("linkImage", "images/SVG/gchain.svg");
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        loadObject("linkAction", new LinkAction());
        loadObject("linkTooltip", "Link Window");
        loadObject("linkName", "link");

        // options button
        loadObject("optionsItem", "Preferences");
        // The Name value reuses OPTIONS, so this button's name is preferences while its key prefix
        // is options.
        loadObject("optionsName", OPTIONS);
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", new IOIPreferencesAction());
        loadObject("optionsHideTool", "AllowHide");
        // MENU_PRIORITY_PREF and the other MENU_PRIORITY values come from a supertype, since this
        // class neither declares nor imports them.
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        // fields button
        loadObject("fieldsItem", "Select Fields");
        loadObject("fieldsImage", "images/SVG/gfields.svg");
        loadObject("fieldsAction", new IOIFieldsAction());
        // The embedded newline splits the tooltip into two lines of text.
        loadObject("fieldsTooltip", "Add or Delete Fields\nfrom the Window");
        loadObject("fieldsName", "fields");
        loadObject("fieldsHideTool", "AllowHide");
        loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

        // makedefault button
        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new MakeDefaultAction());
        loadObject("makedefaultTooltip", "Make All New IOI Window Settings Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", MAKEDEFAULT);
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        // remove default button
        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the Default IOI Window Settings");
        loadObject("removedefaultName", REMOVEDEFAULT);
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        // generate IOI button
        loadObject("generateIOIItem", "Generate Test IOI");
        // This group has no Image key, and its priority is the literal 4555 rather than a
        // MENU_PRIORITY constant.
        loadObject("generateIOIAction", new GenerateTestIOIAction());
        loadObject("generateIOITooltip", "Generate and inject a Test IOI");
        loadObject("generateIOIName", "generateIOI");
        loadObject("generateIOIHideTool", "AllowHide");
        loadObject("generateIOIPriority", 4555);

        // refresh button
        loadObject("refreshItem", "Refresh Accounts");
        loadObject("refreshImage", "images/SVG/grefresh.svg");
        // The refresh group sets no HideTool or Priority keys, unlike the options, fields,
        // makedefault, removedefault and help groups.
        loadObject("refreshAction", new IOIRefreshAction());
        loadObject("refreshTooltip", "Refresh IOI Window");
        loadObject("refreshName", REFRESH);
        
        // help button
        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }

    /**
     * Assigns through the class name because the field is static; the new table replaces the one
     * returned by getObjectTable on every instance.
     */
    public void setObjectTable(Hashtable<String, Object> objectTable)
    {
        IOIBundle.objectTable = objectTable;
    }
}
