/*
 * Tree node that carries a tick state beside its user object; every node starts unticked, and the
 * state changes only through setSelected.
 */
package com.rentazo.fa.view.common.ui.notused;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node with a check box state.
 */
public class CheckBoxTreeNode extends DefaultMutableTreeNode {

    private boolean selected = false;

    public CheckBoxTreeNode() {
        super();
    }

    public CheckBoxTreeNode(Object userObject) {
        super(userObject);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
