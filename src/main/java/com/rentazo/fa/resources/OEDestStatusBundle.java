/*
 * Fills the destination status window's tool bar table: the tool bar key lists six tool names, and
 * each name is the prefix of the keys that give that tool's label, image, action, tooltip, name,
 * hide setting and priority. Unlike QQBundle, the actions are stored as objects built while
 * loading, so the table holds one instance per tool.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.systemstatus.oedest.OEDestStatusOptionAction;
import com.rentazo.fa.view.systemstatus.oedest.OEDestStatusToggleGroupAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the order entry destination status window ("oeDestStatusToolBar").
 */
public class OEDestStatusBundle extends ClassResourceBundle {

    /**
     * Static, so every instance of this bundle shares one table, and setObjectTable replaces it
     * for all of them.
     */
    protected static Hashtable<String, Object> objectTable;

    /**
     * Each bundle keeps its own static table behind these overrides, so keys such as printItem,
     * which several bundles define, never mix across windows.
     */
    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        OEDestStatusBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Each name after the leading dash must match a key prefix below; renaming a tool means
        // renaming its keys too, or the two no longer match.
        loadObject("oeDestStatusToolBar", "- options group makedefault removedefault print help");

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", "Destination Status");
        loadObject("optionsImage", "images/SVG/goptions.svg");
        // One action object is built here, so every lookup of optionsAction returns this same
        // instance.
        loadObject("optionsAction", new OEDestStatusOptionAction());
        loadObject("optionsTooltip", "Destination Status Preferences");
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        loadObject("groupItem", "Toggle Grouping");
        loadObject("groupImage", "images/SVG/group.svg");
        loadObject("groupAction", new OEDestStatusToggleGroupAction());
        loadObject("groupTooltip", "Group the Destinations by Exchange or by Status");
        loadObject("groupName", "group");
        loadObject("groupHideTool", "AllowHide");
        // The grouping tool reuses the fields priority, the value other windows give their Select
        // Fields tool.
        loadObject("groupPriority", MENU_PRIORITY_FIELDS);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new MakeDefaultAction());
        // The Ctr-Alt-S in the tooltip is text only; no key binding is set in this table.
        loadObject("makedefaultTooltip", "Make All New Destination Status Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the Default Destination Status Window");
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

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", "Destination Status");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
