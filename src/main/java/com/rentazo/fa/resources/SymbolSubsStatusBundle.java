/*
 * Builds the tool bar of the subscribed symbols tab: a list of three tool words and, for each, its
 * text, icon, action, tooltip, name, hide rule and priority. The actions are stored as instances
 * made here, not as class names. The static table is shared by every instance of this class.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.systemstatus.symbolsubs.SymbolSubsRefreshAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the subscribed symbols tab of the system status window ("symbolSubsStatusToolBar").
 */
public class SymbolSubsStatusBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        SymbolSubsStatusBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Each word is the prefix of the key group that follows; for example, refresh leads to
        // refreshItem through refreshPriority.
        loadObject("symbolSubsStatusToolBar", "- refresh print help");

        loadObject("refreshItem", "Refresh");
        loadObject("refreshImage", "images/SVG/grefresh.svg");
        loadObject("refreshAction", new SymbolSubsRefreshAction());
        loadObject("refreshTooltip", "Refresh the Subscribed Symbols");
        loadObject("refreshName", "refresh");
        loadObject("refreshHideTool", "AllowHide");
        loadObject("refreshPriority", MENU_PRIORITY_REFRESH);

        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", new PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        // Help here names "Subscribed Symbols", the tab, while the system status bundle gives its
        // help tool "System Status".
        loadObject("helpWindowName", "Subscribed Symbols");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
