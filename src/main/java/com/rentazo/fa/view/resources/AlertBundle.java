/*
 * Supplies the alert window's resources as key/value pairs. For each toolbar id, loadObjects
 * stores a label and an action, and for most ids also an icon path, tooltip, name, hide setting
 * and priority, under keys made of the id plus a suffix such as "Item" or "Action". The id list in
 * toolbarIds, built once in the static initializer, sets which groups appear on the toolbar and in
 * what order. The same method also stores form labels and the column headings of the Basic,
 * Custom, Trendline and Order tables, all held in a table that is static to this class.
 */
package com.rentazo.fa.view.resources;

import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.view.ClearLogAction;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.SoundOptionsAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.fa.view.alert.AlertAdminAction;
import com.rentazo.fa.view.alert.actions.AddAlertAction;
import com.rentazo.fa.view.alert.actions.AlertBasicTableImportAction;
import com.rentazo.fa.view.alert.actions.AlertOptionsAction;
import com.rentazo.fa.view.alert.actions.DeleteAlertAction;
import com.rentazo.fa.view.alert.actions.EditAlertAction;
import com.rentazo.fa.view.alert.actions.PopupBlockerAction;
import com.rentazo.fa.view.alert.actions.SaveAlertAction;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class AlertBundle extends ClassResourceBundle implements TagConstants {

    /**
     * Stored below as the "Name" value of the matching toolbar group; being public, the same
     * string is reachable from other classes, whereas EXPORT is private.
     */
    public static final String ADD = "Add";
    public static final String SAVE = "Save";

    public static final String DELETE = "Delete";

    public static final String EDIT = "Edit";

    public static final String COPY_AND_EDIT = "CopyAndEdit";

    public static final String IMPORT = "Import";

    public static final String CLEAR = "clear";
    public static final String POPUP_BLOCKER = "popup_blocker";

    public static final String LAST_LABEL = "Last: ";
    public static final String VOLUME_LABEL = "Volume: ";

    private static final String EXPORT = "Export";

    /**
     * Stored as both "optionsWindowName" and "helpWindowName".
     */
    private static final String WINDOW_NAME = "Alert";

    private static final String MENU_DISPLAY_ADMIN = "Admin";

    /**
     * Appended to the toolbar id list only when the admin property is set, but "adminName" stores
     * it regardless.
     */
    private static final String MENU_ID_ADMIN = "admin";
    public static final String GREEN_CHECK_ICON = "GreenCheck";

    /**
     * Each value equals the key under which its label text is stored in loadObjects, e.g.
     * SYMBOL_LABEL is the key holding FieldIDBundle.SYMBOL_STRING.
     */
    public static final String SYMBOL_LABEL = "SymbolLabel";
    public static final String ACTION_LABEL = "ActionLabel";

    public static final String TIME_LABEL = "TimeLabel";

    public static final String TYPE_LABEL = "TypeLabel";
    public static final String CRITERIA_LABEL = "CriteriaLabel";

    public static final String ALERT_MESSAGE_LABEL = "AlertMessageLabel";

    /**
     * Space-separated toolbar ids in display order; each id matches the key prefix of a group
     * loaded in loadObjects, e.g. "add" pairs with "addItem" and "addAction". The trailing space
     * lets the static initializer append ids directly, which is also why the field is not final.
     */
    private static String toolbarIds = "add save delete edit import export options sound popupblocker ";

    static {
        // Runs once when the class is initialized, so the system property must be set before then;
        // Boolean.getBoolean is true only when "alert.admin" equals "true", ignoring case. Without
        // it the list ends "sound popupblocker - clear print help"; with it, "admin " is inserted
        // right after "popupblocker".
        if( Boolean.getBoolean("alert.admin")) {
            toolbarIds += MENU_ID_ADMIN + " ";
        }
        toolbarIds += "- clear print help";
    }

    /**
     * Headings reused by several table definitions below; SCHEME_COL is the last column of the
     * Basic, Custom and Trendline tables.
     */
    public static final String SYMBOL_COL = "Symbol";
    public static final String HIGH_COL = "High Alert";
    public static final String LOW_COL = "Low Alert";
    public static final String VOLUME_COL = "Volume Alert";
    public static final String BLOCK_COL = "Block Alert";
    public static final String SCHEME_COL = "Alert Scheme";

    /**
     * Static, so every AlertBundle instance reads and replaces the same table through these
     * accessors.
     */
    protected static Hashtable<String, Object> objectTable;

    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    /**
     * Because the field is static, this swaps the table for all instances at once.
     */
    public void setObjectTable(Hashtable<String, Object> table) {
        objectTable = table;
    }

    @Override
    public void loadObjects() {
        // The value depends on the "alert.admin" property as it stood when the class was
        // initialized.
        loadObject("alertToolBar", toolbarIds);

        // Add, save, delete and edit have no "HideTool" or "Priority" entries, and their images
        // are stored whatever the look and feel, unlike most groups after them.
        loadObject("addItem", "Add");
        loadObject("addImage", "images/SVG/galertadd.svg");
        loadObject("addAction", new AddAlertAction());
        loadObject("addTooltip", "Add Alert");
        loadObject("addName", ADD);

        loadObject("saveItem", "Save");
        loadObject("saveImage", "images/SVG/gsave.svg");
        loadObject("saveAction", new SaveAlertAction());
        loadObject("saveTooltip", "Save All Alerts");
        loadObject("saveName", SAVE);

        loadObject("deleteItem", "Delete");
        loadObject("deleteImage", "images/SVG/gdelete.svg");
        loadObject("deleteAction", new DeleteAlertAction());
        loadObject("deleteTooltip", "Delete Alert");
        loadObject("deleteName", DELETE);

        loadObject("editItem", "Edit");
        loadObject("editImage", "images/SVG/gedit.svg");
        loadObject("editAction", new EditAlertAction());
        loadObject("editTooltip", "Edit Alert");
        loadObject("editName", EDIT);

        loadObject("clearItem", "Clear");

        // When the look-and-feel check is true, no "clearImage" key is stored at all; the same
        // check guards the popup blocker, import, export, sound, print, help and admin images.
        if (!LookAndFeelUtil.isMorganMarketsLAF()) {
            loadObject("clearImage", "images/SVG/gerase.svg");
        }
        loadObject("clearAction", new ClearLogAction());

        loadObject("clearTooltip", "Clear Log");
        loadObject("clearName", CLEAR);
        loadObject("clearHideTool", "AllowHide");
        loadObject("clearPriority", MENU_PRIORITY_CLEAR);

        loadObject("popupblockerItem", "Popup Blocker");

        if (!LookAndFeelUtil.isMorganMarketsLAF()) {
            loadObject("popupblockerImage", "images/SVG/gpopup.svg");
        }
        // Stored unconditionally, so the pressed icon remains even when the look-and-feel check
        // skips the normal image.
        loadObject("popupblockerPressed", "images/SVG/gpopup.svg");
        loadObject("popupblockerAction", new PopupBlockerAction());
        loadObject("popupblockerTooltip", "Block popups");
        loadObject("popupblockerName", POPUP_BLOCKER);
        loadObject("popup_blockerStick", "");
        // Only this group carries an "IsToggle" entry, and its value is a Boolean rather than a
        // string.
        loadObject("popupblockerIsToggle", Boolean.TRUE);
        loadObject("popupblockerHideTool", "AllowHide");
        loadObject("popupblockerPriority", MENU_PRIORITY_POPUP_BLOCK);

        loadObject("importItem", "Import");

        if (!LookAndFeelUtil.isMorganMarketsLAF()) {
            loadObject("importImage", "images/SVG/gimport.svg");
        }
        loadObject("importAction", new AlertBasicTableImportAction());
        loadObject("importTooltip", "Import Alerts");
        loadObject("importName", IMPORT);
        loadObject("importHideTool", "AllowHide");
        loadObject("importPriority", MENU_PRIORITY_IMPORT);

        loadObject("exportItem", "Export");

        if (!LookAndFeelUtil.isMorganMarketsLAF()) {
            loadObject("exportImage", "images/SVG/gexport.svg");
        }
        loadObject("exportAction", new TableExportAction());
        loadObject("exportTooltip", "Export Alerts");
        loadObject("exportName", EXPORT);
        loadObject("exportHideTool", "AllowHide");
        loadObject("exportPriority", MENU_PRIORITY_EXPORT);

        // Options has no tooltip entry, and its name "preferences" is a literal rather than one of
        // the public constants.
        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", new AlertOptionsAction());
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        loadObject("soundItem", "Sound");

        if (!LookAndFeelUtil.isMorganMarketsLAF()) {
            loadObject("soundImage", "images/SVG/gsound.svg");
        }
        loadObject("soundAction", new SoundOptionsAction());
        loadObject("soundTooltip", "Sound");
        loadObject("soundName", "sound");
        loadObject("soundHideTool", "AllowHide");
        loadObject("soundPriority", MENU_PRIORITY_SOUND);

        loadObject("SoundSetting", "AlertSound");

        loadObject("CustomType", "Custom");
        loadObject("BasicType", "Basic");

        loadObject("SymbolLabel", FieldIDBundle.SYMBOL_STRING);
        loadObject("ActionLabel", "Action");
        loadObject("TimeLabel", "Time");
        loadObject("CriteriaLabel", "Criteria");
        loadObject("TypeLabel", "Type");
        loadObject("AlertMessageLabel", "Alert Message");

        // Each table is described by a prefix, entries keyed by prefix plus a zero-based index,
        // and a count stored as a string: "BasicViewColumnNum" is "6" because indices 0 to 5
        // exist. Adding a column means adding the next index and raising the count to match.
        loadObject("BasicPrefix", "BasicViewColumn");
        loadObject("BasicViewColumn0", SYMBOL_COL);
        loadObject("BasicViewColumn1", HIGH_COL);
        loadObject("BasicViewColumn2", LOW_COL);
        loadObject("BasicViewColumn3", VOLUME_COL);
        loadObject("BasicViewColumn4", BLOCK_COL);
        loadObject("BasicViewColumn5", SCHEME_COL);
        loadObject("BasicViewColumnNum", "6");

        // Three entries, indices 0 to 2, so the count below is "3".
        loadObject("CustomPrefix", "CustomViewColumn");
        loadObject("CustomViewColumn0", SYMBOL_COL);
        loadObject("CustomViewColumn1", "Alert Criteria");
        loadObject("CustomViewColumn2", SCHEME_COL);
        loadObject("CustomViewColumnNum", "3");

        loadObject("TrendlinePrefix", "TrendlineViewColumn");
        loadObject("TrendlineViewColumn0", SYMBOL_COL);
        loadObject("TrendlineViewColumn1", "Time Frame");
        loadObject("TrendlineViewColumn2", "Type");
        loadObject("TrendlineViewColumn3", "Coordinates");
        loadObject("TrendlineViewColumn4", "Trigger Point");
        loadObject("TrendlineViewColumn5", SCHEME_COL);
        loadObject("TrendlineViewColumnNum", "6");

        // The order table uses its own literal headings rather than the shared column constants,
        // and has seven entries, indices 0 to 6.
        loadObject("OrderPrefix", "OrderViewColumn");
        loadObject("OrderViewColumn0", "Name");
        loadObject("OrderViewColumn1", "Message");
        loadObject("OrderViewColumn2", "Criteria");
        loadObject("OrderViewColumn3", "Scheme");
        loadObject("OrderViewColumn4", "Symbol");
        loadObject("OrderViewColumn5", "Type");
        loadObject("OrderViewColumn6", "Group");
        loadObject("OrderViewColumnNum", "7");

        loadObject("printItem", "Print");

        if (!LookAndFeelUtil.isMorganMarketsLAF()) {
            loadObject("printImage", "images/SVG/gprint.svg");
        }
        loadObject("printAction", new PrintAction());

        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);

        if (!LookAndFeelUtil.isMorganMarketsLAF()) {
            loadObject("helpImage", "images/SVG/gquestion.svg");
        }
        loadObject("helpAction", new HelpAction());
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);

        // The admin group is loaded even when "admin" is absent from the toolbar list; it has no
        // tooltip or priority entry.
        loadObject("adminItem", MENU_DISPLAY_ADMIN);
        loadObject("adminName", MENU_ID_ADMIN);

        if (!LookAndFeelUtil.isMorganMarketsLAF()) {
            loadObject("adminImage", "images/SVG/redastrisk.svg");
        }

        // Rollover and pressed images are always stored, even when the look-and-feel check skips
        // "adminImage".
        loadObject("adminRollover", "images/SVG/redastrisk.svg");
        loadObject("adminPressed", "images/SVG/redastrisk.svg");

        loadObject("adminAction", new AlertAdminAction());
        loadObject("adminHideTool", "AllowHide");
    }

}
