/*
 * Loads the toolbar resources for the pretrade window as key/value entries: a toolbar layout
 * string of space-separated item ids, and entries for each item keyed by id plus a suffix such as
 * Item, Image, Action, Tooltip, Name, HideTool or Priority. The export item appears in the layout
 * only when the system property pretrade.export is true, but its entries are loaded in either
 * case. objectTable is static, so every instance shares one table.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.oe.pretrade.debug.ExportPretradeStrategiesAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

@SuppressWarnings({"UNUSED_SYMBOL", "HardCodedStringLiteral"})
public class PretradeBundle extends ClassResourceBundle {

    // The public constants are the values stored under each Name key; the private ids are the key
    // prefixes and the toolbar tokens.
    public static final String OPTIONS = "Preferences";
    public static final String MAKEDEFAULT = "MakeDefault";
    public static final String REMOVEDEFAULT = "RemoveDefault";
    public static final String DISPLAYCOST = "DisplayCost";

    private static final String MAKEDEFAULT_ID = "makedefault";
    private static final String DISPLAYCOST_ID = "displaycost";
    private static final String REMOVEDEFAULT_ID = "removedefault";
    private static final String OPTIONS_ID = "options";

    // Static, so setObjectTable on any instance replaces the table for all of them.
    protected static Hashtable<String, Object> objectTable;

    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    public void setObjectTable(Hashtable<String, Object> objectTable) {
        PretradeBundle.objectTable = objectTable;
    }

    protected void loadObjects() {
        // Boolean.getBoolean reads the system property and is true only when its value is "true",
        // ignoring case, for example with -Dpretrade.export=true.
        if (Boolean.getBoolean("pretrade.export")) {
            // The tokens here must match the id prefixes of the entries below, or the toolbar has
            // no resources for that item.
            loadObject("preTradeToolBar", "- " + OPTIONS_ID + " " + DISPLAYCOST_ID + " " + MAKEDEFAULT_ID + " " + REMOVEDEFAULT_ID + " export");
        } else {
            loadObject("preTradeToolBar", "- " + OPTIONS_ID + " " + DISPLAYCOST_ID + " " + MAKEDEFAULT_ID + " " + REMOVEDEFAULT_ID);
        }

        // Keys join the id and a suffix, for example "makedefault" + "Item" gives
        // "makedefaultItem".
        loadObject(MAKEDEFAULT_ID + "Item", "Make Default");
        loadObject(MAKEDEFAULT_ID + "Image", "images/SVG/gmakedefault.svg");
        loadObject(MAKEDEFAULT_ID + "Action", new MakeDefaultAction());
        loadObject(MAKEDEFAULT_ID + "Tooltip", "Make all new Pretrade windows like this one");
        loadObject(MAKEDEFAULT_ID + "Name", MAKEDEFAULT);
        loadObject(MAKEDEFAULT_ID + "HideTool", "AllowHide");
        loadObject(MAKEDEFAULT_ID + "Priority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject(REMOVEDEFAULT_ID + "Item", "Clear Default");
        loadObject(REMOVEDEFAULT_ID + "Image", "images/SVG/gcleardefault.svg");
        loadObject(REMOVEDEFAULT_ID + "Action", new RemoveDefaultAction());
        loadObject(REMOVEDEFAULT_ID + "Tooltip", "Clear the default Pretrade window");
        loadObject(REMOVEDEFAULT_ID + "Name", REMOVEDEFAULT);
        loadObject(REMOVEDEFAULT_ID + "HideTool", "AllowHide");
        loadObject(REMOVEDEFAULT_ID + "Priority", MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject(DISPLAYCOST_ID + "Item", "Display");
        loadObject(DISPLAYCOST_ID + "Image", "images/SVG/cps.svg");
        // The Selected image goes with the IsToggle flag below; PretradeDisplayAction reads the
        // toggle's selected state as the basis-point setting.
        loadObject(DISPLAYCOST_ID + "Selected", "images/SVG/bps.svg");
        loadObject(DISPLAYCOST_ID + "Action", new PretradeDisplayAction());
        loadObject(DISPLAYCOST_ID + "IsToggle", Boolean.TRUE);
        loadObject(DISPLAYCOST_ID + "Tooltip", "Set Display Format");
        loadObject(DISPLAYCOST_ID + "Name", DISPLAYCOST);

        loadObject(OPTIONS_ID + "Item", OPTIONS);
        loadObject(OPTIONS_ID + "Image", "images/SVG/goptions.svg");
        loadObject(OPTIONS_ID + "Action", new PretradeOptionsAction());
        loadObject(OPTIONS_ID + "Tooltip", "Pretrade Preferences");
        loadObject(OPTIONS_ID + "Name", OPTIONS);
        loadObject(OPTIONS_ID + "HideTool", "AllowHide");
        loadObject(OPTIONS_ID + "Priority", MENU_PRIORITY_PREF);

        //only used in development
        loadObject("exportItem", "Export");
        // These entries load even when the property is off; the export tool reaches the toolbar
        // only through the token added in the branch above.
        loadObject("exportImage", "images/SVG/gexport.svg");
        loadObject("exportAction", new ExportPretradeStrategiesAction());
        loadObject("exportTooltip", "NOT A PRODUCTION FEATURE - DEBUG ONLY");
        loadObject("exportName", "export");
        loadObject("exportHideTool", "AllowHide");
        loadObject("exportPriority", MENU_PRIORITY_EXPORT);

    }
}
