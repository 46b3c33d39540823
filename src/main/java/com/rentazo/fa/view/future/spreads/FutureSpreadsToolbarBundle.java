/*
 * Supplies the resources for the spreads toolbar menu: a space-separated list of four item ids
 * stored under RESOURCE_KEY and, for each id, entries keyed by the id plus a suffix. The suffixes
 * carry the label, name, image path, action class name, hide flag and priority, and options and
 * help also get a window name. The object table is a static field, so every instance reads and
 * writes the one table that setObjectTable last stored.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.resources.TagConstants;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class FutureSpreadsToolbarBundle extends ClassResourceBundle implements TagConstants
{
	// Menu Items
	public static final String OPTIONS = "preferences";
	/**
	 * Stored as the Name entry of the matching menu item in loadObjects.
	 */
	public static final String MAKEDEFAULT = "MakeDefault";
	public static final String REMOVEDEFAULT = "RemoveDefault";
	public static final String HELP = "Help";
	
	/**
	 * Key of the entry that lists this bundle's item ids.
	 */
	public static final String RESOURCE_KEY = "futureSpreadsToolBar";
	
	// Resource Bundle info
	private static final String WINDOW_NAME = "Spreads";
	
	// Hashtable of objects provided by this bundle
	protected static Hashtable<String,Object> objectTable;
	

	@Override
	public Hashtable<String, Object> getObjectTable()
	{
		return objectTable;
	}

	@Override
	public void setObjectTable(Hashtable<String, Object> newObjectTable)
	{
		objectTable = newObjectTable;
	}

	@Override
	public void loadObjects()
	{
		// Each id in this list must match the prefix of the keys loaded below, for example
		// "options" leads to "optionsItem", "optionsImage" and so on.
		loadObject(RESOURCE_KEY, "options makedefault removedefault help");

		// Preferences
		loadObject("optionsItem", "Preferences");
		loadObject("optionsName", OPTIONS);
		// Only the options and help items receive a window name.
		loadObject("optionsWindowName", WINDOW_NAME);
		loadObject("optionsImage", "images/SVG/goptions.svg");
		// Actions are given as fully qualified class names in text form, not as class references.
		loadObject("optionsAction", "com.rentazo.fa.view.future.spreads.FutureSpreadsOptionsAction");
		loadObject("optionsHideTool", "AllowHide");
		// The MENU_PRIORITY constants come from the implemented TagConstants interface.
		loadObject("optionsPriority", MENU_PRIORITY_PREF);
		
		// Make Default
		loadObject("makedefaultItem", "Make Default");
		loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
		loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
		loadObject("makedefaultTooltip", "Make All New Spread Windows Like This One (Ctr-Alt-S)");
		loadObject("makedefaultName", MAKEDEFAULT);
		loadObject("makedefaultHideTool", "AllowHide");
		loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

		// Clear Default
		loadObject("removedefaultItem", "Clear Default");
		loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
		loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
		loadObject("removedefaultTooltip", "Clear the Default Spread Window");
		loadObject("removedefaultName", REMOVEDEFAULT);
		loadObject("removedefaultHideTool", "AllowHide");
		loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

		// Help
		loadObject("helpItem", "Help");
		loadObject("helpName", "help");
		loadObject("helpWindowName", WINDOW_NAME);
		loadObject("helpImage", "images/SVG/gquestion.svg");
		loadObject("helpAction", "com.rentazo.fa.view.future.spreads.FutureSpreadsHelpAction");
		loadObject("helpHideTool", "AllowHide");
		loadObject("helpPriority", MENU_PRIORITY_HELP_TM);
	}
}
