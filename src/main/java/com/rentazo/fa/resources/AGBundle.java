/*
 * Fills the resource table for the window named by WINDOW_NAME: first one space-separated toolbar
 * string, then, for each toolbar button, a group of entries whose keys are the button's token plus
 * a suffix such as Item, Image, Action, Tooltip, Name, HideTool or Priority. loadObjects does
 * nothing but call the inherited loadObject, so ClassResourceBundle decides how entries are stored
 * and read. The table sits in a static field that getObjectTable and setObjectTable read and
 * replace. The sibling bundles in this package follow the same pattern.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.algoGenetics.actions.AGDeleteAction;
import com.rentazo.fa.view.algoGenetics.actions.AGExportAction;
import com.rentazo.fa.view.algoGenetics.actions.AGImportAction;
import com.rentazo.fa.view.algoGenetics.actions.AGNewAction;
import com.rentazo.fa.view.algoGenetics.actions.AGOptionsAction;
import com.rentazo.fa.view.algoGenetics.actions.AGPrintAction;
import com.rentazo.fa.view.algoGenetics.actions.AGSaveAction;
import com.rentazo.fa.view.algoGenetics.actions.AGSaveAsAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class AGBundle extends com.rentazo.resources.ClassResourceBundle
{
	// constants for the Actions (also the toolBar names )
	private static final String NEW			= "New";
	private static final String SAVE		= "Save";
	private static final String SAVE_AS		= "SaveAs";
	private static final String DELETE		= "Delete";
	private static final String IMPORT		= "Import";
	private static final String EXPORT		= "Export";
	/**
	 * Used as both optionsWindowName and helpWindowName, so the preferences and help entries carry
	 * the same window title.
	 */
	private static final String WINDOW_NAME = "Algo Gen";

   /**
    * Static, so all AGBundle instances share one table; it stays null until setObjectTable is
    * called. Each bundle class in this package declares its own static field, so their tables stay
    * separate.
    */
   protected static Hashtable<String, Object> objectTable;

	public Hashtable<String, Object> getObjectTable()
   {
      return objectTable;
   }

   public void setObjectTable(Hashtable<String, Object> objectTable)
   {
      // Assigned through the class name because the field is static, so this replaces the table
      // for every instance at once.
      AGBundle.objectTable = objectTable;
   }

   /**
    * Each token in the agToolBar string has a matching key group below; for example, saveas pairs
    * with saveasItem, saveasImage, saveasAction, saveasTooltip and saveasName. The '-' token has
    * no group.
    */
   public void loadObjects()
   {
      // ag tool bar
      loadObject("agToolBar", "save saveas new delete import export options makedefault removedefault print - help");
      // options
      loadObject("optionsItem", "Preferences");
      loadObject("optionsName", "preferences");
      loadObject("optionsWindowName", WINDOW_NAME);
      loadObject("optionsImage", "images/SVG/goptions.svg");
      // Each run of loadObjects builds a new action object for every Action key.
      loadObject("optionsAction", new AGOptionsAction());
      loadObject("optionsHideTool", "AllowHide");
      loadObject("optionsPriority", ClassResourceBundle.MENU_PRIORITY_PREF);
      // new
      loadObject("newItem", NEW);
      loadObject("newImage", "images/SVG/gaddalgo.svg");
      // The new, save, saveas and delete groups load no HideTool or Priority key. Only options,
      // print, import, export, makedefault, removedefault and help get both.
      loadObject("newAction", new AGNewAction());
      loadObject("newTooltip", "New Sequence");
      // NEW supplies both the item text and the Name value. The save, saveas, delete, import and
      // export groups reuse their constant the same way.
      loadObject("newName", NEW);
      // save
      loadObject("saveItem", SAVE);
      loadObject("saveImage", "images/SVG/gsave.svg");
      loadObject("saveAction", new AGSaveAction());
      loadObject("saveTooltip", SAVE);
      loadObject("saveName", SAVE);
      // save as
      loadObject("saveasItem", SAVE_AS);
      loadObject("saveasImage", "images/SVG/gsaveas.svg");
      loadObject("saveasAction", new AGSaveAsAction());
      loadObject("saveasTooltip", SAVE_AS);
      loadObject("saveasName", SAVE_AS);
      // delete
      loadObject("deleteItem", DELETE);
      loadObject("deleteImage", "images/SVG/gdelete.svg");
      loadObject("deleteAction", new AGDeleteAction());
      loadObject("deleteTooltip", DELETE);
      loadObject("deleteName", DELETE);
      // print
      loadObject("printItem", "Print");
      loadObject("printImage", "images/SVG/gprint.svg");
      loadObject("printAction", new AGPrintAction());
      loadObject("printTooltip", "Print");
      loadObject("printName", "print");
      loadObject("printHideTool", "AllowHide");
      loadObject("printPriority", ClassResourceBundle.MENU_PRIORITY_PRINT);
      // import
      loadObject("importItem", IMPORT);
      loadObject("importImage", "images/SVG/gimport.svg");
      loadObject("importAction", new AGImportAction());
      loadObject("importTooltip", IMPORT);
      loadObject("importName", IMPORT);
      loadObject("importHideTool", "AllowHide");
      loadObject("importPriority", ClassResourceBundle.MENU_PRIORITY_IMPORT);
      // export
      loadObject("exportItem", EXPORT);
      loadObject("exportImage", "images/SVG/gexport.svg");
      loadObject("exportAction", new AGExportAction());
      loadObject("exportTooltip", EXPORT);
      loadObject("exportName", EXPORT);
      loadObject("exportHideTool", "AllowHide");
      loadObject("exportPriority", ClassResourceBundle.MENU_PRIORITY_EXPORT);
      // make default
      loadObject("makedefaultItem", "Make Default");
      loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
      // MakeDefaultAction, RemoveDefaultAction and HelpAction come from the shared view package
      // rather than the window-specific action package.
      loadObject("makedefaultAction", new MakeDefaultAction());
      loadObject("makedefaultTooltip", "Make all new windows like this one (Ctr-Alt-S)");
      loadObject("makedefaultName", "MakeDefault");
      loadObject("makedefaultHideTool", "AllowHide");
      loadObject("makedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_MAKE);
      // remove default
      loadObject("removedefaultItem", "Clear Default");
      loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
      loadObject("removedefaultAction", new RemoveDefaultAction());
      loadObject("removedefaultTooltip", "Clear the AlgoGenetics Window defaults");
      loadObject("removedefaultName", "RemoveDefault");
      loadObject("removedefaultHideTool", "AllowHide");
      loadObject("removedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_REMOVE);
      // help
      loadObject("helpItem", "Help");
      loadObject("helpName", "help");
      loadObject("helpWindowName", WINDOW_NAME);
      loadObject("helpImage", "images/SVG/gquestion.svg");
      loadObject("helpAction", new HelpAction());
      loadObject("helpHideTool", "AllowHide");
      loadObject("helpPriority", ClassResourceBundle.MENU_PRIORITY_HELP);
   }
}
