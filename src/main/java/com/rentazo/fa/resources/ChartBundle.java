/*
 * Supplies the chart window's commands as flat key/value entries, each key built from a command
 * name plus an attribute suffix such as Item, Image, Action, Tooltip, HideTool, Name, IsToggle or
 * Priority. loadObjects registers the chartToolBar command list first, then one group of entries
 * per command. Several Name entries store the public constants declared at the top, and options
 * and help share the private window name. As in the other bundles, the entries sit in a static
 * Hashtable shared by all instances and accessed through getObjectTable and setObjectTable.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.chart.AddChartAction;
import com.rentazo.fa.view.chart.AddSymbolAction;
import com.rentazo.fa.view.chart.ChartOptionAction;
import com.rentazo.fa.view.chart.CondenseChartAction;
import com.rentazo.fa.view.chart.ExpandChartAction;
import com.rentazo.fa.view.chart.SpreadChartAction;
import com.rentazo.fa.view.chart.ViewAllChartAction;
import com.rentazo.fa.view.chart.ViewNormalChartAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Command Attributes for chart toolbars
 */

public class ChartBundle extends ClassResourceBundle {
    /**
     * The four drawing-tool constants are the values stored under ftrendlineName, trendlineName,
     * truncatedtrendlineName and selectionName. Comparing a stored name with these constants
     * matches the value that loadObjects registered.
     */
    public static final String FTREND_LINE = "ftrendline";
    public static final String TREND_LINE = "trendline";
    public static final String TRUNCATED_TREND_LINE = "truncatedtrendline";
    public static final String SELECTION = "selection";

    /**
     * TABULAR and SPREAD are the values stored under tabularName and spreadName.
     */
    public static final String TABULAR = "tabular";
    public static final String SPREAD = "Spread";
    /**
     * Private, so it is used only as the value of optionsWindowName and helpWindowName.
     */
    private static final String WINDOW_NAME = "Chart";

    /**
     * EXPAND and CONDENSE are the values stored under expandName and condenseName.
     */
    public static final String EXPAND = "expand";
    public static final String CONDENSE = "condense";

    /**
     * Static, so it is shared by every ChartBundle instance. It has no initializer and stays null
     * until setObjectTable runs.
     */
    protected static Hashtable<String, Object> objectTable;

    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    /**
     * An instance method that writes a static field, so a call through one instance replaces the
     * table for all ChartBundle instances.
     */
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        ChartBundle.objectTable = objectTable;
    }

    public void loadObjects() {

        // The toolbar list is split on spaces. Each token other than "-" (add, viewall,
        // viewnormal, print and help) matches the prefix of an entry group below, so a toolbar
        // command needs entries under that same prefix.
        loadObject("chartToolBar", "add - viewall viewnormal print help");

        loadObject("addItem", "Add Pane");
        loadObject("addImage", "images/SVG/gadd.svg");
        loadObject("addAction", new AddChartAction());
        loadObject("addTooltip", "Add Another Chart to This Window");
        loadObject("addHideTool", "AllowHide");
        // MENU_PRIORITY_ADD_PANE and the other MENU_PRIORITY_ constants are not declared in this
        // class and come from ClassResourceBundle.
        loadObject("addPriority", MENU_PRIORITY_ADD_PANE);

        loadObject("expandItem", "Expand Chart");
        loadObject("expandName", EXPAND);
        loadObject("expandImage","images/SVG/gexpand.svg");
        loadObject("expandAction", new ExpandChartAction());
        loadObject("expandTooltip", "Expand Chart");
        loadObject("expandHideTool", "AllowHide");

        loadObject("condenseItem", "Condense Chart");
        loadObject("condenseName", CONDENSE);
        loadObject("condenseImage","images/SVG/gcondense.svg");
        loadObject("condenseAction", new CondenseChartAction());
        loadObject("condenseTooltip", "Condense Chart");
        loadObject("condenseHideTool", "AllowHide");


        loadObject("addSymbolItem", "Add Symbol Overlay");
        loadObject("addSymbolImage", "images/SVG/gaddsym.svg");
        loadObject("addSymbolAction", new AddSymbolAction());
        loadObject("addSymbolTooltip", "Add Symbol Overlay to the Chart");
        // addSymbol is a toggle with two tooltips: the first holds the add wording and Tooltip2
        // the remove wording.
        loadObject("addSymbolTooltip2", "Remove Symbol Overlay from the Chart");
        loadObject("addSymbolIsToggle", Boolean.TRUE);
        loadObject("addSymbolHideTool", "AllowHide");

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage","images/SVG/goptions.svg");
        loadObject("optionsAction", new ChartOptionAction());
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        loadObject("viewallItem", "View All");
        loadObject("viewallImage", "images/SVG/layout.svg");
        loadObject("viewallAction", new ViewAllChartAction());
        loadObject("viewallTooltip", "View all the Data Points on the Chart");
        loadObject("viewallHideTool", "AllowHide");
        // The value is computed rather than read from a constant: viewall gets MENU_PRIORITY_PREF
        // plus 1 and viewnormal plus 2, both autoboxed to Integer. If MENU_PRIORITY_PREF were 10,
        // they would get 11 and 12.
        loadObject("viewallPriority", (MENU_PRIORITY_PREF.intValue() + 1));

        loadObject("viewnormalItem", "View Normal");
        loadObject("viewnormalImage", "images/SVG/single.svg");
        loadObject("viewnormalAction", new ViewNormalChartAction());
        loadObject("viewnormalTooltip", "View Some of the Data Points on the Chart");
        loadObject("viewnormalHideTool", "AllowHide");
        loadObject("viewnormalPriority", (MENU_PRIORITY_PREF.intValue() + 2));


        // The tabular, selection and drawing-tool groups register no Action entry. They carry only
        // a label, an image, a tooltip, a Name constant and the IsToggle flag.
        loadObject("tabularItem", "Tabular Chart Info");
        loadObject("tabularImage","images/SVG/plus.svg");
        loadObject("tabularTooltip", "Show Tabular Status Information at Cursor Location");
        loadObject("tabularName", TABULAR);
        loadObject("tabularIsToggle", Boolean.TRUE);


        loadObject("selectionItem", "Select Trend Line");
        loadObject("selectionImage", "images/SVG/gselectiontool.svg");
        loadObject("selectionTooltip", "Select a Trend Line for Editing");
        loadObject("selectionName", SELECTION);
        loadObject("selectionIsToggle", Boolean.TRUE);

        // The trend-line tools are all toggles. Each one's Name entry uses the matching constant
        // declared above.
        loadObject("trendlineItem", "Draw an Extended Trend Line");
        loadObject("trendlineImage", "images/SVG/gtrendtool.svg");
        loadObject("trendlineTooltip", "Draw an Extended Trend Line");
        loadObject("trendlineName", TREND_LINE);
        loadObject("trendlineIsToggle", Boolean.TRUE);

        loadObject("truncatedtrendlineItem", "Draw Trend Line");
        loadObject("truncatedtrendlineImage", "images/SVG/gtrunctrendtool.svg");
        loadObject("truncatedtrendlineTooltip", "Draw a Truncated Trend Line");
        loadObject("truncatedtrendlineName", TRUNCATED_TREND_LINE);
        loadObject("truncatedtrendlineIsToggle", Boolean.TRUE);
        loadObject("truncatedtrendlineHideTool", "AllowHide");

        loadObject("ftrendlineItem", "Draw Fibonacci Trend Line");
        loadObject("ftrendlineImage", "images/SVG/gftrendtool.svg");
        loadObject("ftrendlineTooltip", "Draw a Fibonacci Trend Line");
        loadObject("ftrendlineName", FTREND_LINE);
        loadObject("ftrendlineIsToggle", Boolean.TRUE);
        loadObject("ftrendlineHideTool", "AllowHide");

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new MakeDefaultAction());
        loadObject("makedefaultTooltip", "Make All New Chart Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the Default Chart Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        // The link group stores a second image under linkSelected. Its Action value is a fully
        // qualified class name as a String, while every other Action in this method is an instance
        // created here.
        loadObject("linkItem", "Link Window");
        loadObject("linkImage", "images/SVG/gchain.svg");
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        loadObject("linkAction", "com.rentazo.fa.view.LinkAction");
        loadObject("linkTooltip", "Link Window");
        loadObject("linkName", "link");

        // spread registers no Image entry, unlike the other command groups with an action.
        loadObject("spreadItem", "Spread chart");
        loadObject("spreadAction", new SpreadChartAction());
        loadObject("spreadTooltip", "Select to Create a Spread Chart");
        loadObject("spreadName", SPREAD);
        loadObject("spreadIsToggle", Boolean.TRUE);
        loadObject("spreadHideTool", "AllowHide");

        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", new PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        // help reuses WINDOW_NAME through helpWindowName, as options does.
        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage","images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);

    }
}
