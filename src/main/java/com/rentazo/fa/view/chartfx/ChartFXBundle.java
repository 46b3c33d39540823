/*
 * Supplies entries for the chart window's tools and menu items: labels, SVG icon paths, action
 * objects, tooltips, names, toggle flags, hide-tool settings and priorities. Each tool's keys
 * share one prefix joined to a suffix such as Item, Image, Action, Tooltip, Name, IsToggle,
 * HideTool or Priority. The chartToolBar entry is a space-separated list of such prefixes.
 * loadObjects makes all the inherited loadObject calls, and the table they belong to is kept in a
 * static field through the get and set overrides.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.chart.AddChartAction;
import com.rentazo.fa.view.chart.AddSymbolAction;
import com.rentazo.fa.view.chart.SpreadChartAction;
import com.rentazo.fa.view.chart.ViewNormalChartAction;
import com.rentazo.fa.view.chartfx.actions.ShowFullDataRangeAction;
import com.rentazo.fa.view.chartfx.actions.ZoomInAction;
import com.rentazo.fa.view.chartfx.actions.ZoomOutAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class ChartFXBundle extends ClassResourceBundle {


    /**
     * These tool names are stored as the Name values of their tools, so other code can compare
     * against the constants instead of repeating the strings.
     */
    public static final String FTREND_LINE = "ftrendline";
    public static final String TREND_LINE = "trendline";
    public static final String TRUNCATED_TREND_LINE = "truncatedtrendline";
    public static final String SELECTION = "selection";
    public static final String TABULAR = "tabular";

    /**
     * Stored as spreadName; it is capitalised, unlike the lowercase names above.
     */
    public static final String SPREAD = "Spread";

    /**
     * Stored under both optionsWindowName and helpWindowName.
     */
    private static final String WINDOW_NAME = "Chart";
    /**
     * Each of these equals a prefix in the chartToolBar list; ZOOMIN and ZOOMOUT are also the
     * values stored as zoominName and zoomoutName.
     */
    public static final String ZOOMIN = "zoomin";
    public static final String ZOOMOUT = "zoomout";
    public static final String VIEWALL = "viewall";
    /**
     * These spell the toolbar prefixes, while the makedefaultName and removedefaultName entries
     * hold the different strings MakeDefault and RemoveDefault.
     */
    private static final String MAKE_DEFAULT = "makedefault";
    private static final String REMOVE_DEFAULT = "removedefault";

    /**
     * Static, so every ChartFXBundle shares one table; it starts as null, and a setObjectTable
     * call on any instance replaces it for all of them.
     */
    protected static Hashtable<String, Object> objectTable;

    /**
     * Returns the shared static table, not a per-instance copy.
     */
    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        ChartFXBundle.objectTable = objectTable;
    }

    /**
     * To add a tool, add a block with a new prefix and the suffixes it needs; to place it in the
     * chart toolbar list, also add its prefix to the chartToolBar string.
     */
    @Override
    public void loadObjects() {

        // toolbar
        loadObject("chartToolBar", "zoomin zoomout viewall makedefault removedefault options");

        // add chart (a menu item)
        loadObject("addItem", "Add Pane");
        // Add Pane is the same label ChartContextMenu gives its own item, but this entry's action
        // is AddChartAction rather than FXChartPanel.addPane.
        loadObject("addImage", "images/SVG/plus.svg");
        loadObject("addAction", new AddChartAction());
        loadObject("addTooltip", "Add Another Chart to This Window");
        loadObject("addHideTool", "AllowHide");
        // The priority constants are inherited from the base bundle; only options, viewall,
        // viewnormal, the two default tools, print, help and add get one.
        loadObject("addPriority", MENU_PRIORITY_ADD_PANE);

        //Zoom In Tool
        loadObject("zoominItem", "Zoom In");
        // Using the constant keeps the stored name equal to the zoomin prefix in the chartToolBar
        // list.
        loadObject("zoominName", ZOOMIN);
        loadObject("zoominImage", "images/SVG/gexpand.svg");
        loadObject("zoominAction", new ZoomInAction());
        loadObject("zoominTooltip", "Zoom In");
        // The zoom tools and viewall use lockWindowToolBar as their HideTool value; most other
        // tools use AllowHide.
        loadObject("zoominHideTool", "lockWindowToolBar");

        //Zoom Out Tool
        loadObject("zoomoutItem", "Zoom Out");
        loadObject("zoomoutName", ZOOMOUT);
        loadObject("zoomoutImage", "images/SVG/gcondense.svg");
        loadObject("zoomoutAction", new ZoomOutAction());
        loadObject("zoomoutTooltip", "Zoom Out");
        loadObject("zoomoutHideTool", "lockWindowToolBar");

        //Add Symbol Overlay tool
        loadObject("addSymbolItem", "Add Symbol Overlay");
        loadObject("addSymbolImage", "images/SVG/gaddsym.svg");
        // Add Symbol is a toggle with two tooltips: Tooltip words the add case and Tooltip2 the
        // remove case.
        loadObject("addSymbolAction", new AddSymbolAction());
        loadObject("addSymbolTooltip", "Add Symbol Overlay to the Chart");
        loadObject("addSymbolTooltip2", "Remove Symbol Overlay from the Chart");
        loadObject("addSymbolIsToggle", Boolean.TRUE);
        loadObject("addSymbolHideTool", "AllowHide");

        //Options
        loadObject("optionsItem", "Preferences");
        // The name is preferences, which differs from the options prefix listed in chartToolBar.
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        // FXChartOptionAction is in this package, unlike most actions here, which come from the
        // wider view packages.
        loadObject("optionsAction", new FXChartOptionAction());
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        //View All tool
        loadObject("viewallItem", "View All");
        loadObject("viewallImage", "images/SVG/layout.svg");
        loadObject("viewallAction", new ShowFullDataRangeAction());
        loadObject("viewallTooltip", "View all the Data Points on the Chart");
        loadObject("viewallHideTool", "lockWindowToolBar");
        // View All and View Normal sit at MENU_PRIORITY_PREF plus one and plus two, right after
        // the options entry's priority.
        loadObject("viewallPriority", MENU_PRIORITY_PREF + 1);

        //View Normal tool
        loadObject("viewnormalItem", "View Normal");
        loadObject("viewnormalImage", "images/SVG/single.svg");
        loadObject("viewnormalAction", new ViewNormalChartAction());
        loadObject("viewnormalTooltip", "View Some of the Data Points on the Chart");
        loadObject("viewnormalHideTool", "AllowHide");
        loadObject("viewnormalPriority", MENU_PRIORITY_PREF + 2);

        //Tabular chart tool
        loadObject("tabularItem", "Tabular Chart Info");
        // Tabular reuses the plus.svg icon that the add entry also uses.
        loadObject("tabularImage", "images/SVG/plus.svg");
        loadObject("tabularTooltip", "Show Tabular Status Information at Cursor Location");
        // The tabular, selection, trend-line, truncated, Fibonacci and spread entries are toggles
        // named through the class constants.
        loadObject("tabularName", ChartFXBundle.TABULAR);
        loadObject("tabularIsToggle", Boolean.TRUE);

        //Draw Selection tool
        loadObject("selectionItem", "Select Trend Line");
        loadObject("selectionImage", "images/SVG/gselectiontool.svg");
        loadObject("selectionTooltip", "Select a Trend Line for Editing");
        loadObject("selectionName", SELECTION);
        loadObject("selectionIsToggle", Boolean.TRUE);

        //Draw Trend tool
        loadObject("trendlineItem", "Draw an Extended Trend Line");
        loadObject("trendlineImage", "images/SVG/gtrendtool.svg");
        loadObject("trendlineTooltip", "Draw an Extended Trend Line");
        loadObject("trendlineName", ChartFXBundle.TREND_LINE);
        loadObject("trendlineIsToggle", Boolean.TRUE);

        // Draw truncated trend tool
        loadObject("truncatedtrendlineItem", "Draw Trend Line");
        loadObject("truncatedtrendlineImage", "images/SVG/gtrunctrendtool.svg");
        loadObject("truncatedtrendlineTooltip", "Draw a Truncated Trend Line");
        loadObject("truncatedtrendlineName", TRUNCATED_TREND_LINE);
        loadObject("truncatedtrendlineIsToggle", Boolean.TRUE);
        loadObject("truncatedtrendlineHideTool", "AllowHide");

        // Draw Fibonacci trend tool
        loadObject("ftrendlineItem", "Draw Fibonacci Trend Line");
        // Each drawing tool has its own icon, and each is a toggle.
        loadObject("ftrendlineImage", "images/SVG/gftrendtool.svg");
        loadObject("ftrendlineTooltip", "Draw a Fibonacci Trend Line");
        loadObject("ftrendlineName", FTREND_LINE);
        loadObject("ftrendlineIsToggle", Boolean.TRUE);
        loadObject("ftrendlineHideTool", "AllowHide");

        //Make Default tool
        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new  MakeDefaultAction());
        loadObject("makedefaultTooltip", "Make All New Chart Windows Like This One (Ctr-Alt-S)");
        // The stored name MakeDefault differs in case from the makedefault prefix used in the
        // toolbar list.
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        //Remove Default tool
        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new  RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the Default Chart Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        //Link symbol to other window tool
        loadObject("linkItem", "Link Window");
        loadObject("linkImage", "images/SVG/gchain.svg");
        // linkSelected holds a second icon beside linkImage, and linkAction is a fully qualified
        // class name string rather than an action instance like the other Action entries.
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        loadObject("linkAction", "com.rentazo.fa.view.LinkAction");
        loadObject("linkTooltip", "Link Window");
        loadObject("linkName", "link");

        // A spread chart
        loadObject("spreadItem", "Spread chart");
        // The spread entry is a toggle; SpreadChartAction is shared with the non-FX chart package.
        loadObject("spreadAction", new SpreadChartAction());
        loadObject("spreadTooltip", "Select to Create a Spread Chart");
        loadObject("spreadName", SPREAD);
        loadObject("spreadIsToggle", Boolean.TRUE);
        loadObject("spreadHideTool", "AllowHide");

        // Print One
        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        // Print and help each take their own priority constant, as the two default tools do.
        loadObject("printAction", new  PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        // Help
        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        // Help stores WINDOW_NAME under helpWindowName, as options does.
        loadObject("helpAction", new  HelpAction());
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
