package com.rentazo.fa.view.common.ui.checkboxlist;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * Table UI of a check box list: the row under the mouse (the selected row) is marked by a band in
 * the selection colour across the whole row, drawn behind the check box and the text.
 */
public class CheckBoxListUI extends BasicTableUI
{

  @Override
  public void paint(Graphics g, JComponent c)
  {
    int[] rows = table.getSelectedRows();
    if (rows.length > 0)
    {
      Color selection = table.getSelectionBackground();
      Rectangle clip = g.getClipBounds();
      g.setColor(selection);
      for (int row : rows)
      {
        Rectangle band = table.getCellRect(row, 0, true);
        band.x = 0;
        band.width = table.getWidth();
        if (clip == null || band.intersects(clip))
        {
          g.fillRect(band.x, band.y, band.width, band.height);
        }
      }
    }
    super.paint(g, c);
  }
}
