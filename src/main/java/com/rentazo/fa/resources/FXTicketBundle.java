/*
 * Builds the FX Ticket window's resource entries: a toolbar string whose tokens name key prefixes,
 * and per-tool entries for label, icon, tooltip, action, hide flag and menu priority. Whether the
 * plugins tool appears depends on TargetPlugin.isFeatureEnabled(), checked once to build the
 * toolbar string and again to register the plugins entries, so both steps follow the same flag.
 * Actions are given either as instances or as fully qualified class-name strings. The static
 * objectTable behind getObjectTable and setObjectTable keeps this class's entries in its own
 * table.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.fx.DefaultSizeFXTicketAction;
import com.rentazo.fa.view.fx.FxTicketActionTargetPlugin;
import com.rentazo.fa.view.fx.FxTicketExpandCollapseAction;
import com.rentazo.fa.view.fx.LockFXTicketAction;
import com.rentazo.fa.view.fx.ReloadFXTicketAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class FXTicketBundle extends ClassResourceBundle {
  public static final String EXPAND = "expand";
  public static final String CONDENSE = "condense";
  public static final String EXPCONT = "expcont";
  public static final String SPOTSTREAM = "spot";
  public static final String ZOOMOUT = "zoomout";
  public static final String ZOOMIN = "zoomin";
  /**
   * SIZE serves as both the item label and the name of the size tool.
   */
  public static final String SIZE = "Size";
  public static final String SIZE_SLIDER = "sizeslider";
  public static final String RELOAD = "Reload";
  /**
   * The annotation marks that this field hides an inherited one of the same name; being private,
   * it is reached from other classes only through the two overrides below.
   */
  @SuppressWarnings("hiding")
  private static Hashtable<String, Object> objectTable;
  private static final String WINDOW_NAME = "FX Ticket";
  /**
   * Used both inside the toolbar string and as CustomDefaultsName, so the token matches the
   * CustomDefaults key prefix only while this value equals the literal prefix of those keys.
   */
  private static final String CUSTOM_DEFAULTS = "CustomDefaults";

  @Override
  public Hashtable<String, Object> getObjectTable() {
    return objectTable;
  }

  @Override
  public void setObjectTable(Hashtable<String, Object> objectTable) {
    this.objectTable = objectTable;
  }

  @Override
  protected void loadObjects() {
    if (TargetPlugin.isFeatureEnabled()) {
      // With the feature on, the string reads: size sizeslider - CustomDefaults plugins
      // makedefault removedefault - reload - help; the else branch is the same without plugins.
      loadObject("fxTicketToolBar",
                 "size sizeslider - " +
                                CUSTOM_DEFAULTS + " plugins makedefault removedefault - reload - help");
    } else {
      loadObject("fxTicketToolBar",
                 "size sizeslider - " +
                 CUSTOM_DEFAULTS + " makedefault removedefault - reload - help");
    }

    // expcont, link, lock and print are registered but are not named in either toolbar string.
    loadObject("expcontItem", "Expand and Contract FXTicket");
    loadObject("expcontName", EXPCONT);
    loadObject("expcontImage", "images/SVG/v-expand.svg");
    loadObject("expcontSelected", "images/SVG/v-collapse.svg");
    loadObject("expcontAction", new FxTicketExpandCollapseAction());
    loadObject("expcontTooltip", "expand FX Ticket");
    loadObject("expcontTooltip2", "collapse FX Ticket");
    // A toggle tool: Selected gives the second icon and Tooltip2 the second tooltip, collapse
    // rather than expand.
    loadObject("expcontIsToggle", Boolean.TRUE);
    loadObject("expcontHideTool", "AllowHide");

    loadObject("sizeItem", SIZE);
    loadObject("sizeName", SIZE);
    loadObject("sizeImage", "images/SVG/growbox.svg");
    loadObject("sizeTooltip", "change size of ticket");
    loadObject("sizeAction", new DefaultSizeFXTicketAction());
    loadObject("sizeHideTool", "AllowHide");
    loadObject("sizePriority", MENU_PRIORITY_DEFAULT_MAKE);

    // sizeslider has no Image or Action entry, only label, name, tooltip, hide flag and priority.
    loadObject("sizesliderItem", SIZE_SLIDER);
    loadObject("sizesliderName", SIZE_SLIDER);
    loadObject("sizesliderTooltip", "change size");
    loadObject("sizesliderHideTool", "AllowHide");
    loadObject("sizesliderPriority", MENU_PRIORITY_DEFAULT_MAKE);

    if (TargetPlugin.isFeatureEnabled()) {
      // Reuses the Depth Trader PLUGINS value, so both windows register the plugins tool under the
      // same item text and name.
      loadObject("pluginsItem", DepthTicketBundle.PLUGINS);
      loadObject("pluginsName", DepthTicketBundle.PLUGINS);
      loadObject("pluginsImage", "images/SVG/gplugin.svg");
      loadObject("pluginsTooltip", "Plugins");
      loadObject("pluginsAction", new FxTicketActionTargetPlugin());
      loadObject("pluginsHideTool", "AllowHide");
      loadObject("pluginsPriority", MENU_PRIORITY_HIGH + 4);
    }
    loadObject("makedefaultItem", "Make Default");
    loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
    // Action given as a class-name string rather than an instance; link and CustomDefaults use the
    // same form.
    loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
    loadObject("makedefaultTooltip", "Make All New Ticket Windows Like This One (Ctr-Alt-S)");
    loadObject("makedefaultName", "MakeDefault");
    loadObject("makedefaultHideTool", "AllowHide");
    loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

    loadObject("removedefaultItem", "Clear Default");
    loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
    loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
    loadObject("removedefaultTooltip", "Clear the Default Ticket Window");
    loadObject("removedefaultName", "RemoveDefault");
    loadObject("removedefaultHideTool", "AllowHide");
    loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

    loadObject("reloadItem", RELOAD);
    loadObject("reloadImage", "images/SVG/grefresh.svg");
    loadObject("reloadAction", new ReloadFXTicketAction());
    loadObject("reloadTooltip", RELOAD);
    loadObject("reloadName", RELOAD);
    loadObject("reloadHideTool", "AllowHide");
    // size, sizeslider, reload and makedefault all share MENU_PRIORITY_DEFAULT_MAKE.
    loadObject("reloadPriority", MENU_PRIORITY_DEFAULT_MAKE);

    loadObject("linkItem", "Link Window");
    loadObject("linkImage", "images/SVG/gchain.svg");
    loadObject("linkSelected", "images/SVG/gchainbroken.svg");
    loadObject("linkAction", "com.rentazo.fa.view.LinkAction");
    loadObject("linkTooltip", "Link Window");
    loadObject("linkName", "link");

    loadObject("lockItem", "Lock Window");
    loadObject("lockImage", "images/SVG/gunlocked.svg");
    loadObject("lockSelected", "images/SVG/glocked.svg");
    loadObject("lockIsToggle", Boolean.TRUE);
    loadObject("lockAction", new LockFXTicketAction());
    loadObject("lockTooltip", "Lock Trading");
    loadObject("lockName", "LockWindow");
    loadObject("lockHideTool", "AllowHide");
    loadObject("lockPriority", MENU_PRIORITY_LOCK);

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
    loadObject("helpPriority", MENU_PRIORITY_HELP);

    // Keys begin with CustomDefaults, matching the CUSTOM_DEFAULTS token in the toolbar string.
    loadObject("CustomDefaultsItem", "Custom Defaults");
    loadObject("CustomDefaultsImage", "images/SVG/gcustomdefaults.svg");
    loadObject("CustomDefaultsAction", "com.rentazo.fa.view.oe.CustomDefaultsAction");
    loadObject("CustomDefaultsTooltip", "Custom Defaults");
    loadObject("CustomDefaultsName", CUSTOM_DEFAULTS);
    loadObject("CustomDefaultsHideTool", "AllowHide");
    loadObject("CustomDefaultsPriority", MENU_PRIORITY_PREF_CUSTOM);
  }
}
