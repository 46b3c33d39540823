/*
 * ArrayList that keeps a running total of the widths of Rectangles added through add(Object).
 */
package com.rentazo.fa.view.scrollticker.data;

import java.awt.Rectangle;
import java.util.ArrayList;

public class TickerRedrawArrayList extends ArrayList<Object> {

  /**
   * Width is truncated to int; only this overload updates the total, while addAll, add(index, o)
   * and remove leave it unchanged.
   */
  public boolean add(Object o) {
    Rectangle rect;

    if (o instanceof Rectangle) {
      rect = (Rectangle) o;
      totalWidth += (int) rect.getWidth();
    }

    return super.add(o);
  }

  /**
   * Zeroes the total so it matches the now-empty list.
   */
  public void clear() {
    totalWidth = 0;
    super.clear();
  }

  public int getTotalWidth() {
    return totalWidth;
  }

  private int totalWidth = 0;

}
