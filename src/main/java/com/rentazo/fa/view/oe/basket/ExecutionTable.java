/*
 * Shows a basket's executions in a table built from the execution field list, with the default
 * layout loaded and layouts stored under ID "e".
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.view.NPopupMenu;

public class ExecutionTable extends BasketTable {
  protected NPopupMenu tablePopupMenu;

  protected static BasketTableField[] defaultFields
      = OEBasketFieldList.getTableFields("executionFields");

  public
  ExecutionTable(BasketData basketData) {
    super(basketData);
    setDefaultFields(OEBasketFieldList.getTableFields("executionFields"));
    this.loadDefaultLayout();
    addDefaultColumnsAndRows();
    this.getTable().setName("table.execution");

  }

  protected void addDefaultColumnsAndRows() {
    // this.defaultFields resolves to the static array read from the execution field list when the
    // class initializes.
    this.getModel().addColumns(this.defaultFields);
    this.reSetRowNumColumnWidth();
  }

  /**
   * Every column is read-only, and canAddEntries keeps rows from being added.
   */
  public boolean isEditable(OEBasketAttributeDataID columnID) {
    return false;
  }

  public boolean canAddEntries() {
    return false;
  }

  public String getTableLayoutID() {
    return "e";
  }

}
