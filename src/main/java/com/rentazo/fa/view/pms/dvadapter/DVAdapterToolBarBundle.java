/*
 * Holds the toolbar definitions as keyed resource objects. The items entry lists tool names
 * separated by " - ", and each name prefixes its own keys for label, name, action, image, tooltip,
 * hide flag and priority. The table is kept in a static field, so every instance shares whichever
 * table was set last.
 */
package com.rentazo.fa.view.pms.dvadapter;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.html.HtmlBaseViewReloadAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Toolbar configuration and resource bundle for the HTML-based Portfolio / DV adapter view
 * Defines toolbar items such as help, reload, and toggle elements shown in the DV adapter UI.
 */
public class DVAdapterToolBarBundle extends ClassResourceBundle {

    /**
     * Key that DVAdapterHtmlView.initToolBar passes to addResourceTools.
     */
    public static final String DV_TOOLBAR_ITEMS = "DVAdapterToolBarItems";

    private static final String WINDOW_NAME = "Portfolio View";

    /**
     * Static, so setObjectTable on any instance replaces the table for all of them.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public void setObjectTable(final Hashtable<String, Object> objectTable) {
        setObjectTableStatic(objectTable);
    }

    private static void setObjectTableStatic(final Hashtable<String, Object> sObjectTable) {
        objectTable = sObjectTable;
    }

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void loadObjects() {
        // variables for toolbar
        loadObject(DVAdapterToolBarBundle.DV_TOOLBAR_ITEMS, "toggletoolbar - reload - help");


        // Unlike reload and help, the toggle tool sets no image or tooltip key.
        loadObject("toggletoolbarItem", "Show / Hide View Selector");
        loadObject("toggletoolbarName", "ToggleDVSelector");
        // A new action object is created each time loadObjects runs.
        loadObject("toggletoolbarAction", new DVAdapterHtmlToggleAction());
        loadObject("toggletoolbarHideTool", "AllowHide");
        loadObject("toggletoolbarPriority", MENU_PRIORITY_HIDE);


        loadObject("reloadItem", "Reload");
        loadObject("reloadName", "Reload");
        loadObject("reloadImage", "images/SVG/grefresh.svg");
        loadObject("reloadAction", new HtmlBaseViewReloadAction());
        loadObject("reloadTooltip", "Reload");
        loadObject("reloadHideTool", "AllowHide");
        loadObject("reloadPriority", MENU_PRIORITY_DEFAULT_MAKE);




        // help button
        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", DVAdapterToolBarBundle.WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
