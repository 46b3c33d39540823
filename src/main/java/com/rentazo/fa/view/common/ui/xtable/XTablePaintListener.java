package com.rentazo.fa.view.common.ui.xtable;

import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLayer;

/**
 * Paints over an XTable, after its selection outline, on every paint of the table's layer.
 */
public interface XTablePaintListener {
    void xTablePaint(Graphics2D g2, JLayer<? extends JComponent> layer);
}
