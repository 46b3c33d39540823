package com.rentazo.fa.view.oe.target.notify;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.FreezableList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.ObservableElementList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.matchers.Matchers;
import ca.odell.glazedlists.swing.DefaultEventListModel;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.oe.acct.SearchPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel for picking which notify fields are shown and in what order. An item is shown under
 * Selected while its selected flag is true, and its rank is its position there; selected ranks are
 * kept contiguous from 0, and an item leaving the set gets rank -1.
 */
public class NFieldsPanel extends JPanel {
    private static final Logger log = LoggerFactory.getLogger("dashtu.view.fields");
    private static final ResourceHandler resourceBundle = Resource.getResource(TradeManagerLangBundle.class);
    private static final ResourceHandler imageHandler = Resource.getResource(TMImageBundle.class);

    /**
     * JVM-local flavor, so a drag hands over the same item instances rather than copies; changing
     * them in a drop changes the lists directly.
     */
    private static final DataFlavor ITEM_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, ";class=" + ArrayList.class.getName());

    private static final String AVAILABLE_TITLE = resourceBundle.getResourceString("CB_Fields_Available");
    private static final String SELECTED_TITLE = resourceBundle.getResourceString("CB_Fields_Selected");

    // Flex column icons
    private final Icon moveUpIcon = ViewDefaults.getMoveUpImageIcon();
    private final Icon moveDownIcon = ViewDefaults.getMoveDownImageIcon();
    private final Icon deselectIcon = ViewDefaults.getMoveLeftImageIcon();
    private final Icon selectIcon = ViewDefaults.getMoveRightImageIcon();

    private final JTable table;
    // Lists
    private JList completeList;
    private JList selectedList;

    // Text filter panel
    private final SearchPanel search = new SearchPanel();

    // Event lists for interactions.
    private EventList<NotifyFieldsItem> sourceList;
    private SortedList<NotifyFieldsItem> sortedSourceList;
    private ObservableElementList<NotifyFieldsItem> observedList;
    // Contains View and Analytic fields, filtered as the user types in the search textfield
    private FilterList<NotifyFieldsItem> textFilteredFields;
    // Contains all Analytic fields
    private FilterList<NotifyFieldsItem> analyticFields;
    // Contains all the fields registered as being in the selected set (Available and user selected)
    private FilterList<NotifyFieldsItem> selectList;
    // List which can be frozen.
    // This is used to temporarily suspend changes to the underlying event list.
    private FreezableList<NotifyFieldsItem> freezeList;
    // Provides a sorted view by user defined index.
    private SortedList<NotifyFieldsItem> userOrderedSelectList;
    // Maintains the selection in the table view according to the user selections from the analytic fields panel
    private DefaultEventSelectionModel<NotifyFieldsItem> selectedSelectionModel;
    private DefaultEventSelectionModel<NotifyFieldsItem> completeSelectionModel;

    private final FindKeyEventDispatcher keyDispatcher = new FindKeyEventDispatcher();
    private final NFieldItemTransferHandler transferHandler = new NFieldItemTransferHandler();

    public NFieldsPanel(JTable table) {
        this.table = table;
        setName("Select Fields");
        // Must run before initEventLists, which sets models, renderers and selection models on the
        // two JLists created here.
        initComponents();
        initEventLists();
        // Registers an application-wide dispatcher; dispose must remove it or the panel stays
        // reachable and keeps redirecting keystrokes.
        initKeyEvents();
        setFocusToSearch();
    }

    private void initKeyEvents() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
    }

    public void dispose() {
        // Removed first so no keystroke reaches the search field while the lists are being torn
        // down.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);

        completeList.clearSelection();
        completeList.setTransferHandler(null);

        selectedList.clearSelection();
        selectedList.setTransferHandler(null);

        sourceList.clear();
        sortedSourceList.clear();
        sourceList.dispose();
        sortedSourceList.dispose();
        observedList.dispose();
        textFilteredFields.dispose();
        analyticFields.dispose();
        selectList.dispose();
        freezeList.dispose();
        userOrderedSelectList.dispose();

        completeList = null;
        selectedList = null;
    }

    public void setFocusToSearch() {
        search.setInitialFocus();
    }

    /**
     * Builds the list pipeline: source, sorted by title, observed, then split into the
     * text-filtered Available view and the selected view ordered by rank. The observed list turns
     * each item's property changes into list updates, so setSelected and setRank alone move items
     * in or out of the selected view and resort it.
     */
    private void initEventLists() {
        sourceList = new BasicEventList<NotifyFieldsItem>();
        FilterList<NotifyFieldsItem> filterList = new FilterList<NotifyFieldsItem>(sourceList, new Matcher<NotifyFieldsItem>() {
            public boolean matches(NotifyFieldsItem item) {
                return true;
            }

        });
        Comparator<NotifyFieldsItem> nameComparator = GlazedLists.beanPropertyComparator(NotifyFieldsItem.class, "title", new String[0]);
        sortedSourceList = new SortedList<NotifyFieldsItem>(filterList, nameComparator);


        ObservableElementList.Connector<NotifyFieldsItem> connector = GlazedLists.beanConnector(NotifyFieldsItem.class);
        observedList = new ObservableElementList<NotifyFieldsItem>(sortedSourceList, connector);

        textFilteredFields = new FilterList<NotifyFieldsItem>(observedList, new TextComponentMatcherEditor<NotifyFieldsItem>(search.getTextComponent(), new FieldTextFilterator()));

        // No matcher, so this holds the same items in the same order as textFilteredFields; the
        // selection model below is built on textFilteredFields and relies on indices matching this
        // list model.
        analyticFields = new FilterList<NotifyFieldsItem>(textFilteredFields);

        Matcher<NotifyFieldsItem> matcher = Matchers.beanPropertyMatcher(NotifyFieldsItem.class, "selected", true);
        // Filters the observed list, not the text-filtered one, so selected fields stay listed
        // while the search hides them from Available.
        selectList = new FilterList<NotifyFieldsItem>(observedList, matcher);

        Comparator<NotifyFieldsItem> indexComparator = GlazedLists.beanPropertyComparator(NotifyFieldsItem.class, "rank", new String[0]);

        // While frozen, changes in selectList do not reach the rank-sorted view, so ranks can
        // collide briefly during a move without resorting the visible list.
        freezeList = new FreezableList<NotifyFieldsItem>(selectList);
        userOrderedSelectList = new SortedList<NotifyFieldsItem>(freezeList, indexComparator);

        // Set up complete list panel
        completeList.setModel(new DefaultEventListModel<NotifyFieldsItem>(analyticFields));
        // Set up select list panel
        selectedList.setModel(new DefaultEventListModel<NotifyFieldsItem>(userOrderedSelectList));

        completeList.setCellRenderer(new NFieldsSelectableCellRenderer(completeList.getFont()));
        selectedList.setCellRenderer(new NFieldsCellRenderer());

        completeSelectionModel = new DefaultEventSelectionModel<NotifyFieldsItem>(textFilteredFields);
        // Defensive multiple interval selection
        completeSelectionModel.setSelectionMode(103);
        completeList.setSelectionModel(completeSelectionModel);
        completeSelectionModel.addListSelectionListener(new HiliteListSelectionListener());

        selectedSelectionModel = new DefaultEventSelectionModel<NotifyFieldsItem>(userOrderedSelectList);
        selectedSelectionModel.setSelectionMode(103);

        selectedList.setSelectionModel(selectedSelectionModel);

        // Store all headers for easy retrieval.
        Map<String, NotifyFieldsItem> headerMap = new HashMap<String, NotifyFieldsItem>();

        List<NotifyFieldInfo> defaultColumns = ImmutableList.copyOf(TargetNotify.COMPLETE_FIELD_INFO.values());

        // Items are keyed by title; when two field infos share a title, only the first is added.
        for (NotifyFieldInfo header : defaultColumns) {
            NotifyFieldsItem item = new NotifyFieldsItem(header);
            if (!headerMap.containsKey(item.getTitle())) {
                sourceList.add(item);
                headerMap.put(item.getTitle(), item);
            }
        }

        // Linked map keeps the table's column order, so ranks follow the current column layout.
        LinkedHashMap<TableColumn, String> dupExterm = new LinkedHashMap<TableColumn, String>();
        JTableHeader th = table.getTableHeader();
        TableColumnModel tcm = th.getColumnModel();
        List<TableColumn> selectedColumns = Lists.newArrayList();

        int y = tcm.getColumnCount();
        for (int x = 0; x < y; x++) {
            selectedColumns.add(tcm.getColumn(x));
        }

        for (TableColumn select : selectedColumns) {
            dupExterm.put(select, select.getHeaderValue().toString());
        }

        int rank = 0;
        // Only headers that match a known field take a rank, so ranks stay contiguous: columns
        // "A", "X", "B" with only A and B known give A rank 0 and B rank 1.
        for (String select : dupExterm.values()) {
            NotifyFieldsItem item = headerMap.get(select);
            if (item != null) {
                item.setSelected(true);
                item.setRank(rank);
                rank++;
            }
        }
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        completeList = new JList();
        completeList.setDragEnabled(true);
        completeList.setDropMode(DropMode.ON);
        completeList.setTransferHandler(transferHandler);
        completeList.setName("list.complete");
        completeList.setVisibleRowCount(20);
        JScrollPane completeScroll = new JScrollPane(completeList);

        // Double-click in Available adds the selected fields to the end of the Selected list.
        completeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1) {
                    doSetSelected();
                }
            }
        });

        selectedList = new JList();
        selectedList.setName("list.selected");
        selectedList.setDragEnabled(true);
        selectedList.setTransferHandler(transferHandler);
        selectedList.setDropMode(DropMode.INSERT);
        selectedList.setVisibleRowCount(20);
        JScrollPane selectedScroll = new JScrollPane(selectedList);
        selectedScroll.setAutoscrolls(true);
        // Double-click in Selected removes the selected fields.
        selectedList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1) {
                    doSetUnselected();
                }
            }
        });

        JButton setSelected = new JButton(selectIcon);
        setSelected.setName("button.select");
        setSelected.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSetSelected();
            }
        });

        JButton setUnselected = new JButton(deselectIcon);
        setUnselected.setName("button.deselect");
        setUnselected.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSetUnselected();
            }
        });

        JButton moveUp = new JButton(moveUpIcon);
        moveUp.setName("button.up");
        moveUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doMoveUp();
            }
        });

        JButton moveDown = new JButton(moveDownIcon);
        moveDown.setName("button.down");
        moveDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doMoveDown();
            }
        });

        JPanel content = new JPanel(new MigLayout("flowy"));
        content.add(new DividerTitle(AVAILABLE_TITLE, 0), "grow, hmin pref");
        // "sg list" gives both lists the same size; "sgy rowid" below keeps the search row and the
        // move-button row the same height.
        content.add(completeScroll, "sg list, grow, push, wmin pref+30");

        // Add button and search panel.
        content.add(search.getComponent(), "pushx, growx, sgy rowid, wrap");

        content.add(setSelected, "skip, split 2, pushy");
        content.add(setUnselected, "pushy, wrap");

        content.add(new DividerTitle(SELECTED_TITLE, 0), "grow, hmin pref");
        content.add(selectedScroll, "sg list, grow, push, wmin pref+30");

        content.add(moveUp, "split 2, flowx, pushx, alignx center, sgy rowid");
        content.add(moveDown, "sgy rowid");

        add(content, BorderLayout.CENTER);
    }

    protected void doSetUnselected() {
        // Copy of the selection, so the underlying lists can change while iterating
        ArrayList<NotifyFieldsItem> list = new ArrayList<NotifyFieldsItem>(selectedSelectionModel.getSelected());
        for (NotifyFieldsItem item : list) {
            // mark the item as not selected and release its rank
            item.setSelected(false);
            removeDropItem(item);
        }
    }

    protected void doSetSelected() {
        EventList<NotifyFieldsItem> list = completeSelectionModel.getSelected();
        for (NotifyFieldsItem item : list) {
            if (item.getSelected() == false) {
                // Set this row at the end of the list.
                int newRank = selectList.size();
                // Rank is set before the flag so the item already sorts to the end when it enters
                // the selected view.
                item.setRank(newRank);
                item.setSelected(true);
            }
        }
    }

    /**
     * Moves the selected items one position down in the selected list.
     */
    private void doMoveDown() {
        // Copy taken because reordering rebuilds the view and drops the selection model's
        // contents.
        ArrayList<NotifyFieldsItem> selected = new ArrayList<NotifyFieldsItem>(selectedSelectionModel.getSelected());
        freezeList.freeze();
        // Iterate backwards to avoid overwriting a selected item before it's been moved.

        int bottomRank = userOrderedSelectList.size() - 1;
        for (int index = selected.size() - 1; index >= 0; index--) {
            NotifyFieldsItem selectedItem = selected.get(index);
            // The last row, or one directly above a selected item that stayed, stays in place.
            if (selectedItem.getRank() < bottomRank) {
                dropItem(selectedItem, selectedItem.getRank() + 1, true);
            } else {
                bottomRank = selectedItem.getRank() - 1;
            }
        }

        freezeList.thaw();
        // Restore the selection from our temporary list
        EventList<NotifyFieldsItem> toggleList = selectedSelectionModel.getTogglingSelected();
        toggleList.addAll(selected);

        // Keep the content visible
        selectedList.ensureIndexIsVisible(selectedList.getSelectedIndex());
    }

    private void doMoveUp() {
        ArrayList<NotifyFieldsItem> selected = new ArrayList<NotifyFieldsItem>(selectedSelectionModel.getSelected());
        freezeList.freeze();
        // Iterate from first to last; items already at the top are left in place.
        int topRank = 0;
        for (NotifyFieldsItem selectedItem : selected) {
            // Items at the top, or directly below a selected item that stayed, stay in place.
            if (selectedItem.getRank() <= topRank) {
                topRank = selectedItem.getRank() + 1;
                continue;
            }
            dropItem(selectedItem, selectedItem.getRank() - 1, true);
        }

        freezeList.thaw();
        // Restore the selection from our temporary list
        EventList<NotifyFieldsItem> toggleList = selectedSelectionModel.getTogglingSelected();
        toggleList.addAll(selected);

        // Keep the content visible
        selectedList.ensureIndexIsVisible(selectedList.getSelectedIndex());
    }


    /**
     * Closes the gap left by an item leaving the selected set: with ranks 0 to 4 and rank 2
     * removed, 3 and 4 become 2 and 3.
     */
    private void removeDropItem(NotifyFieldsItem dropItem) {
        // This operation will need to update the index values in the list
        // so it is likely best to change the values behind the scenes
        int removedIndex = dropItem.getRank();

        // The pipeline lists share one lock, so this write lock blocks readers of every list built
        // on the same source.
        userOrderedSelectList.getReadWriteLock().writeLock().lock();

        try {
            // After we have removed the item we will need to shift all items with
            // an index > removedIndex to the left by 1
            for (NotifyFieldsItem item : userOrderedSelectList) {
                // Every shifted rank drops by one, so their relative order and the sort stay
                // unchanged.
                if (item.getRank() > removedIndex) {
                    // Shift lower
                    item.setRank(item.getRank() - 1);
                }
            }

        } finally {
            userOrderedSelectList.getReadWriteLock().writeLock().unlock();
        }

        dropItem.setRank(-1);
    }

    /**
     * Places an item at the given rank and shifts the items occupying the
     * following slots to make room for it.
     *
     * @param dropItem    - The model we will be inserting into selectList.
     * @param dropIndex   - Where the item was dropped, this index will be used to determine rank.
     * @param sameSource, when true the displaced items are shifted in the opposite
     *                    direction to the move.
     */
    private void dropItem(NotifyFieldsItem dropItem, int dropIndex, boolean sameSource) {
        // Map each rank to the item currently holding it, then reorder the keys
        Map<Integer, NotifyFieldsItem> slotMap = new HashMap<Integer, NotifyFieldsItem>();

        selectList.getReadWriteLock().readLock().lock();

        try {
            for (NotifyFieldsItem item : selectList) {
                // The dragged item is left out, so its old slot counts as empty and ends the shift
                // chain when reached.
                if (item != dropItem) {
                    slotMap.put(item.getRank(), item);
                }
            }
        } finally {
            selectList.getReadWriteLock().readLock().unlock();
        }

        int oldValue = dropItem.getRank();
        boolean promoting;
        // An item with no rank is being inserted, so displaced items move up.
        if (oldValue < 0) {
            promoting = true;
        } else {
            promoting = dropIndex - oldValue > 0;
        }

        // Set the drop items new rank.
        dropItem.setRank(dropIndex);

        int newIndex;
        // Each put returns the item already in that slot, which is moved on by one and put in
        // turn; the loop stops at the first empty slot. Moving rank 2 to rank 4 within the list:
        // the item at 4 goes to 3, the item at 3 goes to 2, slot 2 is empty and the loop ends.
        for (NotifyFieldsItem existingItem = slotMap.put(dropIndex, dropItem); existingItem != null; existingItem = slotMap.put(newIndex, existingItem)) {
            // Need to adjust by 1 as there is already an entry in the slot.
            int existingIndex = existingItem.getRank();

            newIndex = promoting ? existingIndex + 1 : existingIndex - 1;
            if (sameSource) {
                // Within the same list the item leaves a gap behind it, so displaced items move
                // back toward that gap instead of away from the drop point.
                newIndex = promoting ? existingIndex - 1 : existingIndex + 1;
            }

            existingItem.setRank(newIndex);
        }
    }

    private class HiliteListSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events while the user is still dragging the selection.
            if (!e.getValueIsAdjusting()) {
                int index = NFieldsPanel.this.completeList.getSelectedIndex();
                if (index >= 0) {

                    NFieldsPanel.this.observedList.getReadWriteLock().readLock().lock();

                    try {

                        if (index < NFieldsPanel.this.observedList.size()) {
                            // Mirrors a click in Available onto the Selected list so the user sees
                            // where that field sits.
                            NotifyFieldsItem item = NFieldsPanel.this.textFilteredFields.get(index);
                            int rowIndex = NFieldsPanel.this.userOrderedSelectList.indexOf(item);
                            if (rowIndex >= 0) {
                                // Only allow this to change if the item is actually in the select list.
                                NFieldsPanel.this.selectedSelectionModel.setSelectionInterval(rowIndex, rowIndex);
                                // Make sure the field is visible to the user.
                                NFieldsPanel.this.selectedList.ensureIndexIsVisible(rowIndex);
                            } else {
                                // Item is not in the Selected List. Clear any selection
                                NFieldsPanel.this.selectedSelectionModel.clearSelection();
                            }
                        }

                    } finally {
                        NFieldsPanel.this.observedList.getReadWriteLock().readLock().unlock();
                    }

                }
            }
        }
    }

    private class FindKeyEventDispatcher implements KeyEventDispatcher {
        public boolean dispatchKeyEvent(KeyEvent e) {

            // Returning true stops other dispatchers and the focused component from seeing the
            // event.
            boolean consumed = false;

            if (!e.isConsumed()) {
                boolean forwardEvent = false;

                Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                if (focusOwner instanceof NotifyFieldSelectPanel) {
                    NotifyFieldSelectPanel parent = (NotifyFieldSelectPanel) focusOwner;
                    // This panel has focus, forward all keystrokes to the user search textField
                    forwardEvent = true;
                } else {
                    // Keys are redirected only while focus is inside this panel; this dispatcher
                    // sees every key event in the application.
                    forwardEvent = NFieldsPanel.this.isAncestorOf(focusOwner);
                }
                // Forward typed keys and backspace to the search field
                if (forwardEvent) {
                    if (e.getID() == KeyEvent.KEY_PRESSED) {
                        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                            // Redispatched events do not pass through key event dispatchers again,
                            // so this cannot loop even when the search field itself has focus.
                            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(NFieldsPanel.this.search.getTextComponent(), e);
                            consumed = true;
                        }
                    } else if (e.getID() == KeyEvent.KEY_TYPED) {
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(NFieldsPanel.this.search.getTextComponent(), e);
                        consumed = true;
                    }
                }
            }

            return consumed;
        }
    }

    /**
     * Returns a snapshot in rank order; changing it does not affect the panel.
     */
    public List<NotifyFieldsItem> getSelectedColumns() {
        List<NotifyFieldsItem> selectedCopy = new ArrayList<NotifyFieldsItem>();
        for (NotifyFieldsItem item : userOrderedSelectList) {
            selectedCopy.add(item);
        }
        return selectedCopy;
    }

    /**
     * This class performs drops from other widgets onto our list.
     */
    private class NFieldItemTransferHandler extends TransferHandler {
        /**
         * Remembers which list the current drag started from, so a drop can tell a reorder within
         * one list from a move between lists.
         */
        private JList source = null;

        /**
         * Get the data from the list and put it into a Transferable.
         */
        @Override
        protected Transferable createTransferable(JComponent component) {
            ArrayListTransferable transferable = null;
            if (component instanceof JList) {
                source = (JList) component;
                Object[] values = source.getSelectedValues();

                ArrayList<NotifyFieldsItem> nItemList = new ArrayList<NotifyFieldsItem>();

                // Non-item values are skipped; with nothing selected an empty list is transferred.
                if (values != null && values.length > 0) {
                    for (Object value : values) {
                        if (value instanceof NotifyFieldsItem) {
                            nItemList.add((NotifyFieldsItem) value);
                        }
                    }
                }

                transferable = new ArrayListTransferable(nItemList);
            }

            return transferable;
        }

        public int getSourceActions(JComponent component) {
            return MOVE | COPY;
        }

        public boolean importData(TransferHandler.TransferSupport support) {
            boolean success = false;

            Transferable transferable = support.getTransferable();

            JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();

            try {
                ArrayList<?> transferData = (ArrayList<?>) transferable.getTransferData(ITEM_FLAVOR);
                int dropIndex = dl.getIndex();

                log.debug("dropIndex:" + dropIndex);

                // True when the drag is dropped back onto the list it came from, which is a
                // reorder rather than a move.
                boolean sameSource = source != null && source == support.getComponent();
                // Freeze the selection list so we can batch updated to minimize event firing.
                freezeList.freeze();

                for (Object obj : transferData) {
                    NotifyFieldsItem dropItem = (NotifyFieldsItem) obj;

                    if (!sameSource) {
                        // Dragging an already selected field from Available re-inserts it at the
                        // drop point instead of toggling it off.
                        if (source.equals(completeList) && dropItem.getSelected()) {
                            // Remove previous entry and re-add to queue in closed position
                            removeDropItem(dropItem);
                        } else {
                            // A move between lists flips membership: Available to Selected adds
                            // the item, Selected to Available removes it.
                            dropItem.setSelected(!dropItem.getSelected());
                        }
                    }

                    if (dropItem.getSelected()) {
                        int oldValue = dropItem.getRank();
                        boolean promoting = dropIndex - oldValue > 0;
                        // An insert index counts the item's own current row, so moving down within
                        // the list needs one less: rank 1 dropped before row 4 ends at rank 3.
                        if (promoting && dropIndex > 0 && sameSource) {
                            dropIndex--;
                        }

                        dropItem(dropItem, dropIndex, sameSource);
                        // Later items in the same drag land right after this one, keeping their
                        // dragged order.
                        dropIndex++;
                    } else {
                        removeDropItem(dropItem);
                    }
                }

                // Thaw the selection list we can let the changes propagate to sub-ordinate lists.
                freezeList.thaw();
                // Maintains our original selection from the move.
                EventList<NotifyFieldsItem> toggleList = selectedSelectionModel.getTogglingSelected();
                // The dropped items are selected again after the thaw so the user still sees what
                // moved.
                for (Object obj : transferData) {
                    NotifyFieldsItem dropItem = (NotifyFieldsItem) obj;
                    toggleList.add(dropItem);
                }

                success = true;
            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return success;
        }

        public boolean canImport(TransferHandler.TransferSupport support) {
            // A drag from Available dropped back onto Available changes nothing.
            return support.isDrop() && !(source == completeList && support.getComponent() == completeList);
        }
    }

    /**
     * A Transferable to use with ArrayList objects.
     */
    public static class ArrayListTransferable implements Transferable {
        private final ArrayList<NotifyFieldsItem> itemList;

        public ArrayListTransferable(ArrayList<NotifyFieldsItem> itemList) {
            this.itemList = itemList;
        }

        /**
         * Return the list.
         *
         * @throws java.awt.datatransfer.UnsupportedFlavorException
         *                   If the flavor is not supported.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }

            // The list itself is returned, not a copy.
            return itemList;
        }

        /**
         * Which flavors we support.
         */
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{ITEM_FLAVOR};
        }

        /**
         * Is the requested flavor supported?
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.equals(ITEM_FLAVOR);
        }

        public ArrayList<NotifyFieldsItem> getItemList() {
            return this.itemList;
        }
    }
}
