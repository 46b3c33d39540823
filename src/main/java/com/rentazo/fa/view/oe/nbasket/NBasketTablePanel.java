/*
 * Panel that shows a single basket table view and keeps the entry data behind it in an
 * NBasketTableState. The constructors build the table, tag it with an ID, set its column widths
 * and stop any editing. addTableDataNode() then loads entries from a tree node into a fresh state.
 * Entry queries and list generation delegate to that state, while layout, selection and editing
 * calls go to the table view. The full constructor also keeps a frame and an explorer view for the
 * error and parent-view lookups.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public class NBasketTablePanel extends JPanel {

  private final NBasketFrame        parentFrame;
  private final NBasketExplorerView basketExplorerView;
  private final BasketData basketData;

  private NBasketTableView blotterTable;
  
  /**
   * Null until addTableDataNode() runs; each call to that method replaces it, dropping earlier
   * rows and selection.
   */
  private NBasketTableState blotterTableState;

  public NBasketTablePanel(NBasketFrame parentFrame, NBasketExplorerView basketExplorerView, BasketData basketData) {
    this.parentFrame = parentFrame;
    this.basketExplorerView = basketExplorerView;
    this.basketData = basketData;

    addTables();
    showBlotterTable();
  }

  // for dialog use.  No parent frame or explorer view
  public NBasketTablePanel(BasketData basketData) {
    // With both fields null, getParentView() and showErrorReportFrame() throw
    // NullPointerException, so a dialog-built panel must not call them.
    this.parentFrame = null;
    this.basketExplorerView = null;
    this.basketData = basketData;

    addTables();
    showBlotterTable();
  }

  public void loadLayout(String name, final SettingsData layout) {
    //reset layout to defaults first, since this one might not have fields etc.
    blotterTable.loadDefaultLayout();
    blotterTable.loadLayout(name, layout);
  }

  private void addTables() {
    blotterTable = new NBasketTableView(this, basketData);
    addTable(blotterTable, "b");
    NSwingUtils.initColumnWidths(blotterTable.getTable(), 40, 120, true); 

    setLayout(new BorderLayout());
    add(blotterTable, BorderLayout.CENTER);
  }

  public void addTableDataNode(SliceBasketEntryTreeNode node) {
    // set up the list with actual object data
    BasketEntryList nodeEntryList = node.getEntryList();
    // The rows go into a new ArrayList, so removing rows from the state leaves the node's
    // BasketEntryList unchanged. The entries themselves are shared, though, and removeEntry()
    // cleans them up.
    List<BasketEntry> rowData = new ArrayList<BasketEntry>();

    final Iterator<BasketEntry> iterator = nodeEntryList.iterator();
    while (iterator.hasNext()) {
      rowData.add(iterator.next());
    }

    blotterTableState = new NBasketTableState();
    blotterTableState.setRowData(rowData);
  }

  private void addTable(NBasketTable basketTable, String tableID) {
    basketTable.setTableID(tableID);
  }

  public void showBlotterTable() {
    showTable();
  }

  public NBasketTable getBlotterTable() {
    return blotterTable;
  }

  /**
   * showTable() only stops editing through saveCurrentTableState(), since addTables() has already
   * added the table to the panel.
   */
  private void showTable() {
    saveCurrentTableState();
  }

  /**
   * Stops editing on the table that is currently showing
   */
  private void saveCurrentTableState() {
    NBasketTable currentShowingTable;

    currentShowingTable = getCurrentTable();

    if (currentShowingTable != null) {
      currentShowingTable.stopEditing();
    }
  }

  public void stopEditing() {
    blotterTable.stopEditing();
  }

  public NBasketTable getCurrentTable() {
    return blotterTable;
  }

  /**
   * Afterwards blotterTable is null, so stopEditing(), getSelectedRows(), saveDefaultLayout() and
   * loadLayout() would throw; this must be the last call on the panel.
   */
  public void cleanup() {
    blotterTable.cleanup();
    blotterTable = null;
    if(blotterTableState != null)
      blotterTableState.cleanup();
  }

  private NBasketTableState findTableState() {
    return blotterTableState;
  }

  /**
   * Returns false, and getEntryCount() returns 0, while no data node has been loaded.
   */
  public boolean removeEntry(BasketEntry entry) {
    boolean removed = false;

    final NBasketTableState basketTableState = findTableState();
    if (basketTableState != null) {
      removed = basketTableState.removeEntry(entry);
    }

    return removed;
  }

  public int getEntryCount() {
    int count = 0;

    final NBasketTableState basketTableState = findTableState();
    if (basketTableState != null) {
      count = basketTableState.getEntryCount();
    }

    return count;
  }

  /**
   * The generate methods dereference the state without a check, so addTableDataNode() must have
   * been called first.
   */
  public BasketEntryList generateViewableBasketEntryList(int filterMask) {
    final NBasketTableState basketTableState = findTableState();
    return basketTableState.generateViewableBasketEntryList(filterMask);
  }

  public BasketEntryList generateViewableBasketEntryList() {
    final NBasketTableState basketTableState = findTableState();
    return basketTableState.generateViewableBasketEntryList();
  }

  public BasketEntryList generateSelectedBasketEntryList() {
    final NBasketTableState basketTableState = findTableState();
    return basketTableState.generateSelectedBasketEntryList();
  }

  public BasketEntryList generateSelectedBasketEntryList(int filterMask) {
    final NBasketTableState basketTableState = findTableState();
    return basketTableState.generateSelectedBasketEntryList(filterMask);
  }

  public BasketEntryList generateBasketEntryList() {
    final NBasketTableState basketTableState = findTableState();
    return basketTableState.generateBasketEntryList();
  }

  public void saveDefaultLayout() {
    blotterTable.saveDefaultLayout();
  }

  public int[] getSelectedRows() {
    // SelectedRows are coming from the displayed/viewable table
    int[] selectedRows = null;

    selectedRows = blotterTable.getSelectedRows();

    return selectedRows;
  }

  public NBasketExplorerView getBasketExplorerView() {
    return basketExplorerView;
  }

  public NBasketView getParentView() {
    return basketExplorerView.getParentView();
  }

  public void showErrorReportFrame(String errorPrompt, BasketExecutionException e) {
    basketExplorerView.showErrorReportFrame(errorPrompt, e);
  }

  public NBasketFrame getNBasketFrame() {
    return parentFrame;
  }

}
