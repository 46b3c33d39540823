package com.rentazo.fa.view.oe;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Moves string items within a JList whose model must be a DefaultListModel. The selection indices
 * are stored in fields between createTransferable, importData and exportDone, so only one drag at
 * a time is supported.
 */
public class StringListTransferHandler extends TransferHandler
{

	private static final String NEW_LINE = "\n";
	private int[] oldIndices = null;
	private int[] newIndices = null;
	private int addIndex = -1; //Location where items were added

	@Override
	public boolean canImport(TransferSupport transferSupport)
	{
		if (!transferSupport.isDataFlavorSupported(DataFlavor.stringFlavor))
		{
			return false;
		}
		return true;
	}

	@Override
	protected Transferable createTransferable(JComponent component)
	{
		StringBuffer stringBuffer = new StringBuffer();
		//Cast component to a list
		if (component instanceof JList)
		{
			JList list = (JList) component;

			//get the currently selected indices
			this.oldIndices = list.getSelectedIndices();

			//create an array to keep track of the new indices
			this.newIndices = new int[this.oldIndices.length];

			//get the currently selected values
			Object[] values = list.getSelectedValues();

			for (int i = 0; i < values.length; i++)
			{
				// Values are joined with newlines and split again on drop, so a value containing a
				// newline arrives as several rows.
				stringBuffer.append(values[i].toString());
				if (i != values.length - 1)
				{
					stringBuffer.append(NEW_LINE);
				}
			}
		}
		return (new StringSelection(stringBuffer.toString()));
	}

	@Override
	public int getSourceActions(JComponent component)
	{
		// Only MOVE is offered, so exportDone removes the original rows after a drop.
		return MOVE;
	}

	@Override
	public boolean importData(TransferSupport transferSupport)
	{
		if (!transferSupport.isDrop())
		{
			return false;
		}

		//Check that the target is a list
		if (!(transferSupport.getComponent() instanceof JList))
		{
			return false;
		}

		JList list = (JList) transferSupport.getComponent();
		DefaultListModel listModel = (DefaultListModel) list.getModel();

		JList.DropLocation dropLocation = (JList.DropLocation) transferSupport.getDropLocation();
		int index = dropLocation.getIndex();
		this.addIndex = index;

		boolean insert = dropLocation.isInsert();

		Transferable transferable = transferSupport.getTransferable();

		String data;
		try
		{
			data = (String) transferable.getTransferData(DataFlavor.stringFlavor);
		}
		catch (Exception e)
		{
			return false;
		}
		String[] dataValues = data.split(NEW_LINE);

		for (int i = 0; i < dataValues.length; i++)
		{
			if (insert)
			{
				// Each item is tested against its own old index. Moving [0,1] to insert at 4 adds
				// rows at 4 and 5, and the items end at 2 and 3 (4-2, 5-2) once the originals are
				// removed.
				if (this.newIndices == null)
				{
					// Items from another source have no old index to track.
				}
				else if (this.addIndex <= this.oldIndices[i])
				{
					this.newIndices[i] = index;
				}
				else
				{
					this.newIndices[i] = index - dataValues.length;
				}
				listModel.add(index++, dataValues[i]);
			}
			else
			{
				// A non-insert drop overwrites existing rows and appends any rows that run past
				// the end.
				if (index < listModel.getSize())
				{
					listModel.set(index++, dataValues[i]);
				}
				else
				{
					listModel.add(index++, dataValues[i]);
				}
			}
		}

		return true;
	}

	@Override
	protected void exportDone(JComponent component, Transferable transferable, int action)
	{
		if (component instanceof JList)
		{
			JList list = (JList) component;
			DefaultListModel listModel = (DefaultListModel) list.getModel();

			if (action == MOVE)
			{
				// Rows are removed from the highest index down so earlier removals do not shift
				// later ones. When rows were inserted at or above the originals, the originals moved
				// down by the count. Moving [3,4] to 1 removes 6, then 5.
				for (int i = this.oldIndices.length - 1; i >= 0; i--)
				{
					if (this.addIndex <= this.oldIndices[i])
					{
						listModel.remove(this.oldIndices[i] + this.oldIndices.length);
					}
					else
					{
						listModel.remove(this.oldIndices[i]);
					}
				}
			}

			//Select the dropped items
			list.setSelectedIndices(newIndices);
		}

		// The state is reset so the next drag starts clean.
		this.oldIndices = null;
		this.newIndices = null;
		this.addIndex = -1;
	}
}
