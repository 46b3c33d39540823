/*
 * Supplies the order tracking window's tool bar layout and the resources of five button groups.
 * Each group holds a label, an icon, an action, a tooltip, a name, a hide flag and a menu
 * priority. Actions come in two forms: fully qualified class names for fields, makedefault and
 * removedefault, and built objects for export and print. The table is static, so every instance
 * reads and replaces the same one.
 */
package com.rentazo.fa.resources.oe;

import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * The tool bar of the order tracking window ("orderTrackingToolBar"): field selection and default
 * layout of the tracked orders.
 */
public class OrderTrackingBundle extends ClassResourceBundle {

    /**
     * One constant for the hide flag text, so that all five groups give exactly the same value.
     */
    private static final String ALLOWHIDE = "AllowHide";

    /**
     * Static, so it is shared by every instance and replaced for all of them by setObjectTable.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        OrderTrackingBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // The words after the dash are the key prefixes of the groups that follow; for example,
        // "fields" pairs with fieldsItem, fieldsImage and the rest.
        loadObject("orderTrackingToolBar", "- fields makedefault removedefault");

        loadObject("fieldsItem", "Select Fields");
        loadObject("fieldsImage", "images/SVG/gfields.svg");
        // A fully qualified class name rather than an object, like the makedefault and
        // removedefault actions below; export and print further down are given as objects.
        loadObject("fieldsAction", "com.rentazo.fa.view.oe.OrderTrackingFieldsAction");
        loadObject("fieldsTooltip", "Add or Delete Fields from the Order Tracking Window");
        loadObject("fieldsName", "fields");
        loadObject("fieldsHideTool", ALLOWHIDE);
        loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
        // The tooltip names this window; OEAccountBundle and OEBasketBundle load the same key with
        // their own window's wording.
        loadObject("makedefaultTooltip", "Make All New Order Tracking Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", ALLOWHIDE);
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip", "Clear the Default Order Tracking Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", ALLOWHIDE);
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject("exportItem", "Export");
        loadObject("exportName", "Export");
        loadObject("exportImage", "images/SVG/gexport.svg");
        // Built as an object each time loadObjects runs, unlike the class name strings of the
        // first three groups.
        loadObject("exportAction", new TableExportAction());
        loadObject("exportTooltip", "Export Table Data");
        loadObject("exportHideTool", ALLOWHIDE);
        loadObject("exportPriority", MENU_PRIORITY_EXPORT);

        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", new PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", ALLOWHIDE);
        loadObject("printPriority", MENU_PRIORITY_PRINT);
    }
}
