/*
 * Fills the risk control window's tool bar table with five tools, refresh, fields, preferences,
 * print and help, each described by keys prefixed with its name from the list. Every action is an
 * object made while loading, three of them from the risk view package.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.risk.RiskControlFieldsAction;
import com.rentazo.fa.view.risk.RiskControlRefreshAction;
import com.rentazo.fa.view.risk.RiskPreferencesAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the risk control window ("riskControlToolBar"). RiskControlRefreshAction reloads only
 * on the command "refresh", so that is the refresh tool's name.
 */
public class RiskControlBundle extends ClassResourceBundle {

    /**
     * The window name of the preferences and help tools.
     */
    private static final String WINDOW_NAME = "Risk Control";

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
        RiskControlBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Refresh comes first in the list, and each of the five names must match a key prefix
        // below.
        loadObject("riskControlToolBar", "- refresh fields options print help");

        loadObject("refreshItem", "Refresh");
        loadObject("refreshImage", "images/SVG/grefresh.svg");
        loadObject("refreshAction", new RiskControlRefreshAction());
        loadObject("refreshTooltip", "Refresh the Risk Control Window");
        loadObject("refreshName", "refresh");
        loadObject("refreshHideTool", "AllowHide");
        loadObject("refreshPriority", MENU_PRIORITY_REFRESH);

        loadObject("fieldsItem", "Select Fields");
        loadObject("fieldsImage", "images/SVG/gfields.svg");
        // RiskControlFieldsAction, not the QuickQuote fields action that QQBundle and MMBundle
        // use, is given for this window's field selection.
        loadObject("fieldsAction", new RiskControlFieldsAction());
        loadObject("fieldsTooltip", "Add or Delete Fields from the Window");
        loadObject("fieldsName", "fields");
        loadObject("fieldsHideTool", "AllowHide");
        loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        // Preferences and help share WINDOW_NAME; preferences, unlike the other four tools, has no
        // Tooltip key.
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", new RiskPreferencesAction());
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", new PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
