package com.rentazo.fa.view.tm;

import com.rentazo.fa.view.tm.table.TMTableUtil;

/**
 * Gives access to the table that holds the selected rows.
 */
public interface TMSelectionModel {
  /**
   * The interface has one method, so it can be implemented with a lambda.
   */
  public TMTableUtil getTable();
}
