/*
 * Draws a half-transparent lock icon over table cells whose leg attribute is locked, and locks an
 * attribute when an edit changes its value. Both the renderer and editor paths look up the
 * PairsLeg attribute for the cell's model column and copy its locked flag into the shared isLocked
 * field, which paint then reads, so the icon follows whichever cell was prepared last. The editor
 * path also keeps the attribute and the value shown before editing, and stopCellEditing passes
 * both to setAttributeLockedState once the superclass has stopped editing.
 */
package com.rentazo.fa.view.oe.pairs.table;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JTable;

public class LockableRenditor extends XTableRenditor {
  private boolean isLocked = false;
  /**
   * Static, so the icon is loaded once at 20 pixels and shared by every instance.
   */
  private static Icon lockedIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/glocked.svg", 20);
  PairsAttribute attr;
  Object oldValue;


  public LockableRenditor() {
    setOpaque(true);
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
    // Kept so stopCellEditing can compare the edited value against what the cell held before.
    oldValue = value;
    if (rowObject != null && rowObject instanceof PairsLeg) {
      // Leg attributes are indexed by model column, so a column the user has moved still maps to
      // its own attribute.
      attr = ((PairsLeg) rowObject).getLegAttribute(table.convertColumnIndexToModel(column));
        isLocked = attr.isLocked();
    }
    return c;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (rowObject != null && rowObject instanceof PairsLeg) {
      PairsAttribute attr = ((PairsLeg) rowObject).getLegAttribute(table.convertColumnIndexToModel(column));
      isLocked = attr.isLocked();
    }
    return c;
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    Graphics2D g2 = (Graphics2D) g;
    // Set after super.paint, so it only affects drawing done from here on.
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    if (isLocked) {
      Composite origComposite = g2.getComposite();
      // Half alpha keeps the cell text readable under the icon; the original composite is restored
      // afterwards so later painting with the same Graphics is not faded.
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
      lockedIcon.paintIcon(this, g2, 0, 0);
      g2.setComposite(origComposite);
    }
  }

  /**
   * Set the locked state of the attribute based on the old and the new value
   * 
   * @param attribute
   * @param oldValue
   */
  public static void setAttributeLockedState(PairsAttribute attribute, Object oldValue) {
    // Locks an unlocked attribute when both values are non-null and differ, e.g. old 100 and new
    // 105; unlocks a locked attribute whose value was cleared to null. Any other case, such as an
    // equal value or a null old value, leaves the lock as it is.
    if (attribute == null || !attribute.isLockable())
      return;
    if (attribute.isLockable()) {
      if (!attribute.isLocked() && attribute.getValue() != null && oldValue != null
          && !attribute.getValue().equals(oldValue)) {
        attribute.setLocked(true);
      } else if (attribute.isLocked() && attribute.getValue() == null) {
        attribute.setLocked(false);
      }

    }
  }

  @Override
  public boolean stopCellEditing() {
    // The superclass result is returned unchanged whether or not the lock state changes.
    boolean retValue = super.stopCellEditing();
    setAttributeLockedState(attr, oldValue);
    return retValue;
  }
}
