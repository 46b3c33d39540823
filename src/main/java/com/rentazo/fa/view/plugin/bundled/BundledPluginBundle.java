package com.rentazo.fa.view.plugin.bundled;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Bundled plugin bundle for all text items in the code.
 */
public class BundledPluginBundle extends ClassResourceBundle {

  /**
   * The table is static, so every instance of this bundle reads and writes the same one.
   */
  protected static Hashtable<String, Object> objectTable;

  /**
   * The key is public so callers can look up the image with the same key that loadObjects uses.
   */
  public static final String INFO_IMAGE = "infoImage";

  /**
   * Returns object table.
   *
   * @return Object table contents.
   */
  public Hashtable<String, Object> getObjectTable() {
    return objectTable;
  }

  /**
   * Loads all the strings into the resource bundle.
   */
  protected void loadObjects() {
    // infoItem
    loadObject("infoItem", "info");
    loadObject(INFO_IMAGE, "images/SVG/gquestion.svg");
    loadObject("infoTooltip", "Info");
    loadObject("infoName", "Info");
    // Bundled plugin strings..
    loadObject("BUNDLED_BUY", "Buy Price");
    loadObject("BUNDLED_SELL", "Sell Price");
    loadObject("BUNDLED_QUANTITY", "Quantity");
    loadObject("BUNDLED_INFO", "Info");
    loadObject("BUNDLED_WARNING", "Warning: No order will be sent at this weight.");
    loadObject("BUNDLED_WEIGHT", "Weight:");
    loadObject("BUNDLED_LESS", "Less");
    loadObject("BUNDLED_MORE", "More");
    loadObject("BUNDLED_LEVEL", "Level");
    loadObject("BUNDLED_OFFSET", "Offset:");
    loadObject("BUNDLED_LEGS", "Number of Legs:");
    loadObject("BUNDLED_MANAGE", "Manage Orders Together");
    loadObject("BUNDLED_TITLE", "Bundled Orders");
    loadObject("BUNDLED_QTY_ROUNDING", "Use Exchange Rounding Quantity");
    loadObject("QUICK1", "Quick Entry:");
    loadObject("QUICK2", "Press the Enter Key to Commit Input.");
    // The quick-entry examples are display text only; this class does not perform the conversion
    // they describe.
    loadObject("QUICK3", "A value of '3' will result in '0.03'");
    loadObject("QUICK4", "A value of '30' will result in '0.3'");
    loadObject("QUICK5", "A value of '300' will result in '3.00'");
  }

  /**
   * Sets the object table.
   *
   * @param objectTable Value to set.
   */
  public void setObjectTable(Hashtable<String, Object> objectTable) {
    // This replaces the table for all instances, not just this one.
    BundledPluginBundle.objectTable = objectTable;
  }

}
