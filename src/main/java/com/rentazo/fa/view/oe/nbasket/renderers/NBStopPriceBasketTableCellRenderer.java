/*
 * Renders a stop-price cell as a panel holding a "-" button, this renderer's text label and a "+"
 * button. Each render call records the table row height for the panel's and buttons' size
 * overrides, copies the table font to the buttons, and gives the buttons and panel the selected or
 * unselected colours. The panel, not the label, is returned to the table.
 */
package com.rentazo.fa.view.oe.nbasket.renderers;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class NBStopPriceBasketTableCellRenderer extends NBasketTableCellRenderer {

    private JPanel panel;
    private MyButton minusButton = new MyButton("-");
    private MyButton plusButton = new MyButton("+");
    /**
     * Stays -1 until the first render call; while it is not positive, neither the panel nor the
     * buttons change their preferred size.
     */
    private int tableRowHeight = -1;

    public NBStopPriceBasketTableCellRenderer() {
        Insets insets = new Insets(0, 0, 0, 0);
        NSwingUtils.setMargin(minusButton, insets);
        NSwingUtils.setMargin(plusButton, insets);
        FormLayout layout = new FormLayout("default, fill:default:grow, default", "fill:default:grow, 1px");
        layout.addGroupedColumn(1);
        layout.addGroupedColumn(3);
        // The panel's preferred height is pinned to the row height so that it fills exactly one
        // table row.
        panel = new JPanel(layout) {
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();
                if (tableRowHeight > 0) {
                    pref.height = tableRowHeight;
                }
                return pref;
            }
        };
        setMinimumSize(new Dimension(10, 10));
        panel.add(minusButton, "1,1");
        panel.add(this, "2,1");
        panel.add(plusButton, "3,1");
    }

    /**
     * The table must not be null, since its row height and font are read first.
     */
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {
        tableRowHeight = inTable.getRowHeight();

        Font font = inTable.getFont();

        minusButton.setFont(font);
        plusButton.setFont(font);
        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        setHorizontalAlignment(SwingConstants.CENTER);
        initBgFgColors();
        // The inherited selection flag picks the selected or normal colours, so the buttons and
        // panel background match the text cell.
        if (isSelected) {
            minusButton.setBackground(bgSelectedColor);
            minusButton.setForeground(fgSelectedColor);
            plusButton.setBackground(bgSelectedColor);
            plusButton.setForeground(fgSelectedColor);
            panel.setBackground(bgSelectedColor);
        } else {
            minusButton.setBackground(bgColor);
            minusButton.setForeground(fgColor);
            plusButton.setBackground(bgColor);
            plusButton.setForeground(fgColor);
            panel.setBackground(bgColor);
        }
        panel.invalidate();
        return panel;
    }

    /**
     * Hack button so it generates a preferred size that will be almost as tall as the row... one hopes.
     */
    private class MyButton extends JButton {
        public MyButton(String text) {
            super(text);
            setHorizontalAlignment(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setFocusable(false);
            setForeground(LAFSettings.getButtonFgColor());
            setBackground(LAFSettings.getButtonBgColor());
        }

        /**
         * Example: a row height of 24 and a text width of 16 make the button 24 wide, roughly
         * square; text that is wider than the row height keeps its own width.
         */
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            if (tableRowHeight > 0) {
                if (tableRowHeight > pref.width) {
                    pref.width = tableRowHeight;
                }
            }
            return pref;
        }
        
        public Dimension getMinimumSize() {
            // Keeps the preferred width but allows the height to shrink down to 10.
            Dimension dim = getPreferredSize();
            dim.height = 10;
            return dim;
        }
    }

    /**
     * Adds no styling of its own beyond the superclass setup.
     */
    protected void initPaintVariables(Graphics g) {
        super.initPaintVariables(g);
    }
    
}
