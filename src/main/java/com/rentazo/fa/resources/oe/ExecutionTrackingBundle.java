/*
 * Defines the execution tracking window's tool bar and its trade texts for the ClassResourceBundle
 * base. One entry lists the tools by name, and each tool has entries keyed by that name followed
 * by Item, Image, Action, Tooltip, Name, HideTool and Priority. They are stored in a static table
 * that belongs to this class.
 */
package com.rentazo.fa.resources.oe;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar ("executionTrackingToolBar") and texts of the execution tracking window.
 */
public class ExecutionTrackingBundle extends ClassResourceBundle {

    /**
     * Static, so all instances share one table, separate from the tables of other bundle classes.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // The parameter shadows the field, so the class name is needed to set it.
        ExecutionTrackingBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // The two words after the dash, symbollists and options, are the key prefixes of the two
        // tools below.
        loadObject("executionTrackingToolBar", "- symbollists options");

        loadObject("symbollistsItem", "Symbol List Manager");
        loadObject("symbollistsImage", "images/SVG/glist.svg");
        // Here the action is a fully qualified class name held as a String, not an object as in
        // OCBundle; loadObjects creates no action.
        loadObject("symbollistsAction", "com.rentazo.fa.view.oe.OEExecutionQWSymbolListManagerAction");
        loadObject("symbollistsTooltip", "Create and Edit the Symbol Lists");
        loadObject("symbollistsName", "SymbolListManager");
        loadObject("symbollistsHideTool", "AllowHide");
        loadObject("symbollistsPriority", MENU_PRIORITY_SYMBOL_LOOKUP);

        loadObject("optionsItem", "Preferences");
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", "com.rentazo.fa.view.oe.OEExecutionTrackingPrefsAction");
        loadObject("optionsTooltip", "Track Executions Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        // These five trade texts are plain entries outside the tool bar, and their keys carry no
        // tool prefix.
        loadObject("boughtString", "Bought");
        loadObject("buyCoverString", "Bought to Cover");
        loadObject("shortString", "Short");
        loadObject("soldShortString", "Sold Short");
        loadObject("soldString", "Sold");
    }
}
