/*
 * Renders an order-price cell as a row of three parts: a "-" button, this renderer's own text
 * label and a "+" button, all held in one panel that the table actually paints. Each render call
 * records the table's row height, which both the panel and the buttons read to size themselves,
 * and copies the table font and the current selection colours onto the buttons and panel. At paint
 * time, an order-price value that uses a pricing formula is drawn in italics.
 */
package com.rentazo.fa.view.oe.nbasket.renderers;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.OrderPriceOEBAD;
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

/**
 * Renderer for order price columns in the order entry window. It handles the
 * drawing for priceAttr is using a pricing formula for this row, if its not then
 * it does nothing.
 */
public class NBOrderPricingBasketTableCellRenderer extends NBasketTableCellRenderer {

    /**
     * The component returned to the table; this renderer is added to it as the middle component.
     */
    private JPanel panel;
    private MyButton minusButton = new MyButton("-");
    private MyButton plusButton = new MyButton("+");
    /**
     * Row height from the latest render call; it stays -1 until then, and while not positive the
     * panel and buttons keep their normal preferred sizes.
     */
    private int tableRowHeight = -1;

    public NBOrderPricingBasketTableCellRenderer() {
        Insets insets = new Insets(0, 0, 0, 0);
        NSwingUtils.setMargin(minusButton, insets);
        NSwingUtils.setMargin(plusButton, insets);
        FormLayout layout = new FormLayout("default, fill:default:grow, default", "fill:default:grow, 1px");
        // Grouping columns 1 and 3 gives the minus and plus buttons equal widths; column 2 takes
        // the remaining space, and the 1px second row leaves a thin strip under all three.
        layout.addGroupedColumn(1);
        layout.addGroupedColumn(3);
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

    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {
        tableRowHeight = inTable.getRowHeight();

        Font font = inTable.getFont();

        minusButton.setFont(font);
        plusButton.setFont(font);
        // The superclass call runs first so the inherited selection flag and value are current,
        // and initBgFgColors runs before the colour fields are copied to the buttons and panel.
        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        setHorizontalAlignment(SwingConstants.CENTER);
        initBgFgColors();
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
        // Invalidates the panel so its layout is redone with the new row height and font.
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

        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            if (tableRowHeight > 0) {
                // Widens the button to at least the row height: with row height 20 and a text
                // width of 14 the button becomes 20 wide, roughly square.
                if (tableRowHeight > pref.width) {
                    pref.width = tableRowHeight;
                }
            }
            return pref;
        }
        
        public Dimension getMinimumSize() {
            Dimension dim = getPreferredSize();
            // Keeps the preferred width but lets the height shrink down to 10.
            dim.height = 10;
            return dim;
        }
    }

    protected void initPaintVariables(Graphics g) {
        super.initPaintVariables(g);
        if (value instanceof OrderPriceOEBAD) {
            OrderPriceOEBAD attr = (OrderPriceOEBAD) value;
            if (attr.isUsingPricingFormula()) {
                initStyleForUsingFormula();
            } else {
                initStyleForNotUsingFormula();
            }
        }
    }

    private void initStyleForNotUsingFormula() {
    }

    private void initStyleForUsingFormula() {
        if (tableFont != null) {
            // ORing in ITALIC keeps the existing style, so a bold table font becomes bold italic.
            Font font = tableFont.deriveFont(tableFont.getStyle() | Font.ITALIC); // italic
            setFont(font);
        }
    }
}
