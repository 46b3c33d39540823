/*
 * Renders spread price cells. SpreadPrice values become text, and the whole spread group under the
 * mouse is set in bold. Colours come from settings keys chosen by the model's pricing mode and by
 * whether the cell is a bid or an ask. Cells without a SpreadPrice get a background tinted by
 * getNoSpreadPriceColor. Border flags set while configuring are read back in paintComponent to
 * draw grid lines over the inherited painting.
 */
package com.rentazo.fa.view.future.spreads.renderers;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureSpreadSettingsProvider;
import com.rentazo.fa.view.future.spreads.SpreadPrice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;

public class FutureSpreadRenderer extends DefaultFutureTableCellRenderer {

  private static final long serialVersionUID = 1L;

  public FutureSpreadRenderer(FutureSpreadSettingsProvider settings) {
    super(settings);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table.getModel();

    boolean hasSpreadPrice = false;

    if (value instanceof SpreadPrice) {
      hasSpreadPrice = true;
      value = getSpreadPriceText((SpreadPrice) value);
    }

    setText(value == null ? "" : value.toString());

    // Bold covers the mouse row's spread group, e.g. with columnSpread 3, column 4 gives baseCol
    // 3, so mouse columns 3 to 5 give an interval of 0 to 2 and bold, while column 6 gives 3 and
    // no bold.
    int baseCol = column - (column % model.getColumnSpread());
    int colInterval = model.getMouseCol() - baseCol;

    if (row == model.getMouseRow() && colInterval >= 0 && colInterval < model.getColumnSpread()) {
      setFont(boldFont);
    }

    boolean isBid = isBid();
    updateColors(model.getPricingMode(), hasSpreadPrice, isBid);

    this.showLeftBorder = isLeftCell(column, model);
    if (this.showLeftBorder) {
      setBorder(leftIndentBorder);
    }

    // A bottom line is drawn under bid cells only, and only when the model is not showing last
    // prices.
    this.showBottomBorder = isBid && !model.isShowLastPrice();
    return this;
  }

  private void updateColors(int pricingMode, boolean hasSpreadPrice, boolean isBid) {
    // Mode 1 selects the best keys, mode 2 the implied keys, and any other value the exchange
    // keys.
    switch (pricingMode) {
    case 1:
      updateColors(hasSpreadPrice, isBid, "color.bid.best.spread.bg", "color.bid.best.spread.fg",
          "color.ask.best.spread.bg", "color.ask.best.spread.fg");
      break;
    case 2:
      updateColors(hasSpreadPrice, isBid, "color.bid.implied.spread.bg", "color.bid.implied.spread.fg",
          "color.ask.implied.spread.bg", "color.ask.implied.spread.fg");
      break;
    default:
      updateColors(hasSpreadPrice, isBid, "color.bid.exchange.spread.bg", "color.bid.exchange.spread.fg",
          "color.ask.exchange.spread.bg", "color.ask.exchange.spread.fg");
      break;
    }
  }

  private void updateColors(boolean hasSpreadPrice, boolean isBid, String bidBGKey, String bidFGKey,
      String askBGKey, String askFGKey) {
    Color bgcolor = null;
    Color fgcolor = null;

    if (isBid) {
      bgcolor = settings.getDefaultSettings().getColor(bidBGKey);
      fgcolor = settings.getDefaultSettings().getColor(bidFGKey);
    } else
    {
      bgcolor = settings.getDefaultSettings().getColor(askBGKey);
      fgcolor = settings.getDefaultSettings().getColor(askFGKey);
    }

    // If either key has no colour, nothing is set and the component keeps its current colours.
    if (fgcolor != null && bgcolor != null) {
      if (!hasSpreadPrice) {
        bgcolor = getNoSpreadPriceColor(bgcolor);
      }
      setBackground(bgcolor);
      setForeground(fgcolor);
    }
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;

    // The lines are drawn after the inherited painting so they lie on top of it; the bottom line
    // uses a fixed dark colour, not the grid colour.
    super.paintComponent(g);

    if (showBottomBorder) {
      g2d.setColor(ColoredButtonUtil.black120);
      g2d.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
    }

    if (showLeftBorder) {
      g2d.setColor(this.getGridLineColor());
      g2d.drawLine(0, 0, 0, getHeight());
    }
  }

}
