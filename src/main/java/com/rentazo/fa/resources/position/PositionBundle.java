/*
 * Supplies the Positions window's toolbar and menu definitions as keyed entries loaded through
 * loadObject. The positionToolBar entry lists tokens, and each token is the prefix of a group of
 * keys: an Item label, an Image path, an Action, a Tooltip, a Name, a HideTool flag and a Priority
 * constant. Some Action values are fully qualified class names given as strings, while others are
 * action objects built at load time. The entries are kept in a static table shared by every
 * instance.
 */
package com.rentazo.fa.resources.position;

import com.rentazo.fa.view.TableExportAction;
import com.rentazo.fa.view.oe.PosRefreshAction;
import com.rentazo.fa.view.position.properties.EditColumnsViewAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * This class is the localized name resource bundle of position window
 * 
 */

public class PositionBundle extends ClassResourceBundle
{
	/**
	 * Several of these constants serve as the Name values of groups, and they do not always match
	 * the key prefix. For example, OPTIONS is preferences while its group uses the options prefix.
	 */
	public static final String LINK = "Link";
	public static final String HELP = "Help";
	public static final String EXPORT = "Export";
	public static final String OPTIONS = "preferences";
	public static final String MAKEDEFAULT = "MakeDefault";
	public static final String REMOVEDEFAULT = "RemoveDefault";
	public static final String REFRESH = "refresh";
	public static final String PRINT = "print";
	public static final String TOOLBAR_VISIBLE = "show_toolbar";

	/**
	 * this is the window name used for Help and Preferences
	 */
	private static final String WINDOW_NAME = "Positions";

	/**
	 * Because this field is static, a setObjectTable call on any PositionBundle replaces the table
	 * seen by all instances.
	 */
	protected static Hashtable<String, Object> objectTable;

	public Hashtable<String, Object> getObjectTable()
	{
		return objectTable;
	}

	public void setObjectTable(Hashtable<String, Object> objectTable)
	{
		PositionBundle.objectTable = objectTable;
	}

	public void loadObjects()
	{
		// Each token maps to a key prefix below; for example, foptions resolves to foptionsItem,
		// foptionsImage, foptionsAction and so on. The leading - token has no group of keys in
		// this method.
		loadObject("positionToolBar", "- export options foptions makedefault removedefault refresh print help");

		loadObject("linkItem", "Link Window");
		loadObject("linkImage", "images/SVG/gchain.svg");
		loadObject("linkSelected", "images/SVG/gchainbroken.svg");
		loadObject("linkAction", "com.rentazo.fa.view.LinkAction");
		loadObject("linkTooltip", "Link Window");
		loadObject("linkName", "link");
		loadObject("linkHideTool", "AllowHide");

		loadObject("exportItem", "Export");
		loadObject("exportImage", "images/SVG/gexport.svg");
		// Export, Select Fields and Refresh pass action objects built here, a new one on every
		// loadObjects call. The other groups pass class names as strings.
		loadObject("exportAction", new TableExportAction());
		loadObject("exportTooltip", "Export Table Data");
		loadObject("exportName", PositionBundle.EXPORT);
		loadObject("exportHideTool", "AllowHide");
		loadObject("exportPriority", ClassResourceBundle.MENU_PRIORITY_EXPORT);

		loadObject("optionsItem", "Preferences");
		loadObject("optionsName", PositionBundle.OPTIONS);
		// Options and help both use WINDOW_NAME, so the Preferences and Help entries carry the
		// same Positions window name.
		loadObject("optionsWindowName", WINDOW_NAME);
		loadObject("optionsImage", "images/SVG/goptions.svg");
		loadObject("optionsAction", "com.rentazo.fa.view.oe.OEPositionPrefsAction");
		loadObject("optionsTooltip", "Positions Preferences");
		loadObject("optionsHideTool", "AllowHide");
		loadObject("optionsPriority", ClassResourceBundle.MENU_PRIORITY_PREF);

		loadObject("foptionsItem", "Select Fields");
		loadObject("foptionsImage", "images/SVG/gfields.svg");
		loadObject("foptionsAction", new EditColumnsViewAction());
		loadObject("foptionsTooltip", "Select Visible Columns");
		// Unlike the groups whose Name comes from a constant, this Name is the same text as its
		// label.
		loadObject("foptionsName", "Select Fields");
		loadObject("foptionsHideTool", "AllowHide");
		loadObject("foptionsPriority", ClassResourceBundle.MENU_PRIORITY_FIELDS);

		loadObject("makedefaultItem", "Make Default");
		loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
		loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
		loadObject("makedefaultTooltip", "Make All New Positions Windows Like This One (Ctr-Alt-S)");
		loadObject("makedefaultName", PositionBundle.MAKEDEFAULT);
		loadObject("makedefaultHideTool", "AllowHide");
		loadObject("makedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_MAKE);

		loadObject("removedefaultItem", "Clear Default");
		loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
		loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
		loadObject("removedefaultTooltip", "Clear the Default Positions Window");
		loadObject("removedefaultName", PositionBundle.REMOVEDEFAULT);
		loadObject("removedefaultHideTool", "AllowHide");
		loadObject("removedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_REMOVE);

		loadObject("printItem", "Print");
		loadObject("printImage", "images/SVG/gprint.svg");
		loadObject("printAction", "com.rentazo.fa.view.PrintAction");
		loadObject("printTooltip", "Print");
		loadObject("printName", PositionBundle.PRINT);
		loadObject("printHideTool", "AllowHide");
		loadObject("printPriority", ClassResourceBundle.MENU_PRIORITY_PRINT);

		// The help group loads no Tooltip key, unlike every other group in this method.
		loadObject("helpItem", "Help");
		loadObject("helpName", "help");
		loadObject("helpWindowName", WINDOW_NAME);
		loadObject("helpImage", "images/SVG/gquestion.svg");
		loadObject("helpAction", "com.rentazo.fa.view.HelpAction");
		loadObject("helpHideTool", "AllowHide");
		loadObject("helpPriority", ClassResourceBundle.MENU_PRIORITY_HELP);

		// Refresh comes before print and help in the toolbar string but is loaded last here, so
		// the load order in this method does not follow the token order.
		loadObject("refreshItem", "Refresh Accounts");
		loadObject("refreshImage", "images/SVG/grefresh.svg");
		loadObject("refreshAction", new PosRefreshAction());
		loadObject("refreshTooltip", "Refreshes the Positions Window");
		loadObject("refreshName", PositionBundle.REFRESH);
		loadObject("refreshHideTool", "AllowHide");
		loadObject("refreshPriority", ClassResourceBundle.MENU_PRIORITY_REFRESH);
	}
}
