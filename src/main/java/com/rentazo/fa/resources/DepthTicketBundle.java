/*
 * Defines the Depth Trader window's toolbar and, for each tool, the keyed entries (label, name,
 * icon, tooltip, action, hide flag, menu priority) registered through loadObject. The toolbar
 * string's tokens are key prefixes, so options resolves to optionsItem, optionsAction and the
 * rest. PLUGINS is public and is reused by FXTicketBundle for its own plugins entries.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.SymbolLookupAction;
import com.rentazo.fa.view.depthtrade.prefs.DepthCenterAction;
import com.rentazo.fa.view.depthtrade.prefs.DepthQQFieldsAction;
import com.rentazo.fa.view.depthtrade.prefs.DepthTicketPrefsAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Bundle holding objects for the Depth Trader window
 *
 */

public class DepthTicketBundle extends ClassResourceBundle {
  /**
   * Public so other code can find this toolbar entry by the same key used in loadObjects.
   */
  public static final String TOOLBAR_NAME = "depthTicketToolBar";
  /**
   * Registered as centerName, so other code can compare against this constant rather than repeat
   * the literal.
   */
  public static final String CENTER = "mm.Center";
  public static final String PLUGINS = "Plugins";
  public static final String WINDOW_NAME = "Depth Trader";
  /**
   * Static per class: one table for all DepthTicketBundle instances, replaced as a whole by
   * setObjectTable.
   */
  protected static Hashtable<String, Object> objectTable;

  @Override
  public Hashtable<String, Object> getObjectTable() {
    return objectTable;
  }

  @Override
  public void setObjectTable(Hashtable<String, Object> objectTable) {
    this.objectTable = objectTable;
  }

  @Override
  public void loadObjects() {
    // Token case must match the key prefixes: SymbolLookup pairs with SymbolLookupItem and the
    // other capitalised keys. plugins is registered below but is not listed here.
    loadObject(TOOLBAR_NAME,
               "- options center fields makedefault removedefault print help SymbolLookup");
    loadObject("optionsItem", "Preferences");
    loadObject("optionsName", "preferences");
    // options and help both carry WINDOW_NAME, so renaming the window changes both entries.
    loadObject("optionsWindowName", WINDOW_NAME);
    loadObject("optionsImage", "images/SVG/goptions.svg");
    loadObject("optionsAction", new DepthTicketPrefsAction());
    loadObject("optionsHideTool", "AllowHide");
    loadObject("optionsPriority", MENU_PRIORITY_PREF_MM);

    loadObject("centerItem", "Center Depth");
    loadObject("centerImage", "images/SVG/gmmcenter.svg");
    loadObject("centerAction", new DepthCenterAction());
    loadObject("centerTooltip", "Center View at the Money");
    // Unlike most tools here, center sets no Priority entry.
    loadObject("centerName", CENTER);
    loadObject("centerHideTool", "AllowHide");

    loadObject("fieldsItem", "Select Fields");
    loadObject("fieldsImage", "images/SVG/gfields.svg");
    loadObject("fieldsAction", new DepthQQFieldsAction());
    loadObject("fieldsTooltip", "Add or Delete Fields from the Window");
    loadObject("fieldsName", "fields");
    loadObject("fieldsHideTool", "AllowHide");
    loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

    // Plugins has no Action entry here, unlike the other tools in this bundle.
    loadObject("pluginsItem", PLUGINS);
    loadObject("pluginsImage", "images/SVG/gplugin.svg");
    loadObject("pluginsTooltip", "Order Plugins");
    loadObject("pluginsName", PLUGINS);
    loadObject("pluginsHideTool", "AllowHide");
    // Priority derived as MENU_PRIORITY_HIGH plus 4; FXTicketBundle uses the same offset for its
    // plugins entry.
    loadObject("pluginsPriority", MENU_PRIORITY_HIGH + 4);

    loadObject("makedefaultItem", "Make Default");
    loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
    // MakeDefaultAction and RemoveDefaultAction are the general view actions, not the
    // Combo-specific ones that ComboBundle registers.
    loadObject("makedefaultAction", new MakeDefaultAction());
    loadObject("makedefaultTooltip", "Make all new Depth Trader windows like this one (Ctl-Alt-S)");
    loadObject("makedefaultName", "MakeDefault");
    loadObject("makedefaultHideTool", "AllowHide");
    loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

    loadObject("removedefaultItem", "Clear Default");
    loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
    loadObject("removedefaultAction", new RemoveDefaultAction());
    loadObject("removedefaultTooltip", "Clear the Default Depth Trader window");
    loadObject("removedefaultName", "RemoveDefault");
    loadObject("removedefaultHideTool", "AllowHide");
    loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

    loadObject("SymbolLookupItem", "Symbol Lookup");
    loadObject("SymbolLookupName", "SymbolLookup");
    loadObject("SymbolLookupImage", "images/SVG/glookup.svg");
    loadObject("SymbolLookupAction", new SymbolLookupAction());
    loadObject("SymbolLookupTooltip", "Symbol Lookup");
    loadObject("SymbolLookupHideTool", "AllowHide");
    loadObject("SymbolLookupPriority", MENU_PRIORITY_SYMBOL_LOOKUP);

    loadObject("printItem", "Print");
    loadObject("printImage", "images/SVG/gprint.svg");
    loadObject("printAction", new PrintAction());
    loadObject("printTooltip", "Print");
    loadObject("printName", "print");
    loadObject("printHideTool", "AllowHide");
    loadObject("printPriority", MENU_PRIORITY_PRINT);

    loadObject("helpItem", "Help");
    loadObject("helpName", "help");
    loadObject("helpWindowName", WINDOW_NAME);
    loadObject("helpImage", "images/SVG/gquestion.svg");
    loadObject("helpAction", new HelpAction());
    loadObject("helpHideTool", "AllowHide");
    loadObject("helpPriority", MENU_PRIORITY_HELP_MM);
  }
}
