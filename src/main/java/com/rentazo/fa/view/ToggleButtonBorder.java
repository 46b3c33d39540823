package com.rentazo.fa.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A radio button that is also the titled border of a panel: it is drawn in the border's title
 * place, a click there selects it, and, unless told otherwise, the panel's content is enabled only
 * while it is selected. The buttons of several such panels share a ButtonGroup, so one panel's
 * choice is active at a time.
 */
public class ToggleButtonBorder extends JRadioButton implements Border {

    private static final int GAP = 5;

    private final JComponent panel;
    private final boolean enablePanel;
    private final Border line = BorderFactory.createEtchedBorder();

    public ToggleButtonBorder(String title, JComponent panel, ButtonGroup group) {
        this(title, panel, group, true);
    }

    /**
     * @param enablePanel whether the panel's content follows the selection
     */
    public ToggleButtonBorder(String title, JComponent panel, ButtonGroup group, boolean enablePanel) {
        super(title);
        this.panel = panel;
        this.enablePanel = enablePanel;
        group.add(this);
        panel.setBorder(this);
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isEnabled() && getButtonRect().contains(e.getPoint())) {
                    setSelected(true);
                }
            }
        });
        addChangeListener(e -> panel.repaint());
        addItemListener(e -> updatePanel());
        updatePanel();
    }

    private void updatePanel() {
        if (enablePanel) {
            setContentEnabled(panel, isSelected());
        }
        panel.repaint();
    }

    private static void setContentEnabled(Container container, boolean enabled) {
        for (Component c : container.getComponents()) {
            if (c instanceof CellRendererPane) {
                continue;
            }
            c.setEnabled(enabled);
            if (c instanceof Container) {
                setContentEnabled((Container) c, enabled);
            }
        }
    }

    private Rectangle getButtonRect() {
        Dimension size = getPreferredSize();
        return new Rectangle(GAP, 0, size.width, size.height);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Rectangle rect = getButtonRect();
        int lineTop = y + rect.height / 2;
        line.paintBorder(c, g, x, lineTop, width, height - lineTop + y);
        g.setColor(c.getBackground());
        g.fillRect(x + rect.x, y, rect.width, rect.height);
        SwingUtilities.paintComponent(g, this, (Container) c, x + rect.x, y + rect.y, rect.width, rect.height);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        Insets lineInsets = line.getBorderInsets(c);
        return new Insets(getPreferredSize().height + lineInsets.top, lineInsets.left + GAP, lineInsets.bottom + GAP, lineInsets.right + GAP);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
