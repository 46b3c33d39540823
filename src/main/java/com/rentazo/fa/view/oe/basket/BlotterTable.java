package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.PluginOEBAD;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blotter table with a right-click slice menu. Slicing and validation use basketExplorerView, so
 * they need the constructor that takes an explorer view.
 */
public class BlotterTable extends ImportBasketTable {
	// menu item identifiers
	protected final static String SLICE_STRING = theStringBundle.getString("BlT_Slice");
	protected final static String ERROR_PROMPT = theStringBundle.getString("BlT_ErrorPrompt");
	protected BlotterMouseListener blotterMouseListener = new BlotterMouseListener();
	protected NPopupMenu tablePopupMenu;
	protected MenuActionListener menuListener = new MenuActionListener();
	protected BasketExplorerView basketExplorerView; // pointer to the top panel for callback purpose
	protected static BasketTableField[] defaultFields; // default fields container
	Logger log = LoggerFactory.getLogger("basket.slice");

	protected JMenuItem sliceMI;

	// constructor for blotter table
	public BlotterTable(BasketExplorerView inBasketExplorerView, BasketData inBasketData) {
		super("blotterFields", inBasketData, inBasketExplorerView);
		this.basketExplorerView = inBasketExplorerView;
		createPopupMenu();
		BasketNTable table = getTable();
		table.addMouseListener(getMouseListener());
		table.setName("table.blotter");
	} // end of BlotterTable constructor

	// constructor without an explorer view, no popup menu is created
	public BlotterTable(BasketData inBasketData) {
		super("blotterFields", inBasketData);
		this.basketExplorerView = null;
	}

	protected void createPopupMenu() {
		tablePopupMenu = new NPopupMenu();
		tablePopupMenu.setFont(menuFont);

		sliceMI = new JMenuItem(SLICE_STRING);
		sliceMI.setFont(menuFont);
		sliceMI.addActionListener(menuListener);
		tablePopupMenu.add(sliceMI);
	} // end of createPopupMenu()

	protected MouseListener getMouseListener() {
		return blotterMouseListener;
	} // end of getMouseListener

	/**
	 * Entries can be added only while the basket is unsliced.
	 */
	public boolean canAddEntries() {
		return !basketData.isSliced();
	}

	// get rid of pointers
	public void cleanup() {
		super.cleanup();
		basketExplorerView = null;
	} // end of cleanup

	/**
	 * Can this cell be edited?
	 */
	public boolean isEditable(BasketEntry basketEntry, OEBasketAttributeDataID inDataId) {
		boolean isEditable = true;
		// These four order fields are locked per row once the entry has a SINGLE_ACTION plugin
		// value. A null entry leaves the cell editable.
		if (BasketConstants.TIF.equals(inDataId) || BasketConstants.ORDER_TYPE.equals(inDataId)
				|| BasketConstants.DESTINATION.equals(inDataId) || BasketConstants.ORDER_SIDE.equals(inDataId)) {
			// check the plugin value and see if the fields are disabled
			if (basketEntry != null) {

				PluginOEBAD pluginAD = (PluginOEBAD) basketEntry.getAttribute(BasketConstants.SINGLE_ACTION);
				if (pluginAD != null && pluginAD.getValue() != null) {
					isEditable = false;
				}
			}
		}
		return isEditable;
	} // end of isEditable(BasketEntry, OEBasketAttributeDataID)

	/**
	 * Can this column be edited?
	 */
	public boolean isEditable(OEBasketAttributeDataID inDataId) {
		boolean isEditable = true;

		// After slicing, symbol, side, account and short account are fixed for the whole column.
		if (basketData.isSliced()) {
			if (BasketConstants.SYMBOL.equals(inDataId) || BasketConstants.ORDER_SIDE.equals(inDataId)
					|| BasketConstants.ACCOUNT.equals(inDataId) || BasketConstants.ACCT_SHORT.equals(inDataId)) {
				isEditable = false;
			}
		}

		// columns of attribute domain 2 can't be edited in the blotter
		if (inDataId.getAttributeDomain() == 2) {
			isEditable = false;
		}

		return isEditable;
	} // end of isEditable(OEBasketAttributeDataID)

	// listener class for menu choices
	class MenuActionListener implements ActionListener {
		public MenuActionListener() {
		}

		public void actionPerformed(ActionEvent ae) {
			String choice = ae.getActionCommand();
			if (SLICE_STRING.equals(choice)) {
				// false slices only the selected rows.
				doSlice(false);
			}
			System.out.println(choice);
		} // end of actionPerformed
	} // end of MenuAction class

	public SliceBasketEntryTreeNode[] createSlices(String inSliceName, int inNumOfSlices, double inMultiplier,
			double[] inPercentSlices, boolean inSliceAll, boolean inOriginalQuantity) {
		// Must be paired with doneDoingSomethingSoSave below, so saving resumes after slicing.
		basketExplorerView.doingSomethingSoDontSave();
		BasketEntryList entryList = null;
		BasketEntryList unSlicedEntryList = null;
		// Selected rows are sliced and the unselected rows are passed as the unsliced remainder.
		// With inSliceAll, the viewable rows are sliced and the filtered list is the remainder.
		// Once the basket is already sliced, no remainder is passed (null).
		if (inSliceAll == false) {
			entryList = generateSelectedBasketEntryList();
			if (basketData.isSliced() == false) {
				unSlicedEntryList = generateUnselectedBasketEntryList();
			}
		} else {
			entryList = generateViewableBasketEntryList();
			if (basketData.isSliced() == false) {
				unSlicedEntryList = generateFilteredBasketEntryList();
			}
		}
		// Runs before basketData.createSlices so the entries it receives already carry the
		// reference id.
		replaceBlankRefIDS(entryList, inSliceName);
		SliceBasketEntryTreeNode[] newNodes = basketData.createSlices(inSliceName, inNumOfSlices, inMultiplier,
				inPercentSlices, inOriginalQuantity, entryList, unSlicedEntryList, false);
		basketExplorerView.doneDoingSomethingSoSave();
		return newNodes;
	} // end of public void createSlices(...)

	/**
	 * Replace blank reference ids with the slice name
	 */
	private void replaceBlankRefIDS(BasketEntryList inEntryList, String inSliceName) {
		boolean needToUpdateTable = false;
		Iterator iterator = inEntryList.iterator();
		while (iterator.hasNext()) {
			BasketEntry basketEntry = (BasketEntry) iterator.next();
			OEBasketAttributeData refidOEBAD = basketEntry.getAttribute(BasketConstants.REFERENCEID);
			// set the referenceID if it's not set - not for SAC, only for other firms
			if (!CompanyBrand.isSAC() && (refidOEBAD == null || refidOEBAD.toString().trim().length() == 0)) {
				basketEntry.setAttributeValue(BasketConstants.REFERENCEID, inSliceName);
				needToUpdateTable = true; // set this so the table gets updated
			}
		}
		// One table refresh after the loop rather than one per changed entry.
		if (needToUpdateTable) {
			fireTableDataChanged();
		}
	} // end of replaceBlankRefIDS

	// slice the basket
	public void doSlice(boolean inSliceAll) {
		BasketEntryList originalEntryList = generateBasketEntryList();
		// A copy is taken now, so validation sees the rows as they were when slicing was
		// requested. validateForSlicing cleans up this copy.
		final BasketEntryList entryList = originalEntryList.createDuplicateList();
		new Thread(new Runnable() {
			public void run() {
				// short delay before the dialog is shown
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				// Hands back to the event dispatch thread to show the dialog.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (validateForSlicing(inSliceAll, entryList)) {
							BasketSliceDialog sliceDialog = new BasketSliceDialog(View.getParentILFrame(
									BlotterTable.this).getFrame(), basketData.isCanSliceMoreThanBlotter());
							if (sliceDialog.getOkButtonClicked()) {
								createSlices(sliceDialog.getSliceName(),
										sliceDialog.getNumberOfSlices(), sliceDialog.getMultiplier(), sliceDialog
												.getSlicePercentages(), inSliceAll, true);
							} // end of ok if
						}
					}
				}); // end of inner runnable
			} // end of outer runnable
		}).start();
	} // end of doSlice

	// slice the basket
	public void doSliceAndExecute(boolean inSliceAll) {
		BasketEntryList originalEntryList = generateBasketEntryList();
		final BasketEntryList entryList = originalEntryList.createDuplicateList();
		new Thread(new Runnable() {
			public void run() {
				// short delay before the dialog is shown
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (validateForSlicing(inSliceAll, entryList)) {
							BasketSliceDialog sliceDialog = new BasketSliceDialog(View.getParentILFrame(
									BlotterTable.this).getFrame(), basketData.isCanSliceMoreThanBlotter());
							if (sliceDialog.getOkButtonClicked()) {
								SliceBasketEntryTreeNode[] sliceNodes = createSlices(sliceDialog.getSliceName(),
										sliceDialog.getNumberOfSlices(), sliceDialog.getMultiplier(), sliceDialog
												.getSlicePercentages(), inSliceAll, true);
								if (sliceNodes != null && sliceNodes.length > 0) {
									basketExplorerView.executeSlice(sliceNodes[0]);
								}
							} // end of ok if
						}
					}
				}); // end of inner runnable
			} // end of outer runnable
		}).start();
	} // end of doSliceAndExecute

	/**
	 * Perform basket validation
	 */
	public boolean validateForSlicing(boolean inValidateAll, BasketEntryList inEntryList) {
		boolean isValid = false;
		// Removes rows without symbols from the table itself, whether or not validation then
		// passes.
		removeEntriesWithoutSymbols();
		try {
			BasketView parentBasketView = basketExplorerView.getParentView();
			inEntryList.validateForExecution(parentBasketView.getCurrentBasketName(), parentBasketView
					.getStrategyCode(), false);
			isValid = true;
		} catch (BasketExecutionException ex) {
			// Failures are shown in the error report frame and the method returns false.
			basketExplorerView.showErrorReportFrame(ERROR_PROMPT, ex);
		} // end of catch
		// Runs on both outcomes, so callers must not use inEntryList after this returns.
		inEntryList.cleanup();
		return isValid;
	} // end of validateForSlicing

	/**
	 * Get the name used for the table layout ID
	 */
	public String getTableLayoutID() {
		return "b";
	} // end of getTableLayoutID()

	class BlotterMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent me) {
			showPopup(me);
		} // end of mousePressed

		public void mouseReleased(MouseEvent me) {
			showPopup(me);
		} // end of mouseReleased

		/**
		 * Called on both press and release because the popup trigger comes on either, depending on
		 * platform. Slice is disabled when no rows are selected.
		 */
		private void showPopup(MouseEvent me) {
			if (me.isPopupTrigger() && tablePopupMenu != null) {

				int selectedCount = getSelectedCount();
				boolean enableMI = (selectedCount > 0);

				sliceMI.setEnabled(enableMI);

				tablePopupMenu.show(me.getComponent(), me.getX(), me.getY());

			}
		} // end of showPopup
	} // end of BlotterTable.BlotterMouseListener class
} // end of BlotterTable class
