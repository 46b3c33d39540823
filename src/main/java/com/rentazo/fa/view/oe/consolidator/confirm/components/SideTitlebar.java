/*
 * A title bar panel showing a side label on the left and a toolbar of action buttons on the right.
 * setTitle matches the label text against SideActionGroupKey's side texts to pick a TradeType.
 * Executed-order row colors for that type then tint the label and the panel, with button colors as
 * the fallback. Actions are added and removed by identity, one button per action, and setTitle
 * also copies the text into the border when the border is an NTitledBorder.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.confirm.group.SideActionGroupKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SideTitlebar extends JPanel {

    private JLabel tab;
    private JToolBar toolbar;

    public SideTitlebar() {
        // The components must exist before initLayout adds them to the panel.
        createComponents();
        initLayout();
    }

    private void createComponents() {
        // Until setTitle is called, the label keeps its default colors, because initColors is run
        // only from setTitle.
        tab = new JLabel("Side");
        tab.setFont(LAFSettings.getDialogFont());
        tab.setOpaque(true);
        toolbar = createToolbar();
    }

    /**
     * The text is compared with the side texts for codes 1, 2, 99, 3 and 6 in that order, and the
     * first match wins; unmatched text gives TradeType.NONE and the button colors.
     */
    private void initColors(JLabel label) {
        String text = label.getText();
        Color tabFgColor = LAFSettings.getButtonFgColor();
        Color tabBgColor = LAFSettings.getButtonBgColor();
        TradeType type;
        if (text.equals(SideActionGroupKey.getSideText(1))) {
            type = TradeType.BUY;
        } else if (text.equals(SideActionGroupKey.getSideText(2))) {
            type = TradeType.SELL;
        } else if (text.equals(SideActionGroupKey.getSideText(99))) {
            type = TradeType.BUY_COVER;
        } else if (text.equals(SideActionGroupKey.getSideText(3))) {
            type = TradeType.SELL_SHORT;
        } else if (text.equals(SideActionGroupKey.getSideText(6))) {
            type = TradeType.SELL_SHORT_EXEMPT;
        } else {
            tabFgColor = LAFSettings.getButtonFgColor();
            tabBgColor = LAFSettings.getButtonBgColor();
            type = TradeType.NONE;
        }
        // If either row color comes back null, both fall back to the button colors, so foreground
        // and background are always taken from the same source.
        if (type != TradeType.NONE) {
            tabBgColor = LAFSettings.getOrderColors().getTradeRowBgColor(type, OrderStatus.ORDER_STATUS.EXECUTED);
            tabFgColor = LAFSettings.getOrderColors().getTradeRowFgColor(type, OrderStatus.ORDER_STATUS.EXECUTED);
        }
        if (tabFgColor == null || tabBgColor == null) {
            tabFgColor = LAFSettings.getButtonFgColor();
            tabBgColor = LAFSettings.getButtonBgColor();
        }
        label.setForeground(tabFgColor);
        // the label background follows the side color too
        label.setBackground(tabBgColor);
        this.setBackground(tabBgColor); // change color of the title panel as well
    }

    private void initLayout() {
        // The columns are a 2dlu gap, the tab, a 2dlu gap, a growing spacer, a 2dlu gap and the
        // toolbar; the growing column pushes the toolbar to the right edge.
        FormLayout layout = new FormLayout("2dlu, p, 2dlu, p:g, 2dlu, p", "p");
        setLayout(layout);
        // layout components
        CellConstraints cc = new CellConstraints();
        add(tab, cc.xy(2, 1));
        JPanel spacer = new JPanel();
        // Transparent, so the panel's side color shows through the gap.
        spacer.setOpaque(false);
        add(spacer, cc.xy(4, 1));
        add(toolbar, cc.xy(6, 1));
        toolbar.setRollover(true);
        toolbar.setFloatable(false);
        // Leaves 5 pixels of empty space to the right of the last button.
        toolbar.setBorder(new EmptyBorder(0, 0, 0, 5));
    }

    /**
     * Matching uses ==, so adding the same Action twice is a no-op, while a different Action
     * object with equal properties still gets its own button.
     */
    public void addAction(Action action) {
        JButton btn = getActionButton(action);
        if (btn == null) {
            toolbar.add(action);
        }
    }

    /**
     * An action that has no button here is ignored.
     */
    public void removeAction(Action action) {
        JButton actionButton = getActionButton(action);
        if (actionButton != null) {
            toolbar.remove(actionButton);
        }
    }

    /**
     * Returns the first toolbar JButton whose action is this exact object, or null if there is
     * none; other toolbar components are skipped.
     */
    private JButton getActionButton(Action action) {
        int count = toolbar.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component c = toolbar.getComponent(i);
            if ((c instanceof JButton) && (((JButton) c).getAction() == action)) {
                return (JButton) c;
            }
        }
        return null;
    }

    public List<JButton> getActionButtons() {
        int count = toolbar.getComponentCount();
        // Only JButtons are collected, in toolbar order, into a list that is new on each call.
        List<JButton> buttons = new ArrayList<JButton>(count);
        for (int i = 0; i < count; i++) {
            Component c = toolbar.getComponent(i);
            if (c instanceof JButton) {
                buttons.add((JButton) c);
            }
        }
        return buttons;
    }

    public void setTitle(String title) {
        // The text is set before initColors because the colors are chosen from the label's text.
        tab.setText(title);
        initColors(tab);
        Border border = getBorder();
        if (border instanceof NTitledBorder) {
            NTitledBorder nBorder = (NTitledBorder) border;
            nBorder.setTitle(tab.getText());
        }
    }

    public String getTitle() {
        return tab.getText();
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Raises the height to the taller of the toolbar and the tab when the layout reports less;
        // the width is unchanged.
        int compHeight = Math.max(toolbar.getPreferredSize().height,
                tab.getPreferredSize().height);
        d.height = Math.max(d.height, compHeight);
        return d;
    }

    /**
     * create a custom border for the panel title bar
     */
    private class TitleBorder implements Border {
        public Insets getBorderInsets(Component c) {
            return new Insets(1, 1, 1, 1);
        }

        public boolean isBorderOpaque() {
            return true;
        }

        /**
         * Draws gray top, left and right edges, plus a bottom edge that starts at the tab's
         * preferred width and leaves the part under the tab open. With 1-pixel insets the bottom
         * edge sits at height - 3, and the original color is restored afterward.
         */
        public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height) {
            int swooshW = tab.getPreferredSize().width;

            Color c = g.getColor();
            g.setColor(Color.GRAY);

            Insets in = getBorderInsets(comp);
            x = width - 1;
            y = height - 1 - in.top - in.bottom;
            g.drawLine(0, 0, x, 0);
            g.drawLine(0, 0, 0, y);
            g.drawLine(x, 0, x, y);
            g.drawLine(swooshW, y, x, y);

            g.setColor(c);
        }
    }

    /**
     * create a custom border for the lower part of the swoosh
     */
    private class LowerBorder implements Border {
        public Insets getBorderInsets(Component c) {
            return new Insets(0, 0, 1, 0);
        }

        public boolean isBorderOpaque() {
            return true;
        }

        /**
         * Draws only a bottom line at height - 3, running from the tab's preferred width to the
         * right edge.
         */
        public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height) {
            int swooshW = tab.getPreferredSize().width;

            Color c = g.getColor();
            g.setColor(Color.GRAY);
            x = width - 1;
            y = height - 3;
            g.drawLine(swooshW, y, x, y);

            g.setColor(c);
        }
    }

    public void setOuterBorderSuppressed(boolean val) {
    }

    private JToolBar createToolbar() {
        return new TitleToolbar();
    }
}
