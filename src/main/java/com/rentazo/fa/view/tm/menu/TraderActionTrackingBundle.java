/*
 * Supplies the resources for the trader action tracking toolbar as key/value pairs. loadObjects
 * registers a toolbar layout string, then for each tool it lists a label, an icon path, an action
 * class name, a tooltip, a name, a hide flag and a priority. The entries are kept in one static
 * table that getObjectTable returns and setObjectTable replaces.
 */
package com.rentazo.fa.view.tm.menu;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class TraderActionTrackingBundle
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
    // The field is static, so the table assigned through one instance is the one every instance of
    // this bundle sees.
    TraderActionTrackingBundle.objectTable = objectTable;
  }


  @Override
  public void loadObjects()
  {
    // The words after the leading dash match the key prefixes below; fields, makedefault and
    // removedefault each have their own seven keys.
    loadObject("traderActionsTrackingToolBar", "- fields makedefault removedefault");

    loadObject("fieldsItem", "Select Fields");
    loadObject("fieldsImage", "images/SVG/gfields.svg");
    // Names the fields action by its fully qualified class name as a string; it differs from the
    // target tracking bundle's, while the two default actions are the same classes.
    loadObject("fieldsAction", "com.rentazo.fa.view.tm.track.traderactions.TrackTraderActionsTMFieldsAction");
    loadObject("fieldsTooltip", "Add or Delete Fields from the Trader Action Tracking Window");
    loadObject("fieldsName", "fields");
    loadObject("fieldsHideTool", ALLOWHIDE);
    loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

    loadObject("makedefaultItem", "Make Default");
    loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
    loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
    loadObject("makedefaultTooltip", "Make All New Trader Action Tracking Windows Like This One " +
                                     "(Ctr-Alt-S)");
    loadObject("makedefaultName", "MakeDefault");
    loadObject("makedefaultHideTool", ALLOWHIDE);
    loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

    loadObject("removedefaultItem", "Clear Default");
    loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
    loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
    loadObject("removedefaultTooltip", "Clear the Default Trader Action Tracking Window");
    loadObject("removedefaultName", "RemoveDefault");
    loadObject("removedefaultHideTool", ALLOWHIDE);
    loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);
  }
}
