/*
 * Renders a table cell as a centered check box whose tick comes from the cell value and whose
 * colors come from the row's message. Each render call sets the tick, runs the superclass for its
 * shared state, then copies the computed colors onto one reused check box, which is what gets
 * returned. The inner check box paints two focus lines and a dark fill over itself whenever the
 * isSelected field is set.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class CheckBoxOETableCellRendererExecTrack extends OETableCellRenderer
{
  /**
   * One check box instance serves every cell, so each render call must reset its tick and colors
   * before returning it.
   */
  private final MyCheckBox checkBox;

  public CheckBoxOETableCellRendererExecTrack()
  {
    checkBox = new MyCheckBox();
    // Opaque, centered and with zero margin, so the box fills the cell background and sits in its
    // middle.
    NSwingUtils.setOpaque(checkBox, true);
    checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    checkBox.setVerticalAlignment(SwingConstants.CENTER);
    NSwingUtils.setMargin(checkBox, new Insets(0, 0, 0, 0));
  }

  /**
   * Maps the value to a tick. OEFieldBoolean, BooleanAttribute and Boolean give their own value,
   * and a String is parsed so that "TRUE" ticks but "yes" does not. Null or any other type leaves
   * the box unticked.
   */
  private void initSelectedValue(Object inValue)
  {
    boolean selected = false;
    if (inValue instanceof OEFieldBoolean)
    {
      selected = ((OEFieldBoolean) inValue).getBoolean();
    }
    else if (inValue instanceof BooleanAttribute)
    {
      selected = ((BooleanAttribute) inValue).getBoolean();
    }
    else if (inValue instanceof Boolean)
    {
      selected = (Boolean) inValue;
    }
    else if (inValue instanceof String)
    {
      selected = Boolean.parseBoolean((String) inValue);
    }
    checkBox.setSelected(selected);
  }

  public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
  {
    initSelectedValue(inValue);
    // Row colors are recomputed only when the model exists and the row holds an OEMessage.
    if (tableModel != null)
    {
      Object obj = tableModel.getRowMessage(inRow);
      if (obj instanceof OEMessage)
      {
        colors = super.getColors((OEMessage) obj);
      }
    }
    // Called for its effect on shared renderer state; the component it returns is discarded in
    // favour of the check box.
    super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

    // colors must be non-null here, or this line throws.
    Color bg = colors.bgColor;
    Color fg = colors.fgColor;
    checkBox.setBackground(bg);
    checkBox.setForeground(fg);
    return checkBox;
  }

  public String toString()
  {
    return checkBox.isSelected() ? "true" : "false";
  }

  /**
   * isSelected below is a field, not this check box's isSelected() tick state.
   */
  private class MyCheckBox extends JCheckBox
  {
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      Insets insets = getInsets();
      int cellRectX = insets.left;
      int cellRectY = insets.top;
      // These are the right and bottom edge coordinates rather than sizes: width 50 with a right
      // inset of 2 gives 48.
      int cellRectWidth = getWidth() - insets.right;
      int cellRectHeight = getHeight() - insets.bottom;

      drawHighlight(g, cellRectX, cellRectY, cellRectWidth, cellRectHeight);
    }

    protected void drawHighlight(Graphics g, int cellRectX, int cellRectY, int cellRectWidth, int cellRectHeight)
    {
      // The top and bottom lines are drawn first, then black40 is filled over the same area, which
      // includes those lines.
      if (isSelected)
      {
        g.setColor(focusColor);
        g.drawLine(cellRectX, cellRectY, cellRectWidth - 1, cellRectY);
        g.drawLine(cellRectX, cellRectHeight - 1, cellRectWidth - 1, cellRectHeight - 1);
        g.setColor(ColoredButtonUtil.black40);
        g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);
      }
    }

    public String toString()
    {
      return isSelected() ? "true" : "false";
    }

  }
}
