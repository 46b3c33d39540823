/*
 * Supplies the resources for an HTML view's toolbar. One key holds a space-separated list of item
 * names. Each item then has entries keyed by its name plus a suffix: Item, Image, Action, Tooltip,
 * Name, HideTool and Priority. loadObjects registers the list first and then each item group, and
 * subclasses can override the list or any group loader.
 */
package com.rentazo.fa.view.html;

import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Resource bundle for the toolbar of a View which uses HTML to render its content.
 *
 */
@SuppressWarnings("serial")
public class HtmlBaseToolBarBundle extends ClassResourceBundle
        implements TagConstants {

    /**
     * The key under which the item list is stored, returned by getToolBarItemsKey.
     */
    public final static String DEFAULT_TOOLBAR = "HtmlBaseToolBar";

    /**
     * Used as the HideTool value of every item defined here.
     */
    public final static String ALLOWHIDE = "AllowHide";

    private static final String WINDOW_NAME = "Html View";
    public static final String RELOAD = "Reload";

    /**
     * The table is static, so setObjectTable replaces it for every instance of this class.
     */
    protected static Hashtable<String, Object> objectTable;
    public Hashtable<String, Object> getObjectTable() { return objectTable; }
    public void setObjectTable(Hashtable<String, Object> table) { objectTable = table; }

    public String getToolBarItemsKey() { return DEFAULT_TOOLBAR; }
    /**
     * Each name here prefixes its resource keys; for example, "reload" leads to "reloadItem",
     * "reloadImage" and so on.
     */
    public String getToolBarItems() { return "makedefault removedefault - reload"; }

    protected void loadObjects() {
        loadObject(getToolBarItemsKey(), getToolBarItems());
        loadStampDefaultObjects();
        loadReloadObjects();
        loadHelpObjects();
    }

    protected void loadStampDefaultObjects() {
        loadObject( "makedefaultItem", "Make Default" );
        loadObject( "makedefaultImage", "images/SVG/gmakedefault.svg" );
        // This action is given as a class name string, whereas reload and help are given
        // ready-made action instances.
        loadObject( "makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction" );
        loadObject( "makedefaultTooltip", "Make All New Ticket Windows Like This One (Ctr-Alt-S)" );
        loadObject( "makedefaultName", "MakeDefault" );
        loadObject( "makedefaultHideTool", ALLOWHIDE );
        // In the toolbar, items whose priorities share the same thousands sit in one group with no
        // separator between them.
        loadObject( "makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE );

        loadObject( "removedefaultItem", "Clear Default" );
        loadObject( "removedefaultImage", "images/SVG/gcleardefault.svg" );
        loadObject( "removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction" );
        loadObject( "removedefaultTooltip", "Clear the Default Ticket Window" );
        loadObject( "removedefaultName", "RemoveDefault" );
        loadObject( "removedefaultHideTool", ALLOWHIDE );
        loadObject( "removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE );
    }

    protected void loadReloadObjects() {
        loadObject( "reloadItem",  "Reload" );
        loadObject( "reloadImage", "images/SVG/grefresh.svg" );
        loadObject( "reloadAction", new HtmlBaseViewReloadAction());
        loadObject( "reloadTooltip", "Reload" );
        loadObject( "reloadName", RELOAD );
        loadObject( "reloadHideTool", ALLOWHIDE );
        // Reload shares make default's priority, so both land in the same separator group.
        loadObject( "reloadPriority", MENU_PRIORITY_DEFAULT_MAKE );
    }

    protected void loadHelpObjects() {
        loadObject( "helpItem", "Help" );
        loadObject( "helpName", "help" );
        // Help also carries the fixed window name "Html View".
        loadObject( "helpWindowName", WINDOW_NAME );
        loadObject( "helpImage", "images/SVG/gquestion.svg" );
        loadObject( "helpAction", new HelpAction() );
        loadObject( "helpHideTool", ALLOWHIDE );
        loadObject( "helpPriority", MENU_PRIORITY_HELP );
    }

}
