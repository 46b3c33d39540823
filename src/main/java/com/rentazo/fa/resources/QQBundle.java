/*
 * Fills the QuickQuote window's tool bar table with six tools: preferences, fields, make default,
 * clear default, print and help. Each tool's keys start with its name from the tool bar list, and
 * its action is stored as a class name string, not an object.
 */
package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the QuickQuote window ("quickQuoteToolBar").
 */
public class QQBundle extends ClassResourceBundle {

    /**
     * The window name that both the preferences and help tools carry, held in one constant so the
     * two cannot drift apart.
     */
    private static final String WINDOW_NAME = "QuickQuote";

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
        QQBundle.objectTable = objectTable;
    }

    /**
     * Actions are given by class name, so each tool button makes its own: the print action keeps
     * the first view it prints.
     */
    @Override
    protected void loadObjects() {
        // The tool names in order; each must have matching keys below, so renaming a tool here
        // means renaming every key with that prefix.
        loadObject("quickQuoteToolBar", "- options fields makedefault removedefault print help");

        // font and color scheme of the window
        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        // A class name, not an instance, unlike OEDestStatusBundle and QWBundle, which build their
        // actions while loading.
        loadObject("optionsAction", "com.rentazo.fa.view.ColorOptionAction");
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        loadObject("fieldsItem", "Select Fields");
        loadObject("fieldsImage", "images/SVG/gfields.svg");
        // The same fields action class that MMBundle gives its montage window.
        loadObject("fieldsAction", "com.rentazo.fa.view.quickquote.QQFieldsAction");
        loadObject("fieldsTooltip", "Add or Delete Fields from the Window");
        loadObject("fieldsName", "fields");
        loadObject("fieldsHideTool", "AllowHide");
        loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
        loadObject("makedefaultTooltip", "Make All New QuickQuote Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip", "Clear the Default QuickQuote Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", "com.rentazo.fa.view.PrintAction");
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        // Help has no Tooltip key, and neither has preferences; the other four tools each have
        // one.
        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", "com.rentazo.fa.view.HelpAction");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
