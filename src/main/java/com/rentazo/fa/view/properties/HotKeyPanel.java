/*
 * Builds a hot key editor panel with a tree table of properties in a scroll pane at the center, a
 * type selector combo at the top and a key sequence edit panel at the bottom. The combo's selected
 * index is passed to the table as its display type. Key edits from the edit panel go to the
 * table's selected row, and table events come back through the HotKeyTableListener methods. Those
 * events update a map of layout fast-load flags and are relayed to registered HotKeyPanelListener
 * objects, the edit panel being the first. Nothing is saved until commitProperties writes the
 * model's values, rebuilds the global key map and posts a removal event for layouts whose preload
 * flag was turned off.
 */
package com.rentazo.fa.view.properties;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.plugin.action.NeoActionSupport;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.ExtendedPropertiesManager;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.data.properties.NavProperties;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.layout.HotKeyEditListener;
import com.rentazo.fa.view.layout.HotKeyEditPanel;
import com.rentazo.fa.view.layout.events.RemovePreloadedLayoutsEvent;
import com.rentazo.fa.view.properties.action.HotKeyPanelListener;
import com.rentazo.fa.view.properties.action.HotKeyTable;
import com.rentazo.fa.view.properties.action.HotKeyTableListener;
import com.rentazo.fa.view.properties.action.HotKeyTreeTableModel;
import com.rentazo.fa.view.properties.node.ExtPropertyNode;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

/**
 * Encompasses a HotKeyTable in a scroll panel and adds a HotKeyEditPanel at the bottom. This class also supplies a property
 * component (combo box) to display hot keys and allows switching between them.
 */
public class HotKeyPanel extends javax.swing.JPanel
        implements HotKeyEditListener, HotKeyTableListener {

    private static final long serialVersionUID = -4586466921419952068L;
    private static final ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()); //$NON-NLS-1$
    /**
     * These are the combo labels, and their order in hotKeyTypes below must match the HOTKEY_TYPE_
     * values, because the combo's selected index is used as the type.
     */
    private static final String HK_ALL = theStringBundle.getString("HKTTM_AllHotkeys"); //$NON-NLS-1$
    private static final String HK_LAYOUT = theStringBundle.getString("HKTTM_LayoutHotkeys"); //$NON-NLS-1$
    private static final String HK_ACTION = theStringBundle.getString("HKTTM_ActionHotkeys"); //$NON-NLS-1$
    private static final String HK_NAV = theStringBundle.getString("HKTTM_NavHotkeys"); //$NON-NLS-1$
    private static final String HK_ALERT = theStringBundle.getString("HKTTM_AlertHotkeys"); //$NON-NLS-1$
    private static final String HK_CLICKTRADING = theStringBundle.getString("HKTTM_ClickTradingHotkeys"); //$NON-NLS-1$
    private static final String HK_TARGET = theStringBundle.getString("HKTTM_TargetHotkeys"); //$NON-NLS-1$
    private static final String HK_ORDER_CHANGE = theStringBundle.getString("HKTTM_OrderChangeHotkeys"); //$NON-NLS-1$
    private static final String HK_ORDER_MANAGEMENT = theStringBundle.getString("HKTTM_OrderManagementHotkeys"); //$NON-NLS-1$
    /**
     * Display types 0 to 7 map directly onto combo indices, while 8 to 10 are remapped in
     * initComponents.
     */
    public static final int HOTKEY_TYPE_ALL = 0;
    public static final int HOTKEY_TYPE_LAYOUTS = 1;
    public static final int HOTKEY_TYPE_ACTIONS = 2;
    public static final int HOTKEY_TYPE_NAV = 3;
    public static final int HOTKEY_TYPE_ALERT = 4;
    public static final int HOTKEY_TYPE_CLICKTRADING = 5;
    public static final int HOTKEY_TYPE_ORDER_MANAGEMENT = 6;
    public static final int HOTKEY_TYPE_TARGET = 7;
    public static final int HOTKEY_TYPE_ORDER_CHANGE_TICKET = 8;
    public static final int HOTKEY_TYPE_ACTIONS_ORDER_CHANGE_TICKET = 9;
    public static final int HOTKEY_TYPE_ACCOUNT_ACTION_ONLY = 10;
    /**
     * Holds eight labels for types 0 to 7; the order-change label is appended as index 8 only for
     * the two order-change ticket types.
     */
    private static final String[] hotKeyTypes = {HK_ALL, HK_LAYOUT, HK_ACTION, HK_NAV, HK_ALERT, HK_CLICKTRADING, HK_ORDER_MANAGEMENT, HK_TARGET};
    private HotKeyEditPanel keyPanel = null;
    private JScrollPane tableScrollPane = null;
    private JPanel propertyTypePanel = null;
    protected JComboBox jcbPropertyType = null;
    private HotKeyTreeTableModel treeTableModel = null;
    private HotKeyTable hkTable = null;
    private ILFrame frame;
    /*
    * Changed fast load values of layout properties; layouts that are no longer preloaded are removed on commit.
    * */
    private Map<LayoutProperties, Object> preloadChangeMap = new HashMap<LayoutProperties, Object>();
    /**
     * These listeners receive selection changes, and the edit panel is added to them during
     * construction.
     */
    private ArrayList<HotKeyPanelListener> listenerList = new ArrayList<HotKeyPanelListener>();

    /**
     * There is no frame and no action support here, so the table is built from the allowed types
     * and gets a null frame.
     */
    public HotKeyPanel(int initialHotKeyType, Collection<Class<?>> allowedTypes, Class<? extends Object> pluginVarietyClass) {
        super();
        initComponents(initialHotKeyType, null, allowedTypes, pluginVarietyClass);
    }

    public HotKeyPanel(int initialHotKeyType, Collection<Class<?>> allowedTypes, Class<? extends Object> pluginVarietyClass, ILFrame frame) {
        super();
        this.frame = frame;
        initComponents(initialHotKeyType, null, allowedTypes, pluginVarietyClass);
    }

    /**
     * Passing the action support makes initComponents use the support-based table constructor, and
     * no allowed types are given on this path.
     */
    public HotKeyPanel(int initialHotKeyType, Class<? extends Object> pluginVarietyClass, ILFrame frame, NeoActionSupport support) {
        super();
        this.frame = frame;
        initComponents(initialHotKeyType, support, null, pluginVarietyClass);
    }

    /**
     * Constructs the UI panel.
     */
    private void initComponents(int hotKeyDisplayType, NeoActionSupport support, Collection<Class<?>> allowedTypes,
                                Class<? extends Object> pluginVarietyClass) {
        setLayout(new BorderLayout());
        treeTableModel =
                new HotKeyTreeTableModel(new DefaultMutableTreeNode("Root 66 :)")); //$NON-NLS-1$
        // A non-null support selects the support-based table; otherwise the allowedTypes
        // constructor is used.
        if (support != null) {
            hkTable = new HotKeyTable(frame, treeTableModel, pluginVarietyClass, hotKeyDisplayType, support);
        } else {
            hkTable = new HotKeyTable(hotKeyDisplayType, treeTableModel, allowedTypes, pluginVarietyClass, frame);
        }
        hkTable.setName("preferences.navigationHotKeys.table"); //$NON-NLS-1$
        tableScrollPane = new JScrollPane();
        tableScrollPane.setViewportView(hkTable);
        add(tableScrollPane, BorderLayout.CENTER);
        keyPanel = new HotKeyEditPanel(this);
        add(keyPanel, BorderLayout.SOUTH);
        jcbPropertyType = new JComboBox<String>(hotKeyTypes);
        // The table has already received the original type above, so the remapping below only
        // changes which combo entry is selected. For example, type 8 appends the order-change
        // label at index 8 and selects it, while type 10 selects index 0, all hot keys.
        if (hotKeyDisplayType == HOTKEY_TYPE_ORDER_CHANGE_TICKET ||
                hotKeyDisplayType == HOTKEY_TYPE_ACTIONS_ORDER_CHANGE_TICKET) {
            jcbPropertyType.addItem(HK_ORDER_CHANGE);
            if (hotKeyDisplayType == HOTKEY_TYPE_ACTIONS_ORDER_CHANGE_TICKET) {
                // There is no combo entry for this type, so the combo shows actions while the
                // table keeps the original type.
                hotKeyDisplayType = HOTKEY_TYPE_ACTIONS;
            }
        } else if (hotKeyDisplayType == HOTKEY_TYPE_ACCOUNT_ACTION_ONLY) {
            hotKeyDisplayType = HOTKEY_TYPE_ALL;
        }
        // A type beyond the combo's items, such as 11, makes setSelectedIndex throw
        // IllegalArgumentException.
        jcbPropertyType.setSelectedIndex(hotKeyDisplayType);
        jcbPropertyType.setName("field.hotkey.type"); //$NON-NLS-1$
        // The listener is attached after the initial selection, so setting the index above does
        // not call doChangeHotKeyType, and the table keeps the type it was built with.
        jcbPropertyType.addActionListener(e -> doChangeHotKeyType(jcbPropertyType.getSelectedIndex()));
        propertyTypePanel = new JPanel();
        propertyTypePanel.setLayout(new BoxLayout(propertyTypePanel, BoxLayout.Y_AXIS));
        JPanel comboBoxPanel = new JPanel();
        comboBoxPanel.setLayout(new MigLayout("insets 5", "push[]push", "")); //$NON-NLS-1$ //$NON-NLS-2$
        comboBoxPanel.add(jcbPropertyType, "cell 0 0"); //$NON-NLS-1$
        add(comboBoxPanel, BorderLayout.NORTH);
        propertyTypePanel.add(comboBoxPanel);
        propertyTypePanel.add(Box.createVerticalStrut(5));
        add(propertyTypePanel, BorderLayout.NORTH);
        // Columns 0 and 1 start at 100, column 2 at 10 and any further column at 25; with
        // AUTO_RESIZE_SUBSEQUENT_COLUMNS these are starting widths that later resizes adjust.
        TableColumnModel colModel = hkTable.getColumnModel();
        hkTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        TableColumn col;
        for (int i = 0; i < hkTable.getColumnCount(); i++) {
            col = colModel.getColumn(i);
            col.setPreferredWidth(getPreferredColumnWidth(i));
        }
        // This completes the loop: the table reports to this panel, which relays selections to the
        // edit panel, and the edit panel was given this panel as its HotKeyEditListener.
        hkTable.addListener(this);
        addHotKeyPanelListener(keyPanel);
        treeTableModel.setParentComponent(this);
    }

    public void addHotKeyPanelListener(HotKeyPanelListener listener) {
        listenerList.add(listener);
    }

    public void removeHotKeyPanelListener(HotKeyPanelListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Returns the field itself, so callers see and can alter the pending preload changes.
     */
    public Map<LayoutProperties, Object> getChangedPreloadMap() {
        return preloadChangeMap;
    }

    /**
     * newType is the combo index, so index 8 reaches the table only when the order-change entry
     * was appended.
     */
    protected void doChangeHotKeyType(int newType) {
        hkTable.updateDisplayType(newType);
    }

    /**
     * The order matters: values are committed first, then the key event map is rebuilt from the
     * manager's full collection, and layout removals are posted last.
     */
    public void commitProperties() {
        ExtendedPropertiesManager.commitProperties(treeTableModel.getPropertyValues());
        GlobalHotKeyManager hotKeyListener = GlobalHotKeyManager.getGlobalHotKeyListener();
        hotKeyListener.buildKeyEventMap(ExtendedPropertiesManager.getAllPropertiesCollection());
        checkLayoutPreloadModifications();
    }

    /**
     * Posts nothing when no layout fast-load flag changed. Otherwise it posts one event listing
     * the layouts whose flag is false, which is an empty list when every change was to true. For
     * example, {A=true, B=false} sends [B].
     */
    private void checkLayoutPreloadModifications() {
        Map<LayoutProperties, Object> preloadMap = getChangedPreloadMap();
        if (preloadMap.size() > 0) {
            List<LayoutProperties> deleteList = new ArrayList<LayoutProperties>();
            for (Map.Entry<LayoutProperties, Object> entry : preloadMap.entrySet()) {
                Boolean preloadValue = (Boolean) entry.getValue();
                if (!preloadValue) {
                    // add the layout that NO longer needs to be preloaded.
                    deleteList.add(entry.getKey());
                }
            }
            EventRegistry.postEvent("RemovePreloadedLayouts", new RemovePreloadedLayoutsEvent(this, deleteList)); //$NON-NLS-1$
        }
    }

    /**
     * Return the preferred column width for the hot key property table.
     *
     * @param column 0 =string label of the property , 1 =string label of hotkey, 2=function value
     */
    public int getPreferredColumnWidth(int column) {
        // Any column index other than 0, 1 or 2 falls through to this default.
        int returnValue = 25;
        switch (column) {
            case 0:
                returnValue = 100;
                break;
            case 1:
                returnValue = 100;
                break;
            case 2:
                returnValue = 10;
                break;
        }
        return returnValue;
    }

    /**
     * Return the selected layout otherwise null
     *
     * @return a {@link LayoutProperties} or null if not found
     */
    public LayoutProperties getSelectedLayout() {
        LayoutProperties retValue = null;
        ExtendedProperties extProps = hkTable.getSelectedExtendedProperty();
        // Yields null when nothing is selected or when the selection is not a layout, such as a
        // navigation entry.
        if (extProps != null && extProps instanceof LayoutProperties) {
            retValue = (LayoutProperties) extProps;
        }
        return retValue;
    }

    public void setSelectedRow(Object node) {
        // The node must be an ExtPropertyNode, since any other type throws ClassCastException.
        hkTable.selectRowByNode((ExtPropertyNode) node);
    }

    public int[] getSelectedRows() {
        return hkTable.getSelectedRows();
    }

    public ExtendedProperties getExtendedProperties(int row) {
        return hkTable.getExtendedPropertiesByRow(row);
    }

    /**
     * Rows are removed from the last index back, so each removal leaves the indices still to be
     * deleted unchanged when rows is ascending, as JTable.getSelectedRows returns them. For
     * example, {2, 5} deletes 5 and then 2, whereas forward order would delete 2 and then hit the
     * row that was at 6. An empty array does nothing.
     */
    public void deleteRows(int[] rows) {
        int numRows = rows.length;
        if (numRows > 0) {
            // delete in reverse order.
            for (int x = numRows - 1; x >= 0; x--) {
                hkTable.deleteRow(rows[x]);
            }
        }
    }

    /**
     * HotKeyEditListener implementation
     */
    @Override
    public void keySequenceUpdated(KeySequence newKeySequence) {
        // Called by the edit panel, and applies the sequence to whichever row is selected in the
        // table.
        hkTable.setSelectedRowKeySequence(newKeySequence);
    }

    /**
     * HotKeyEditListener implementation
     */
    @Override
    public void keySequenceRemoved(KeySequence oldKeySequence) {
        // The old sequence is ignored, and the selected row's sequence is cleared.
        hkTable.removeSelectedRowKeySequence();
    }

    public HotKeyTable getTable() {
        return hkTable;
    }

    public ExtPropertyNode getSelectedNode() {
        ExtPropertyNode returnNode = null;
        // getSelectedRow returns -1 when nothing is selected, which yields null here.
        int row = hkTable.getSelectedRow();
        if (row >= 0) {
            returnNode = hkTable.getNodeByRow(row);
        }
        return returnNode;
    }

    public void selectRowByName(String searchName) {
        hkTable.selectRowByName(searchName);
    }

    public void clearTableSelection() {
        hkTable.clearSelection();
        // The programmatic clear is followed by an explicit notification with a null property, row
        // -1 and a null node, so listeners receive an empty selection.
        tableSelectionChanged(null, -1, null);
    }

    public void refreshPluginTree() {
        hkTable.refreshPluginTree();
    }

    public void removeTreeNode(ExtPropertyNode removeNode) {
        hkTable.removeRowByNode(removeNode);
    }

    /**
     * HotKeyTableListener implementation.
     */
    @Override
    public void tableFunctionValueChanged(ExtendedProperties extendedProperties, Object newValue) {
        // Only Boolean values are handled. For layouts the flag is recorded and acted on at
        // commit, while for navigation properties it is set on the object at once. Toggling a
        // layout twice keeps only the last value, because the map is keyed by the property.
        if (newValue instanceof Boolean) {
            Boolean bval = (Boolean) newValue;
            if (extendedProperties instanceof LayoutProperties) {
                LayoutProperties lProps = (LayoutProperties) extendedProperties;
                preloadChangeMap.put(lProps, bval);
            } else if (extendedProperties instanceof NavProperties) {
                NavProperties nProps = (NavProperties) extendedProperties;
                nProps.setOpenNewWindow(bval);
            }
        }
    }

    /**
     * HotKeyTableListener implementation.
     */
    @Override
    public void tablePropertiesDeleted(ExtendedProperties extendedProperties) {
        // Drops any pending preload change for a deleted row, so a deleted layout is left out of
        // the removal event.
        preloadChangeMap.remove(extendedProperties);
    }

    /**
     * Records the fast load value of an added layout property.
     */
    @Override
    public void tablePropertiesAdded(ExtendedProperties extendedProperties) {
        // Recording the current flag means a layout added with fast load off is listed for removal
        // at commit.
        if (extendedProperties instanceof LayoutProperties) {
            LayoutProperties lProps = (LayoutProperties) extendedProperties;
            preloadChangeMap.put(lProps, lProps.getFastLoad());
        }
    }

    /**
     * @param extendedProperties       ExtendedProperties object of the specific selected HotKey
     * @param rowIndex                 index of row selected
     * @param currentNodeSelection     TreeNode at the current selection point
     */
    @Override
    public void tableSelectionChanged(ExtendedProperties extendedProperties, int rowIndex,
                                      DefaultMutableTreeNode currentNodeSelection) {
        // Listeners are called in registration order, the edit panel first.
        for (int x = 0; x < listenerList.size(); ++x) {
            HotKeyPanelListener listener = listenerList.get(x);
            listener.selectionChanged(extendedProperties, rowIndex, currentNodeSelection);
        }
    }

    @Override
    public void setHotKeyColumnVisible(boolean visible) {
        // Hiding also hides the type combo and the edit panel. Column 1, the hot key column, is
        // removed from the view only when hiding and when more than one column exists, and the
        // model column stays.
        propertyTypePanel.setVisible(visible);
        keyPanel.setVisible(visible);
        TableColumnModel tableColumnModel = hkTable.getColumnModel();
        if (!visible && tableColumnModel.getColumnCount() > 1) {
            TableColumn keyColumn = tableColumnModel.getColumn(1);
            hkTable.removeColumn(keyColumn);
        }
    }

    @Override
    public void setFunctionColumnVisible(boolean visible) {
        TableColumnModel tableColumnModel = hkTable.getColumnModel();

        if (!visible && tableColumnModel.getColumnCount() > 1) {
            // Removes the last view column, the function column, and the count check keeps at
            // least one column.
            TableColumn functionColumn = tableColumnModel.getColumn(tableColumnModel.getColumnCount() - 1);
            hkTable.removeColumn(functionColumn);
        }
    }
}
