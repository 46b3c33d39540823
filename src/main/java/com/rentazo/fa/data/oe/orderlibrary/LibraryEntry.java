package com.rentazo.fa.data.oe.orderlibrary;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the order library tree, shown by its name.
 */
public abstract class LibraryEntry extends DefaultMutableTreeNode
{

    private static final long serialVersionUID = -5019566339651713845L;

    protected LibraryEntry(Object userObject)
    {
        super(userObject);
    }

    /** @return the name the node is shown and looked up by */
    public abstract String getName();

    @Override
    public String toString()
    {
        return getName();
    }
}
