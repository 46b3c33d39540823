/*
 * Shows configurable actions and extended properties as a tree drawn inside the first column of a
 * JTable, so each visible tree row is also a table row with a key-sequence cell and a function
 * cell beside it. The constructors register the table with the model and wire a shared JTree
 * renderer, adapter and selection wrapper. They then choose which plugins and property groups to
 * load, from a NeoActionSupport, an allowed-type collection or a default list, and loadActionData
 * builds the tree from that choice. Plugins are filtered by the kind of frame and grouped two
 * levels deep by their variety descriptions, and property objects are grouped by type description.
 * All groups are kept in case-insensitive alphabetical order, display-type numbers pick which
 * groups expand, and HotKeyTableListener instances hear of selection, column-visibility and
 * function-value changes.
 */
package com.rentazo.fa.view.properties.action;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.NeoActionSupport;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;
import com.rentazo.fa.data.properties.AlertProperties;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.ExtendedPropertiesManager;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.properties.NavProperties;
import com.rentazo.fa.data.properties.OrderManagementProperties;
import com.rentazo.fa.data.properties.TargetProperties;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.action.ActionButtonDefinitionDialog;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.layout.LayoutDialog;
import com.rentazo.fa.view.mm.MMFrame;
import com.rentazo.fa.view.properties.node.AlertPropertyNode;
import com.rentazo.fa.view.properties.node.ClickTradingPropertyNode;
import com.rentazo.fa.view.properties.node.ExtPropertyNode;
import com.rentazo.fa.view.properties.node.LayoutPropertyNode;
import com.rentazo.fa.view.properties.node.NavPropertyNode;
import com.rentazo.fa.view.properties.node.NeoPluginNode;
import com.rentazo.fa.view.properties.node.OrderManagementPropertyNode;
import com.rentazo.fa.view.properties.node.TargetPropertyNode;
import com.rentazo.fa.view.properties.node.TypeDescriptionNode;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree table listing the available actions and extended properties. KeySequences are displayed through the table.
 */ 
public class HotKeyTable extends JTable implements ExtPropListener
{
    private static final long serialVersionUID = 4957093426344010404L;
    /**
     * Localized string source for every static label below; the labels are resolved once, when the
     * class loads.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Name of the extra group that holds docking layouts inside the layout type group; it is
     * looked up by name, so it must not clash with another node's text.
     */
    private static final String DOCKINGLAYOUT_STRING = theStringBundle.getString("LPF_UseDockingLayout_Menu");

    /**
     * Component-level group names, compared case-insensitively with node text in expandActionPaths
     * and expandOrderChangeTicketPaths.
     */
    private final static String TYPE_ORDER_BROKER = theStringBundle.getString("Component_OrderEntry");
    private final static String TYPE_ORDER_CHANGE = theStringBundle.getString("Component_OrderChangeAction");

    /**
     * Plugin-variety group names; the expand methods use them to decide which second-level action
     * groups open for display types 2, 8 and 9.
     */
    private final static String ORDER_CUSTOM_BROKER = theStringBundle.getString("PluginVariety_OrderCustomBroker");
    private final static String ORDER_CUSTOM_SINGLE = theStringBundle.getString("PluginVariety_OrderCustomSingle");
    private final static String ORDER_BROKER = theStringBundle.getString("PluginVariety_OrderBroker");
    private final static String ORDER_SINGLE = theStringBundle.getString("PluginVariety_OrderSingle");
    private final static String ORDER_PORTFOLIO = theStringBundle.getString("PluginVariety_OrderPortfolio");
    private final static String ORDER_PAIRS = theStringBundle.getString("PluginVariety_OrderPairs");
    private final static String ORDER_BUNDLED = theStringBundle.getString("PluginVariety_OrderScaled");
    private final static String ORDER_MULTI = theStringBundle.getString("PluginVariety_OrderMulti");
    private final static String ORDER_ORDER_TICKET = theStringBundle.getString("PluginVariety_OrderTicket");
    private final static String ORDER_CHANGE_TICKET = theStringBundle.getString("PluginVariety_ChangeTicket");

    /**
     * Check-box caption shown in the function column for navigation rows; every other Boolean row
     * is captioned "FastLoad".
     */
    private final static String OPEN_NEW_WINDOW = "Open New Window";

    /**
     * Every known action description, read once in initActions; loadActionData filters this same
     * list again each time the tree is rebuilt.
     */
    private NeoPluginNamedList pluginNamedList = null;
    /**
     * Variety passed to NeoPluginDescription.getPlugin to pick which plugin form of a description
     * is shown and filtered; it is never null after initActions.
     */
    private Class<? extends Object> pluginVarietyClass;
    /**
     * Plugin and property classes this table may show; it also switches on the extended-property
     * groups and the function column.
     */
    private Collection<Class<?>> allowedPlugins;
    /**
     * When non-null, it decides alone for NeoAction plugins and property groups, and
     * allowedPlugins is ignored for those checks.
     */
    private NeoActionSupport neoActionSupport = null;

    /**
     * The single JTree that draws the tree column and owns the tree model; table rows are its
     * visible rows, read through treeTableAdapter.
     */
    protected TreeTableCellRenderer treeCellRenderer;
    /**
     * Hidden root; every group node is inserted directly under it, and every lookup starts from
     * it.
     */
    private DefaultMutableTreeNode rootNode = null;
    private TreeTableModelAdapter treeTableAdapter = null;

    /**
     * The group lists below are filled during loadActionData, each only when its group is allowed.
     */
    private List<LayoutProperties> layoutList = null;
    private List<String> navList = null;
    private List<String> alertList = null;
    private List<String> clickTradingList = null;
    private List<String> targetList = null;
    private List<String> orderManagementList = null;

    /**
     * Display type chosen at construction; it sets the first expansion and, as value 10, switches
     * the query filter in isAllowedPlugin.
     */
    private int initialDisplayType = 0;

    /**
     * Shared check-box renderer and editor, used only for column 2 cells whose value is a Boolean.
     */
    private CheckBoxCellRenderer layoutCellRenderer = new CheckBoxCellRenderer();
    private CheckBoxCellEditor layoutCellEditor = new CheckBoxCellEditor();
	
    private List<HotKeyTableListener> listenerList = new ArrayList<HotKeyTableListener>();
    /**
     * Column-visibility flags are stored so that a listener added later receives the current state
     * in addListener.
     */
    private boolean hotKeySupportEnabled = true;
    private boolean functionSupportEnabled = true;
    /**
     * When false, changeSelection drops the extend flag, so shift-selection selects a single row.
     */
    private boolean allowMultipleSelection = true;

    /**
     * Node last chosen through the table; tableChanged re-applies it to the tree so a model event
     * does not lose it.
     */
    private DefaultMutableTreeNode currentNodeSelection = null;
    /**
     * The host frame; its class picks the filtering branch in isAllowedPlugin.
     */
    private ILFrame frame;
    
    /**
     * The order is required: initTreeTable creates the renderer and rootNode, initActions sets the
     * action list and filters, and loadActionData needs both to build the tree.
     */
    public HotKeyTable(ILFrame frame, HotKeyTreeTableModel treeTableModel, Class<? extends Object> pluginVarietyClass, int initialSelectedType, NeoActionSupport neoActionSupport)
    {
        this.frame = frame;
        initTreeTable(treeTableModel);
        initActions(pluginVarietyClass, initialSelectedType, neoActionSupport, null);
        loadActionData();
    }

    /**
     * Same build sequence as the other constructor, but with no NeoActionSupport, so allowedTypes,
     * when non-null, becomes the filter list.
     */
    public HotKeyTable(int initialSelectedType, HotKeyTreeTableModel treeTableModel, Collection<Class<?>> allowedTypes, Class<? extends Object> pluginVarietyClass, ILFrame frame) 
    {
        this.frame = frame;
        initTreeTable(treeTableModel);
        initActions(pluginVarietyClass, initialSelectedType,  null, allowedTypes );
        loadActionData();
    }
    
    private void initTreeTable(HotKeyTreeTableModel treeTableModel) 
    {
        // Registers this table as the model's property listener, so key-sequence and function
        // changes reach keySequenceChanged and functionValueChanged.
        treeTableModel.addPropertiesListener(this);
        treeCellRenderer = new TreeTableCellRenderer(treeTableModel);
        treeCellRenderer.setShowsRootHandles(true);
        // With the root hidden and root handles shown, the top-level groups become the first table
        // rows and can still be expanded or collapsed.
        treeCellRenderer.setRootVisible(false);
        getTableHeader().setReorderingAllowed(false);

        // Folder and leaf icons are removed so tree rows show only their text.
        DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer) treeCellRenderer.getCellRenderer();
        cellRenderer.setClosedIcon(null);
        cellRenderer.setOpenIcon(null);
        cellRenderer.setLeafIcon(null);

        // The root is taken from the tree's own model, so nodes added under rootNode through that
        // model appear in both the tree and the table.
        rootNode = (DefaultMutableTreeNode) treeCellRenderer.getModel().getRoot();
        // The adapter presents the tree's visible rows as table rows; super.setModel installs it
        // as the table model.
        treeTableAdapter = new TreeTableModelAdapter(treeTableModel, treeCellRenderer);
        super.setModel(treeTableAdapter);

        // One wrapper serves as the tree's selection model and supplies the table's list selection
        // model, so selecting in either keeps both in step.
        ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper(treeCellRenderer);
        treeCellRenderer.setSelectionModel(selectionWrapper);
        setSelectionModel(selectionWrapper.getListSelectionModel());
        // Tree rows must be exactly as tall as table rows, because the renderer's paint shifts by
        // row index times row height.
        treeCellRenderer.setRowHeight(getRowHeight());
        // Columns whose class is TreeTableModel are drawn by the tree and routed to
        // TreeTableCellEditor, which only forwards mouse clicks.
        setDefaultRenderer(TreeTableModel.class, treeCellRenderer);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
        setShowVerticalLines(true);
        setShowHorizontalLines(false);
        // One pixel of horizontal spacing leaves room for the vertical grid lines; there is no
        // vertical spacing because horizontal lines are off.
        setIntercellSpacing(new Dimension(1, 0));
    }
                
    public void setFont(Font font) {
        // Fonts that arrive as FontUIResource, as the look and feel installs them, go only to the
        // table. An explicitly set font also recomputes the row height and is pushed into the tree
        // and its renderer so the rows stay aligned.
        super.setFont(font);
        if (!(font instanceof FontUIResource)) {
            NSwingUtils.initRowHeight(this, font);
            treeCellRenderer.setRowHeight(getRowHeight());
            treeCellRenderer.setFont(font);
            TreeCellRenderer cellRenderer = treeCellRenderer.getCellRenderer();
            if (cellRenderer instanceof JComponent) 
            {
                ((JComponent)cellRenderer).setFont(font);
            }
        }
    }

    private void initActions(Class<? extends Object> pluginVarietyClass, int initialSelectedType, NeoActionSupport neoActionSupport, Collection<Class<?>> allowedTypes)
    {
        // A null variety falls back to NeoAction.class, so getPlugin always receives a class.
        if (pluginVarietyClass != null)
        {
            this.pluginVarietyClass = pluginVarietyClass;
        }
        else
        {
            this.pluginVarietyClass = NeoAction.class;
        }
        this.initialDisplayType = initialSelectedType;

        this.neoActionSupport = neoActionSupport;
        // The full action list comes from the user data held by ExtendedPropertiesManager;
        // filtering happens later, per description.
        DataSource userData = ExtendedPropertiesManager.getUserData();
        pluginNamedList = NeoPluginNamedListCollection.getCompleteActionsList(userData);

        // Filter priority: the support object's category classes first, then the caller's
        // allowedTypes, otherwise OrderAction plus ExtendedProperties. For example, with neither
        // given the list is [OrderAction, ExtendedProperties], so property groups load but
        // LayoutDialog is absent and the function column is hidden.
        if (neoActionSupport != null)
        {
            allowedPlugins = new ArrayList<Class<?>>(neoActionSupport.getSupportedCategoryClasses());
        }
        else if (allowedTypes != null)
        {
            allowedPlugins = new ArrayList<Class<?>>(allowedTypes);
        }
        else
        {
            allowedPlugins = new ArrayList<Class<?>>();
            allowedPlugins.add(OrderAction.class);
            allowedPlugins.add(ExtendedProperties.class);
        }
    }


    /**
     * Rebuilds the whole tree: it clears the nodes, adds the allowed plugins, adds the permitted
     * property groups, updates column visibility, then expands according to initialDisplayType. It
     * is called from both constructors and from refreshPluginTree.
     */
    private void loadActionData()
    {
        /** Start out by removing all of the nodes in the tree **/
        removeAllNodes();

        // Each allowed description is placed under its component-variety group and then its
        // plugin-variety group, both created on first use.
        Iterator<NeoPluginDescription> iterator = pluginNamedList.iterator();
        while (iterator.hasNext())
        {
            NeoPluginDescription description = iterator.next();
            if (isAllowedPlugin(description))
            {
                addTreeNode(description);
            }
        }

        // Property groups load when the support object reports the Miscellaneous category or,
        // without a support object, when ExtendedProperties.class is in the filter list.
        boolean allowExtended = false;   
        if(neoActionSupport != null)
        {
            allowExtended = neoActionSupport.isCategorySupported(NeoActionSupport.ActionCategory.Miscellaneous); 
        }
        else
        {
            allowExtended = allowedPlugins.contains(ExtendedProperties.class);
        }
        
        if (allowExtended)
        {
            // Without a support object all six groups default to allowed; with one, each group is
            // asked for separately.
            boolean allowLayout = true;
            boolean allowNav = true;
            boolean allowAlert = true;
            boolean allowClickTrade = true;
            boolean allowOrderMgt = true;
            boolean allowTarget = true;
            
            if(neoActionSupport != null)
            {
                allowLayout = neoActionSupport.isActionSupported(NeoActionSupport.ActionType.Layout);  
                allowNav = neoActionSupport.isActionSupported(NeoActionSupport.ActionType.Navigation);  
                allowAlert = neoActionSupport.isActionSupported(NeoActionSupport.ActionType.Alerts);  
                allowClickTrade = neoActionSupport.isActionSupported(NeoActionSupport.ActionType.ClickTrading);  
                allowOrderMgt = neoActionSupport.isActionSupported(NeoActionSupport.ActionType.OrderMgt);  
                allowTarget = neoActionSupport.isActionSupported(NeoActionSupport.ActionType.Target);                 
            }
            
            if(allowLayout)
            {
                // Layouts are copied into a new list and each one becomes a node under its type
                // group; docking layouts get the extra docking subgroup.
                layoutList = new ArrayList<LayoutProperties>(LayoutProperties.getLayoutPropertyValues());
                Iterator layoutIterator = layoutList.iterator();
                while (layoutIterator.hasNext())
                {
                    LayoutProperties extProps = (LayoutProperties) layoutIterator.next();
                    addTreeNode(extProps);
                }
            }
            
            if(allowNav)
            {
                // Menu hot-key item names are matched against saved navigation keys in lower case.
                // For example, an item "Chart" reuses the stored entry for "chart" if one exists;
                // otherwise a new NavProperties is built with a null second argument and
                // openNewWindow false.
                navList = MenuFeatureData.getHotKeyItems();
                Iterator navIterator = navList.iterator();
                Set navKeySet = NavProperties.getNavPropertyKeys();
                while (navIterator.hasNext())
                {
                    String navKey = (String) navIterator.next();
                    NavProperties navProps = null;
                    if (navKeySet.contains(navKey.toLowerCase()))
                    {
                        navProps = NavProperties.getNavProperties(navKey.toLowerCase());
                    }
                    else
                    {
                        boolean openNewWindow = false;
                        navProps = new NavProperties(navKey, null, openNewWindow);
                    }
                    addTreeNode(navProps);
                }
            }
            
            if(allowAlert)
            {
                // Alerts, click-trading, order-management and target groups follow the same
                // pattern: take the type names, reuse stored properties under the lower-cased key,
                // or create a new object with a null second argument.
                alertList = new ArrayList<String>(Arrays.asList(AlertProperties.getAlertTypes()));
                Iterator alertIterator = alertList.iterator();
                Set alertKeySet = AlertProperties.getAlertPropertyKeys();
                while (alertIterator.hasNext())
                {
                    String alertKey = (String) alertIterator.next();
                    AlertProperties alertProps = null;
                    // The key set holds lower-case keys, so the lookup must use the lower-cased
                    // name even though a new object keeps the original spelling.
                    if (alertKeySet.contains(alertKey.toLowerCase()))
                    {
                        alertProps = AlertProperties.getAlertProperties(alertKey.toLowerCase());
                    }
                    else
                    {
                        alertProps = new AlertProperties(alertKey, null);
                    }
                    addTreeNode(alertProps);
                }
            }
            if(allowClickTrade)
            {
                clickTradingList = new ArrayList<String>(Arrays.asList(ClickTradingProperties.getClickTradingTypes()));
                Iterator clickTradingIterator = clickTradingList.iterator();
                Set clickTradingKeySet = ClickTradingProperties.getClickTradingPropertyKeys();
                while (clickTradingIterator.hasNext())
                {
                    String clickTradingKey = (String) clickTradingIterator.next();
                    ClickTradingProperties clickTradingProps = null;
                    if (clickTradingKeySet.contains(clickTradingKey.toLowerCase()))
                    {
                        clickTradingProps = ClickTradingProperties.getClickTradingProperties(clickTradingKey.toLowerCase());
                    }
                    else
                    {
                        clickTradingProps = new ClickTradingProperties(clickTradingKey, null);
                    }
                    addTreeNode(clickTradingProps);
                }
            }
            
            if(allowOrderMgt)
            {
                orderManagementList = new ArrayList<String>(Arrays.asList(OrderManagementProperties.getOrderManagementTypes()));
                Iterator orderManagementIterator = orderManagementList.iterator();
                Set orderManagementKeySet = OrderManagementProperties.getOrderManagementPropertyKeys();
                while (orderManagementIterator.hasNext())
                {
                    String orderManagementKey = (String) orderManagementIterator.next();
                    OrderManagementProperties orderManagementProps = null;
                    if (orderManagementKeySet.contains(orderManagementKey.toLowerCase()))
                    {
                        orderManagementProps = OrderManagementProperties.getOrderManagementProperties(orderManagementKey.toLowerCase());
                    }
                    else
                    {
                        orderManagementProps = new OrderManagementProperties(orderManagementKey, null);
                    }
                    addTreeNode(orderManagementProps);
                }
            }
            
            if(allowTarget)
            {
                targetList = new ArrayList<String>(Arrays.asList(TargetProperties.getTargetTypes()));
                Iterator targetIterator = targetList.iterator();
                Set targetKeySet = TargetProperties.getTargetPropertyKeys();
                while (targetIterator.hasNext())
                {
                    String targetKey = (String) targetIterator.next();
                    TargetProperties targetProps = null;
                    if (targetKeySet.contains(targetKey.toLowerCase()))
                    {
                        targetProps = TargetProperties.getTargetProperties(targetKey.toLowerCase());
                    }
                    else
                    {
                        targetProps = new TargetProperties(targetKey, null);
                    }
                    addTreeNode(targetProps);
                }
            }
        }
        else
        {
            // Without property groups there is nothing to bind keys to, so registered listeners
            // are told to hide the hot-key column.
            setHotKeySupportEnabled(false);
        }

        /** Disable the function column unless window layouts are supported **/
        if (!allowedPlugins.contains(LayoutDialog.class))
        {
            // The function column, which holds the Boolean check boxes, stays visible only when
            // LayoutDialog.class is in the filter list.
            setFunctionSupportEnabled(false);
        }

        /** Make the top level nodes visible **/
        Enumeration enumeration = rootNode.children();
        // Making each top-level path visible opens the hidden root, so every group row shows
        // before any type-specific expansion.
        while (enumeration.hasMoreElements())
        {
            DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) enumeration.nextElement();
            TreePath path = new TreePath(tempNode.getPath());
            treeCellRenderer.makeVisible(path);
        }
        // The first expansion passes true, so display types 8 and 9 also open the order action
        // groups; later updateDisplayType calls do not.
        setTreeDisplayPath(initialDisplayType, true);

    }

    public int getEditingRow()
    {
        // Reports no editing row while the tree column is being "edited", since
        // TreeTableCellEditor only forwards clicks and holds no value.
        return (getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
    }

    public void updateDisplayType(int newDisplayType)
    {
        /** first collapse all the subnodes **/
        collapseAllPaths();
        // Collapsing first means only the groups of the new type stay open, rather than adding to
        // what was already expanded.
        setTreeDisplayPath(newDisplayType);
    }
    
    protected void setTreeDisplayPath(int displayType)
    {
        // Ordinary display changes leave out the extra action paths for types 8 and 9.
        setTreeDisplayPath(displayType, false);
    }

    protected void setTreeDisplayPath(int displayType, boolean includeActionPaths)
    {
        // Mapping: 1 layouts, 2 order actions, 3 navigation, 4 alerts, 5 click trading, 6 order
        // management, 7 targets, 8 change-ticket groups, 9 every plugin group; any other value,
        // including 0 and 10, expands the whole tree.
        switch (displayType)
        {
            case 1:
                expandLayoutPaths(rootNode);
                break;
            case 2:
                expandActionPaths(rootNode);
                break;
            case 3:
                expandNavPaths(rootNode);
                break;
            case 4:
                expandAlertPaths(rootNode);
                break;
            case 5:
                expandClickTradingPaths(rootNode);
                break;
            case 6:
                expandOrderManagementPaths(rootNode);
                break;
            case 7:
                expandTargetPaths(rootNode);
                break;
            case 8:
                expandOrderChangeTicketPaths(rootNode);
                if(includeActionPaths)
                {
                    expandActionPaths(rootNode);
                }
                break;
            case 9:          
                expandActionOrderChangeTicketPaths(rootNode);
                if(includeActionPaths)
                {
                    expandActionPaths(rootNode);
                }
                break;
            default:
                expandAllPaths(rootNode);
                break;
        }
    }

    protected void collapseAllPaths()
    {
        // The row count is read once, then each row index from the top is collapsed in turn.
        int numRows = treeCellRenderer.getRowCount();
        for (int x = 0; x < numRows; x++)
        {
            treeCellRenderer.collapseRow(x);
        }
    }

    protected void expandAllPaths(DefaultMutableTreeNode inRootNode)
    {
        // Recurses into the children first, then expands the node itself, so every group in the
        // subtree opens; expandPath does nothing for a leaf.
        int count = inRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            expandAllPaths(node);
        }
        TreePath path = new TreePath(inRootNode.getPath());
        treeCellRenderer.expandPath(path);
    }

    protected void expandActionOrderChangeTicketPaths(DefaultMutableTreeNode inRootNode)
    {
        // Descends into every plugin type group regardless of its name, so every plugin group
        // under the node opens.
        int count = inRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            if (node instanceof TypeDescriptionNode)
            {
                TypeDescriptionNode typeNode = (TypeDescriptionNode) node;
                if (typeNode.getPropertyClass() == NeoPluginNode.class) 
                {
                    expandActionOrderChangeTicketPaths(node);
                }
            }
        }

        TreePath path = new TreePath(inRootNode.getPath());
        treeCellRenderer.expandPath(path);
    }
    
    protected void expandActionPaths(DefaultMutableTreeNode inRootNode) 
    {
        // Descends only into plugin type groups whose text matches one of the listed labels,
        // ignoring case. The component group for order entry opens first, then its matching
        // variety groups, such as the single-order group, which reveals their actions.
        int count = inRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            if (node instanceof TypeDescriptionNode)
            {
                TypeDescriptionNode typeNode = (TypeDescriptionNode) node;
                if (typeNode.getPropertyClass() == NeoPluginNode.class) 
                {
                    if (typeNode.getPropertyName().equalsIgnoreCase(TYPE_ORDER_BROKER) ||
                            typeNode.getPropertyName().equalsIgnoreCase(ORDER_BROKER) ||
                            typeNode.getPropertyName().equalsIgnoreCase(ORDER_SINGLE) ||
                            typeNode.getPropertyName().equalsIgnoreCase(ORDER_BUNDLED) ||
                            typeNode.getPropertyName().equalsIgnoreCase(ORDER_MULTI) ||
                            typeNode.getPropertyName().equalsIgnoreCase(ORDER_PORTFOLIO) ||
                            typeNode.getPropertyName().equalsIgnoreCase(ORDER_CUSTOM_SINGLE) ||
                            typeNode.getPropertyName().equalsIgnoreCase(ORDER_CUSTOM_BROKER) ||
                            typeNode.getPropertyName().equalsIgnoreCase(ORDER_PAIRS))
                    {
                        expandActionPaths(node);
                    }
                }
            }
        }

        TreePath path = new TreePath(inRootNode.getPath());
        treeCellRenderer.expandPath(path);
    }

    protected void expandOrderChangeTicketPaths(DefaultMutableTreeNode inRootNode)
    {
        // Opens only the plugin groups whose names match the order-change component or the
        // order-ticket and change-ticket varieties.
        int count = inRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            if (node instanceof TypeDescriptionNode)
            {
                TypeDescriptionNode typeNode = (TypeDescriptionNode) node;
                if (typeNode.getPropertyClass() == NeoPluginNode.class) 
                {
                    
                    if (typeNode.getPropertyName().equalsIgnoreCase(TYPE_ORDER_CHANGE) || 
                            typeNode.getPropertyName().equalsIgnoreCase(ORDER_ORDER_TICKET) || 
                            typeNode.getPropertyName().equalsIgnoreCase(ORDER_CHANGE_TICKET))
                    {
                        expandOrderChangeTicketPaths(node);
                    }        
                }
            }
        }

        TreePath path = new TreePath(inRootNode.getPath());
        treeCellRenderer.expandPath(path);
    }

    protected void expandLayoutPaths(DefaultMutableTreeNode inRootNode)
    {
        // Opens the root and each type group whose property class is LayoutPropertyNode,
        // descending further through groups of the same class.
        int count = inRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            if (node instanceof TypeDescriptionNode)
            {
                TypeDescriptionNode typeNode = (TypeDescriptionNode) node;
                if (typeNode.getPropertyClass() == LayoutPropertyNode.class)
                {
                    expandLayoutPaths(node);
                }
            }
        }

        TreePath path = new TreePath(inRootNode.getPath());
        treeCellRenderer.expandPath(path);
    }

    protected void expandNavPaths(DefaultMutableTreeNode inRootNode)
    {
        // Navigation groups are recognised by the NavPropertyNode property class on their type
        // description node.
        int count = inRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            if (node instanceof TypeDescriptionNode)
            {
                TypeDescriptionNode typeNode = (TypeDescriptionNode) node;
                if (typeNode.getPropertyClass() == NavPropertyNode.class)
                {
                    expandNavPaths(node);
                }
            }
        }

        TreePath path = new TreePath(inRootNode.getPath());
        treeCellRenderer.expandPath(path);
    }

    protected void expandAlertPaths(DefaultMutableTreeNode inRootNode)
    {
        // Alert groups are recognised by the AlertPropertyNode property class on their type
        // description node.
        int count = inRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            if (node instanceof TypeDescriptionNode)
            {
                TypeDescriptionNode typeNode = (TypeDescriptionNode) node;
                if (typeNode.getPropertyClass() == AlertPropertyNode.class)
                {
                    expandAlertPaths(node);
                }
            }
        }

        TreePath path = new TreePath(inRootNode.getPath());
        treeCellRenderer.expandPath(path);
    }
    protected void expandTargetPaths(DefaultMutableTreeNode inRootNode)
    {
        // Target groups are recognised by the TargetPropertyNode property class; the node passed
        // in is always expanded after the scan.
        int count = inRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            if (node instanceof TypeDescriptionNode)
            {
                TypeDescriptionNode typeNode = (TypeDescriptionNode) node;
                if (typeNode.getPropertyClass() == TargetPropertyNode.class) 
                {
                    expandTargetPaths(node);
                }
            }
        }

        TreePath path = new TreePath(inRootNode.getPath());
        treeCellRenderer.expandPath(path);
    }
    
    protected void expandClickTradingPaths(DefaultMutableTreeNode inRootNode)
    {
        // Matching click-trading groups are opened through expandTargetPaths, which always expands
        // the node it is given, whatever its class.
        int count = inRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            if (node instanceof TypeDescriptionNode)
            {
                TypeDescriptionNode typeNode = (TypeDescriptionNode) node;
                if (typeNode.getPropertyClass() == ClickTradingPropertyNode.class) 
                {
                    expandTargetPaths(node);
                }
            }
        }

        TreePath path = new TreePath(inRootNode.getPath());
        treeCellRenderer.expandPath(path);
    }
 
    protected void expandOrderManagementPaths(DefaultMutableTreeNode inRootNode)
    {
        // Matching order-management groups are likewise opened through expandTargetPaths, which
        // expands the node it is given.
        int count = inRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            if (node instanceof TypeDescriptionNode)
            {
                TypeDescriptionNode typeNode = (TypeDescriptionNode) node;
                if (typeNode.getPropertyClass() == OrderManagementPropertyNode.class) 
                {
                    expandTargetPaths(node);
                }
            }
        }

        TreePath path = new TreePath(inRootNode.getPath());
        treeCellRenderer.expandPath(path);
    }
 
    /** Deletes a node from the tree at the passed row */
    public void deleteRow(int row)
    {
        // The table row is turned into its tree node through the adapter; removing it through the
        // model fires the events that update the table.
        DefaultTreeModel treeModel = (DefaultTreeModel) treeCellRenderer.getModel();

        treeModel.removeNodeFromParent((DefaultMutableTreeNode) treeTableAdapter.getNodeByRow(row));
    }

    protected void removeAllNodes()
    {
        // Always removes child 0 until none remain, so the removal never skips nodes as the
        // indexes shift; each removal goes through the model so the table follows.
        DefaultTreeModel treeModel = (DefaultTreeModel) treeCellRenderer.getModel();

        while (rootNode.getChildCount() > 0)
        {
            TreeNode node = rootNode.getChildAt(0);
            treeModel.removeNodeFromParent((MutableTreeNode) node);
        }
    }
	
    /** 
     * If this extendedProperties object is a docking layout object, this method will first look for an already existent Docking Layout parent node. 
     * If it cannot find one, it will add one, then return the docking layout node. If it is not a docking layout object, this method will
     * simply return the parentNode for the extendedProperties object.
     */ 
    protected DefaultMutableTreeNode insertContainerLayoutParentNode(ExtendedProperties extProperties, DefaultMutableTreeNode parentNode)
    {
        // Only a LayoutProperties whose settings data is a docking layout gets the extra level;
        // every other object returns parentNode unchanged.
        boolean isLayoutNode = false;
        boolean isDocking = false;
        if (extProperties instanceof LayoutProperties)
        {
            isLayoutNode = true;
            LayoutProperties lp = (LayoutProperties)extProperties;
            LayoutSettingsData tmpData = LayoutSettingsData.getSettingsDataForName(lp.getLayoutName());
            //Do we have a docking layout?
            isDocking =  DockingLayout.isLayoutADockingLayout(tmpData);
        }
	    if(isDocking && isLayoutNode)	
	    {
	        // The docking group is searched breadth-first anywhere under the type group, and it is
	        // created once, in sorted position, using the layout's own node class.
	        DefaultMutableTreeNode dockingNode = findNodeByName(DOCKINGLAYOUT_STRING, parentNode);
	        if (dockingNode == null)
	        {
	            try
	            {
	                Class<?> nodeType = Class.forName(extProperties.getNodeClassString());
	                dockingNode = ExtPropertyNode.createDescriptionNode(DOCKINGLAYOUT_STRING, nodeType);
	                addSortedNode(parentNode, dockingNode);
	            }
	            catch (ClassNotFoundException e)
	            {
	                StringOut.println("Invalid node type" + DOCKINGLAYOUT_STRING);
	                e.printStackTrace();
	            }
	        }
	        // If the node class cannot be loaded, this returns null and addTreeNode then skips
	        // adding the layout node.
	        return dockingNode;
	    }	
	    return parentNode;
    }

    protected DefaultMutableTreeNode addTreeNode(ExtendedProperties extProperties)
    {
        // The type group is searched anywhere in the tree by its description, ignoring case, and
        // is created sorted under the root when absent.
        String typeString = extProperties.getTypeDescription();
        DefaultMutableTreeNode parentNode = null;
        parentNode = findNodeByName(typeString, rootNode);
        if (parentNode == null)
        {
            try
            {
                Class<?> nodeType = Class.forName(extProperties.getNodeClassString());
                parentNode = ExtPropertyNode.createDescriptionNode(typeString, nodeType);
                addSortedNode(rootNode, parentNode);
            }
            catch (ClassNotFoundException e)
            {
                StringOut.println("Invalid node type " + extProperties.getTypeDescription());
                e.printStackTrace();
            }
        }
        parentNode = insertContainerLayoutParentNode(extProperties, parentNode);

        // The child node is inserted only when a parent exists, but it is returned either way;
        // insertExternalProperties relies on the returned node.
        DefaultMutableTreeNode childNode = ExtPropertyNode.createPropertyNode(extProperties);
		if ((childNode != null) && (parentNode != null))
		{
            addSortedNode(parentNode, childNode);
		}
        return childNode;
    }

    protected DefaultMutableTreeNode addTreeNode(NeoPluginDescription description)
    {
        // Builds two group levels: the component-variety description at the top and the
        // plugin-variety description below it, with the action leaf labelled by
        // description.toString().
        NeoPlugin neoPlugin = description.getPlugin(pluginVarietyClass);
        DefaultMutableTreeNode actionNode = new NeoPluginNode(description, description.toString(), neoPlugin.getClass());

        DefaultMutableTreeNode findNode = null;

        String componentName = neoPlugin.getComponentVarietyDescription();

        // The search covers the whole tree, so the first node anywhere whose text equals the
        // component name, ignoring case, becomes the group.
        findNode = findNodeByName(componentName, rootNode);
        
        if (findNode == null)
        {
            findNode = ExtPropertyNode.createDescriptionNode(componentName, NeoPluginNode.class);
            addSortedNode(rootNode, findNode);
        }

        addNextLevelNode(neoPlugin, findNode, actionNode);
        return actionNode;
    }

    /**
     * Read once, when the class loads, through Boolean.getBoolean; it is true only when the system
     * property SHOW_DR_ACTION is "true", ignoring case.
     */
    private static boolean showDRAction = Boolean.getBoolean("SHOW_DR_ACTION");

    protected boolean isAllowedPlugin(NeoPluginDescription description)
    {
        // Decision order: a support object decides alone for NeoAction plugins. An empty or null
        // filter list allows everything. Otherwise the DR check runs first, then the frame type
        // picks the rules.
        boolean allowed = true;
        NeoPlugin neoPlugin = description.getPlugin(pluginVarietyClass);

        if(neoActionSupport != null && neoPlugin instanceof NeoAction)
        {
            return neoActionSupport.isActionSupported((NeoAction)neoPlugin); 
        }
        else if (allowedPlugins != null && allowedPlugins.size() > 0)
        {            
            if(! showDRAction && isDRAction(neoPlugin)) 
            {
                return false;
            }
            // Trade-manager frames start from false. The filter list picks one of three modes:
            // single-row types, portfolio types, or component-variety matching with the query
            // flag.
            boolean isTradeManager = frame instanceof TradeManagerMainFrame;
            if(isTradeManager)
            {
                allowed = false;
                boolean isPortfolioTypeEditing = allowedPlugins.contains(SingleLeggedOrderActionTM.class);
                boolean isSingleRowTypeEditing = false;
                // Single-row mode is on when any TM_ROW_TYPES class is in the filter list, and it
                // takes precedence over portfolio mode.
                for (Class<?> singleRowClass : ActionButtonDefinitionDialog.TM_ROW_TYPES)
                {
                    isSingleRowTypeEditing = allowedPlugins.contains(singleRowClass);
                    if(isSingleRowTypeEditing)
                    {
                        break;
                    }
                }
                
                if(isSingleRowTypeEditing)
                {
                    for (Class<?> singleRowClass : ActionButtonDefinitionDialog.TM_ROW_TYPES)
                    {
                        // Classes are compared with equals, so a subclass of a listed row type is
                        // not allowed.
                        allowed =  neoPlugin.getClass().equals(singleRowClass); 
                        if(allowed)
                        {
                            break;
                        }
                    }
                }
                else if(isPortfolioTypeEditing)
                {
                    for (Class<?> rowClass : ActionButtonDefinitionDialog.TM_PORTFOLIO_TYPES)
                    {
                        allowed =  neoPlugin.getClass().equals(rowClass); 
                        if(allowed)
                        {
                            break;
                        }
                    }
                }
                // Only outside both row modes does the plugin's QueryType attribute matter; a
                // missing attribute leaves the flag false.
                if(!isSingleRowTypeEditing && !isPortfolioTypeEditing)
                {
                    boolean isAccountQuery = false;
                    PluginAttributes attributes = neoPlugin.getAttributes();
                    if(attributes != null)
                    {
                        IntegerAttribute queryTypeAttribute = (IntegerAttribute)attributes.get("QueryType");
                        if(queryTypeAttribute != null)
                        {
                            // The flag the code names isAccountQuery is true only for QueryType 5.
                            isAccountQuery = (queryTypeAttribute.getInteger() == 5);
                        }
                    }
                    
                    // Display type 10 keeps only the flagged plugins; every other display type
                    // keeps only the unflagged ones, and both also require the component variety
                    // to be in the filter list.
                    if(initialDisplayType == 10)
                    {
                        allowed = allowedPlugins.contains(neoPlugin.getComponentVarietyClass()) && isAccountQuery;
                    }
                    else
                    {
                        allowed = allowedPlugins.contains(neoPlugin.getComponentVarietyClass()) && ! isAccountQuery;
                    }
                        
                }
            }
            else if(frame instanceof MMFrame)
            {
                // Market frames never show order-ticket actions or SingleLeggedOrderActionTM, and
                // otherwise need their component variety in the filter list.
                if (neoPlugin instanceof OrderTicketAction)
                {
                    allowed = false;
                }
                else
                {
                    allowed = !(neoPlugin instanceof SingleLeggedOrderActionTM);
                    if(allowed)
                    {
                        allowed = allowedPlugins.contains(neoPlugin.getComponentVarietyClass());
                    }                    
                }
            }
            else
            {
                // Other frames only exclude SingleLeggedOrderActionTM before the component-variety
                // check.
                allowed = !(neoPlugin instanceof SingleLeggedOrderActionTM);
                if(allowed)
                {
                    allowed = allowedPlugins.contains(neoPlugin.getComponentVarietyClass());
                }               
            }           
        }        
        return allowed;
    }
    
    private boolean isDRAction(NeoPlugin neoPlugin)
    {
        // Only plugins whose attributes are OrderAttributes can qualify; attribute 65234 must be
        // present and true.
        boolean isDR = false;
        PluginAttributes attributes = neoPlugin.getAttributes();
        if(attributes instanceof OrderAttributes)
        {
            BooleanAttribute drActionAttr = (BooleanAttribute)((OrderAttributes)attributes).getAttribute(65234);
            if(drActionAttr != null && drActionAttr.getBoolean())
            {
                isDR = true;
            }
        }
        return isDR; 
    }

    protected DefaultMutableTreeNode findNodeByName(String nodeName, DefaultMutableTreeNode parentNode)
    {
        // Walks breadth-first, starting with parentNode itself, comparing the name to each node's
        // toString ignoring case; the first hit wins and a null argument gives null.
        DefaultMutableTreeNode returnNode = null;

        if ((nodeName != null) && (parentNode != null))
        {
            Enumeration enumeration = parentNode.breadthFirstEnumeration();

            while (enumeration.hasMoreElements()) 
            {
                Object obj = enumeration.nextElement();
                if (obj instanceof DefaultMutableTreeNode)
                {
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) obj;
                    if (nodeName.equalsIgnoreCase(treeNode.toString()))
                    {
                        returnNode = treeNode;
                        break;
                    }
                }
            }
        }       
        return returnNode;
    }

    /**
     * Find all the nodes that are children of the given
     * parentNode and have the same name.
     */
    protected ArrayList<DefaultMutableTreeNode> findNodesByName(String nodeName, DefaultMutableTreeNode parentNode)
    {
        // Same walk as findNodeByName but collects every match in breadth-first order; null
        // arguments give an empty list.
        ArrayList<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();

        if ((nodeName != null) && (parentNode != null))
        {
            Enumeration enumeration = parentNode.breadthFirstEnumeration();
            while (enumeration.hasMoreElements()) 
            {
                Object obj = enumeration.nextElement();
                if (obj instanceof DefaultMutableTreeNode)
                {
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) obj;
                    if (nodeName.equalsIgnoreCase(treeNode.toString()))
                    {
                        nodes.add(treeNode);
                    }
                }
            }
        }       
        return nodes;
    }

    protected void addNextLevelNode(NeoPlugin neoPlugin, DefaultMutableTreeNode parentNode, DefaultMutableTreeNode childNode)
    {
        // The variety group is searched only under the given component group, so the same variety
        // name can appear under several components.
        DefaultMutableTreeNode findNode = null;

        String actionName = neoPlugin.getPluginVarietyDescription();

        findNode = findNodeByName(actionName, parentNode);

        if (findNode == null)
        {
            findNode = ExtPropertyNode.createDescriptionNode(actionName, NeoPluginNode.class);
            addSortedNode(parentNode, findNode);
        }
        
        addSortedNode(findNode, childNode);
    }

    /** Inserts a node in the childNode into the parentNode in an alphabetical position */
    protected void addSortedNode(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode childNode)
    {
        // Scans the children linearly and inserts before the first one whose text is equal or
        // greater, ignoring case. For example, with "Alpha" and "Gamma", "beta" passes "Alpha" and
        // stops at "Gamma", giving index 1; an equal name goes before the existing node.
        int insertLocation;

        insertLocation = 0;
        if (parentNode.getChildCount() != 0)
        {
            String childName = childNode.getUserObject().toString();

            Enumeration enumeration = parentNode.children();

            while (enumeration.hasMoreElements())
            {
                DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) enumeration.nextElement();
                String currentName = tempNode.getUserObject().toString();
                if (childName.compareToIgnoreCase(currentName) <= 0)
                    break;
                insertLocation++;
            }
        }

        // Insertion goes through the tree model so the tree and the adapter receive insert events.
        DefaultTreeModel treeModel = (DefaultTreeModel) treeCellRenderer.getModel();
        treeModel.insertNodeInto(childNode, parentNode, insertLocation);
    }

    /**
     * Creates a new LayoutSettings from the passed properties and adds it to the tree.
     */
    public void insertExternalProperties(Properties properties)
    {
        // The new settings data is added to settings collection 1, and a LayoutProperties for it
        // is registered in the shared map under its property key before the node is added.
        String nameString = properties.getProperty("Name");
        LayoutSettingsData lsd = new LayoutSettingsData(nameString, false);
        lsd.setProperties(properties);
        SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(1);
        sc.add(lsd);
        LayoutProperties layoutProperties = LayoutProperties.createSingleLayoutProperties(lsd);
        LayoutProperties.getLayoutPropertyMap().put(layoutProperties.getPropertyKey(), layoutProperties);

        // The node is built from a second LayoutProperties over the same settings data, not from
        // the object placed in the map.
        DefaultMutableTreeNode foundNode = addTreeNode(new LayoutProperties(lsd));
        if (layoutProperties.getFastLoad())
        {
            // A fast-load layout gets its column 2 Boolean set true through the adapter, so the
            // check box shows ticked.
            treeTableAdapter.setValueAt(Boolean.TRUE, foundNode, 2);
        }
    }

    /** Synchronizes the list of available nodes with the list in the plugin tree */
    public void refreshPluginTree()
    {
        // Rebuilds from the action list read at construction; it runs only with a
        // DefaultTreeModel, which the node add and remove methods cast to.
        TreeModel treeModel = treeCellRenderer.getModel();
        if (treeModel instanceof DefaultTreeModel)
        {
            loadActionData();
        }
    }

    public void setSelectedRowKeySequence(KeySequence keySequence)
    {
        // Column 1 holds the key sequence; with no selection, getSelectedRow returns -1 and
        // nothing changes.
        int rowIndex = getSelectedRow();
        if (rowIndex >= 0)
        {
            treeTableAdapter.setValueAt(keySequence, rowIndex, 1);
        }
    }

    public void removeSelectedRowKeySequence()
    {
        // Clears the key sequence in column 1 of the selected row through the adapter; nothing
        // happens without a selection.
        int rowIndex = getSelectedRow();
        if (rowIndex >= 0)
        {
            treeTableAdapter.removeValueAt(rowIndex, 1);
        }
	}

    public ExtendedProperties getSelectedExtendedProperty()
    {
        // Returns null when the adapter yields no node for the selected row.
        ExtendedProperties properties = null;
        int rowIndex = getSelectedRow();
        ExtPropertyNode node = (ExtPropertyNode) treeTableAdapter.getNodeByRow(rowIndex);
        if (node != null)
            properties = node.getExtendedProperties();

        return properties;
	}

    /** Extends the selection only if multiple selection is allowed, then records the selected node and notifies the listeners */ 
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) 
    { 
        // Multiple selection is honoured only when allowed; the node is recorded for every call,
        // and listeners are notified only for a non-negative row.
        super.changeSelection(rowIndex, columnIndex, toggle, allowMultipleSelection && extend); 
        currentNodeSelection = getNodeByRow(rowIndex); 
        
        if (rowIndex >= 0)
        {
            ExtendedProperties extProps = getSelectedExtendedProperty();
            notifySelectionChanged(extProps, rowIndex);
        }
    } 

    public void addListener(HotKeyTableListener listener)
    {
        // New listeners are told the current column visibility at once, since loadActionData may
        // already have changed it.
        listenerList.add(listener);
        listener.setHotKeyColumnVisible(getHotKeySupportEnabled());
        listener.setFunctionColumnVisible(getFunctionSupportEnabled());
	}
	
    private void notifySelectionChanged(ExtendedProperties extendedProperties, int rowIndex)
    {
        // Each listener receives the properties, the row and the node recorded by the selection
        // method that called this.
        int numListeners = listenerList.size();
        for (int x = 0; x < numListeners; x++)
        {
            HotKeyTableListener listener = listenerList.get(x);
            listener.tableSelectionChanged(extendedProperties, rowIndex, currentNodeSelection);
        }
	}

    private void setHotKeySupportEnabled(boolean enabled)
    {
        // The flag is stored before notifying, so getHotKeySupportEnabled and later addListener
        // calls agree with what listeners were told.
        hotKeySupportEnabled = enabled;
        int numListeners = listenerList.size();
        for (int x = 0; x < numListeners; x++)
        {
            HotKeyTableListener listener = listenerList.get(x);
            listener.setHotKeyColumnVisible(hotKeySupportEnabled);
        }
	}

    private void setFunctionSupportEnabled(boolean enabled)
    {
        // The flag is stored before notifying, as in setHotKeySupportEnabled, so later listeners
        // receive the same state.
        functionSupportEnabled = enabled;
        int numListeners = listenerList.size();
        for (int x = 0; x < numListeners; x++)
        {
            HotKeyTableListener listener = listenerList.get(x);
            listener.setFunctionColumnVisible(functionSupportEnabled);
        }
    }

    public void setAllowMultipleSelection(boolean allowMultipleSelection)
    {
        this.allowMultipleSelection = allowMultipleSelection;
    }

    public boolean getHotKeySupportEnabled()
    {
        return hotKeySupportEnabled;
	}

    public boolean getFunctionSupportEnabled()
    {
        return functionSupportEnabled;
	}
	
    public ExtendedProperties getExtendedPropertiesByRow(int row)
    {
        ExtendedProperties properties = null;
        // Same lookup as getSelectedExtendedProperty but for any row; it gives null when the
        // adapter has no node there.
        ExtPropertyNode node = (ExtPropertyNode) treeTableAdapter.getNodeByRow(row);
        if (node != null)
            properties = node.getExtendedProperties();

        return properties;
    }

    /** NOTE : this doesn't use the ExtNode name to select the row. */
    public int selectRowByNode(ExtPropertyNode extNode)
    {
        // Selects by node identity through the adapter, without scrolling or notifying listeners;
        // a node with no row clears the recorded selection.
        int selectedRow = -1;

        selectedRow = treeTableAdapter.getRowForNode(extNode);

        if (selectedRow > -1)
        {
            setRowSelectionInterval(selectedRow, selectedRow);
            currentNodeSelection = extNode;
        }
        else
        {
            currentNodeSelection = null;
		}
        return selectedRow;
	}

    public void selectRowByName(String rowName) 
    { 
        // getRowByName expands the node's ancestors first, so a hidden node gets a row; the row is
        // then selected, scrolled into view and reported to listeners.
        int selectedRow = getRowByName(rowName); 
        if (selectedRow > -1) 
        { 
            setRowSelectionInterval(selectedRow, selectedRow); 
            scrollRectToVisible(getCellRect(selectedRow, 0, false)); 
            currentNodeSelection = getNodeByRow(selectedRow); 
            if(currentNodeSelection != null) 
            { 
                notifySelectionChanged(((ExtPropertyNode)currentNodeSelection).getExtendedProperties(), selectedRow); 
            } 
        } 
        else 
        { 
            currentNodeSelection = null; 
        } 
    }
 
    public int getRowByName(String nameString)
    {
        // The first matching node has each ancestor below the root fully expanded, which gives it
        // a table row. For example, a leaf under group A, subgroup B expands B's and then A's
        // whole subtree before the adapter returns its row.
        int row = -1;
        DefaultMutableTreeNode node = findNodeByName(nameString, rootNode);
        if (node != null)
        {
            TreeNode parent = node.getParent();
            while (parent instanceof DefaultMutableTreeNode && parent != rootNode)
            {
                expandAllPaths((DefaultMutableTreeNode) parent);
                parent = parent.getParent();
            }
            row = treeTableAdapter.getRowForNode(node);
        }
        return row;
    }
	 
    /**
     * Find all rows that correspond to nodes
     * with the given name.
     */
    public List<Integer> getRowsByName(String nameString)
    {
        // Expands each match's ancestors and then records that match's row in the order the
        // breadth-first search found the nodes.
        ArrayList<Integer> rows = new ArrayList<Integer>();

        ArrayList<DefaultMutableTreeNode> nodes = findNodesByName(nameString, rootNode);

        for (DefaultMutableTreeNode node : nodes)
        {
            TreeNode parent = node.getParent();
            while (parent instanceof DefaultMutableTreeNode && parent != rootNode)
            {
                expandAllPaths((DefaultMutableTreeNode) parent);
                parent = parent.getParent();
            }
            rows.add(treeTableAdapter.getRowForNode(node));
        }

        return rows;
    }
    
    public ExtPropertyNode getNodeByRow(int row) 
    { 
        // Gives null both for an empty row and for a node that is not an ExtPropertyNode.
        ExtPropertyNode returnNode = null; 
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeTableAdapter.getNodeByRow(row); 
        if(node != null) 
        { 
            if(node instanceof ExtPropertyNode) 
            { 
                returnNode = (ExtPropertyNode)node; 
            } 
        } 
        return  returnNode; 
    } 

    public void removeRowByNode(ExtPropertyNode removeNode)
    {
        // The row is found by property name, so the first node whose text matches that name is the
        // one deleted.
        int row = getRowByName(removeNode.getPropertyName());

        if (row >= 0)
            deleteRow(row);
    }	
	
	/** Forces an update to the selection */
    public void tableChanged(TableModelEvent e) 
    { 
        // After the table processes a model event, the recorded node is selected again in the
        // tree, and so in the table through the shared selection model.
        super.tableChanged(e); 
        resetNodeSelection(); 
    } 

    private void resetNodeSelection() 
    { 
       // Nothing is restored while no node is recorded.
       if(currentNodeSelection != null) 
       { 
           treeCellRenderer.setSelectionPath(new TreePath(currentNodeSelection.getPath())); 
       } 
    } 

    // ExtPropListener methods
    public void keySequenceChanged(ExtendedProperties properties, KeySequence keySequence)
    {
        // The row is found by matching the property key against node text; only that row is
        // repainted, and nothing happens when the node has no row.
        String name = properties.getPropertyKey();
        DefaultMutableTreeNode node = findNodeByName(name, rootNode);
        if (node != null)
        {
            int foundRow = treeTableAdapter.getRowForNode(node);
            if (foundRow > -1)
            {
                treeTableAdapter.fireTableRowsUpdated(foundRow, foundRow);
            }
        }
    }

    public void functionValueChanged(ExtendedProperties properties, Object newValue)
    {
        // Function value changes are only forwarded; this table keeps no state for them.
        for (int x = 0; x < listenerList.size(); x++)
        {
            HotKeyTableListener listener = listenerList.get(x);
            listener.tableFunctionValueChanged(properties, newValue);
        }
    }

	/**
		* Uses the check box editor for Boolean values in the function column
		*/
	public TableCellEditor getCellEditor(int row, int column)
	{
		// Columns 0 and 1 use the normal editors, column 2 uses the check box only for Boolean
		// values, and any other column gets null.
		TableCellEditor tce = null;
		switch (column)
		{
			case 0 :
			case 1 :
				{
					tce = super.getCellEditor(row, column);
					break;
				}
			case 2 :
				{
					Object obj = treeTableAdapter.getValueAt(row, column);
					if (obj instanceof Boolean)
					{
						tce = layoutCellEditor;
					}
					else
					{
						tce = super.getCellEditor(row, column);
					}
					break;
				}
			default :
				{
				}
		}
		return tce;
	}

	/**
	* Uses the check box renderer for Boolean values in the function column
	*/
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		// Mirrors getCellEditor: column 2 Boolean values use the check-box renderer, columns 0 and
		// 1 the defaults, and any other column gets null.
		TableCellRenderer tcr = null;
		switch (column)
		{
		case 0 :
		case 1 :
			tcr = super.getCellRenderer(row, column);
			break;
		case 2 :
		{
			Object obj = treeTableAdapter.getValueAt(row, column);
			if (obj instanceof Boolean)
			{
				tcr = layoutCellRenderer;
			}
			else
			{
				tcr = super.getCellRenderer(row, column);
			}
			break;
		}
		default :
		}
		return tcr;
	}
    /**
     * A TableCellRenderer that displays a JTree.
     */ 
    public class TreeTableCellRenderer extends JTree implements TableCellRenderer 
    {
        /** Last table/tree row asked to renderer. */ 
        protected int visibleRow;
    
        /**
         * One JTree draws every tree cell: it is sized to the full table height and shifted at
         * paint time so the requested row lands in the cell.
         */
        public TreeTableCellRenderer(TreeModel model) 
        {
            super(model);
        }
    
        /**
         * This is overriden to set the height to match that of the JTable.
         */ 
        public void setBounds(int x, int y, int w, int h) {
            // The y position is forced to 0 and the height to the whole table, so the tree lays
            // out all rows as the table does.
            super.setBounds(x, 0, w, HotKeyTable.this.getHeight());
        }
    
        /**
         * Subclassed to translate the graphics such that the last visible row will be drawn at 0,0.
         */ 
        public void paint(Graphics g) 
        {
            // Shifts drawing up by the row offset; for example, row 3 with 16-pixel rows moves it
            // up 48 pixels so that row paints at the cell origin.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }
    
        /**
         * TableCellRenderer method. Overridden to update the visible row.
         */ 
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
        {
            // Copies the table's font and selection colours, and records the row that paint must
            // shift to.
            setFont(table.getFont());
            if (isSelected) 
            {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else 
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            visibleRow = row;
            return this;
        }

    }
 
    /** TreeTableCellEditor implementation. Component returned is the JTree. */
    public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor 
    {
        /**
         * Editing is never started (isCellEditable returns false), so this component is returned
         * only if JTable asks for it.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c) 
        {
            return treeCellRenderer;
        }
    
        /** 
         * Overridden to return false, and if the event is a mouse event it is forwarded to the tree.
         */     
        public boolean isCellEditable(EventObject e) 
        {
            // A mouse event is passed to the tree with x made relative to the tree column's left
            // edge; y is kept because the tree spans the whole table height. This lets expand and
            // collapse clicks work.
            boolean retValue=false;
            if (e instanceof MouseEvent) 
            {
                for (int counter=getColumnCount()-1;counter>=0;counter--) 
                {
                    if (getColumnClass(counter)==TreeTableModel.class) 
                    {
                        MouseEvent me=(MouseEvent)e;
                        MouseEvent newME=new MouseEvent(treeCellRenderer, me.getID(), me.getWhen(), me.getModifiers(),
                                    me.getX()-getCellRect(0, counter, true).x, me.getY(), me.getClickCount(), me.isPopupTrigger());
                        treeCellRenderer.dispatchEvent(newME);
                        break;
                    }
                }
            }
            return retValue;
        }
    
        /**
         * Returns false, for the same reason as isCellEditable returns false.
         */ 
        public boolean shouldSelectCell(EventObject anEvent) 
        {
            return false;
        }
    
        /** TreeTableCellEditor implementation. Returns null. */
        public Object getCellEditorValue() 
        {
            return null;
        }

    }
    
    private class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
    {
        /**
         * The caption depends on the node type rather than on the value, and the check state is
         * set only when the value is a Boolean.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column)
        {
            setFont(table.getFont());
            // Nav nodes are labelled Open New Window, all others FastLoad
            Object node = treeTableAdapter.getNodeByRow(row);
            String text = "FastLoad";
            if (node instanceof NavPropertyNode)
            {
                text = OPEN_NEW_WINDOW;
            }
            setText(text);

            if (value instanceof Boolean)
            {
                Boolean boolValue = (Boolean) value;
                setSelected(boolValue.booleanValue());
            }
            if (isSelected)
            {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }

    }

    private static class CheckBoxCellEditor extends DefaultCellEditor implements ItemListener
    {
        private final JCheckBox checkBox;
        /**
         * The check box comes from DefaultCellEditor, so its built-in handling ends the edit when
         * the box is clicked.
         */
        public CheckBoxCellEditor()
        {
            super(new JCheckBox());
            checkBox = (JCheckBox) getComponent();
        }
        
        public Object getCellEditorValue() 
        {
          // Returns the check state as a Boolean, which the table writes back to the column 2
          // cell.
          return checkBox.isSelected();
        }
    	
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            JCheckBox cBox = (JCheckBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
            // The background highlight is inverted when the edited row is not the table's selected
            // row, before it is chosen from the selection or normal colour.
            if (row != table.getSelectedRow())
                isSelected = !isSelected;
                
            if (isSelected)
                checkBox.setBackground(table.getSelectionBackground());
            else
                checkBox.setBackground(table.getBackground());
                
            cBox.setFont(table.getFont());
                
            return cBox;
        }
        
		/**
		* Calls fireEditingStopped so the editor knows that editing is finished.
		*/
		public void itemStateChanged(ItemEvent e)
		{
			super.fireEditingStopped();
		}
    }
}
