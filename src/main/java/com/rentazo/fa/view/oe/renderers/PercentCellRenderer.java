/*
 * Paints an OEFieldLong value as a progress bar whose filled width is the value taken as a percent
 * of the cell width. It draws the panel background, a half-transparent fill with a gradient
 * clipped to it, inner and outer borders, an edge line at the fill end and the number, aligned by
 * the column's formatting hints. When doColor is on, colors come from the row's message.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTexturePanel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JTable;

public class PercentCellRenderer extends OETableCellRenderer {
  /**
   * Desktop text-rendering hints, read once; they may be null, and they are then not applied.
   */
  public static final Map<?, ?> desktopHints = (Map<?, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
  private Color completeBgColor = Color.GRAY;
  private Color incompleteBgColor = null;
  private LAFTexturePanel.RoundGradient2 gradient = new LAFTexturePanel.RoundGradient2();

  public PercentCellRenderer() {
    super();
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (incompleteBgColor == null) {
      // Filled lazily from the look-and-feel on the first render and kept afterwards.
      incompleteBgColor = LAFSettings.getPanelBgColor();
    }
    return comp;
  }

  public void paintComponent(Graphics g) {
    // A copy is painted on and disposed at the end, so composite, clip and hint changes do not
    // reach the caller's Graphics.
    Graphics2D g2 = (Graphics2D) g.create();

    long progress = 0;
    // Any other cell object is drawn as 0.
    if (theCellObject instanceof OEFieldLong) {
      progress = ((OEFieldLong) theCellObject).getLongInteger();
    }

    if (doColor() && tableModel != null) {
      Object obj = tableModel.getRowMessage(row);
      if (obj != null && obj instanceof OEMessage) {
        // colors is an inherited field; when no row message is found, the value from an earlier
        // paint is reused.
        colors = getColors((OEMessage) obj);
      }
    }
    completeBgColor = colors.bgColor;

    if (desktopHints != null) {
      g2.addRenderingHints(desktopHints);
    }

    int x0 = 0;
    int y0 = 0;
    int w = getSize().width;
    int h = getSize().height;

    // first outer bg
    // --------------------------------
    g2.setColor(incompleteBgColor);
    g2.fillRect(x0, y0, w, h);

    // now the proportional completeBg
    // --------------------------------
    int x1 = (int) ((progress / 100f) * getWidth());

    Composite prevComposite = g2.getComposite();
    AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.50f);
    g2.setComposite(alpha);
    g2.setColor(completeBgColor);
    // The fill is x1 pixels wide, e.g. 40 in a 150-pixel cell gives 60 pixels, drawn at 50 percent
    // alpha over the panel background.
    g2.fillRect(x0, y0, x1, h);
    g2.setComposite(prevComposite);

    Shape clip = g2.getClip();
    // The gradient is clipped to the filled part, and the saved clip is restored afterwards so the
    // borders and text are not cut off.
    g2.setClip(0, 0, x1, h);
    gradient.doOverPaint(g2, this, completeBgColor);

    g2.setClip(clip);

    // now the outer border light
    // --------------------------------
    g2.setColor(colors.bgColor);
    g2.drawRect(0, 0, w - 1, h - 1);

    // focus
    // --------------------------------
    if (isSelected) {
      g2.setColor(focusColor);
      g2.drawLine(0, 0, w - 1, 0);
      g2.drawLine(0, h - 1, w - 1, h - 1);
    }

    g2.setColor(ColoredButtonUtil.black100);
    g2.drawRect(1, 1, w - 3, h - 3);

    // edge
    // --------------------------------
    g2.drawLine(x1, 1, x1, h - 3);

    // --------------------------------
    String displayValue = Long.toString(progress);
    FontMetrics metrics = g2.getFontMetrics();
    int stringWidth = metrics.stringWidth(displayValue);
    // center by default
    int textLocX = getWidth() / 2 - stringWidth / 2;
    int yPosition = getDrawStringYPos();

    // Formatting hints for the column override the default alignment; a table that is not
    // FormattingHintable gets centered text.
    AlignmentHint hint = (this.theTable instanceof FormattingHintable)
        ? this.getDefaultAlignmentHint(this.column, (FormattingHintable) this.theTable) : AlignmentHint.CENTER;
    if (this.theTable instanceof FormattingHintable) {
      if (this.getFormattingHints(this.column, (FormattingHintable) this.theTable) != null) {
        FieldFormattingHints hints = this.getFormattingHints(this.column, (FormattingHintable) this.theTable);
        hint = hints.getAligmentHint();
      }
    }

    // LEFT and RIGHT keep a 3-pixel inset, and every other hint, DECIMAL included, is centered.
    switch (hint) {
      case LEFT:
        textLocX = 3;
        break;
      case RIGHT:
        textLocX = getWidth() - stringWidth - 3;
        break;
      default:
        // center
        textLocX = (getWidth() - stringWidth) / 2;
        break;
    }

    g2.setColor(colors.fgColor);
    g2.drawString(displayValue, textLocX, yPosition);

    // The highlight is drawn last so it lies over the bar and the text.
    super.drawHighlight(g2, x0, y0, w, h);

    g2.dispose();
  }

}
