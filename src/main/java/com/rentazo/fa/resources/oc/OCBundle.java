/*
 * Defines the option chain window's tool bar for the ClassResourceBundle base. One entry lists the
 * tools by name, and each tool has entries keyed by that name followed by Item, Image, Action,
 * Tooltip and Name, and for all but link also HideTool and Priority. Each run of loadObjects fills
 * this class's static table and creates one new action object per tool.
 */
package com.rentazo.fa.resources.oc;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the option chain window ("ocToolBar").
 */
public class OCBundle extends ClassResourceBundle {

    /**
     * Static, so all instances of this class share one table, separate from the tables of other
     * bundle classes.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // The parameter shadows the field, so the class name is needed to store into the static
        // table.
        OCBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // The words in this space-separated value match the key prefixes below, such as "link" for
        // linkItem and linkImage.
        loadObject("ocToolBar", "- link makedefault removedefault print help");

        loadObject("linkItem", "Link Window");
        loadObject("linkImage", "images/SVG/gchain.svg");
        // The link tool has a second image, stored under linkSelected, and it has no HideTool or
        // Priority entry.
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        // The action is stored as a ready object, made here each time loadObjects runs.
        loadObject("linkAction", new LinkAction());
        loadObject("linkTooltip", "Link Window");
        loadObject("linkName", "link");

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new MakeDefaultAction());
        loadObject("makedefaultTooltip", "Make All New Option Chain Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        // MENU_PRIORITY_DEFAULT_MAKE and the other priority constants are used with no import or
        // qualifier, so they are inherited from the base class or from an interface it implements.
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the Default Option Chain Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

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
        // Only the help tool has a WindowName entry.
        loadObject("helpWindowName", "Option Chain");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
