/*
 * A JList of fields with multi-item selection and drag and drop. A drag packs every selected value
 * into a FieldTransferable tagged with this list. A drop from another list merges the current
 * items with the dropped ones, sorts them and loads them into a new model without duplicates. It
 * then takes the items out of a SelectedFieldDNDList source and reports them to a
 * ColumnDefaultsPanel parent. The isMMFields flag decides whether the current items are read as
 * MMFieldID or FieldID, and most mutators cast the model to DefaultListModel.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.view.DoubleClickMouseListener;
import com.rentazo.fa.view.mm.MMFieldID;
import com.rentazo.fa.view.oe.ColumnDefaultsPanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;

/**
 * This is an extension of JList that provides drag-and-drop functionality.
 *
 */

public class FieldDNDList extends JList
{
	private static final long serialVersionUID = 4107830186273253873L;
	// -------------------------------------------------------------------------
	// instance variables
	
	protected Component parent;
	/**
	 * Chooses whether current items are read as MMFieldID or FieldID during a drop; only the
	 * (model, boolean) constructor sets it.
	 */
	private boolean isMMFields = false;
	
	// -------------------------------------------------------------------------
	// constructor
	
	public FieldDNDList(ListModel model)
	{
		this(null, model);
	}
	
	public FieldDNDList(ListModel model, boolean isMMFields)
	{
		this(null, model);
		this.isMMFields = isMMFields;
	}
	
	/**
	 * The model should be a DefaultListModel, since getFields, addElement, the removal methods and
	 * handleImportData's rebuilt model all rely on it.
	 */
	public FieldDNDList(Component parent, ListModel model)
	{
		super(model);
		this.parent = parent;
		// show 16 rows
		setVisibleRowCount(16);
		// config selection model
		DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
		// Multiple-interval selection lets several fields be dragged at once, because
		// createTransferable packs every selected value.
		selectionModel.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setSelectionModel(selectionModel);
		// config drag-and-drop
		setDragEnabled(true);
		FieldItemTransferHandler transferHandler = new FieldItemTransferHandler();
		setTransferHandler(transferHandler);
		// get tool tips
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	public void setDoubleClickButton(JButton button)
	{
		// Each call adds another listener tied to the given button.
		DoubleClickMouseListener doubleClickListener = new DoubleClickMouseListener(button);
		addMouseListener(doubleClickListener);
	}
	
	// -------------------------------------------------------------------------
	// public methods
	public FieldID[] getFields()
	{
		int index = 0;
		DefaultListModel model = (DefaultListModel) getModel();
		int modelSize = model.getSize();
		FieldID[] fields = new FieldID[modelSize];
		
		for (index = 0; index < modelSize; index++)
		{
			// Each element must be a FieldID or the cast fails; getMMFields is the MMFieldID
			// counterpart.
			fields[index] = (FieldID) model.get(index);
		}
		return fields;
	}
	
	public MMFieldID[] getMMFields()
	{
		int index = 0;
		DefaultListModel model = (DefaultListModel) getModel();
		int modelSize = model.getSize();
		MMFieldID[] fields = new MMFieldID[modelSize];
		
		for (index = 0; index < modelSize; index++)
		{
			fields[index] = (MMFieldID) model.get(index);
		}
		return fields;
	}
	
	public ILFieldID elementAt(int index)
	{
		return (ILFieldID) getModel().getElementAt(index);
	}
	
	public int elementCount()
	{
		return getModel().getSize();
	}
	
	public int getClosestCell(double y)
	{
		// Returns the first cell whose top is at or below y, or elementCount when none is; e.g.
		// with 5 cells and y past the last cell's top, it returns 5, one past the end.
		int foundCell = 0;
		
		for (foundCell = 0; foundCell < elementCount(); foundCell++)
		{
			Rectangle cellRect = getCellBounds(foundCell, foundCell);
			double cellY = cellRect.y;
			if (cellY >= y)
				break;
		}
		return foundCell;
	}
	
	public Rectangle getClosestCellBounds(double y)
	{
		Rectangle cellRect = null;
		int foundCell = -1;
		
		for (int index = 0; index < elementCount() && foundCell == -1; index++)
		{
			cellRect = getCellBounds(index, index);
			double cellY = cellRect.y;
			
			if (cellY >= y)
			{
				foundCell = index;
			}
		}
		
		// When no cell top is at or below y, cellRect still holds the last cell examined, so the
		// bottom cell is returned; only an empty list yields this 1-pixel strip across the full
		// width at the origin.
		if (cellRect == null)
		{
			cellRect = new Rectangle(0, 0, this.getWidth(), 1);
		}
		
		return cellRect;
	}
	
	public void addElement(Object element, boolean allowDuplicates)
	{
		DefaultListModel model = (DefaultListModel) getModel();
		
		if (allowDuplicates)
		{
			model.addElement(element);
		}
		else
		{
			// Duplicates are detected with the model's contains, which compares by equals.
			if (!model.contains(element))
			{
				model.addElement(element);
			}
		}
	}
	
	public void insertElementAt(Object element, int index, boolean allowDuplicates)
	{
		DefaultListModel model = (DefaultListModel) getModel();
		
		if (allowDuplicates)
		{
			model.insertElementAt(element, index);
		}
		else
		{
			if (!model.contains(element))
			{
				model.insertElementAt(element, index);
			}
		}
	}
	
	public void removeSelectedItems()
	{
		int[] selectedIndices = getSelectedIndices();
		
		// Removes from the highest index down so that earlier removals do not shift pending
		// indices; e.g. a selection [1, 3] removes 3 and then 1, while removing forward would take
		// out the item that had been at 4.
		for (int index = selectedIndices.length - 1; index >= 0; index--)
		{
			((DefaultListModel) getModel()).remove(selectedIndices[index]);
		}
	}
	
	public void removeElement()
	{
		((DefaultListModel) getModel()).remove(getSelectedIndex());
	}
	
	// -------------------------------------------------------------------------
	// protected methods
	
	protected boolean handleImportData(TransferHandler.TransferSupport support)
	{
		boolean success = false;
		
		try
		{
			Transferable transferable = support.getTransferable();
			
			if (transferable.isDataFlavorSupported(FieldID.FIELD_FLAVOR))
			{
				Object data = transferable.getTransferData(FieldID.FIELD_FLAVOR);
				
				if (data instanceof FieldTransferable)
				{
					FieldTransferable fieldTransferable = (FieldTransferable) data;
					JComponent sourceList = fieldTransferable.getSourceList();
					
					// Drops from this same list are ignored and report failure.
					if (sourceList != this)
					{
						FieldID[] oldFields = null;
						MMFieldID[] oldMMFields = null;
						if (isMMFields)
							oldMMFields = getMMFields();
						else
							oldFields = getFields();
						ArrayList<ILFieldID> newFields = fieldTransferable.getItemList();
						ILFieldID[] allFields = new ILFieldID[(isMMFields ? oldMMFields.length
								: oldFields.length)
								+ newFields.size()];
						int index = 0;
						if (isMMFields)
							for (MMFieldID fieldID : oldMMFields)
								allFields[index++] = fieldID;
						else
							for (FieldID fieldID : oldFields)
								allFields[index++] = fieldID;
						
						for (ILFieldID fieldID : newFields)
						{
							allFields[index++] = fieldID;
						}
						
						// Current and dropped fields are sorted by their natural ordering and
						// loaded into a new model without duplicates; e.g. current [B, D] plus
						// dropped [C, B] sorts to [B, B, C, D] and loads as [B, C, D].
						Arrays.sort(allFields);
						
						setModel(new DefaultListModel());
						
						for (ILFieldID field : allFields)
						{
							this.addElement(field, false);
						}
						
						// Only a SelectedFieldDNDList source loses the dragged items, removed as
						// its current selection; other sources keep theirs.
						if (sourceList instanceof SelectedFieldDNDList)
						{
							((FieldDNDList) sourceList).removeSelectedItems();
						}
						
						// A ColumnDefaultsPanel parent is given the dropped fields, and then its
						// available fields are set as its hidden items.
						if (parent instanceof ColumnDefaultsPanel)
						{
							((ColumnDefaultsPanel) parent).addAvailableFields(newFields
									.toArray(new FieldID[newFields.size()]));
							((ColumnDefaultsPanel) parent)
									.setHiddenItems(((ColumnDefaultsPanel) parent)
											.getAvailableFields());
						}
						
						success = true;
					}
				}
			}
		}
		catch (IOException exception)
		{
			// Read failures are printed, and the drop reports failure.
			exception.printStackTrace();
			System.err.println("Exception" + exception.getMessage());
		}
		catch (UnsupportedFlavorException ufException)
		{
			ufException.printStackTrace();
			System.err.println("Exception" + ufException.getMessage());
		}
		
		return success;
	}
	
	// -------------------------------------------------------------------------
	// inner classes
	private class FieldItemTransferHandler extends TransferHandler
	{
		private static final long serialVersionUID = 276441258776224040L;
		/**
		 * Holds the last transferable created; it is returned again when the component is not a
		 * JList.
		 */
		private FieldTransferable transferable = null;
		
		@Override
		protected Transferable createTransferable(JComponent component)
		{
			// Transfers all selected items
			if (component instanceof JList)
			{
				JList source = (JList) component;
				Object[] values = source.getSelectedValues();
				transferable = new FieldTransferable(FieldDNDList.this, values);
			}
			
			return transferable;
		}
		
		public int getSourceActions(JComponent component)
		{
			// Both move and copy are offered; removal from the source is done by the receiving
			// list in handleImportData.
			return (TransferHandler.MOVE | TransferHandler.COPY);
		}
		
		public boolean importData(TransferHandler.TransferSupport support)
		{
			return handleImportData(support);
		}
		
		public boolean canImport(TransferHandler.TransferSupport support)
		{
			// Any drop is accepted here, whatever its flavor, and pastes are refused;
			// handleImportData returns false for data it cannot use.
			return support.isDrop();
		}
	}
}
