/*
 * Renders last-price cells, either for contracts or for spreads, as chosen once by the constructor
 * flag. Spread cells are set in bold when the mouse is in the same row and spread group, and get a
 * tinted background when they hold no SpreadPrice; contract cells get neither. Colours come from
 * the last-price keys in the settings, and paintComponent adds the grid lines decided while
 * configuring.
 */
package com.rentazo.fa.view.future.spreads.renderers;

import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureSpreadDefaults;
import com.rentazo.fa.view.future.spreads.FutureSpreadSettingsProvider;
import com.rentazo.fa.view.future.spreads.SpreadPrice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;

public class LastPriceCellRenderer extends DefaultFutureTableCellRenderer {
  private static final long serialVersionUID = 1L;

  /**
   * Set only in the constructor. It selects contract or spread colour keys and turns off the mouse
   * highlight and the no-price tint.
   */
  private boolean           isContractRenderer = false;

  public LastPriceCellRenderer(FutureSpreadSettingsProvider settings, boolean isContractRenderer) {
    super(settings);
    this.isContractRenderer = isContractRenderer;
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

    // baseCol is the first column of this cell's spread group; the mouse column must lie 0 to
    // columnSpread - 1 columns past it.
    int baseCol = column - (column % model.getColumnSpread());
    int colInterval = model.getMouseCol() - baseCol;

    if (!isContractRenderer && (row == model.getMouseRow() && colInterval >= 0 && colInterval < model.getColumnSpread())) {
      setFont(boldFont);
    }

    updateColors(isContractRenderer, hasSpreadPrice);

    this.showLeftBorder = isLeftCell(column, model);
    if (this.showLeftBorder) {
      setBorder(leftIndentBorder);
    }

    this.showLeftBorder = this.showLeftBorder && !model.isFixedColumn();
    // Every last-price cell gets a bottom line, whatever the model's isShowLastPrice setting.
    this.showBottomBorder = true;

    return this;
  }

  private void updateColors(boolean isContractRenderer, boolean hasSpreadPrice) {
    FutureSpreadDefaults defaults = settings.getDefaultSettings();

    Color fgcolor = isContractRenderer ? defaults.getColor("color.contract.last.fg")
        : defaults.getColor("color.last.exchange.spread.fg");
    Color bgcolor = isContractRenderer ? defaults.getColor("color.contract.last.bg")
        : defaults.getColor("color.last.exchange.spread.bg");

    // With either colour missing nothing is set, so the component keeps its current colours.
    if (fgcolor != null && bgcolor != null) {
      if (!isContractRenderer && !hasSpreadPrice) {
        bgcolor = getNoSpreadPriceColor(bgcolor);
      }
      setBackground(bgcolor);
      setForeground(fgcolor);
    }
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;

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
