/*
 * Shows PairsLeg.Side values as capitalised words, centred. Unselected side cells get the colours
 * of executed buy or sell order rows from LAFSettings. All other values keep XTableRenditor's
 * formatting and colours.
 */
package com.rentazo.fa.view.oe.pairs.table;

import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Side cell of a pairs leg: shows "Buy" or "Sell", centred, in the side colours of the order
 * rows, unless the cell is selected.
 */
public class SideRenditor extends XTableRenditor
{
  public SideRenditor() {
    super(SwingConstants.CENTER);
  }

  @Override
  protected String formatForRendering(Object value) {
    if (value instanceof PairsLeg.Side) {
      String name = value.toString();
      // The first character is kept and the rest is lower-cased, so BUY becomes "Buy" and SELL
      // becomes "Sell".
      return name.charAt(0) + name.substring(1).toLowerCase();
    }
    return super.formatForRendering(value);
  }

  @Override
  protected void setRendererColors(Component c, JTable table, boolean isSelected, int row, int column) {
    super.setRendererColors(c, table, isSelected, row, column);
    // Selected cells keep the base selection colours.
    if (!isSelected && value instanceof PairsLeg.Side) {
      // Any Side other than BUY is coloured as a sell.
      TradeType type = value == PairsLeg.Side.BUY ? TradeType.BUY : TradeType.SELL;
      Color bg = LAFSettings.getOrderColors().getTradeRowBgColor(type, OrderStatus.ORDER_STATUS.EXECUTED);
      Color fg = LAFSettings.getOrderColors().getTradeRowFgColor(type, OrderStatus.ORDER_STATUS.EXECUTED);
      // If either colour is missing, both base colours are kept, so a pair is never mixed.
      if (bg != null && fg != null) {
        bgColor = bg;
        fgColor = fg;
        if (c != null) {
          c.setBackground(bg);
          c.setForeground(fg);
        }
      }
    }
  }
}
