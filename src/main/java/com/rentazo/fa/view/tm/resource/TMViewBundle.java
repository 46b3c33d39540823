/*
 * Supplies the trade manager window's text constants and a keyed table of toolbar and menu
 * entries. Each tool is described by a group of entries whose keys share a prefix, such as
 * refreshItem, refreshImage, refreshAction and refreshPriority, which hold its label, icon path,
 * action object, tooltip, name and priority. The space-separated tool list stored under CBToolBar
 * names prefixes in that table. loadObjects fills the table, and the table itself lives in a
 * static field that setObjectTable writes and getObjectTable reads.
 */
package com.rentazo.fa.view.tm.resource;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.AdhocReportsAction;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.fa.view.oe.consolidator.actions.CBTableImportAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBColumnFilterCueAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateBuyTargetAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateSellTargetAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBHideShelfAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBShowAccountAction;
import com.rentazo.fa.view.tm.action.TMFieldsAction;
import com.rentazo.fa.view.tm.action.TMPreferencesAction;
import com.rentazo.fa.view.tm.action.TMRefreshAction;
import com.rentazo.fa.view.tm.action.TMTargetNotifyAction;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;

import java.text.MessageFormat;
import java.util.Hashtable;

public class TMViewBundle extends ClassResourceBundle {
	/**
	 * Strings come from the trade manager language bundle. The handle is resolved once, when the
	 * class is initialised, and supplies the window title and the view button text.
	 */
	private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

	// general stuff
	public static final String EMPTY = "";
	/**
	 * These are separator pieces for building display text. DECIMAL and DOT below hold the same
	 * period character.
	 */
	public static final String SPACE = " ";
	public static final String COMMA = ",";
	public static final String SEP = "|";
	public static final String DASH = "-";
	public static final String DECIMAL = ".";
	public static final String PERCENT = "%";

	public static final String TRUE_UP = "True-Up";
	/**
	 * It is built by concatenation, so it reads "% of ADV".
	 */
	public static final String PERCENT_ADV = PERCENT + " of ADV";
	public static final String DOT = ".";
	/**
	 * It starts with a space so it can be appended straight after another word; for example,
	 * "Price" + ORIGINAL gives "Price Original".
	 */
	public static final String ORIGINAL = SPACE + "Original";

	// constants
	public static final String HIDE_OMTOOLS = "Hide Order Management Tools";
	public static final String SHOW_OMTOOLS = "Show Order Management Tools";
	/**
	 * This is a plain label, not a format pattern, and the dollar sign is literal.
	 */
	public static final String TARGET_QTY_CALC = "$ Value";
	public static final String REFRESH_TOOLTIP = "Refresh Trade Manager Window";
	/**
	 * MENU_REPORTS, HIDE_SHELF and COLUMN_FILTER_CUE are also stored as the name entries of their
	 * tools in loadObjects, so changing one changes that stored name.
	 */
	public static final String MENU_REPORTS = "reports";
	/**
	 * It serves as both the item label and the name entry of the target notify tool.
	 */
	public static final String MENU_TARGET_NOTIFY = "Target Notify";
	public static final String HIDE_SHELF = "hide";
	public static final String COLUMN_FILTER_CUE = "columnFilterCue";

	/**
	 * The field is static, so every instance shares one table. A setObjectTable call on any
	 * instance replaces what all of them return, and getObjectTable returns null until the first
	 * set.
	 */
	private static Hashtable<String, Object> objectTable;

	/**
	 * It is looked up once at class initialisation and stored as the window name entry of both the
	 * preferences tool and the help tool.
	 */
	private static final String WINDOW_NAME = STRINGS.getResourceString("tm.title");

	// the import tool is left out when feature 78 is enabled
	private static final String TOOLBAR_RESOURCES = MessageFormat.format(
			"- {0} export options fields makedefault removedefault reports print help hide columnFilterCue targetNotify",
			(TMProperties.isFeatureEnabled(Integer.valueOf(78)) 
					? EMPTY : "import"));
	
	/**
	 * The key for accessing the text for the "View:" button.
	 */
	public static final String SHOW_TAB_ID = "button.new.view";
	/**
	 * The label/text for the "View:" button.
	 */
	public static final String SHOW_TAB_TEXT = STRINGS.getString(SHOW_TAB_ID);

	
	/**
	 * It returns the shared static table, not a per-instance one.
	 */
	@Override
	public Hashtable<String, Object> getObjectTable() {
		return objectTable;
	}

	/**
	 * The int priority constants and the computed column filter priority are autoboxed when stored
	 * as table objects, which is why the boxing warning is suppressed.
	 */
	@SuppressWarnings("boxing")
	@Override
	protected void loadObjects() {
		// The tool list is fixed when the class initialises, because the feature check in
		// TOOLBAR_RESOURCES runs only once, so toggling the feature later leaves it unchanged.
		// With the feature on, the placeholder is empty and leaves two spaces after the leading
		// dash; with it off, the list reads "- import export options ...". Each name, such as
		// "makedefault" or "targetNotify", matches the key prefix of one tool group below.
		loadObject("CBToolBar", TOOLBAR_RESOURCES);

		// The link item
		loadObject("linkItem", "Link Window");
		loadObject("linkImage", "images/SVG/gchain.svg");
		loadObject("linkSelected", "images/SVG/gchainbroken.svg");
		// A new action object is created on every loadObjects call and stored directly in the
		// table.
		loadObject("linkAction", new LinkAction());
		loadObject("linkTooltip", "Link Window");
		loadObject("linkName", "link");

		// The refresh item
		loadObject("refreshItem", "Refresh Accounts");
		loadObject("refreshImage", "images/SVG/grefresh.svg");
		loadObject("refreshAction", new TMRefreshAction());
		loadObject("refreshTooltip", REFRESH_TOOLTIP);
		loadObject("refreshName", "refresh");
		loadObject("refreshPriority", MENU_PRIORITY_REFRESH);

		// The buy item
		loadObject("buyItem", "Buy");
		loadObject("buyName", "buy");
		loadObject("buyAction", new CBCreateBuyTargetAction());
		loadObject("buyTooltip", "Create a Buy Target");
		loadObject("buyPriority", MENU_PRIORITY_BUY);

		// The sell item
		loadObject("sellItem", "Sell");
		loadObject("sellName", "sell");
		loadObject("sellAction", new CBCreateSellTargetAction());
		loadObject("sellTooltip", "Create a Sell Target");
		loadObject("sellPriority", MENU_PRIORITY_SELL);

		// The import item
		loadObject("importItem", "Import");
		loadObject("importName", "Import");
		loadObject("importImage", "images/SVG/gimport.svg");
		loadObject("importAction", new CBTableImportAction());
		loadObject("importTooltip", "Import Table Data");
		loadObject("importHideTool", "AllowHide");
		loadObject("importPriority", MENU_PRIORITY_IMPORT);

		// The export item
		loadObject("exportItem", "Export");
		loadObject("exportName", "Export");
		loadObject("exportImage", "images/SVG/gexport.svg");
		loadObject("exportAction", new TableExportAction());
		loadObject("exportTooltip", "Export Table Data");
		loadObject("exportHideTool", "AllowHide");
		loadObject("exportPriority", MENU_PRIORITY_EXPORT);

		// The reports item
		loadObject("reportsItem", "Reports");
		loadObject("reportsImage", "images/SVG/glist.svg");
		loadObject("reportsAction", new AdhocReportsAction());
		loadObject("reportsTooltip", "Reports");
		loadObject("reportsName", MENU_REPORTS);
		loadObject("reportsHideTool", "AllowHide");
		loadObject("reportsPriority", MENU_PRIORITY_REPORT);

		// Target Notify icon
		loadObject("targetNotifyItem", MENU_TARGET_NOTIFY);
		loadObject("targetNotifyImage", "images/SVG/target.svg");
		loadObject("targetNotifyAction", new TMTargetNotifyAction());
		loadObject("targetNotifyTooltip", "Open Target Notify Window");
		loadObject("targetNotifyName", MENU_TARGET_NOTIFY);
		loadObject("targetNotifyHideTool", "AllowHide");
		loadObject("targetNotifyPriority", MENU_PRIORITY_TARGET_NOTIFY);

		// The preferences item
		loadObject("optionsItem", "Preferences");
		loadObject("optionsName", "preferences");
		loadObject("optionsWindowName", WINDOW_NAME);
		loadObject("optionsImage", "images/SVG/goptions.svg");
		loadObject("optionsAction", new TMPreferencesAction());
		loadObject("optionsHideTool", "AllowHide");
		loadObject("optionsPriority", MENU_PRIORITY_PREF_TM);

		// The fields selector item
		loadObject("fieldsItem", "Select Fields");
		loadObject("fieldsImage", "images/SVG/gfields.svg");
		loadObject("fieldsAction", new TMFieldsAction());
		loadObject("fieldsTooltip", "Add or Delete Fields\nfrom the Window");
		loadObject("fieldsName", "fields");
		loadObject("fieldsHideTool", "AllowHide");
		loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

		// makeDefault icon
		loadObject("makedefaultItem", "Make Default");
		loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
		loadObject("makedefaultAction", new MakeDefaultAction());
		loadObject("makedefaultTooltip", "Make All New Trade Manager Window Settings Like This One (Ctr-Alt-S)");
		loadObject("makedefaultName", "MakeDefault");
		loadObject("makedefaultHideTool", "AllowHide");
		loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

		// removedefault icon
		loadObject("removedefaultItem", "Clear Default");
		loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
		loadObject("removedefaultAction", new RemoveDefaultAction());
		loadObject("removedefaultTooltip", "Clear the Default Trade Manager Window Settings");
		loadObject("removedefaultName", "RemoveDefault");
		loadObject("removedefaultHideTool", "AllowHide");
		loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

		// The hide item

		loadObject("hideItem", "Hide/Show Shelf");
		// This key uses the lower-case "hide" prefix, like the other tools' name keys. Lookups must
		// match that case exactly.
		loadObject("hideName", HIDE_SHELF);
		loadObject("hideImage", "images/SVG/go-top.svg");
		// Boolean.TRUE under hideIsToggle marks the hide tool as a toggle. The column filter cue
		// tool is the only other group with an IsToggle key.
		loadObject("hideIsToggle", Boolean.TRUE);
		loadObject("hideAction", new CBHideShelfAction());
		loadObject("hideTooltip", HIDE_OMTOOLS);
		loadObject("hideHideTool", "AllowHide");
		loadObject("hidePriority", MENU_PRIORITY_HIDE);

		// use same image as Hiding the shelf
		loadObject("columnFilterCueItem", "Column Filter Cue (Ctrl-D)");
		loadObject("columnFilterCueName", COLUMN_FILTER_CUE);
		loadObject("columnFilterCueImage", "images/SVG/go-top.svg");
		loadObject("columnFilterCueIsToggle", Boolean.TRUE);
		loadObject("columnFilterCueAction", new CBColumnFilterCueAction());
		// The tooltip is taken from the order entry strings instead of a literal.
		loadObject("columnFilterCueTooltip", OrderEntryStrings.PREF_SHOW_COL_BANNERS);
		loadObject("columnFilterCueHideTool", "AllowHide");
		// Setting this to one above MENU_PRIORITY_HIDE ties this tool's priority to the hide
		// tool's, so moving one moves the other.
		loadObject("columnFilterCuePriority", MENU_PRIORITY_HIDE + 1);

		// 'Account' drop-down
		loadObject("accountItem", "Accounts");
		loadObject("accountName", "Account");
		loadObject("accountImage", "images/SVG/group.svg");
		loadObject("accountAction", new CBShowAccountAction());
		loadObject("accountTooltip", "Select Accounts");
		loadObject("accountPriority", MENU_PRIORITY_ACCT);

		// The print item
		loadObject("printItem", "Print");
		loadObject("printImage", "images/SVG/gprint.svg");
		loadObject("printAction", new PrintAction());
		loadObject("printTooltip", "Print");
		loadObject("printName", "print");
		loadObject("printHideTool", "AllowHide");
		loadObject("printPriority", MENU_PRIORITY_PRINT);

		// The help item
		loadObject("helpItem", "Help");
		loadObject("helpName", "help");
		loadObject("helpWindowName", WINDOW_NAME);
		loadObject("helpImage", "images/SVG/gquestion.svg");
		loadObject("helpAction", new HelpAction());
		loadObject("helpHideTool", "AllowHide");
		loadObject("helpPriority", MENU_PRIORITY_HELP_TM);
	}

	@Override
	public void setObjectTable(final Hashtable<String, Object> objectTable) {
		// The write goes through the class name because the parameter shadows the field, and it
		// replaces the table for every instance.
		TMViewBundle.objectTable = objectTable;
	}
}
