/*
 * Sends a basket's rows as orders from a basket explorer view. A click stops table editing,
 * freezes price updates and shows a wait cursor, then clones the chosen rows, drops rows without
 * symbols, builds execute nodes and runs validation and verification checks. If these pass and
 * rows remain, a duplicate prompt (when name, multiplier and row count match the last basket sent)
 * and a summary prompt must both be answered yes; the send itself is queued on the event thread.
 * Cloned lists are cleaned up here only when nothing was sent, and the source button stays
 * disabled after a send.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.LastBasketSent;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.oe.nbasket.NBasketExplorerView;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;
import com.rentazo.fa.view.oe.nbasket.NBasketTableView;
import com.rentazo.util.StringOut;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class NBasketActionExecute extends AbstractAction
{
	private final NBasketExplorerView basketExplorerView;
	/**
	 * Read once from the explorer view in the constructor and used for the cursor, the basket view
	 * and dialog parents.
	 */
	private final NBasketFrame parentFrame;

	/**
	 * Together these pick the rows to send: filtered only gives the visible rows, selected only
	 * gives the selected rows, and both true or both false give every row.
	 */
	private final boolean isFilteredList;
	private final boolean isSelectedList;

	private static final String BASKET_EMPTY_MSG = "Basket was empty." + "\n" + "No orders sent." + "\n" + " ";

	/**
	 * MessageFormat pattern: {0} is the basket name, {1} the size multiplier, {2} the row count.
	 */
	private static final String DUPLICATE_MSG = "\n" +
		"The basket  {0}  with the multiplier {1} and row count {2} is a possible duplicate.\n\n" +
		"Do you still wish to send?";

	public NBasketActionExecute(NBasketExplorerView basketExplorerView, boolean isFiltered, boolean isSelected)
	{
		this.parentFrame = basketExplorerView.getParentFrame();
		this.basketExplorerView = basketExplorerView;
		this.isFilteredList = isFiltered;
		this.isSelectedList = isSelected;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if ( this.basketExplorerView == null || this.basketExplorerView.getBasketTablePanel() == null )
			return;

		NBasketTableView table = (NBasketTableView) this.basketExplorerView.getBasketTablePanel().getBlotterTable();
		if ( table == null )
			return;

		// Editing is stopped and the size multiplier committed before any row is read, so the
		// clones and summary see the settled values.
		table.stopEditing();

		parentFrame.getNBasketView().commitSizeMultipler();

		NBasketTableModel model = table.getModel();
		if ( model == null )
			return;

		try
		{
			// Both the wait cursor and the price freeze are undone in the finally block, even when
			// an exception is thrown.
			parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			model.freezeOrderPriceUpdates();

			Object source = e.getSource();
			// A disabled button cannot fire again while the checks and dialogs run.
			if (source instanceof JButton)
			{
				((JButton) source).setEnabled(false);
			}

			boolean executeCalled = handleExecuteAction(table);

			// Re-enable the button only when nothing was sent
			if ( !executeCalled && source instanceof JButton )
			{
				((JButton) source).setEnabled(true);
			}
		}
		catch ( Exception ex )
		{
			// The exception is printed, not rethrown; in that case the button is not re-enabled.
			StringOut.printException( ex );
		}
		finally
		{
			model.unfreezeOrderPriceUpdates();
			parentFrame.setCursor(Cursor.getDefaultCursor());
		}
	}

	private BasketEntryList getClonedEntryList(NBasketTableView table, int[] selectedRows)
	{
		BasketEntryList entryList;
		// Example: isFiltered true and isSelected false clone the viewable rows; true and true
		// fall through to the full list.
		if ( this.isFilteredList && !this.isSelectedList )
		{
			entryList = table.generateClonedViewableBasketEntryList();
		}
		else
		if ( !this.isFilteredList && this.isSelectedList )
		{
			entryList = table.generateClonedSelectedBasketEntryList(selectedRows);
		}
		else
		{
			entryList = table.generateClonedBasketEntryList();
		}
		return entryList;
	}

	private boolean validateBeforeExecution(SliceBasketEntryTreeNode[] executeNodes, NBasketTableView table,
	                                        BasketEntryList entryList)
	{
		// Returns true when execution must stop: no nodes, or the table rejects the list;
		// validateForExecution is skipped when there are no nodes.
		return executeNodes == null || executeNodes.length == 0 || !table.validateForExecution(entryList);
	}

	private boolean verifyAltIdsAndOddLots(BasketEntryList entryList)
	{
		// Returns true to stop: when alternate ids fail, or when the odd-lot setting is on and
		// that check fails; the odd-lot check runs only after ids pass.
		boolean isOK = NBasketActionExecuteUtil.verifyAltIds( parentFrame.getNBasketView(), entryList );
		return !isOK || ( OESettingsData.requireVerifyOddLotOrder() &&
				!NBasketActionExecuteUtil.verifyOddLotOrders( parentFrame.getNBasketView(), entryList ));
	}

	private boolean handleExecuteAction(NBasketTableView table)
	{
		boolean executeCalled = false;

		// Empty rows are removed from the table before cloning, so they are neither sent nor
		// counted. The selection is taken after that, so its indices refer to the table as it is
		// then.
		table.removeEmptyTableEntries();
		int[] selectedRows = table.getSelectedRows();

		BasketEntryList entryList = getClonedEntryList(table, selectedRows);
		BasketEntryList filteredEntryList = table.generateClonedFilteredBasketEntryList();
		String basketName = this.parentFrame.getNBasketView().getCurrentBasketName();

		// Taken before the calls below, which may shrink the list, while entryCount is read after
		// them; if 2 of 10 rows are dropped, the summary gets 10 and the send and duplicate check
		// get 8.
		int entryListSize = entryList.size();

		table.removeClonedTableEntriesWithoutSymbols(entryList);
		table.removeClonedTableEntriesWithoutSymbols(filteredEntryList);
		table.prepareBasketEntryListForExecution(entryList, basketName);

		String summaryText = NBasketActionExecuteUtil.getBasketSummaryMsg(entryList,
			basketExplorerView.getSizeMultiplier(), entryListSize);
		// Only the first node is later handed to the explorer view; every node's list is cleaned
		// up if nothing is sent.
		SliceBasketEntryTreeNode[] executeNodes = table.createExecuteBasket(entryList, filteredEntryList);

		// Short-circuit order: verification, which may show dialogs, runs only after validation
		// passed.
		if ( validateBeforeExecution(executeNodes, table, entryList) || verifyAltIdsAndOddLots(entryList) )
		{
			executeCalled = false;
			// The filtered clone is not used once the nodes are built, so both branches clean it
			// up.
			filteredEntryList.cleanup();
		}
		else
		{
			filteredEntryList.cleanup();

			// The cursor is reset before any dialog, so prompts are not shown under a wait cursor.
			parentFrame.setCursor(Cursor.getDefaultCursor());

			int entryCount = entryList.size();

			if (entryCount > 0)
			{
				executeCalled = executeBasket( basketName, entryCount, entryList, table, executeNodes, summaryText );
			}
			else
			{
				// If the table is left with no rows, one empty row is added back before the
				// message.
				if ( this.basketExplorerView.getNBasketTable().getTable().getRowCount() == 0 )
				{
					this.basketExplorerView.getNBasketTable().addEmptyEntry( false, false );
				}

				JOptionPane.showMessageDialog(parentFrame.getFrame(), BASKET_EMPTY_MSG);
			}
		}
		// When nothing was sent, the cloned list and each node's list are cleaned up.
		if ( !executeCalled )
		{
			// After a send these lists belong to the queued task and are not cleaned here.
			entryList.cleanup();
			cleanupNodeLists(executeNodes);
		}
		return executeCalled;
	}

	private void cleanupNodeLists(SliceBasketEntryTreeNode[] executeNodes)
	{
		if ( executeNodes == null )
			return;
		for (int i = 0; i < executeNodes.length; i++)
		{
			executeNodes[i].getEntryList().cleanup();
		}
	}

	private boolean executeBasket( String basketName, int entryCount, BasketEntryList entryList, NBasketTableView table,
		SliceBasketEntryTreeNode[] executeNodes, String summaryText)
	{
		// Starting at YES means that without a duplicate match the summary prompt is asked
		// directly.
		int response = JOptionPane.YES_OPTION;

		double dmultiplier = basketExplorerView.getSizeMultiplier();

		if ( LastBasketSent.isLastBasketSent( basketName, dmultiplier, entryCount ) )
		{
			// Example: basket "A", multiplier 2.0 and 8 rows, equal to the last recorded send,
			// fill the pattern and ask for confirmation.
			String duplicateText = MessageFormat.format( DUPLICATE_MSG, basketName, dmultiplier, entryCount );

			response = JOptionPane.showConfirmDialog( this.basketExplorerView, duplicateText, "Basket Duplicate",
				JOptionPane.YES_NO_OPTION);
		}

		// A No on either dialog counts as a cancel.
		boolean isCanceled = true;

		if (response == JOptionPane.YES_OPTION)
		{
			response = JOptionPane.showConfirmDialog(this.basketExplorerView, summaryText, "Basket Summary",
				JOptionPane.YES_NO_OPTION);

			if (response == JOptionPane.YES_OPTION)
			{
				isCanceled = false;

				final String executionWaveID = table.getBasketExecutionWaveID();

				// Recorded before the send is queued, so an identical later send triggers the
				// duplicate prompt.
				LastBasketSent.setLastBasketSent( basketName, dmultiplier, entryCount );

				// Runs after this click's handling returns, so the finally block has already
				// unfrozen price updates and restored the cursor.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						NBasketActionExecute.this.basketExplorerView.executeBasket(
							executeNodes[0], entryList, executionWaveID, basketName);
					}
				});
			}
		}
		// True only when every dialog shown was answered yes.
		return !isCanceled;
	}

	public void cleanup()
	{
	}
}
