/*
 * Tree renderer that stamps one shared check box with each cell's text, tick state, font, colour
 * and enabled state, then hands that box back.
 */
package com.rentazo.fa.view.common.ui.notused;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws each CheckBoxTreeNode as a check box labelled with its user object, ticked when the node
 * is selected.
 */
public class CheckBoxTreeNodeRenderer implements TreeCellRenderer {

    private final JCheckBox checkBox = new JCheckBox();

    public CheckBoxTreeNodeRenderer() {
        // Not opaque, so the tree's background shows behind the box.
        checkBox.setOpaque(false);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        checkBox.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
        // Values that are not CheckBoxTreeNodes are drawn unticked.
        checkBox.setSelected(value instanceof CheckBoxTreeNode && ((CheckBoxTreeNode) value).isSelected());
        checkBox.setFont(tree.getFont());
        // A selected row uses the look and feel's tree selection colour.
        checkBox.setForeground(selected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
        checkBox.setEnabled(tree.isEnabled());
        return checkBox;
    }
}
