/*
 * Builds the system status tool bar, whose list names preferences, print and help, each with its
 * own group of keys named by the tool word. The options action is given as a class name, while
 * print, export and help are stored as instances made here. The static table is shared by every
 * instance of this class.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the system status window ("systemstatusToolBar").
 */
public class SystemStatusBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        SystemStatusBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Each word is the prefix of a key group below, so optionsItem, printItem and helpItem are
        // reached from options, print and help.
        loadObject("systemstatusToolBar", "- options print help");

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", "System Status");
        loadObject("optionsImage", "images/SVG/goptions.svg");
        // A class name string, not an instance. The time and sales and world clock bundles give
        // their actions the same way, so that each tool button makes its own.
        loadObject("optionsAction", "com.rentazo.fa.view.systemstatus.SystemStatusOptionAction");
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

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
        loadObject("helpWindowName", "System Status");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
