/*
 * Renders futures contract cells. SpreadPrice values become text, and bid and ask cells are
 * coloured from the contract colour keys in the settings. Each cell also records whether
 * paintComponent should draw a left and a bottom grid line, with separate rules when the model is
 * in fixed-column mode.
 */
package com.rentazo.fa.view.future.spreads.renderers;

import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureSpreadSettingsProvider;
import com.rentazo.fa.view.future.spreads.SpanData;
import com.rentazo.fa.view.future.spreads.SpreadPrice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;

public class FuturesContractRenderer extends DefaultFutureTableCellRenderer {

  public FuturesContractRenderer(FutureSpreadSettingsProvider settings) {
    super(settings);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table.getModel();

    if (value instanceof SpreadPrice) {
      value = getSpreadPriceText((SpreadPrice) value);
    }

    setText(value == null ? "" : value.toString());

    boolean isBid = isBid();
    updateColors(isBid, "color.contract.bid.bg", "color.contract.bid.fg", "color.contract.ask.bg",
        "color.contract.ask.fg");

    this.showLeftBorder = isLeftCell(column, model);
    if (this.showLeftBorder) {
      setBorder(leftIndentBorder);
    }

    // In fixed-column mode the left indent border is still set, but no left line is painted.
    this.showLeftBorder = this.showLeftBorder && !model.isFixedColumn();

    if (model.isFixedColumn()) {
      SpanData spanData = model.getSpan(row, column);
      // Only the last row of a span gets a bottom line, e.g. rowSpread 2 and root row 4 give a
      // line on row 5. A cell without a span gets none.
      this.showBottomBorder = spanData != null && row - spanData.getRootRow() == model.getRowSpread() - 1;
    }
    else {
      this.showBottomBorder = isBid && !model.isShowLastPrice();
    }

    return this;
  }

  private void updateColors(boolean isBid, String bidBGKey, String bidFGKey, String askBGKey, String askFGKey) {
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

    // When either colour is missing, nothing is set and the component keeps its current colours.
    if (fgcolor != null && bgcolor != null) {
      setBackground(bgcolor);
      setForeground(fgcolor);
    }
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;

    // Grid lines are drawn after the inherited painting so they appear on top of it.
    super.paintComponent(g);

    if (showBottomBorder) {
      g2d.setColor(this.getGridLineColor());
      g2d.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
    }

    if (showLeftBorder) {
      g2d.setColor(this.getGridLineColor());
      g2d.drawLine(0, 0, 0, getHeight());
    }
  }
}
