package com.rentazo.fa.view.cos;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer of the conditional order strategy rule tree: rules and groups are drawn in the theme's
 * label colour (the selection colours while selected), with each node's tooltip its full text.
 */
public class RuleTreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (!selected) {
            setForeground(LAFSettings.getLabelFgColor());
        }
        setToolTipText(getText());
        return c;
    }
}
