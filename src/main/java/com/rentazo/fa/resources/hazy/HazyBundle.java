/*
 * Loads, through loadObject, the named objects behind an "Order Notification" window's toolbar and
 * menu items. For each command, a set of keys sharing a prefix (link, options, makedefault,
 * removedefault, refresh) holds its label, icon path, action object, tooltip and command name, and
 * some sets add hide and priority settings. The object table is a static field, so getObjectTable
 * and setObjectTable on any instance read and replace one shared table.
 */
package com.rentazo.fa.resources.hazy;

import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.hazy.HazyOptionsAction;
import com.rentazo.fa.view.hazy.HazyRefreshAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class HazyBundle extends ClassResourceBundle {
    /**
     * Action Command Types
     */
    public static final String LINK = "Link";
    public static final String HELP = "Help";
    public static final String OPTIONS = "preferences";
    public static final String MAKEDEFAULT = "MakeDefault";
    public static final String REMOVEDEFAULT = "RemoveDefault";
    public static final String REFRESH = "refresh";

    /**
     * Used in the options window name and in three tooltips below.
     */
    private static final String WINDOW_NAME = "Order Notification";

    // Hashtable of all the defined objects
    protected static Hashtable<String, Object> objectTable;

    /**
     * Returns the static table, which stays null until something assigns it.
     */
    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // Assigns through the class name, so the new table replaces the old one for every
        // HazyBundle at once.
        HazyBundle.objectTable = objectTable;
    }

    @Override
    public void loadObjects() {
        // The words after the dash are the key prefixes of the groups below; link is not among
        // them.
        loadObject("hazyToolBar", "- options makedefault removedefault refresh");

        // Link Menu Item
        loadObject("linkItem", "Link Window");
        loadObject("linkImage", "images/SVG/gchain.svg");
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        loadObject("linkAction", new LinkAction());
        loadObject("linkTooltip", "Link Window");
        loadObject("linkName", "link");

        // Options Buddy Window Menu Item
        loadObject("optionsItem", "Preferences");
        // Taking the name from OPTIONS makes the command name "preferences" in lower case, unlike
        // the "Preferences" label.
        loadObject("optionsName", OPTIONS);
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", new HazyOptionsAction());
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF_TM);

        // Make Default Buddy Window Menu Item
        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new MakeDefaultAction());
        // Traced: the constant joins in to give "Make All New Order Notification Windows Like This
        // One (Ctr-Alt-S)".
        loadObject("makedefaultTooltip", "Make All New " + WINDOW_NAME + " Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", MAKEDEFAULT);
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        // Remove Default Buddy Window Menu Item
        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the Default " + WINDOW_NAME + " Window");
        loadObject("removedefaultName", REMOVEDEFAULT);
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        // Refresh Buddy Window Menu Item
        loadObject("refreshItem", "Refresh Accounts");
        loadObject("refreshImage", "images/SVG/grefresh.svg");
        loadObject("refreshAction", new HazyRefreshAction());
        loadObject("refreshTooltip", "Refreshes the " + WINDOW_NAME + " Window");
        // Unlike the options and default groups, refresh sets no HideTool or Priority key.
        loadObject("refreshName", REFRESH);
    }
}
