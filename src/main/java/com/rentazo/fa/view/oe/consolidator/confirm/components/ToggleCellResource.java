/*
 * Supplies one shared label and check box that draw the look-and-feel's tree expand and collapse
 * icons centred in a cell, the label for rendering and the check box for editing. The constructor
 * builds the renderer, loads both icons, then builds the editor.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class ToggleCellResource {
  /**
   * Created once when the class loads, though the public constructor still allows other instances.
   */
  private static final ToggleCellResource INSTANCE = new ToggleCellResource();

  private JLabel renderer;

  private Icon expanded;

  private Icon collapsed;

  private JCheckBox editor;

  public static ToggleCellResource getInstance() {
    return INSTANCE;
  }

  public ToggleCellResource() {
    createRenderer();
    createExpandedIcon();
    createCollapsedIcon();
    createEditor();
  }

  private void createRenderer() {
    renderer = new JLabel() {
      // Overrides all label painting, so any text set on the label is never drawn.
      public void paint(Graphics g) {
        final Icon icon = getIcon();
        paintIcon(this, g, icon);
      }
    };
    renderer.setBorder(null);
  }

  private void createExpandedIcon() {
    expanded = UIManager.getDefaults().getIcon("Tree.expandedIcon");
  }

  private void createCollapsedIcon() {
    collapsed = UIManager.getDefaults().getIcon("Tree.collapsedIcon");
  }

  private void createEditor() {
    editor = new JCheckBox() {
      public void paint(Graphics g) {
        // A selected box shows the expanded icon, an unselected one the collapsed icon.
        final Icon icon = isSelected() ? getExpanded() : getCollapsed();
        paintIcon(this, g, icon);
      }
    };
    editor.setBorder(null);
  }

  private void paintIcon(Component c, Graphics g, Icon icon) {
    if (c.isOpaque()) {
      g.setColor(c.getBackground());
      g.fillRect(0, 0, c.getWidth(), c.getHeight());
    }
    // Integer division centres the icon: a 20-pixel cell and 9-pixel icon give x = 10 - 4 = 6.
    final int x = (c.getWidth() / 2) - (icon.getIconWidth() / 2);
    final int y = (c.getHeight() / 2) - (icon.getIconHeight() / 2);
    icon.paintIcon(c, g, x, y);
  }

  public Icon getCollapsed() {
    return collapsed;
  }

  public Icon getExpanded() {
    return expanded;
  }

  public JLabel getRenderer() {
    return renderer;
  }

  public JCheckBox getEditor() {
    return editor;
  }
}
