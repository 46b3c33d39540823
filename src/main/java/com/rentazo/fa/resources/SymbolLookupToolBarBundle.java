/*
 * Defines the symbol lookup tool bar as a list of tool words, then for each word the keys built
 * from it: item text, name, image, action, tooltip, hide rule and priority. All three tools get
 * their own SLPrefsMenuActions instance. The Name values are what tell those alike instances
 * apart, so each Name must keep the exact text that class looks for.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.symbollookup.SLPrefsMenuActions;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the symbol lookup window ("symbolLookupToolBar"). SLPrefsMenuActions picks its work
 * by the tool's command, so the names are "preferences", "MakeDefault" and "RemoveDefault". The
 * help tool comes with the window's default tools.
 */
public class SymbolLookupToolBarBundle extends ClassResourceBundle {

    /**
     * The window name of the preferences tool.
     */
    private static final String WINDOW_NAME = "Symbol Lookup";

    /**
     * One static table shared by every instance of this class.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        SymbolLookupToolBarBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Each word after the dash is the prefix of a group of keys below: "options" leads to
        // optionsItem, optionsName and the rest. There is no help word in this list.
        loadObject("symbolLookupToolBar", "- options makedefault removedefault");

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        // The preferences tool also carries the window name, taken from WINDOW_NAME so it is
        // spelled in one place.
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", new SLPrefsMenuActions());
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new SLPrefsMenuActions());
        loadObject("makedefaultTooltip", "Make All New Symbol Lookup Windows Like This One");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new SLPrefsMenuActions());
        loadObject("removedefaultTooltip", "Clear the Default Symbol Lookup Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);
    }
}
