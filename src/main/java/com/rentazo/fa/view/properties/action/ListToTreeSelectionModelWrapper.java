package com.rentazo.fa.view.properties.action;

import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Lets a tree and the table that shows its rows share one selection: the table uses the list
 * selection model this wrapper exposes, and every change to it selects the same rows in the tree.
 */
public class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel
{
    private final JTree tree;
    private boolean updatingListSelectionModel = false;

    public ListToTreeSelectionModelWrapper(JTree tree)
    {
        super();
        this.tree = tree;
        getListSelectionModel().addListSelectionListener(new ListSelectionHandler());
    }

    /**
     * The selection model for the table.
     */
    public ListSelectionModel getListSelectionModel()
    {
        return listSelectionModel;
    }

    /**
     * The list selection is left alone here: it is the source of the tree selection.
     */
    @Override
    public void resetRowSelection()
    {
        if (!updatingListSelectionModel)
        {
            updatingListSelectionModel = true;
            try
            {
                super.resetRowSelection();
            }
            finally
            {
                updatingListSelectionModel = false;
            }
        }
    }

    private void updateSelectedPathsFromSelectedRows()
    {
        if (updatingListSelectionModel)
            return;
        updatingListSelectionModel = true;
        try
        {
            int min = listSelectionModel.getMinSelectionIndex();
            int max = listSelectionModel.getMaxSelectionIndex();
            clearSelection();
            if (min != -1 && max != -1)
            {
                for (int row = min; row <= max; row++)
                {
                    if (listSelectionModel.isSelectedIndex(row))
                    {
                        TreePath path = tree.getPathForRow(row);
                        if (path != null)
                            addSelectionPath(path);
                    }
                }
            }
        }
        finally
        {
            updatingListSelectionModel = false;
        }
    }

    private class ListSelectionHandler implements ListSelectionListener
    {
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            updateSelectedPathsFromSelectedRows();
        }
    }
}
