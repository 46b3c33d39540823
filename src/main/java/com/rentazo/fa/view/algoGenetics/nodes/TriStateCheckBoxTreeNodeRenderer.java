package com.rentazo.fa.view.algoGenetics.nodes;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws each TriStateCheckBoxTreeNode as a check box labelled with its user object: ticked when
 * the node is selected, marked partial when only some of its children are.
 */
public class TriStateCheckBoxTreeNodeRenderer implements TreeCellRenderer {

   private final TriStateCheckBoxTreeCheckBox checkBox = new TriStateCheckBoxTreeCheckBox();

   public TriStateCheckBoxTreeNodeRenderer() {
      checkBox.setOpaque(false);
   }

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
         boolean hasFocus) {
      checkBox.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
      if (value instanceof TriStateCheckBoxTreeNode) {
         TriStateCheckBoxTreeNode node = (TriStateCheckBoxTreeNode) value;
         checkBox.setSelected(node.isSelected());
         checkBox.setPartial(node.isPartial());
      } else {
         checkBox.setSelected(false);
         checkBox.setPartial(false);
      }
      checkBox.setFont(tree.getFont());
      checkBox.setForeground(selected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
      checkBox.setEnabled(tree.isEnabled());
      return checkBox;
   }
}
