/*
 * Renders the trade side column of a notify table. The cell text is kept as it is, and the cell is
 * colored with the order-entry trade button colors for that side. The text is mapped to a
 * TradeType value, which picks both the background and foreground colors; any value without a case
 * gets gray on black.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.TradeType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class NotifySideCellRenderer extends DefaultTableCellRenderer
{

  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column)
  {
    // The value must be non-null, since toString is called on it.
    int sideId = getSideId(value.toString());
    Color sideColor = getColor(sideId);
    Color fgSideColor = getForegroundColor(sideId);

    setText(value.toString());
    // For example, a side whose TradeType value is 2 gets the SELL background, or its darker()
    // shade when the row is selected; a value outside 1, 2, 3, 6 and 99 gets Color.GRAY.
    setBackground(isSelected ? sideColor.darker() : sideColor);
    setForeground(fgSideColor);
    // Copying the table font keeps this cell in step with font changes made through NotifyView.
    setFont(table.getFont());

    return this;
  }

  private int getSideId(String side)
  {
    // Text that TradeType cannot parse falls back to TradeType.NONE.
    TradeType tradeType = TradeType.fromString(side, TradeType.NONE);
    return tradeType.getValue();
  }

  private Color getColor(int side)
  {
    switch (side)
    {
      case 1: // buy
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
      case 2: // sell
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
      case 3: // sellshort
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND);
      case 6: // ssx
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND);
      case 99: // buy cover
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND);
      default:
        return Color.GRAY;
    }
  }

  /**
   * Uses the same case numbers as getColor, so each side's text color matches its background; the
   * default is black.
   */
  private Color getForegroundColor(int side)
  {
    switch (side)
    {
      case 1: // buy
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND);
      case 2: // sell
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND);
      case 3: // sellshort
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.FOREGROUND);
      case 6: // ssx
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.FOREGROUND);
      case 99: // buy cover
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.FOREGROUND);
      default:
        return Color.BLACK;
    }
  }
}
