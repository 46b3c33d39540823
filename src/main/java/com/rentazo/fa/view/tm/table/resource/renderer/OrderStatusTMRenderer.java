/*
 * Renders the order status cell through the base renderer. When the row's boolean field 1502 is
 * true, it returns a separate label that copies the base label's font, alignment and colours and
 * adds an asterisk icon after the text. Building a separate label leaves the shared renderer
 * unchanged for the other cells.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class OrderStatusTMRenderer extends TMRenderer {
    /**
     * Loaded once and shared by all instances.
     */
    private static final Icon orderStatusAstrickIcon = ViewDefaults.getOrderStatusAstrick();
    
    public OrderStatusTMRenderer(TMTable tmTable) {
        super(tmTable);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        // Expects the base renderer to return a JLabel, because its look is copied below.
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        if (isUnsolicitedCancel(value)) {
            Font font = label.getFont();
            int alignment = label.getHorizontalAlignment();
            Color bgColor = label.getBackground();
            Color fgColor = label.getForeground();
            // A new label carries the icon, so the renderer reused for other cells never gains it.
            label = new JLabel(this.toString());
            label.setOpaque(true);
            label.setFont(font);
            label.setHorizontalAlignment(alignment);
            label.setBackground(bgColor);
            label.setForeground(fgColor);
            // LEADING places the text before the icon.
            label.setHorizontalTextPosition(JLabel.LEADING);
            label.setIcon(orderStatusAstrickIcon);
        }
        
        return label;
    }
    
    private boolean isUnsolicitedCancel(Object value) {
        boolean unsolicitedCancel = false;
        // Expects the value to be a ColumnValue whose node can be searched for field 1502.
        TreeTableNode node = ((ColumnValue) value).getTreeTableNode();
        OEFieldBoolean oeField = (OEFieldBoolean) node.findOEField(1502);
        // instanceof is false for null, so a node without the field is treated as not cancelled.
        if (oeField instanceof OEFieldBoolean) {
            unsolicitedCancel = oeField.getBoolean();
        }
        return unsolicitedCancel;
    }
    
    /**
     * Factory that builds an order status renderer for a given table.
     */
    public static final Function<TMTable, OrderStatusTMRenderer> orderStatusRenderer = (displayProvider) -> new OrderStatusTMRenderer(displayProvider);
}
