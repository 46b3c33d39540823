/*
 * Supplies the reconciliation tracking toolbar's resources. The id list stored under
 * "reconTrackingToolbar" names five groups, and loadObjects stores each group's label, icon,
 * action, tooltip, name, hide setting and priority under keys prefixed by that id. Three actions
 * are stored as class-name strings and two as action instances.
 */
package com.rentazo.fa.view.review;

import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class ReconTrackingBundle extends ClassResourceBundle {

    /**
     * Shared value for every "HideTool" key below.
     */
    private static final String ALLOWHIDE = "AllowHide";

    /**
     * Static, so all instances share one table through these accessors.
     */
    protected static Hashtable<String, Object> objectTable;

    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    public void setObjectTable(Hashtable<String, Object> ht) {
        objectTable = ht;
    }

    @Override
    public void loadObjects() {
        // The leading "-" comes before the ids; each id, such as "makedefault", is the key prefix
        // of its group below.
        String toolbar = "- fields makedefault removedefault export print";
        loadObject("reconTrackingToolbar", toolbar);

        loadObject("fieldsItem", "Select Fields");
        loadObject("fieldsImage", "images/SVG/gfields.svg");
        // Stored as a fully qualified class name string, like the make-default and remove-default
        // actions, while export and print store action instances.
        loadObject("fieldsAction",
                "com.rentazo.fa.view.oe.ReconciliationTrackingFieldsAction");
        loadObject("fieldsTooltip",
                "Add or Delete Fields from the Order Tracking Window");
        loadObject("fieldsName", "fields");
        loadObject("fieldsHideTool", ALLOWHIDE);
        loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction",
                "com.rentazo.fa.view.MakeDefaultAction");
        loadObject("makedefaultTooltip",
                "Make All New Reconciliation Tracking Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", ALLOWHIDE);
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage",
                "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction",
                "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip",
                "Clear the Default Reconciliation Tracking Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", ALLOWHIDE);
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject("exportItem", "Export");
        loadObject("exportName", "Export");
        loadObject("exportImage", "images/SVG/gexport.svg");
        // A new instance is created on every loadObjects call.
        loadObject("exportAction",
                new TableExportAction());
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
