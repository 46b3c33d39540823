/*
 * Loads the toolbar and button entries for the window named by WINDOW_NAME_LME. The toolbar string
 * sits in a field and is stored under tsToolBar. Each button is a group of keys built from its
 * token plus a suffix such as Item, Image, Action, Tooltip, Name, HideTool or Priority. The public
 * string constants give several of those groups their Name values.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.fa.view.blockPrint.BlockPrintOptionAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class BlockPrintBundle extends com.rentazo.resources.ClassResourceBundle
{
	/**
	 * MAKEDEFAULT, REMOVEDEFAULT and PRINT supply Name values below. EXPORT supplies both the
	 * export item text and its Name.
	 */
	public static final String	LINK			= "Link";
	public static final String	EXPORT			= "Export";		
	public static final String	OPTIONS			= "preferences";		
	public static final String 	PRINT			= "print";
	public static final String 	HELP			= "Help";
	public static final String 	MAKEDEFAULT		= "MakeDefault";
	public static final String 	REMOVEDEFAULT	= "RemoveDefault";
    
	/**
	 * Given as both optionsWindowName and helpWindowName, so preferences and help share the same
	 * window title.
	 */
	private static final String 	WINDOW_NAME_LME	= "LME Block Print";
	/**
	 * Tokens options, makedefault, removedefault, print, help and export each match a key group
	 * below. The link group is loaded but has no token here, and '-' has no group.
	 */
	private static String			toolBar			= "- options makedefault removedefault print help export";
	/**
	 * Static, so every instance of this class reads and replaces the same table. It is null until
	 * setObjectTable is called.
	 */
	protected static Hashtable<String, Object> objectTable;

	public Hashtable<String, Object> getObjectTable() 
	{
		return objectTable;
	}
	
	
	public void setObjectTable(Hashtable<String, Object> objectTable) 
	{
	   BlockPrintBundle.objectTable = objectTable;
	}

	
	protected void loadObjects()
	{	
		loadObject("tsToolBar", toolBar);
		
		// Link
		loadObject("linkItem", "Link Window");
		loadObject("linkImage", "images/SVG/gchain.svg");
		loadObject("linkSelected", "images/SVG/gchainbroken.svg");
		// The link group has no HideTool or Priority key, unlike every other group in this bundle.
		loadObject("linkAction", new LinkAction());
		loadObject("linkTooltip", "Link Window");
		loadObject("linkName", "link");
    
		// Options
		loadObject("optionsItem", "Preferences");
		loadObject("optionsName", "preferences");
		loadObject("optionsWindowName", WINDOW_NAME_LME);
		loadObject("optionsImage", "images/SVG/goptions.svg"); 
		loadObject("optionsAction", new BlockPrintOptionAction());
		loadObject("optionsHideTool", "AllowHide");
		loadObject("optionsPriority", ClassResourceBundle.MENU_PRIORITY_PREF);
    
		// Make Default  
		loadObject("makedefaultItem", "Make Default");
		loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
		loadObject("makedefaultAction" ,new MakeDefaultAction());
		loadObject("makedefaultTooltip", "Make All New Block Print Windows Like This One (Ctr-Alt-S)");
		loadObject("makedefaultName", MAKEDEFAULT);
		loadObject("makedefaultHideTool", "AllowHide");
		loadObject("makedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_MAKE);
    
		// Remove Default
		loadObject("removedefaultItem", "Clear Default");
		loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
		loadObject("removedefaultAction" ,new RemoveDefaultAction());
		loadObject("removedefaultTooltip", "Clear the Default Block Print Window");
		loadObject("removedefaultName", REMOVEDEFAULT);
		loadObject("removedefaultHideTool", "AllowHide");
		loadObject("removedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_REMOVE);
    
		// Printing
		loadObject("printItem", "Print");
		loadObject("printImage", "images/SVG/gprint.svg");
		loadObject("printAction", new PrintAction());
		loadObject("printTooltip", "Print");
		loadObject("printName", PRINT);
		loadObject("printHideTool", "AllowHide");
		loadObject("printPriority", ClassResourceBundle.MENU_PRIORITY_PRINT);
    
		// Help
		loadObject("helpItem", "Help");
		loadObject("helpName", "help");
		loadObject("helpWindowName", WINDOW_NAME_LME);
		loadObject("helpImage", "images/SVG/gquestion.svg");
		loadObject("helpAction", new HelpAction());
		loadObject("helpHideTool", "AllowHide");
		loadObject("helpPriority", ClassResourceBundle.MENU_PRIORITY_HELP);
    
		// Export
		loadObject("exportItem", EXPORT);
		loadObject("exportImage", "images/SVG/gexport.svg");
		// The export button uses TableExportAction from the shared view package, with its own
		// tooltip rather than the EXPORT text.
		loadObject("exportAction", new TableExportAction());
		loadObject("exportTooltip", "Export Table Data");
		loadObject("exportName", EXPORT);
		loadObject("exportHideTool", "AllowHide");
		loadObject("exportPriority", ClassResourceBundle.MENU_PRIORITY_EXPORT);
	}
}
