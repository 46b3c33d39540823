package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.view.oc.OCStrikeTable;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of the option leg wizard, including the ITM indicator, the call/put
 * label and the side of the selected leg.
 */
public class OptionWizardCellRenderer extends DefaultTableCellRenderer {

    // Width of the ITM indicator painted on the left side of the cell
    public static final int IN_THE_MONEY_WIDTH = 10;
    // Left indent of the cell text.
    public static final int CELL_INDENT = 16;
    /**
     * One border instance is shared by every renderer.
     */
    private static Border indentBorder = BorderFactory.createEmptyBorder(0, CELL_INDENT, 0, 0);
    private OptionLegWizardPanel legWizard;
    private OptionStrategyLeg leg;
    /**
     * These fields carry the latest cell's state to paintComponent, since Swing reuses this one
     * component for every cell.
     */
    private boolean strikeIsSelected = false;
    private int itemLevel;
    private Color fgColor;
    private Color bgColor;

    public OptionWizardCellRenderer(OptionLegWizardPanel legWizard) {
        this.legWizard = legWizard;
    }

    /**
     * Returns the cell renderer.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (c instanceof JLabel) {
            JLabel label = (JLabel) c;
            label.setBorder(indentBorder);
            label.setHorizontalAlignment(SwingConstants.LEFT);
        }

        this.fgColor = table.getForeground();
        this.bgColor = table.getBackground();
        // Each table column holds one leg.
        this.leg = this.legWizard.getLeg(column);

        // Reset on every call so the selected state of a previously rendered cell does not carry
        // over.
        this.strikeIsSelected = false;

        boolean isEquity = this.leg instanceof OptionStrategyEquityLeg;
        // Equity columns return before the selection check, so they never take selection colours.
        if (isEquity) {   // equity columns
            c.setForeground(this.fgColor);
            c.setBackground(this.bgColor);

            return c;
        }

        if (this.legWizard.isStrikeSelected(column, row)) {
            this.fgColor = table.getSelectionForeground();
            this.bgColor = table.getSelectionBackground();
            this.strikeIsSelected = true;
        }

        // Value handed to getBackgroundColor when no level applies: calendar spreads or cells
        // without a strike item.
        this.itemLevel = Integer.MAX_VALUE;
        // ITM colouring is skipped for calendar spreads
        if (!this.legWizard.isCalendarSpread()) {
            StrikePriceComboBoxItem item = this.legWizard.getStrikePriceItem(row, column);
            if (item != null) {
                this.itemLevel = item.getOptionData().getLevelInTheMoney();
            }
        }

        c.setForeground(this.fgColor);
        c.setBackground(this.bgColor);

        return c;
    }

    /**
     * Paints the cell, then the ITM indicator and, for a selected strike, the call/put label and side dot.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // we don't need anything more for equities
        if (this.leg instanceof OptionStrategyEquityLeg) {
            return;
        }

        // next paint the ITM background
        g.setColor(OCStrikeTable.getBackgroundColor(this.itemLevel));

        // The ITM strip is 10 pixels wide; the 16-pixel text indent keeps the text clear of it.
        g.fillRect(0, 0, IN_THE_MONEY_WIDTH, this.getSize().height);

        // this is the size we indent from the right edge of the column
        int indentSize = CELL_INDENT + 20;
        if (this.leg != null && this.strikeIsSelected) { // only render inside the selected cell
            if (this.leg.getCallPut() != null) {

                if (g instanceof Graphics2D) {
                    // turn on anti aliasing for the text paint
                    Graphics2D g2 = (Graphics2D) g;
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                }
                // paint the call/put label of the leg
                Font f = this.getFont();
                g.setColor(this.fgColor);
                // Bold, one point smaller than the cell font.
                g.setFont(new Font("Arial", Font.BOLD, f.getSize() - 1));
                FontMetrics fm = g.getFontMetrics();
                // paint the c/p string near the right edge of the column, vertically centered.
                g.drawString(this.leg.getCallPut(), this.getSize().width - indentSize, (this.getSize().height + fm.getAscent()) / 2 - 1);
            }

            // we want to display the side of the current leg as long as it is set
            if (this.leg.getSide() != null) {
                // now paint the side as a colored dot
                int dotSize = 11;
                Color fillColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                // Only an exact, case-sensitive "SELL" gets the sell colour; any other side is
                // painted in the buy colour.
                if (this.leg.getSide().equals("SELL")) {
                    fillColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                }

                g.setColor(fillColor.darker().darker());
                // Outer dot: 3 * 11 / 2 = 16, so x = width - 52, left of the call/put text; height
                // 20 gives y = 4.
                g.fillOval(this.getSize().width - (indentSize + 3 * dotSize / 2), (this.getSize().height - dotSize) / 2, dotSize, dotSize);

                g.setColor(fillColor);
                // A 9-pixel dot, inset 1 pixel from the outer one, leaves a 1-pixel darker ring.
                g.fillOval(this.getSize().width - (indentSize + 3 * dotSize / 2 - 1), (this.getSize().height - dotSize) / 2 + 1, dotSize - 2, dotSize - 2);
            }
        }
    }
}
