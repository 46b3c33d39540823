package com.rentazo.fa.plugin.shortQuantity.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * This is a common locale to store all of the text labels, tooltips and error messages for the
 * "AGShortQuantityPlugin" plugin. The text is used by all AGShortQuantityPlugin plugin components.
 */
public class AGShortQuantityBundle extends ClassResourceBundle {
  /**
   * Provides access to the resource object with specified name
   */
  protected static Hashtable<String, Object> objectTable = null;

  /**
   * Allows the caller to set the default Hashtable to use in the getObjectTable()
   *
   * @param newTable the table to use
   */
  public void setObjectTable(Hashtable<String, Object> newTable) {
    // objectTable is static, so setting it on one instance replaces the table for every instance
    // of this bundle.
    objectTable = newTable;
  }

  /**
   * Allows the caller to retrieve the default Hashtable to use in the handleGetObject
   *
   * @return Hashtable<String,Object>
   */
  public Hashtable<String, Object> getObjectTable() {
    return objectTable;
  }

  /**
   * Components look these up by key, so renaming a key breaks every lookup of it. The STATUS_* and
   * QTY_UNKNOWN values are short markers, and the *_TTIP entries carry the longer text.
   */
  protected void loadObjects() {
    loadObject( "AGSQ_LABEL","Shortable Quantity");
    loadObject( "STATUS_PENDING_TEXT","...");
    loadObject( "STATUS_FEED_DOWN_TEXT","!!!");
    loadObject( "QTY_UNKNOWN","?");
    loadObject( "QTY_UNKNOWN_TTIP","Quantity Unknown");
    loadObject( "FEED_DOWN_TTIP","FEED DOWN! - Manually Verify Position");
    loadObject( "PENDING_TTIP","Pending request...");

    // These labels include their trailing colon.
    loadObject("STARTING_SHORT_QTY", "Starting Short Qty:");
    loadObject("TRADED_SHORT_QTY", "Traded Short Qty:");
    loadObject("PENDING_SHORT_QTY", "Pending Short Qty:");
    loadObject("REMAINING_SHORT_QTY", "Remaining Short Qty:");
  }

}
