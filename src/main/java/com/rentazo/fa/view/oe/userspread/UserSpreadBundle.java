/*
 * Supplies the toolbar and menu resources for the User Strategy window as keyed objects in a
 * class-wide table. loadObjects registers a toolbar layout string listing the ids prefs,
 * makedefault, removedefault, fields and help, with "-" as its first token. For each id it then
 * stores entries under "<id>" plus a suffix such as Item, Image, Action, Name, HideTool and
 * Priority. Actions are given either as ready instances or as fully qualified class names in
 * strings.
 */
package com.rentazo.fa.view.oe.userspread;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.oe.userspread.actions.UserSpreadActionPrefs;
import com.rentazo.fa.view.oe.userspread.actions.UserSpreadActionSelectFields;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class UserSpreadBundle extends ClassResourceBundle
{
    private static final String LINK = "Link";
    private static final String HELP = "Help";
    private static final String PRINT = "print";
    private static final String MAKEDEFAULT = "MakeDefault";
    private static final String REMOVEDEFAULT = "RemoveDefault";

    private static final String WINDOW_NAME = "UsrSpread";
    private static final String TOOLBAR_NAME = WINDOW_NAME + "ToolBar";
    private static final String SHOW_TAB_ID = "button.new.view";

    /**
     * Static, so every instance of this bundle reads and replaces the same table through
     * getObjectTable and setObjectTable.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
	public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
	public void setObjectTable(final Hashtable<String, Object> objectTable) {
        // Assigns the static field, not an instance field, so the new table is seen by all
        // instances.
        UserSpreadBundle.objectTable = objectTable;
    }

    @Override
	public void loadObjects() {
        // Each space-separated id after the "-" token must match the prefix of the keys loaded
        // below, e.g. "fields" pairs with fieldsItem, fieldsAction and so on.
        loadObject("oebToolBar", "- prefs makedefault removedefault fields help");

        loadObject("prefsItem", "Preferences");
        loadObject("prefsName",  "preferences");
        loadObject("prefsImage", "images/SVG/goptions.svg");
        // Preferences and Select Fields get action instances built here. Make Default and Clear
        // Default are named by class name strings instead.
        loadObject("prefsAction", new UserSpreadActionPrefs());
        // "AllowHide" marks the button as one the user may hide; each of the five ids sets it.
        loadObject("prefsHideTool", "AllowHide");
        // The priority constants set where each item is placed among menu entries.
        loadObject("prefsPriority", MENU_PRIORITY_PREF_MM);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
        loadObject("makedefaultTooltip", "Make all new User Strategy Windows like this one (Ctr-Alt-S)");
        // Name values come from MAKEDEFAULT and REMOVEDEFAULT here, but from inline lowercase
        // literals for prefs, fields and help.
        loadObject("makedefaultName",  MAKEDEFAULT);
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip", "Clear the default User Strategy Window");
        loadObject("removedefaultName",  REMOVEDEFAULT);
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject("fieldsItem", "Select Fields");
        loadObject("fieldsImage", "images/SVG/gfields.svg" );
        loadObject("fieldsAction", new UserSpreadActionSelectFields());
        loadObject("fieldsTooltip", "Add or Delete Fields from the Window");
        loadObject("fieldsName",  "fields");
        loadObject("fieldsHideTool", "AllowHide");
        loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

        // The help item label reuses the HELP constant; help, like prefs, has no tooltip entry.
        loadObject("helpItem", HELP);
        loadObject("helpName", "help");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction",  new HelpAction());
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
