/*
 * Registers the basket window's toolbar as keyed objects of a ClassResourceBundle: one layout
 * string, then for each entry a label, icon, action, tooltip, name, hide flag and priority. The
 * oebToolBar value is a space-separated list of tokens, and each token other than "-" is the key
 * prefix of one group loaded below. Adding an entry therefore means adding its token to that list
 * and loading keys built as token plus suffix, such as "print" plus "Item". The table returned by
 * getObjectTable and replaced by setObjectTable is a static field, so every instance of this class
 * reads and writes one shared table.
 */
package com.rentazo.fa.resources.oe.nbasket;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionFieldsReset;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionFieldsSelect;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionManage;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionRefreshAccount;
import com.rentazo.fa.view.oe.nbasket.prefs.NBasketPrefsAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class NBasketBundle extends ClassResourceBundle {
    /**
     * The values of MANAGE, REFRESH, MAKEDEFAULT, REMOVEDEFAULT and PRINT equal the Name values
     * loaded for the matching toolbar entries, so renaming one side alone makes them differ.
     */
    public static final String LINK = "Link";
    public static final String HELP = "Help";
    public static final String PRINT = "print";
    public static final String REFRESH = "refresh";
    public static final String MAKEDEFAULT = "MakeDefault";
    public static final String REMOVEDEFAULT = "RemoveDefault";
    public static final String MANAGE = "manage";
    public static final String SAVE_BASKET = "savebasket";
    public static final String SAVE_BASKET_AS = "savebasketas";
    public static final String CLOSEBASKET = "closebasket";
    public static final String COPYBASKET = "copybasket";
    private static final String WINDOW_NAME = "BasketLite";
    public static final String TOOLBAR_NAME = "nBasketToolBar";
    public final static String SHOW_TAB_ID = "button.new.view";

    /**
     * Static and declared in this class, so all instances share this table, and it is separate
     * from the one NBasketFieldEditorBundle declares; it stays null until setObjectTable assigns
     * it.
     */
    protected static Hashtable<String, Object> objectTable = null;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // Although written through this, the target is the static field, so a call on any instance
        // swaps the table for all instances.
        this.objectTable = objectTable;
    }

    @Override
    public void loadObjects() {
        // The order of tokens here differs from the order of the groups below: fields and
        // resetfields come before refresh in this string but are loaded after removedefault.
        loadObject("oebToolBar", "- options managebaskets fields resetfields refresh makedefault removedefault print help");

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsImage", "images/SVG/goptions.svg");
        // A new action object is created on every run of loadObjects and stored under the entry's
        // Action key.
        loadObject("optionsAction", new NBasketPrefsAction());
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF_MM);

        loadObject("managebasketsItem", "Manage Baskets");// NOI18N
        loadObject("managebasketsImage", "images/SVG/gbasket.svg");
        loadObject("managebasketsAction", new NBasketActionManage());
        loadObject("managebasketsTooltip", "Manage Baskets");
        loadObject("managebasketsName", "manage");
        loadObject("managebasketsHideTool", "AllowHide");
        // A literal 1 rather than one of the MENU_PRIORITY constants the other entries use.
        loadObject("managebasketsPriority", 1);

        loadObject("refreshItem", "Refresh Account");// NOI18N
        loadObject("refreshImage", "images/SVG/grefresh.svg");
        loadObject("refreshAction", new NBasketActionRefreshAccount());
        loadObject("refreshTooltip", "Refresh Account Information");
        loadObject("refreshName", "refresh");
        loadObject("refreshHideTool", "AllowHide");
        loadObject("refreshPriority", MENU_PRIORITY_REFRESH);

        loadObject("makedefaultItem", "Make Default");// NOI18N
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        // The Action key here holds a fully qualified class name as a String, not an action
        // instance as for options, refresh or print.
        loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
        loadObject("makedefaultTooltip", "Make All New Basket Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");// NOI18N
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip", "Clear the Default Basket Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject("fieldsItem", "Select Fields");// NOI18N
        loadObject("fieldsImage", "images/SVG/gfields.svg");
        loadObject("fieldsAction", new NBasketActionFieldsSelect());
        loadObject("fieldsTooltip", "Add or Delete Fields from the Window");
        loadObject("fieldsName", "fields");
        loadObject("fieldsHideTool", "AllowHide");
        loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

        loadObject("resetfieldsItem", "Restore Default Fields");// NOI18N
        loadObject("resetfieldsImage", "images/SVG/gcycle.svg");
        loadObject("resetfieldsAction", new NBasketActionFieldsReset());
        loadObject("resetfieldsTooltip", "Restore the Fields to Factory Defaults");
        loadObject("resetfieldsName", "resetfields");
        loadObject("resetfieldsHideTool", "AllowHide");
        // Derived from the fields priority plus one, so this entry's rank always sits one step
        // after Select Fields and moves with it if that constant changes.
        loadObject("resetfieldsPriority", MENU_PRIORITY_FIELDS + 1);

        loadObject("printItem", "Print");// NOI18N
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", new PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        // Like options, the help entry loads no Tooltip key.
        loadObject("helpItem", "Help");// NOI18N
        loadObject("helpName", "help");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
