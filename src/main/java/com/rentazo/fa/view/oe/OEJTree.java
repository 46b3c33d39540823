/*
 * Tree set up for drag and drop through DNDTree, which receives the three flavors in _flavors: a
 * single tree path, several tree paths, and OEMessageAccount.INFO_FLAVOR. Both path flavors use
 * the JVM-local object reference MIME type, so they carry object references within one JVM.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessageAccount;

import java.awt.datatransfer.DataFlavor;

import javax.swing.tree.TreeSelectionModel;

/**
 * Implements drag-and-drop support for the set of supplied DataFlavor types.
 */
public class OEJTree extends DNDTree {
    /**
     * Generically useful data flavors ...
     */
    //TreePath DataFlavor
    public static final DataFlavor TREEPATH_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref",
            "TreePath");

    //TreePaths DataFlavor
    public static final DataFlavor TREEPATHS_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref",
            "TreePaths");

    //Standard DataFlavors
    private static final DataFlavor[] _flavors = {
            TREEPATH_FLAVOR, TREEPATHS_FLAVOR, OEMessageAccount.INFO_FLAVOR };

    /**
     * Both constructors set discontiguous selection, which allows several non-adjacent nodes to be
     * selected at once.
     */
    public OEJTree() {
        super(_flavors);
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    public OEJTree(OEAccountTreeView oeAccountTreeView) {
        super(_flavors, oeAccountTreeView);
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }


}
