package com.rentazo.fa.view.algoGenetics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree of strategies in the palette. When the mouse comes over it, the frame's glass pane is
 * shown, so that the frame takes the clicks and drags on the tree (it hides the pane again when
 * the mouse leaves the palette).
 */
public class AGPaletteTree extends JTree {

    private final AGFrame agFrame;
    private final MouseListener enterListener = new MouseAdapter() {
        @Override
        public void mouseEntered(MouseEvent e) {
            if (!agFrame.isGlassPaneVisible()) {
                agFrame.setGlassPaneVisible(true);
            }
        }
    };

    public AGPaletteTree(DefaultTreeModel model, AGFrame agFrame) {
        super(model);
        this.agFrame = agFrame;
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        ToolTipManager.sharedInstance().registerComponent(this);
        addMouseListener(enterListener);
    }

    /**
     * Lets go of the frame and the tooltip manager.
     */
    public void close() {
        removeMouseListener(enterListener);
        ToolTipManager.sharedInstance().unregisterComponent(this);
        clearSelection();
    }
}
