/*
 * Read access to a table's per-cell colors, its column model, row disabled and tradeable flags,
 * the allowUnresolved setting and each row's message.
 */
package com.rentazo.fa.view.ioi;

import com.rentazo.fa.data.ioi.message.IOIMessage;

import java.awt.Color;

import javax.swing.table.TableColumnModel;

public interface IOITableState {
  public Color getBGColor(int row, int column);

  public Color getFGColor(int row, int column);

  public TableColumnModel getColumnModel();

  public boolean isRowDisabled(int row);

  public boolean isRowTradeable(int row);

  public boolean getAllowUnresolved();

  public IOIMessage getIOIMessage(int row);
}
