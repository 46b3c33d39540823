/*
 * Loads the allocation window's tool bar into a key-to-value table. One entry lists the tools, and
 * each tool then gets entries for its menu label, name, icon path, action object, tooltip, hide
 * setting and priority. The table lives in a static field of this class, so every instance of the
 * bundle reads the same entries once the table is set. The action entries hold live action objects
 * made while the objects load, not class names.
 */
package com.rentazo.allocationBunching.resource;

import com.rentazo.allocationBunching.view.AllocateEditAction;
import com.rentazo.allocationBunching.view.AllocatePrefsAction;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the allocation window ("allocToolBarBundle"). The "edit" tool keeps that name, as
 * the view enables and disables it by name.
 */
public class AllocationToolBarBundle extends ClassResourceBundle {

    /**
     * Used as the window name of both the options and the help tool, so the two always carry the
     * same text.
     */
    private static final String WINDOW_NAME = "Allocations";

    /**
     * Declared in this class itself, so this bundle's table stays apart from the tables of the
     * other bundle classes.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // Writes the static field, so a table set through one instance is the table every instance
        // returns.
        AllocationToolBarBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Each word after the dash names a tool whose keys below start with that word, e.g.
        // "print" matches printItem, printImage and printAction.
        loadObject("allocToolBarBundle", "- edit options print export help");

        loadObject("editItem", "Edit Allocation Accounts");
        loadObject("editName", "edit");
        loadObject("editImage", "images/SVG/gedit.svg");
        // A new action object is made each time this method runs, and the table keeps that
        // instance.
        loadObject("editAction", new AllocateEditAction());
        loadObject("editTooltip", "Edit Allocation Accounts");
        loadObject("editHideTool", "AllowHide");
        // The priority values are inherited constants, one for each tool.
        loadObject("editPriority", MENU_PRIORITY_HIGH);

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", new AllocatePrefsAction());
        loadObject("optionsTooltip", "Allocation Preferences");
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        // Unlike options and help, the print and export tools get no window name entry.
        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", new PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        loadObject("exportItem", "Export");
        loadObject("exportImage", "images/SVG/gexport.svg");
        loadObject("exportAction", new TableExportAction());
        loadObject("exportTooltip", "Export Table Data");
        loadObject("exportName", "Export");
        loadObject("exportHideTool", "AllowHide");
        loadObject("exportPriority", MENU_PRIORITY_EXPORT);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
