package com.rentazo.fa.view.plugin.bundled;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;

/**
 * Attributes of a bundled plugin
 */
public interface BundledPluginAttributes {

  /**
   * Return the number of orders we have
   */
  public int getNumberOfOrders();

  /**
   * Get the value of the symbol
   */
  public SymbolData getSymbolData();

  /**
   * return the list of orders used by this plugin
   */
  public SingleOrderAction[] getSingleOrderList();

  /**
   * Get the order type for this plugin
   */
  public OEFieldOrderType getOrderType();
}
