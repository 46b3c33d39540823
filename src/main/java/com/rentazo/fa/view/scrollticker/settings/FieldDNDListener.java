package com.rentazo.fa.view.scrollticker.settings;

import javax.swing.table.DefaultTableModel;

/**
 * Notified by FieldDNDTable after a drop or a drag-out changes a cell.
 */
public interface FieldDNDListener
{
  /**
   * Called when the field data changes.
   *
   * @param fieldTableModel the model containing the changed data
   */
  void fieldDataChanged(DefaultTableModel fieldTableModel);
}
