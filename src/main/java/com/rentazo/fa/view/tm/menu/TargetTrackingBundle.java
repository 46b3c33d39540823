/*
 * Supplies the resources for the target tracking toolbar as key/value pairs. loadObjects registers
 * a toolbar layout string, then for each tool that string names it registers a label, an icon
 * path, an action class name, a tooltip, a name, a hide flag and a priority. All of these live in
 * one static table, which is reached through getObjectTable and setObjectTable.
 */
package com.rentazo.fa.view.tm.menu;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class TargetTrackingBundle
    extends ClassResourceBundle
{
  private static final String ALLOWHIDE = "AllowHide";
  /**
   * Object lookup table.
   */
  protected static Hashtable<String, Object> objectTable;


  @Override
  public Hashtable<String, Object> getObjectTable()
  {
    return objectTable;
  }

  @Override
  public void setObjectTable(Hashtable<String, Object> objectTable)
  {
    // Assigns the static field, so the table set through any instance is the one every instance of
    // this bundle returns.
    TargetTrackingBundle.objectTable = objectTable;
  }


  @Override
  public void loadObjects()
  {
    // The words after the leading dash are the key prefixes used below, and each prefix gets its
    // own Item, Image, Action, Tooltip, Name, HideTool and Priority entries.
    loadObject("targetTrackingToolBar", "- fields makedefault removedefault");

    loadObject("fieldsItem", "Select Fields");
    loadObject("fieldsImage", "images/SVG/gfields.svg");
    // The action is given as a fully qualified class name string, not as a class reference.
    loadObject("fieldsAction", "com.rentazo.fa.view.tm.track.target.TrackTargetTMFieldsAction");
    loadObject("fieldsTooltip", "Add or Delete Fields from the Target Tracking Window");
    loadObject("fieldsName", "fields");
    loadObject("fieldsHideTool", ALLOWHIDE);
    loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

    loadObject("makedefaultItem", "Make Default");
    loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
    loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
    loadObject("makedefaultTooltip", "Make All New Target Tracking Windows Like This One " + "(Ctr-Alt-S)");
    loadObject("makedefaultName", "MakeDefault");
    loadObject("makedefaultHideTool", ALLOWHIDE);
    loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

    loadObject("removedefaultItem", "Clear Default");
    loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
    loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
    loadObject("removedefaultTooltip", "Clear the Default Target Tracking Window");
    loadObject("removedefaultName", "RemoveDefault");
    loadObject("removedefaultHideTool", ALLOWHIDE);
    loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);
  }
}
