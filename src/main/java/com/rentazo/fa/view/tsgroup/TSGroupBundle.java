/*
 * The bundle supplies the toolbar layout and item entries for the group time-and-sales window.
 * loadObjects registers a space-separated list of toolbar items. It then registers keys for pause,
 * prefs, makedefault and removedefault, each formed from the item name plus a suffix such as Item,
 * Name, Image, Action or Tooltip. Each action is a new instance. The object table is static, so
 * all instances share it.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class TSGroupBundle extends ClassResourceBundle {

  public static final String TOOLBAR_ITEMS = "TSGroupToolBar";
  public static final String                                PAUSE = "Pause";


  /**
   * Names are separated by spaces, and each one except "-" matches the key prefix used for its
   * entries below.
   */
  private static String toolBar = "- pause prefs makedefault removedefault";

   private static final String WINDOW_NAME = "Group Time And Sales";
   /**
    * Static, so setObjectTable on any instance replaces the table that every instance sees.
    */
   protected static Hashtable<String, Object>                        objectTable;

  public Hashtable<String, Object> getObjectTable() {
    return objectTable;
  }


  public void setObjectTable(Hashtable<String, Object> objectTable) {
    TSGroupBundle.objectTable = objectTable;
  }

  @Override
  public void loadObjects() {
    loadObject(TOOLBAR_ITEMS, toolBar);

    loadObject("pauseItem",  PAUSE);
    loadObject("pauseName",  PAUSE);
    loadObject("pauseImage", "images/SVG/gpause.svg");
    // A fresh action object is created each time loadObjects runs.
    loadObject("pauseAction", new TSGroupPauseAction());
     loadObject("pauseTooltip", PAUSE);
     // Only the pause entry carries an IsToggle flag.
     loadObject("pauseIsToggle", Boolean.TRUE);

     loadObject("prefsItem", "Preferences");
     loadObject("prefsName", "preferences");
     loadObject("prefsWindowName", WINDOW_NAME);
     loadObject("prefsImage", "images/SVG/goptions.svg");
     loadObject("prefsAction", new TSGroupPreferencesAction());
     // The prefs, makedefault and removedefault entries each also get a HideTool value and a menu
     // priority constant.
     loadObject("prefsHideTool", "AllowHide");
     loadObject("prefsPriority", MENU_PRIORITY_PREF);


   loadObject("makedefaultItem", "Make Default");
   loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
     loadObject("makedefaultAction", new MakeDefaultAction());
   loadObject("makedefaultTooltip", "Make All New Windows Like This One (Ctr-Alt-S)");
   loadObject("makedefaultName", "MakeDefault");
     loadObject("makedefaultHideTool", "AllowHide");
     loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

   loadObject("removedefaultItem", "Clear Default");
   loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
     loadObject("removedefaultAction", new RemoveDefaultAction());
   loadObject("removedefaultTooltip", "Clear the Default Window");
   loadObject("removedefaultName", "RemoveDefault");
     loadObject("removedefaultHideTool", "AllowHide");
     loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);
   }
}
