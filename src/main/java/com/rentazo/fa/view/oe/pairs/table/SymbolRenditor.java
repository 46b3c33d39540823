/*
 * Shows leg symbols as display text and strikes expired symbols through with a red line. The
 * editor path unwraps an attribute to its SymbolData, or to its raw value when there is none, and
 * turns SymbolData into display text before handing it to the superclass. The renderer path sets
 * the isExpired flag from SymbolData on each call, and paint reads it to draw the strike.
 */
package com.rentazo.fa.view.oe.pairs.table;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JTable;

public class SymbolRenditor extends XTableRenditor
{
  boolean isExpired = false;

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // SymbolData is preferred over the attribute's raw value whenever the attribute holds it.
    if (value instanceof SymbolLegAttribute) {
      SymbolData symbolData = ((SymbolLegAttribute) value).getSymbolData();
      if (symbolData == null) {
        value = ((SymbolLegAttribute) value).getValue();
      } else {
        value = symbolData;
      }
    } else if (value instanceof PairsAttribute) {
      value = ((PairsAttribute) value).getValue();
    }

    if (value instanceof SymbolData) {
      SymbolData symbolData = (SymbolData) value;
      value = symbolData.getDisplaySymbolString(false);
    }
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // Reset on every call so a cell that is not SymbolData does not inherit the strike from the
    // previous cell painted with this component.
    isExpired = false;
    if (value instanceof SymbolData) {
      SymbolData symbolData = (SymbolData) value;
      value = SymbolDataUtil.getDisplaySymbol(symbolData);
      isExpired = symbolData.isExpired();
    }
    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    if (isExpired) {
      Graphics2D g2 = (Graphics2D) g;
      Stroke origStroke = g2.getStroke();
      g2.setStroke(new BasicStroke(1.5f));
      // Vertical centre of the cell, e.g. height 20 gives y = 10; the line runs from x = 4 to 4
      // pixels short of the right edge.
      int h = getSize().height / 2;
      g.setColor(Color.red);
      g.drawLine(4, h, getSize().width - 4, h);
      // The stroke is restored so later painting with the same Graphics is not thickened.
      g2.setStroke(origStroke);
    }
  }
}
