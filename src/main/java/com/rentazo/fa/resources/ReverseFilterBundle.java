/*
 * Fills the reverse filter window's tool bar table with a print tool and a help tool, each
 * described by keys prefixed with its name in the tool bar list, and each with an action object
 * made at load.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the reverse filter window ("reverseFilterToolBar").
 */
public class ReverseFilterBundle extends ClassResourceBundle {

    /**
     * Static, so every instance of this bundle shares one table, and setObjectTable replaces it
     * for all of them.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        ReverseFilterBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("reverseFilterToolBar", "- print help");

        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        // One PrintAction is made each time this table loads, and every lookup of printAction
        // returns that object.
        loadObject("printAction", new PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", "Reverse Filter");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
