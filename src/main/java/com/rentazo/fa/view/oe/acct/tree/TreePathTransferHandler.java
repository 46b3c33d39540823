package com.rentazo.fa.view.oe.acct.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class TreePathTransferHandler extends TransferHandler
{
	private static final long serialVersionUID = 5602109784010087613L;

	public TreePathTransferHandler()
	{
		super();
	}



	public int getSourceActions(JComponent c)
	{
		// Allows both copy and move drags.
		return TransferHandler.COPY_OR_MOVE;
	}



	public boolean canImport(JComponent comp, DataFlavor[] flavor)
	{
		// Only the offered flavors are checked, not the target component.
		boolean canImport = false;
		for (int i = 0; i < flavor.length && !canImport; i++)
		{
			// can import the transfer if it is supplying the
			// TREEPATH_FLAVOR which is the only flavor we accept
			if (flavor[i].equals(TransferableTreePath.TREEPATH_FLAVOR))
			{
				canImport = true;
				break;
			}
		}
		return canImport;
	}



	public Transferable createTransferable(JComponent comp)
	{

		// Returning null here means nothing is exported and no drag starts.
		if (!(comp instanceof JTree))
		{
			return null;
		}

		JTree tree = (JTree) comp;

		TreePath[] paths = tree.getSelectionPaths();

		// drag at least one selected
		if (paths == null || paths.length <= 0)
		{
			return null;
		}

		// disallow dragging the root if it is visible
		for (TreePath path : paths)
		{
			if (isRootPath(tree, path))
			{
				return null;
			}
		}

		return new TransferableTreePath(paths);
	}



	private boolean isRootPath(JTree tree, TreePath path)
	{
		// When the root is hidden, row 0 is the first visible child and may be dragged.
		return tree.isRootVisible() && tree.getRowForPath(path) == 0;
	}
}
