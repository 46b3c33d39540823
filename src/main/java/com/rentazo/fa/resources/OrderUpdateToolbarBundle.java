/*
 * Fills the Order Update window's tool bar table, whose only tool is help; its keys follow the
 * same name-prefix scheme as the larger tool bars.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the Order Update window ("orderUpdateToolbar").
 */
public class OrderUpdateToolbarBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        OrderUpdateToolbarBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // The list names only help, so help's keys are the only tool keys here; a tool added to
        // this list needs its own Item, Image, Action and other keys below.
        loadObject("orderUpdateToolbar", "- help");

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", "Order Update");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
