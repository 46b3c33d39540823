/*
 * Swing panel that stacks four basket tables as CardLayout cards named "b", "bs", "s" and "e" and
 * shows one at a time. The slice and execution cards are each one table reused for many tree
 * nodes: each node's rows, and whatever the table saves, are kept in a BasketTableState per node
 * ID. That state is saved when the card is left and restored when the node is shown again.
 * currentTable and currentID record what is on screen, and the ID-based accessors read either the
 * live table or a stored state, depending on whether the ID is the current one.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.ExecutionBasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class BasketCardTable extends JPanel
{

    protected BlotterTable blotterTable;
    protected BlotterSummaryTable blotterSummaryTable;
    protected SliceTable sliceTable;
    protected ExecutionTable executionTable;

    /**
     * Saved states of the shared slice table, one per slice node ID; filled by addTableDataNode
     * and saveCurrentTableState, read back by showTable(BasketEntryTreeNode).
     */
    protected Map<String, BasketTableState> sliceTableStates = new HashMap<String, BasketTableState>();
    /**
     * Same as sliceTableStates but for execution node IDs; removeExectutionWave drops an entry by
     * ID.
     */
    protected Map<String, BasketTableState> executionTableStates = new HashMap<String, BasketTableState>();

    /**
     * Tables by card ID only; node IDs are never keys here, which is why getTable falls back by
     * the ID's first letter.
     */
    protected Hashtable<String, BasketTable> alltables = new Hashtable<String, BasketTable>();

    protected CardLayout cardLayout;
    protected JPanel mainPanel;
    protected BasketData basketData;

    protected BasketTable currentTable;
    /**
     * Holds a card ID after showTable(String) but a node ID after a slice or execution node is
     * shown; saveCurrentTableState files the outgoing state under this value.
     */
    protected String currentID;
    protected BasketExplorerView basketExplorerView;

    public BasketCardTable(BasketExplorerView basketExplorerView, BasketData basketData)
    {
        this.basketExplorerView = basketExplorerView;
        this.basketData         = basketData;

        // Builds the cards and leaves the blotter card showing, so currentID starts as "b".
        addComponents();
    }

    protected void addComponents()
    {
        cardLayout = new CardLayout();
        mainPanel  = new JPanel(cardLayout);

        // The tables must be registered before showBlotterTable, which looks up card "b" in
        // alltables.
        addTables();

        showBlotterTable();
    }

    protected void addTables()
    {
        blotterTable        = new BlotterTable(basketExplorerView, basketData);
        blotterSummaryTable = new BlotterSummaryTable(basketData);
        sliceTable          = new SliceTable(basketExplorerView, basketData);
        executionTable      = new ExecutionTable(basketData);

        addTable(blotterTable,        "b");
        addTable(blotterSummaryTable, "bs");
        addTable(sliceTable,          "s");
        addTable(executionTable,      "e");

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * add a ExecutionBasketEntryTreeNode generate rowData from it
     * add the Data and table model to table state.
     *
     * @param executionNode
     */
    public void addTableDataNode(ExecutionBasketEntryTreeNode executionNode)
    {
        addTableDataNode(executionNode, executionTableStates);
    }

    /**
     * add a SliceBasketEntryTreeNode generate rowData from it
     * add the Data and table model to table state.
     *
     * @param sliceNode
     */
    public void addTableDataNode(SliceBasketEntryTreeNode sliceNode)
    {
        addTableDataNode(sliceNode, sliceTableStates);
    }

    /**
     * a BasketEntryTreeNode is either a sliceBasketEntryTreeNode or a executionNode
     * so these two functions just pass in the statesTable for the actual method.
     *
     * @param node
     * @param statesTable
     */
    private void addTableDataNode(BasketEntryTreeNode node, Map<String, BasketTableState> statesTable)
    {
        String nodeID = node.getID();
        BasketEntryList nodeEntryList = node.getEntryList();

        // Copies the node's entries into a new list, so the state holds the entries as they are
        // now; a later call for the same node ID replaces the earlier state in the map.
        List<BasketEntry> rowData = new ArrayList<BasketEntry>();
        Iterator<BasketEntry> iterator = nodeEntryList.iterator();

        while(iterator.hasNext())
        {
            rowData.add(iterator.next());
        }

        BasketTableState basketTableState = new BasketTableState();
        basketTableState.setRowData(rowData);

        statesTable.put(nodeID, basketTableState);

    }


    /**
     * Registers one table under one ID in three places: on the table itself, as the CardLayout
     * name used by cardLayout.show, and in alltables for lookups.
     */
    private void addTable(BasketTable basketTable, String tableID)
    {
        basketTable.setTableID(tableID);
        mainPanel.add(basketTable, tableID);
        alltables.put(tableID, basketTable);

    }

    public void removeExectutionWave(String id)
    {
        executionTableStates.remove(id);
    }

    public void showInitalHoldingsTable()
    {
        showTable("i");
    }

    public void showTargetHoldingsTable()
    {
        showTable("t");
    }

    public void showBlotterTable()
    {
        showTable("b");
    }

    public BasketTable getBlotterTable()
    {
        return getTable("b");
    }

    public BasketTable getBlotterSummaryTable()
    {
        return getTable("bs");
    }

    public BasketTable getSliceTable()
    {
        return getTable("s");
    }

    public BasketTable getExecutionTable()
    {
        return getTable("e");
    }


    /**
     * Card IDs hit alltables directly, while node IDs fall back by first letter: "s7" is not a
     * key, so it yields sliceTable; an ID starting with neither letter gives null.
     */
    private BasketTable getTable(String tableID)
    {
        BasketTable returnTable = alltables.get(tableID);

        if (returnTable == null)
        {
            if (tableID.startsWith("s"))
            {
                returnTable = sliceTable;
            }
            else if (tableID.startsWith("e"))
            {
                returnTable = executionTable;
            }
        }

        return returnTable;
    }

    /**
     * The outgoing table's state is saved first because currentID changes right after; a name not
     * registered in alltables leaves currentTable null.
     */
    private void showTable(String tableID_)
    {
        saveCurrentTableState();
        cardLayout.show(mainPanel, tableID_);
        setCurrentTable(alltables.get(tableID_));
        setCurrentID(tableID_);
    }

    /**
     * The outgoing state is saved under the old currentID, the shared card is shown, and the
     * node's stored state is loaded into it; a node with no stored state passes null to
     * restoreState. Nodes of any other type are shown as the card named by their own ID.
     */
    public void showTable(BasketEntryTreeNode basketEntryTreeNode)
    {
        saveCurrentTableState();
        String tableID = null;
        Map< String, BasketTableState> statesTable = null;

        if (basketEntryTreeNode instanceof SliceBasketEntryTreeNode)
        {
            tableID = "s";
            statesTable = sliceTableStates;
        }
        else if (basketEntryTreeNode instanceof ExecutionBasketEntryTreeNode)
        {
            tableID = "e";
            statesTable = executionTableStates;
        }

        if (tableID != null)
        {
            String basketNodeID = basketEntryTreeNode.getID();
            cardLayout.show(mainPanel, tableID);
            BasketTable showingTable = alltables.get(tableID);
            BasketTableState basketTableState = statesTable.get(basketNodeID);
            showingTable.restoreState(basketTableState);
            setCurrentTable(showingTable);
            setCurrentID(basketNodeID);
        }
        else
        {
            showTable(basketEntryTreeNode.getID());
        }
        
    }

    /**
     * Editing is stopped first so a value still in a cell editor becomes part of the saved state.
     * Only slice and execution tables are saved, since only they are shared between nodes; a new
     * state object replaces the one stored for currentID. With nothing shown yet, nothing is
     * saved.
     */
    private void saveCurrentTableState()
    {
        Map<String, BasketTableState> statesTable = null;
        BasketTable currentShowingTable = getCurrentTable();
        if (currentShowingTable != null)
        {
	        currentShowingTable.stopEditing();
	    }
        
        if (currentShowingTable instanceof SliceTable)
        {
            statesTable = sliceTableStates;
        }
        else if (currentShowingTable instanceof ExecutionTable)
        {
            statesTable = executionTableStates;
        }

        if (statesTable != null)
        {
            BasketTableState basketTableState = new BasketTableState();
            currentShowingTable.saveState(basketTableState);
            statesTable.put(getCurrentID(), basketTableState);

        }

    }

    protected void generateBlotterFromInitialAndTarget()
    {
    }

    /**
     * True only for the exact card ID "b"; "bs" gives false.
     */
    protected boolean isBlotterTable(String tableID)
    {
        boolean isBlotter = false;

        if ("b".equals(tableID))
        {
            isBlotter = true;
        }

        return isBlotter;
    }

    /**
     * Works on card IDs only; a node ID or an unknown ID is ignored.
     */
    public void stopEditing(String tableID)
    {
        BasketTable table = alltables.get(tableID);
        if (table != null)
        {
            table.stopEditing();
        }
    }

    private void setCurrentID(String currentID)
    {
        this.currentID = currentID;
    }

    public String getCurrentID()
    {
        return currentID;
    }

    protected void setCurrentTable(BasketTable currentTable)
    {
        this.currentTable = currentTable;
    }

    public BasketTable getCurrentTable()
    {
        return currentTable;
    }

    /**
     * Iterates the registered cards in Hashtable order, which need not match the order they were
     * added.
     */
    public Iterator<BasketTable> getTableIterator()
    {
        return alltables.values().iterator();
    }

    /**
     * Cleans the four tables and the stored states, then empties every map; the table fields are
     * null afterwards, so the panel cannot show tables again. The state stored under the current
     * ID is skipped, and slice states are also skipped when either ID is null.
     */
    public void cleanup()
    {
        blotterTable.cleanup();
        blotterSummaryTable.cleanup();
        sliceTable.cleanup();
        executionTable.cleanup();

        blotterTable = null;
        blotterSummaryTable = null;
        sliceTable = null;
        executionTable = null;
        basketExplorerView = null;
        basketData = null;

        String currentID;
        String stateID;

        Iterator<String> iterator = sliceTableStates.keySet().iterator();
        while (iterator.hasNext())
        {
            stateID = iterator.next();
            currentID = getCurrentID();

            if (stateID != null && currentID != null && !stateID.equals(currentID))
            {
                BasketTableState basketTableState = sliceTableStates.get(stateID);

                if (basketTableState != null)
                {
                    basketTableState.cleanup();
                }
            }
        }

        iterator = executionTableStates.keySet().iterator();
        while (iterator.hasNext())
        {
            stateID = iterator.next();
            if (!stateID.equals(getCurrentID()))
            {
                BasketTableState basketTableState = executionTableStates.get(stateID);

                if (basketTableState != null)
                {
                    basketTableState.cleanup();
                }
            }
        }

        alltables.clear();
        executionTableStates.clear();
        sliceTableStates.clear();

    }

    /**
     * Picks the state map by the ID's first letter, matching getTable's fallback; any other ID
     * gives null.
     */
    private Map<String, BasketTableState> findStatesTable(String tableID)
    {
        Map<String, BasketTableState> returnMap = null;

        if (tableID.startsWith("s"))
        {
            returnMap = sliceTableStates;
        }
        else if (tableID.startsWith("e"))
        {
            returnMap = executionTableStates;
        }

        return returnMap;

    }

    private BasketTableState findTableState(String tableID)
    {
        // When the ID is the one on screen, the live table is saved first, so the returned state
        // includes the user's latest edits.
        if (tableID.equals(getCurrentID()))
        {
            saveCurrentTableState();
        }

        BasketTableState basketTableState = null;
        Map<String, BasketTableState> tableState = findStatesTable(tableID);

        if (tableState != null)
        {
            basketTableState = tableState.get(tableID);
        }

        // Null when the ID's first letter selects no map or the map has no entry for it.
        return basketTableState;
    }

    public boolean removeEntry(BasketEntry entry_, String tableID_)
    {
        boolean removed = false;
        // The on-screen ID goes to the live table; any other ID goes to its stored state, giving
        // false when none exists.
        if (tableID_.equals(getCurrentID()))
        {
            BasketTable basketTable = getCurrentTable();
            removed = basketTable.removeEntry(entry_);
        }
        else
        {
            BasketTableState basketTableState = findTableState(tableID_);

            if (basketTableState != null)
            {
                removed = basketTableState.removeEntry(entry_);
            }
        }

        return removed;
    }

    public int getEntryCount(String tableID_)
    {
        // Stays 0 when no state is stored for the ID.
        int count = 0;
        BasketTableState basketTableState = findTableState(tableID_);
        if (basketTableState != null)
        {
            count = basketTableState.getEntryCount();
        }
        return count;
    }

    /**
     * The generate methods expect the ID to resolve to a stored state, as they call it directly.
     */
    public BasketEntryList generateViewableBasketEntryList(String tableID_, int filterMask)
    {
        BasketTableState basketTableState = findTableState(tableID_);

        return basketTableState.generateViewableBasketEntryList(filterMask);
    }

    public BasketEntryList generateViewableBasketEntryList(String tableID_)
    {
        BasketTableState basketTableState = findTableState(tableID_);

        return basketTableState.generateViewableBasketEntryList();
    }

    public BasketEntryList generateSelectedBasketEntryList(String tableID_)
    {
        BasketTableState basketTableState = findTableState(tableID_);

        return basketTableState.generateSelectedBasketEntryList();
    }

    public BasketEntryList generateSelectedBasketEntryList(String tableID_, int filterMask)
    {
        BasketTableState basketTableState = findTableState(tableID_);

        return basketTableState.generateSelectedBasketEntryList(filterMask);
    }

    public BasketEntryList generateBasketEntryList(String tableID_)
    {
        BasketTableState basketTableState = findTableState(tableID_);


        return basketTableState.generateBasketEntryList();
    }

    public void saveDefaultLayout(String tableID_)
    {
        // Uses getTable, so a node ID reaches the shared slice or execution table.
        BasketTable basketTable = getTable(tableID_);
        if (basketTable != null)
        {
            basketTable.saveDefaultLayout();
        }
    }

    public void addSelectionChangedListener(String tableID_, BasketTableSelectionChangedListener listener_)
    {
        BasketTable basketTable = getTable(tableID_);

        if (basketTable != null)
        {
            basketTable.addSelectionChangedListener(listener_);
        }
    }

    public int[] getSelectedRows(String tableID_)
    {
        // Stays null when the ID maps to no table.
        int[] selectedRows = null;
        BasketTable basketTable = getTable(tableID_);

        if (basketTable != null)
        {
            selectedRows = basketTable.getSelectedRows();
        }

        return selectedRows;
    }
}
