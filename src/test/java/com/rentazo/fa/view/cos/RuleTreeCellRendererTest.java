/*
 * Checks that RuleTreeCellRenderer2 colours a rule node red when it is in the static
 * TriggerTestPanel2.trueNodes collection and black otherwise. Two leaves are placed under one
 * root, only one is registered as true, and the foreground of each rendered component is compared.
 */
package com.rentazo.fa.view.cos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/**
 * The strategy builder's rule tree shows the nodes that the trigger test found true in red and the
 * others in black.
 */
class RuleTreeCellRendererTest {

    @Test
    void trueNodesRenderRedAndOthersBlack() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode trueNode = new DefaultMutableTreeNode("IBM Last > 1");
        DefaultMutableTreeNode falseNode = new DefaultMutableTreeNode("IBM Last < 1");
        root.add(trueNode);
        root.add(falseNode);
        JTree tree = new JTree(root);
        RuleTreeCellRenderer2 renderer = new RuleTreeCellRenderer2();
        // trueNodes is static and shared beyond this test, so it is filled here and emptied in the
        // finally block.
        TriggerTestPanel2.trueNodes.add(trueNode);
        try {
            // The flags are not selected, not expanded, leaf and no focus; the root is row 0, so
            // the children are rows 1 and 2.
            Component shown = renderer.getTreeCellRendererComponent(tree, trueNode, false, false, true, 1, false);
            assertEquals(Color.red, shown.getForeground());
            shown = renderer.getTreeCellRendererComponent(tree, falseNode, false, false, true, 2, false);
            assertEquals(Color.black, shown.getForeground());
        } finally {
            // clear() runs even when an assertion fails, so later tests find the collection empty.
            TriggerTestPanel2.trueNodes.clear();
        }
    }
}
