/*
 * Fills a key-value table with the labels, icons, actions, tooltips and menu priorities for the
 * performance-versus-benchmark chart window. Each key is a button name followed by an attribute
 * suffix such as Item, Image, Action, Tooltip, Name, HideTool or Priority. The chartToolBar entry
 * holds a space-separated list of button names. The table is a static field, so every instance
 * shares the table last passed to setObjectTable.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * resource bundle for the Performance vs Benchmark chart
 *
 */
public class PVBResourceBundle extends ClassResourceBundle {

	/**
	 * The same literal is also used directly as the help window name at 521.
	 */
	private static final String WINDOW_NAME = "PerformanceVsBenchmark";
	private static final String MAKE_DEFAULT = "makedefault";
	private static final String REMOVE_DEFAULT = "removedefault";

	/**
	 * This field is static, so one table is shared by every instance of the class.
	 */
	protected static Hashtable<String, Object> objectTable;

	/**
	 * Gets object table.
	 *
	 * @return the object table
	 */
	@Override
	public Hashtable<String, Object> getObjectTable() {
		return objectTable;
	}

	/**
	 * Sets object table.
	 *
	 * @param objectTable
	 *            the object table
	 */
	@Override
	public void setObjectTable(Hashtable<String, Object> objectTable) {
		// The assignment goes through the class name, which replaces the table for all instances.
		PVBResourceBundle.objectTable = objectTable;

	}

	/**
	 * Load objects.
	 */
	@Override
	public void loadObjects() {

		// The value expands to "makedefault removedefault options"; the link, print and help
		// entries loaded below are not named in it.
		loadObject("chartToolBar", MAKE_DEFAULT + " " + REMOVE_DEFAULT + " " + "options");

		loadObject("optionsItem", "Preferences");
		loadObject("optionsName", "preferences");
		loadObject("optionsWindowName", WINDOW_NAME);
		loadObject("optionsImage", "images/SVG/goptions.svg");
		// Options, make-default, remove-default, print and help store action instances created on
		// each loadObjects call, whereas linkAction at 507 stores a class name as a string.
		loadObject("optionsAction", new PVBChartOptionsAction());
		loadObject("optionsHideTool", "AllowHide");
		loadObject("optionsPriority", MENU_PRIORITY_PREF);

		// Concatenation builds the key makedefaultItem; the other make-default and remove-default
		// keys are built the same way.
		loadObject(MAKE_DEFAULT + "Item", "Make Default");
		loadObject(MAKE_DEFAULT + "Image", "images/SVG/gmakedefault.svg");
		loadObject(MAKE_DEFAULT + "Action", new MakeDefaultAction());
		loadObject(MAKE_DEFAULT + "Tooltip", "Make All New Chart Windows Like This One (Ctr-Alt-S)");
		loadObject(MAKE_DEFAULT + "Name", "MakeDefault");
		loadObject(MAKE_DEFAULT + "HideTool", "AllowHide");
		loadObject(MAKE_DEFAULT + "Priority", MENU_PRIORITY_DEFAULT_MAKE);

		loadObject(REMOVE_DEFAULT + "Item", "Clear Default");
		loadObject(REMOVE_DEFAULT + "Image", "images/SVG/gcleardefault.svg");
		loadObject(REMOVE_DEFAULT + "Action", new RemoveDefaultAction());
		loadObject(REMOVE_DEFAULT + "Tooltip", "Clear the Default Chart Window");
		loadObject(REMOVE_DEFAULT + "Name", "RemoveDefault");
		loadObject(REMOVE_DEFAULT + "HideTool", "AllowHide");
		loadObject(REMOVE_DEFAULT + "Priority", MENU_PRIORITY_DEFAULT_REMOVE);

		loadObject("linkItem", "Link Window");
		loadObject("linkImage", "images/SVG/gchain.svg");
		loadObject("linkSelected", "images/SVG/gchainbroken.svg");
		loadObject("linkAction", "com.rentazo.fa.view.LinkAction");
		loadObject("linkTooltip", "Link Window");
		loadObject("linkName", "link");

		loadObject("printItem", "Print");
		loadObject("printImage", "images/SVG/gprint.svg");
		loadObject("printAction", new PrintAction());
		loadObject("printTooltip", "Print");
		loadObject("printName", "print");
		loadObject("printHideTool", "AllowHide");
		loadObject("printPriority", MENU_PRIORITY_PRINT);

		loadObject("helpItem", "Help");
		loadObject("helpName", "help");
		loadObject("helpWindowName", "PerformanceVsBenchmark");
		loadObject("helpImage", "images/SVG/gquestion.svg");
		loadObject("helpAction", new HelpAction());
		loadObject("helpHideTool", "AllowHide");
		loadObject("helpPriority", MENU_PRIORITY_HELP);

	}

}
