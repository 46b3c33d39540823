/*
 * Carries one study tree node through drag and drop under a single flavor, and getTransferData
 * hands back the very node it was built with.
 */
package com.rentazo.fa.view.chart;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A study tree node on the move between the study list and a chart's study setup, within this
 * program only.
 */
public class StudyTransferableNode implements Transferable {

    /**
     * The JVM-local MIME type means the transferred data is the node object itself, of class
     * DefaultMutableTreeNode, usable only inside this Java VM.
     */
    public static final DataFlavor STUDY_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DefaultMutableTreeNode.class.getName(), "Study");

    private final DefaultMutableTreeNode node;

    public StudyTransferableNode(DefaultMutableTreeNode node) {
        this.node = node;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { STUDY_FLAVOR };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return STUDY_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Any other flavor is refused with UnsupportedFlavorException, as the Transferable
        // contract requires.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return node;
    }
}
