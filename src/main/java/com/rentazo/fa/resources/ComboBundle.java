/*
 * Supplies the Combo window's toolbar layout and, for each tool, its label, icon, tooltip, action
 * and menu settings as keyed entries registered through loadObject. Keys share one prefix per
 * tool, so the toolbar token makedefault pairs with makedefaultItem, makedefaultImage,
 * makedefaultAction and so on. The static objectTable behind getObjectTable and setObjectTable
 * holds this class's own entries.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.ComboHelpAction;
import com.rentazo.fa.view.ComboMakeDefaultAction;
import com.rentazo.fa.view.ComboRemoveDefaultAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Bundle holding objects for the Combo window
 *
 */
public class ComboBundle extends ClassResourceBundle implements TagConstants {
  /**
   * Public prefixes matching the four layout key groups; twobythree plus Item gives
   * twobythreeItem, the key loaded below.
   */
  public static final String twobythree = "twobythree";
  public static final String threebytwo = "threebytwo";
  public static final String onebysix = "onebysix";
  public static final String sixbyone = "sixbyone";
  private static final String WINDOW_NAME = "Combo";
  /**
   * Static, so one table serves every ComboBundle instance, and calling setObjectTable through any
   * instance replaces it for all of them.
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
    // Tokens are key prefixes for the entries below; link and the four layouts are registered but
    // are not listed in this string.
    loadObject("comboToolBar",
               "- makedefault removedefault help");

    loadObject("linkItem", "Link Window");
    loadObject("linkImage", "images/SVG/gchain.svg");
    loadObject("linkSelected", "images/SVG/gchainbroken.svg");
    loadObject("linkAction", new LinkAction());
    loadObject("linkTooltip", "Link Window");
    loadObject("linkName", "link");

    loadObject("twobythreeItem", "2x3 Layout");
    // folder is not declared in this class; it is inherited and sits between images/ and the file
    // name to form the icon path.
    loadObject("twobythreeImage", "images/" + folder + "g2x3.png");
    loadObject("twobythreeTooltip", "2x3 Layout");

    loadObject("threebytwoItem", "3x2 Layout");
    loadObject("threebytwoImage", "images/" + folder + "g3x2.png");
    loadObject("threebytwoTooltip", "3x2 Layout");

    loadObject("onebysixItem", "1x6 Layout");
    loadObject("onebysixImage", "images/" + folder + "g1x3.png");
    loadObject("onebysixTooltip", "1x6 Layout");

    loadObject("sixbyoneItem", "6x1 Layout");
    loadObject("sixbyoneImage", "images/" + folder + "g3x1.png");
    loadObject("sixbyoneTooltip", "6x1 Layout");

    loadObject("makedefaultItem", "Make Default");
    loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
    loadObject("makedefaultAction", new ComboMakeDefaultAction());
    loadObject("makedefaultTooltip", "Make All New Combo Windows Like This One (Ctr-Alt-S)");
    loadObject("makedefaultName", "MakeDefault");
    loadObject("makedefaultHideTool", "AllowHide");
    loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

    loadObject("removedefaultItem", "Clear Default");
    loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
    loadObject("removedefaultAction", new ComboRemoveDefaultAction());
    loadObject("removedefaultTooltip", "Clear the Default Combo Window");
    loadObject("removedefaultName", "RemoveDefault");
    loadObject("removedefaultHideTool", "AllowHide");
    loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

    loadObject("helpItem", "Help");
    loadObject("helpName", "help");
    // Help also records the window name, reusing WINDOW_NAME so the help entry names the Combo
    // window.
    loadObject("helpWindowName", WINDOW_NAME);
    loadObject("helpImage", "images/SVG/gquestion.svg");
    loadObject("helpAction", new ComboHelpAction());
    loadObject("helpHideTool", "AllowHide");
    loadObject("helpPriority", MENU_PRIORITY_HELP);
  }
}
