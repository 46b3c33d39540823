/*
 * Shows the order-entry accounts known to OEServerConnection as a Swing tree of groups and
 * accounts, and turns the user's selection into an account message for the owning frame.
 * getTreeModel rebuilds the whole tree from the server's account list, placing each account under
 * the groups named in its tree-path field. When writeMessage receives a matching server message,
 * resetAccountList repeats that rebuild and then restores expansion and selection. Each selection
 * change goes through doAccount, which builds a single, group or all-accounts message and passes
 * it to parentFrame.accountChanged. Renames, new groups and moved nodes are written back to the
 * server through the editor, the custom model and the model listener, while hovering at the right
 * edge of an account row draws an arrow and opens a floating window describing that account.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTreePath;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.TreeUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Holds one tree, its root node and the hover and selection state; most public methods work on the
 * tree's current selection and report back to the parent frame through doAccount.
 */
public class OEAccountTreeView
        extends View
        implements AccountTreeView
{
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    // Tracing log strings
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    /**
     * Logged through StringOut after the clear-account dialog, in place of the raw JOptionPane
     * return code.
     */
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");
    
    /**
     * Image bundle from which initialize loads the leaf, expanded and unexpanded node icons by
     * key.
     */
    private static final ResourceHandler urlRH = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", 
                                                                                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * The constructor replaces it with an anonymous subclass and dispose sets it to null;
     * drawHoverArrowOverlay returns early when it is null.
     */
    private OEJTree jtTree = null;
    /**
     * Supplies the initial font and receives every accountChanged call from doAccount;
     * openToAccount and doAccount also test it for the tabbed-frame subtypes.
     */
    private final OEAccountTreeInterface parentFrame;
    /**
     * Fallback font for account rows when the tree itself reports no font.
     */
    private Font accountTreeViewFont = FontList.getDefaultFont();

    private OEJTreeNodeMenu popupMenu = new OEJTreeNodeMenu();
    /**
     * Root node of the current model; getTreeModel replaces it on every rebuild, and createGroup,
     * showPopup and findParent fall back to it.
     */
    private OEDefaultMutableTreeNode parent;
    /**
     * When false, sendAccount still builds its message but does not post it.
     */
    private boolean sendSelectedEvent = true;
    /**
     * Each entry is the list of node names from the root to one selected node, so reselectLast can
     * find matching nodes again after a rebuild has replaced every node object.
     */
    private List<List<String>> lastSelected = new ArrayList<List<String>>();
    
    /**
     * Display names that the renderer draws disabled, compared ignoring case; changed only through
     * updateSelectedAccounts and selectedAccounts_RemoveFrom.
     */
    private final List<String> selectedAccounts = new ArrayList<String>();

    /**
     * All five sizes are scaled by ScaleUtil. The hover hotspot is wider than the drawn arrow
     * area, so the description window opens a little before the pointer reaches the arrow; at
     * scale 1 on a tree 300 wide, the hotspot starts at x 260 while the arrow centre sits at x
     * 278.
     */
    private static final int TREE_ARROW_HOTSPOT_WIDTH = com.rentazo.util.ScaleUtil.deriveSize(40);
    private static final int TREE_ARROW_AREA_WIDTH = com.rentazo.util.ScaleUtil.deriveSize(28);
    private static final int TREE_ARROW_RIGHT_MARGIN = com.rentazo.util.ScaleUtil.deriveSize(8);
    private static final int TREE_POPUP_INSET = com.rentazo.util.ScaleUtil.deriveSize(8);
    private static final int TREE_POPUP_CORNER_RADIUS = com.rentazo.util.ScaleUtil.deriveSize(10);
    /**
     * Row under the pointer, or -1 when the pointer is off every row or has left the tree.
     */
    private int hoveredTreeRow = -1;
    /**
     * The open description window and the account it was built for; the account is compared by
     * identity, so moving within the same row does not rebuild the window.
     */
    private javax.swing.JWindow accountDescriptionPopup;
    private OEMessageAccount accountDescriptionPopupMessage;

    /**
     * The tree must exist before initialize runs, because initialize installs the model,
     * listeners, renderer and editor on it.
     */
    public OEAccountTreeView(OEAccountTreeInterface parentFrame)
    {
        super();
        this.parentFrame = parentFrame;
        // Tracking the viewport width makes the tree exactly as wide as the visible area, so there
        // is no horizontal scrolling and getWidth marks the right edge where the hover arrow and
        // hotspot are placed.
        this.jtTree = new OEJTree(this)
        {
            /**
             * Overrides JTrees getScrollableTracksViewportWidth method
             */
            public boolean getScrollableTracksViewportWidth()
            {
                return true;
            }
            
            // Always returning null suppresses node tooltips; the description window takes their
            // place.
            @Override
            public String getToolTipText(MouseEvent event) 
            {
                return null;
            }

            /** Keep tree tooltips off by default. */
            @Override
            public void updateUI()
            {
                // The shared ToolTipManager is told to drop this tree again after a look-and-feel
                // change and whenever the tree is added to a displayable parent, so tooltips stay
                // off whichever way the tree got registered.
                super.updateUI();
                ToolTipManager.sharedInstance().unregisterComponent(this);
            }

            @Override
            public void addNotify()
            {
                super.addNotify();
                ToolTipManager.sharedInstance().unregisterComponent(this);
            }

            // Painting the arrow after the rows puts it on top of the row contents.
            @Override
            public void paint(java.awt.Graphics g)
            {
                super.paint(g);
                drawHoverArrowOverlay(g);
            }
        };
        initialize();
    }

    /**
     * A null handler is ignored, leaving any earlier handler and the drag setting as they were.
     */
    @Override
    public void setTransferHandler(TransferHandler transferHandler)
    {
    	if (transferHandler != null)
    	{
    		this.jtTree.setTransferHandler(transferHandler);
    		this.jtTree.setDragEnabled(true);
    	}
    }

    /**
     * The popup is hidden first, while jtTree is still set; afterwards the tree, menu and root
     * references are cleared, leaving methods that use the tree nothing to work on.
     */
    public void dispose()
    {
        hideAccountDescriptionPopup();
        parent.removeAllChildren();
        this.jtTree = null;
        this.popupMenu = null;
        this.parent = null;
    }

    /**
     * The menu acts on the lead selected node, or on the hidden root when nothing is selected.
     * Rename needs at most one selected row and a non-root node. Create-group needs a node that
     * allows children, that is a group or the root, and delete is offered only when such a node
     * has no children. For an empty selected group all three are on; for a selected account only
     * rename is, besides clear.
     */
    private void showPopup(MouseEvent me)
    {
        Object obj = null;
        TreePath selPath = jtTree.getSelectionPath();
        if (selPath == null)
        {
            obj = this.parent;
        }
        else
        {
            obj = selPath.getLastPathComponent();
        }
        if (obj instanceof DefaultMutableTreeNode)
        {
        	int count = jtTree.getSelectionCount();
        	boolean canRename = ( (count <= 1) && (obj != this.parent) );
            boolean canCreateGroup = ( (DefaultMutableTreeNode) obj).getAllowsChildren();
            boolean canDeleteGroup = false;
            if (canCreateGroup && ((DefaultMutableTreeNode) obj).getChildCount() <= 0)
            {
                canDeleteGroup = true;
            }
            // Whether clearing is offered comes from the server's connected message, not from the
            // selection.
            boolean showClear = OEServerConnection.getConnectedMessage().canClearAccount();
            popupMenu.show(canCreateGroup, canDeleteGroup, canRename, showClear, true, me.getComponent(), me.getX(), me.getY());
        }
    }

    public OEJTree getTree()
    {
        return this.jtTree;
    }

    /**
     * Inherited from parent
     */
    public void setFont(Font font)
    {
        // Row height is the font height plus 2, raised to the leaf icon height plus 2 and never
        // below 16; a 12-pixel font with an 18-pixel icon gives 14, then 20.
        if (font != null)
        {
            accountTreeViewFont = font;
            this.jtTree.setFont(font);
            FontMetrics metrics = jtTree.getFontMetrics(font);
            int rowHeight = metrics.getHeight() + 2;
            TreeCellRenderer renderer = jtTree.getCellRenderer();
            if (renderer instanceof DefaultTreeCellRenderer)
            {
                Icon icon = ((DefaultTreeCellRenderer)renderer).getLeafIcon();
                if (icon != null)
                {
                    if(rowHeight < icon.getIconHeight() + 2)
                    {
                        rowHeight = icon.getIconHeight() + 2;
                    }
                }
            }
            if(rowHeight < 16)
            {
                rowHeight = 16;
            }
            jtTree.setRowHeight(rowHeight);
            super.setFont(font);
        }
    }

    public void selectAll()
    {
        jtTree.addSelectionInterval(0, jtTree.getRowCount());
    }

    public void selectNone()
    {
        jtTree.clearSelection();
    }

    public void reselectLast()
    {
        if (lastSelected != null)
        {
            // Expanding selected paths is switched on only while the selection is rebuilt, so a
            // restored node inside a collapsed group becomes visible; the caller's setting is put
            // back afterwards. Name paths that no longer lead to a node are skipped.
            boolean flag = jtTree.getExpandsSelectedPaths();
            jtTree.setExpandsSelectedPaths(true);
            jtTree.clearSelection();
            for (List<String> stringPath : lastSelected)
            {
                Object node = TreeUtil.getNodeFromPathNames(this.jtTree, stringPath);
                if (node instanceof DefaultMutableTreeNode)
                {
                    jtTree.addSelectionPath(new TreePath(((DefaultMutableTreeNode)node).getPath()));
                }
            }
            jtTree.setExpandsSelectedPaths(flag);
        }
    }

    private void updateLastSelected()
    {
        TreePath[] paths = jtTree.getSelectionPaths();
        // An empty selection leaves the previous list untouched, so reselectLast can still restore
        // it.
        if (paths != null && paths.length > 0)
        {
            this.lastSelected.clear();
            for (TreePath path : paths)
            {
                Object obj = path.getLastPathComponent();
                if (obj instanceof DefaultMutableTreeNode)
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)obj;
                    this.lastSelected.add(TreeUtil.getPathNamesFromNode(jtTree, node));
                }
            }
        }
    }

    public void refreshAccount()
    {
        doAccount();
    }

    /**
     * Editing starts on the lead selected path, and the edited text is committed through
     * OEDefaultTreeModel.valueForPathChanged.
     */
    public void renameAccount()
    {
        TreePath selPath = jtTree.getSelectionPath();
        if (selPath != null)
        {
            jtTree.startEditingAtPath(selPath);
        }
    }

    /**
     * The new group goes under the selected group; when an account or nothing is selected, it goes
     * under the root.
     */
    public void createGroup()
    {
        Object currentSelectedNode = null;
        TreePath selPath = jtTree.getSelectionPath();
        if (selPath != null)
        {
            currentSelectedNode = selPath.getLastPathComponent();
        }
        if (currentSelectedNode != null && currentSelectedNode instanceof OEDefaultMutableTreeNode)
        {
            Object userObject = ((OEDefaultMutableTreeNode)currentSelectedNode).getUserObject();
            if (!(userObject instanceof OEMessageAccountGroup))
            {
                currentSelectedNode = null;
            }
        }

        if (currentSelectedNode == null)
        {
            currentSelectedNode = this.parent;
        }

        if (currentSelectedNode instanceof OEDefaultMutableTreeNode)
        {
            try
            {
                OEDefaultMutableTreeNode parentObj = (OEDefaultMutableTreeNode)currentSelectedNode;
                String groupName = getUniqueGroupName();
                OEMessageAccountGroup group = new OEMessageAccountGroup(groupName);
                OEDefaultMutableTreeNode childNode = new OEDefaultMutableTreeNode(group);
                // Inserted as the first child straight on the node, which sends no model event; it
                // is then selected and opened for rename so the generated name can be replaced. An
                // exception anywhere in the block ends the method without a message.
                parentObj.insert(childNode, 0);

                TreeModel tm = jtTree.getModel();
                if (tm instanceof OEDefaultTreeModel)
                {
                    jtTree.refreshTree((OEDefaultTreeModel)tm);
                    setSelectedNode(childNode);
                    renameAccount();
                }
            } catch (Exception e)
            {
            }
        }
    }
    
    /**
     * Tries "new group", then appends 1, 2 and so on; with "new group" and "new group1" already at
     * the top level, the result is "new group2".
     */
    private String getUniqueGroupName()
    {
    	int index = 0;
    	String baseName = "new group";
    	String groupName = baseName;
    	while(!isUnique(groupName, null))
    	{
    		index++;
    		groupName = baseName + index;
    	}
    	return groupName;
    }
    
    /**
     * Only the root's direct children are compared, by their toString text ignoring case, so a
     * nested group may repeat a top-level name. ignoreMe lets a node being renamed keep its own
     * name, and with a model that is not an OEDefaultTreeModel every name counts as unique.
     */
    private boolean isUnique(String nodeName, DefaultMutableTreeNode ignoreMe)
    {
        boolean isUnique = true;
        TreeModel treeModel = jtTree.getModel();
        if (treeModel instanceof OEDefaultTreeModel)
        {
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            
            // search the children of the root to determine uniqueness
            int childCount = treeModel.getChildCount(rootNode);
            for (int i = 0; i < childCount; i++)
            {
                DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode) treeModel.getChild(rootNode, i);
                
                if (thisNode.toString().equalsIgnoreCase(nodeName))
                {
                    if (ignoreMe == null || !ignoreMe.equals(thisNode))
                    {
                        isUnique = false;
                        break;
                    }
                }
            }
        }
        
        return isUnique;
    }

    /**
     * Clears the selected account after the user confirms
     */
    private void clearAccount()
    {
    	// The question and the user's answer are both written to the trace log, whichever button
    	// was chosen.
    	String question = OrderEntryStrings.resourceHandler.getString("message.clear.account.verify");
    	
    	int returnValue = NOptionPane.showConfirmDialog(this, 
    					  question, 
    					  OrderEntryStrings.resourceHandler.getString("message.title.warning"), 
    					  JOptionPane.YES_NO_OPTION, 
    					  JOptionPane.WARNING_MESSAGE);
    	StringOut.println(USER_VERIFICATION_PROMPT + question);
    	StringOut.println(USER_VERIFICATION_RESPONSE + (returnValue == JOptionPane.YES_OPTION ? YES_STR : NO_STR));
    					  
    	// Only a yes answer sends the clear request, for the number derived from the current
    	// selection.
    	if(returnValue == JOptionPane.YES_OPTION)
    	{
    		OEServerConnection.clearAccount(getAccountNumber());
    	}
    }
    
    /**
     * Returns -1 when the selection yields no message.
     */
    private int getAccountNumber()
    {
    	int number = -1;
    	OEMessage accountMessage = doAccountSingle();
    	if(accountMessage != null)
    	{
    		number = getAccountNumber(accountMessage);
    	}
    	return number;
    }

    /**
     * Account messages report their own number, and an exception from that call leaves -1. Any
     * other message is searched for field 60, whose integer is used when it is an OEFieldLong;
     * otherwise the result is -1.
     */
    protected int getAccountNumber(OEMessage message)
    {
    	int number = -1;
    	if(message instanceof OEMessageAccount)
    	{
    		try
    		{
    			number = ((OEMessageAccount)message).getAccountNumber();
    		}
    		catch(Exception ex)
    		{}
    	}
		else
		{
			OEField field = message.findField(60);
			if(field instanceof OEFieldLong)
			{
				number = ((OEFieldLong)field).getInteger();
			}
		}
		
		return number;
    }
    
    /**
     * Only an empty group node is removed; accounts, the root and groups that still hold children
     * are left alone.
     */
    public void deleteGroup()
    {
        Object obj = null;
        TreePath selPath = jtTree.getSelectionPath();
        if (selPath != null)
        {
            obj = selPath.getLastPathComponent();
        }
        if (obj instanceof OEDefaultMutableTreeNode)
        {
            OEDefaultMutableTreeNode node = (OEDefaultMutableTreeNode)obj;
            Object userObj = node.getUserObject();
            if (userObj instanceof OEMessageAccountGroup && node.getChildCount() <= 0)
            {
                node.removeFromParent();
                node = null;
                
                TreeModel tm = jtTree.getModel();
                if (tm instanceof OEDefaultTreeModel)
                {
                    jtTree.refreshTree((OEDefaultTreeModel)tm);
                }
            }
        }
    }

    /**
     * called from constructor
     */
    private void initialize()
    {
        // Each menu item is tied to the matching action of this view; showPopup decides which
        // items are enabled.
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_REFRESH, new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refreshAccount();
            }
        });
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_RENAME, new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                renameAccount();
            }
        });
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_CREATE_GROUP, new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                createGroup();
            }
        });
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_DELETE_GROUP, new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteGroup();
            }
        });
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_CLEAR, new java.awt.event.ActionListener()
        {
   			public void actionPerformed(ActionEvent e)
  			{
  				clearAccount();
  			}
  		});
  		
        // The parent frame's account font replaces the default before the model is built.
        this.accountTreeViewFont = parentFrame.getAccountFont();
        this.jtTree.setFont(accountTreeViewFont);

        //look and feel
        jtTree.putClientProperty("JTree.lineStyle", "Angled");
        // Builds the root from the server's account list and installs the resulting model.
        setTreeModel(getTreeModel());
        
        MouseListener ml = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TreePath selPath = jtTree.getPathForLocation(e.getX(), e.getY());
                if (selPath != null)
                {
                    // A double click on a row recomputes the selection's account message and then
                    // posts the select-account event; a click on empty space clears the selection.
                    if (e.getClickCount() == 2)
                    {
                        refreshAccount();
                        sendAccount();
                    }
                }
                else
                {
                    selectNone();
                }
            }

            public void mousePressed(MouseEvent e)
            {
                // The popup trigger is checked on both press and release because platforms differ
                // in which event carries it.
                if (e.isPopupTrigger())
                {
                    showPopup(e);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    showPopup(e);
                }
            }
        };
        jtTree.addMouseListener(ml);

        OEDefaultTreeCellRenderer renderer = new OEDefaultTreeCellRenderer();

        // Tree node icons
        int points = LAFSettings.getToolBarIconHeight();
        // All three node icons are loaded as SVG at the toolbar icon height.
        URL url = urlRH.getResource("ACCOUNT_LEAF");
        Icon icon = ImageUtil.loadNSVGIcon(url, points);
        renderer.setLeafIcon(icon);

        url = urlRH.getResource("ACCOUNT_EXPANDED");
        icon = ImageUtil.loadNSVGIcon(url, points);
        renderer.setClosedIcon(icon);

        url = urlRH.getResource("ACCOUNT_UNEXPANDED");
        icon = ImageUtil.loadNSVGIcon(url, points);
        renderer.setOpenIcon(icon);

        // The editor is given the same renderer, so the row being edited keeps its icon.
        DefaultTreeCellEditor editor = new AccountTreeEditor(this.jtTree, renderer);
        this.jtTree.setCellEditor(editor);
        this.jtTree.setCellRenderer(renderer);

        // Registered as both a motion and a mouse listener, since mouseMoved arrives as a motion
        // event and mouseExited as a mouse event; leaving the tree clears the hover row and closes
        // the description window.
        MouseAdapter hoverAdapter = new MouseAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent e)
            {
                handleTreeHoverMove(e);
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                setHoveredTreeRow(-1);
                hideAccountDescriptionPopup();
            }
        };
        jtTree.addMouseMotionListener(hoverAdapter);
        jtTree.addMouseListener(hoverAdapter);

        // Disable default tree tooltips.
        ToolTipManager.sharedInstance().unregisterComponent(jtTree);

        // show the root handles
        jtTree.setShowsRootHandles(true);
        // The root stays hidden while root handles are shown, so top-level groups still get expand
        // handles.
        jtTree.setRootVisible(false);

        jtTree.setEditable(true);

        // A row height of zero makes the tree ask the renderer for each row's height.
        if (jtTree.getRowCount() > 0)
        {
            jtTree.setRowHeight(0);
        }

        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(this.jtTree), BorderLayout.CENTER);

        // A null background makes the tree inherit its container's background.
        jtTree.setBackground(null);
    }

    /**
     * Selects a particular row in the tree
     */
    public void selectRow(int row) throws IndexOutOfBoundsException
    {
        // Valid rows run from 0 to the row count minus one; with 5 rows, row 5 throws "row 5 not
        // in range <0,4>". A valid row is selected, scrolled into view and reported through
        // refreshAccount.
        if (row >= 0 && row <= jtTree.getRowCount() - 1)
        {
            this.jtTree.setSelectionRow(row);
            this.jtTree.scrollRowToVisible(row);
            refreshAccount();
        }
        else
        {
            throw new IndexOutOfBoundsException("row " + row + " not in range <0," + (jtTree.getRowCount() - 1) + ">");
        }
    }

    /**
     * Return the current selected row of the tree
     */
    public int getSelectedRow()
    {
        // Returns the smallest selected row, or -1 when nothing is selected.
        return this.jtTree.getMinSelectionRow();
    }

    private void dataChanged(OEMessage message)
    {
        OEField success = message.getType();
        if (success instanceof OEFieldLong)
        {
            int changeMade = ((OEFieldLong)success).getInteger();
            // Only type values 145 and 14336 trigger a rebuild; any other value, or a type field
            // that is not an OEFieldLong, is ignored.
            switch (changeMade)
            {
            case 145:
            case 14336:
                resetAccountList();
                break;
            default:
                break;
            }
        }
    }
    
    protected void setTreeModel(OEDefaultTreeModel model)
    {
    	this.jtTree.setModel(model);
    }
    
    /**
     * Sorts the children of the given node by their toString() value but preserves
     * their class types using a hashmap
     */
    public void sortTreeNode(OEDefaultMutableTreeNode node)
    {
    	// Children are keyed by their toString text, the names are sorted in natural String order,
    	// and the children are re-added in that order; upper-case names sort before lower-case, so
    	// "Zeta" precedes "alpha". Only this node's direct children move, and deeper levels keep
    	// their order.
    	HashMap<String, OEDefaultMutableTreeNode> map = new HashMap<String, OEDefaultMutableTreeNode>();
    	@SuppressWarnings("unchecked")
    	Enumeration<OEDefaultMutableTreeNode> children = (Enumeration) node.children();
    	List<String> nodeNames = new ArrayList<String>();
    	while(children.hasMoreElements())
    	{
    		OEDefaultMutableTreeNode child = children.nextElement();
    		map.put(child.toString(), child);
    		nodeNames.add(child.toString());
    	}
    	Collections.sort(nodeNames);

    	node.removeAllChildren();
    	
    	for (String nodeName : nodeNames )
    	{
    		OEDefaultMutableTreeNode child = map.get(nodeName);
    		if (child != null)
    		{
    			node.add(child);
    		}
    	}
    	
    	TreeModel model = jtTree.getModel();
    	// The structure event is fired only when the node belongs to the installed model; during
    	// getTreeModel the new root is not installed yet, so no event is sent.
    	if (model instanceof DefaultTreeModel && node.getRoot()==model.getRoot())
    	{
    		((DefaultTreeModel)model).nodeStructureChanged(node);
    	}
    }

    /**
     * Rebuilds the tree model, restoring the expanded rows and the selected account
     */
    public void resetAccountList()
    {
        // The rebuild runs through InvokeLater as one task: it records the expanded rows and the
        // selected account, installs a fresh model, then restores both.
        new InvokeLater()
        {
            public void run()
            {
                // Expansion is recorded by row position, not by node, so it is restored to
                // whatever nodes sit at those rows in the new model.
                int rowCount = OEAccountTreeView.this.jtTree.getRowCount();
                int expandedCount = 0;
                int[] expandedRows = new int[rowCount];

                for (int i = 0; i < rowCount; i++)
                {
                    if (OEAccountTreeView.this.jtTree.isExpanded(i))
                    {
                        expandedRows[expandedCount++] = i;
                    }
                }

                OEMessageAccount account = getSelectedAccount();

                OEAccountTreeView.this.setTreeModel(OEAccountTreeView.this.getTreeModel());

                for (int i = 0; i < expandedCount; i++)
                {
                    OEAccountTreeView.this.jtTree.expandRow(expandedRows[i]);
                }

                // The selection is restored by account number or display name, because the new
                // model holds new node objects.
                openToAccount(account);
            }
        }.invoke();
    }
    
    private void openToAccount(OEMessageAccount account)
    {
    	if(account == null)
    		return;
    	
    	TreeModel treeModel = jtTree.getModel();
    	OEDefaultMutableTreeNode rootNode = (OEDefaultMutableTreeNode)treeModel.getRoot();
    	// The walk is breadth-first over every node, root and groups included, and stops at the
    	// first node whose account number or display name matches. An exception while comparing
    	// one node is printed and the walk goes on.
    	Enumeration enumeration = rootNode.breadthFirstEnumeration();
    	while(enumeration.hasMoreElements())
    	{
    		OEDefaultMutableTreeNode checkNode = (OEDefaultMutableTreeNode)enumeration.nextElement();
    		OEMessageAccount checkAccount = (OEMessageAccount)checkNode.getUserObject();

    		try
    		{
    			if(checkAccount.getAccountNumber() == account.getAccountNumber() || 
    					checkAccount.getDisplayName().equals(account.getDisplayName()))
    			{
    				TreePath treePath = new TreePath(checkNode.getPath());
    				// Only an OEAccountTabbedFrame parent has its title updated before the
    				// selection changes.
    				if(parentFrame instanceof OEAccountTabbedFrame)
    				{
        				((OEAccountTabbedFrame)parentFrame).updateTitle();
    				}
    				jtTree.setSelectionPath(treePath);
                    jtTree.scrollPathToVisible(treePath);
                    break;
    			}
    		}
    		catch(Throwable throwable)
    		{
    			throwable.printStackTrace();
    		}
    	}    
    }
    
    /**
     * Returns the user object of the lead selected node when it is an OEMessageAccount, otherwise
     * null.
     */
    private OEMessageAccount getSelectedAccount()
    {
    	OEMessageAccount account = null;
    	TreePath selectedPath = jtTree.getSelectionPath();
        if (selectedPath != null)
        {
            OEDefaultMutableTreeNode node = (OEDefaultMutableTreeNode)selectedPath.getLastPathComponent();
            Object userObject = node.getUserObject();
            if (userObject instanceof OEMessageAccount)
            {
                account = (OEMessageAccount)userObject;
            }
        }
        
        return account;
    }
    
    public void writeMessage(OEMessage message)
    {
        // Message ID 65 always rebuilds the tree, ID 72 rebuilds only for the type values checked
        // in dataChanged, and other IDs are ignored.
        int type = message.getID();
        switch (type)
        {
        case 65:
            resetAccountList();
            break;
        case 72:
            dataChanged(message);
            break;
        default:
            break;
        }
    }
    
    /*
     * Look for a group with the given name among the children of the parent
     */
    private OEDefaultMutableTreeNode findChild(OEDefaultMutableTreeNode parentIn, String childName)
    {
        // Looks for a child node whose account name equals childName ignoring case, and returns it
        // only when it is not a leaf; null means no such group exists.
        OEDefaultMutableTreeNode parent = parentIn;
        Enumeration enumeration = parent.children();
        while (enumeration.hasMoreElements())
        {
            Object obj = enumeration.nextElement();
            if (obj instanceof DefaultMutableTreeNode)
            {
                Object userObject = ((DefaultMutableTreeNode)obj).getUserObject();
                if (userObject instanceof OEMessageAccount)
                {
                    try
                    {
                        OEMessageAccount account = (OEMessageAccount)userObject;
                        String name = account.getAccountName();
                        if (name.toUpperCase().equals(childName.toUpperCase()))
                        {
                            if (!((DefaultMutableTreeNode)obj).isLeaf())   // only for a group
                            {
                                return (OEDefaultMutableTreeNode)obj;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                parent = (OEDefaultMutableTreeNode)obj;   // now using the last child as the parent
            }
        }
        return null;
    }

    private OEDefaultMutableTreeNode findParent(OEMessageAccount account, boolean create)
    {
        OEDefaultMutableTreeNode parent = this.parent;
        
        // Field 150 holds the account's full tree path; without it the account goes directly under
        // the root.
        OEField tField = account.findField(150);
        if (tField instanceof OEFieldTreePath)
        {
            OEFieldTreePath treePathF = (OEFieldTreePath)tField;
            TreePath path = treePathF.getPath();
            // The parent path drops the account itself and index 0 skips the root, so for the path
            // ROOT/Desk/Sub/ACC the loop walks Desk and then Sub. Each name is matched to an
            // existing group or, when create is true, added as a new group at the end of the
            // current parent.
            Object[] paths = path.getParentPath().getPath();
            for (int i = 1; i < paths.length; i++)// jump over the root
            {
                OEDefaultMutableTreeNode node = findChild(parent, paths[i].toString());
                if (node != null)
                {
                    parent = node;
                }
                else
                {
                    // With create false, the deepest group found so far is returned.
                    if (!create)
                    {
                        return parent;
                    }
                    try
                    {
                        OEDefaultMutableTreeNode newNode = new OEDefaultMutableTreeNode(new OEMessageAccountGroup(paths[i].toString()));
                        parent.add(newNode);
                        parent = newNode;
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

        return parent;
    }

    private OEDefaultTreeModel getTreeModel()
    {
        try
        {
            // this.parent is replaced here, before the new model exists, so methods that read it
            // see the new root from this point on. If the root cannot be built, the method returns
            // null.
            this.parent = new OEDefaultMutableTreeNode(new OEMessageAccountRoot("ROOT"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        
        // Accounts are attached in server-list order, and then only the root's children are sorted
        // by name.
        List<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountList();
        for (OEMessageAccount obj : accounts)
        {
            OEDefaultMutableTreeNode nodeParent = findParent(obj, true);
            nodeParent.add(new OEDefaultMutableTreeNode(obj));
        }
        sortTreeNode(this.parent);  //sort tree by names
        OEDefaultTreeModel treeModel = new OEDefaultTreeModel(this.parent);
        // The listener is added after all nodes are attached, so building the tree never sends
        // layout changes to the server.
        treeModel.addTreeModelListener(new MyTreeModelListener());
        return treeModel;
    }
    
    /**
     * A String key is compared with the display name exactly and an Integer key with the account
     * number; any other key, a node without an account, or an exception from getAccountNumber
     * gives false.
     */
    private boolean isAccount(Object nodeObj, Object accountObject)
    {
        boolean retValue = false;
        
        if (nodeObj instanceof DefaultMutableTreeNode)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObj;
            Object userObject = node.getUserObject();
            if (userObject instanceof OEMessageAccount)
            {
                OEMessageAccount tObj = (OEMessageAccount) userObject;
                if (accountObject instanceof String)
                {   
                    return ((String) accountObject).equals(tObj.getDisplayName());
                }
                else
                {
                    if (accountObject instanceof Integer)
                    {
                        try
                        {
                            int accoutNum = tObj.getAccountNumber();
                            if (accoutNum == ((Integer) accountObject).intValue())
                            {
                                retValue = true;
                            }
                        }
                        catch (Exception e)
                        {
                        
                        }
                    }
                }
            }
        }
        return retValue;
    }
    
    private Object getAccount(Object node, Object accountObj)
    {
        Object retNode = null;
        if (node != null)
        {
            // Searches depth-first in pre-order through the installed model, starting at the node
            // itself; the first match wins, and null means none was found.
            if (!isAccount(node, accountObj)) //find down
            {
                int count = jtTree.getModel().getChildCount(node);
                for (int i = 0; i < count; i++)
                {
                    Object obj = getAccount(jtTree.getModel().getChild(node, i), accountObj);
                    if (obj instanceof TreeNode)
                    {
                        retNode = obj;
                        break;
                    }
                }
            }
            else
            {
                retNode = node;
            }
        }
        return retNode;
    }

    /**
     * The number is boxed to an Integer so that isAccount compares it with account numbers rather
     * than names.
     */
    public Object getAccount(int accountNumber)
    {
        return getAccount(jtTree.getModel().getRoot(), Integer.valueOf(accountNumber));
    }

    public Object getAccount(String accountName)
    {
        return getAccount(jtTree.getModel().getRoot(), accountName);
    }

    /**
     * Returns false when no matching node exists; otherwise selects the node and reports the
     * selection through refreshAccount.
     */
    public boolean selectAccount(int accountNumber)
    {
        Object obj = getAccount(accountNumber);
        return setSelectedNode(obj);
    }

    public boolean selectAccount(String accountName)
    {
        Object obj = getAccount(accountName);
        return setSelectedNode(obj);
    }

    /**
     * Returns the display name only when the lead selected node is a leaf holding an account;
     * otherwise null.
     */
    public String getSelectedLeafNodeName()
    {
        String retStr = null;
        TreePath path = jtTree.getSelectionPath();
        Object obj = path.getLastPathComponent();
        if (obj instanceof DefaultMutableTreeNode)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
            if (node.isLeaf())
            {
                Object userObject = node.getUserObject();
                if (userObject instanceof OEMessageAccount)
                {
                    OEMessageAccount tObj = (OEMessageAccount) userObject;
                    retStr = tObj.getDisplayName();
                }
            }
        }
        return retStr;
    }

    /**
     * Returns the lead selected node's display name, or an empty string when nothing usable is
     * selected.
     */
    public String getSelectedNodeName()
    {
        String retStr = "";
        TreePath path = jtTree.getSelectionPath();
        if (path != null)
        {
            Object obj = path.getLastPathComponent();
            if (obj instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
                Object userObject = node.getUserObject();
                if (userObject instanceof OEMessageAccount)
                {
                    OEMessageAccount tObj = (OEMessageAccount) userObject;
                    retStr = tObj.getDisplayName();
                }
            }
        }
        return retStr;
    }

    public boolean setSelectedNode(Object obj)
    {
        boolean returnValue = false;
        if (obj instanceof DefaultMutableTreeNode)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
            TreeNode[] tn = node.getPath();
            final TreePath tp = new TreePath(tn);
            jtTree.setSelectionPath(tp);
            // The new selection is reported to the parent frame before this method returns, while
            // scrolling waits on the event queue.
            refreshAccount();
            returnValue = true;
            //invoke later to make sure this is done after we know the list is valid
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    OEAccountTreeView.this.jtTree.scrollPathToVisible(tp);
                }
            });
        }
        return returnValue;
    }

    /**
     * Builds the all-accounts message, a root message named "All" carrying field 60 with value 0;
     * null if construction throws.
     */
    private OEMessage doAccountAll()
    {
        try
        {
            OEMessageAccountRoot orderMessage = new OEMessageAccountRoot("All");
            orderMessage.addField(new OEFieldLong(60, 0));
            return orderMessage;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Read by sendAccount; callers can silence the select-account event while still changing the
     * selection.
     */
    public void setSendSelectedEvent(boolean send)
    {
        sendSelectedEvent = send;
    }
    
    public boolean isSendSelectedEvent()
    {
        return sendSelectedEvent;
    }

    private void sendAccount()
    {
        // The message is created on every call but posted only when the flag allows it; it then
        // carries field 65377 set to 1 and the node name in field 24, and goes to EventRegistry
        // under SELECT_ACCOUNT with this view as source.
        OEMessage defaults = OEMessageFactory.createOEMessage(61716);
        String nodeName = getSelectedNodeName();

        if (nodeName != null && isSendSelectedEvent())
        {
            defaults.addField(new OEFieldLong(65377, 1));
            defaults.addField(new OEFieldString(24, nodeName));
            UpdateReceivedEvent defaultEvent = new UpdateReceivedEvent(this, defaults);
            EventRegistry.postEvent(OEViewUpdateListener.SELECT_ACCOUNT, defaultEvent);
        }
    }

    private OEMessage doAccountSingle()
    {
        OEMessage orderMessage = null;
        TreePath tps = jtTree.getSelectionPath();
        Object obj = tps == null ? null : tps.getLastPathComponent();
        if (obj instanceof DefaultMutableTreeNode)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
            Object userObject = node.getUserObject();
            // A group selection is delegated to doAccountGroup, and an account selection is passed
            // to the OEMessageAccount constructor to make a new message. The result is null when
            // nothing is selected or that constructor throws.
            if (userObject instanceof OEMessageAccountGroup)
            {
                orderMessage = doAccountGroup();
            }
            else if (userObject instanceof OEMessageAccount)
            {
                try
                {
                    orderMessage = new OEMessageAccount((OEMessage) userObject);
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                // Any other user object is only logged with its class name and text, and the
                // result stays null.
                StringOut.println(userObject.getClass().getName() + ", " + userObject.toString());
            }
        }
        return orderMessage;
    }

    /**
     * Walks tree paths or nodes, descending into every group and adding field 60 of each account
     * found. An account reached both directly and through a selected group adds its field once per
     * route.
     */
    @SuppressWarnings("unchecked")
    private void doAccountGroup(OEMessage orderMessage, Enumeration tpE)
    {
        while (tpE.hasMoreElements())
        {
            Object obj = tpE.nextElement();
            if(obj instanceof TreePath)
            {
            	obj = ((TreePath) obj).getLastPathComponent();
            }
            if (obj instanceof DefaultMutableTreeNode)
            {
                Object userObj = ((DefaultMutableTreeNode)obj).getUserObject();
                if (userObj instanceof OEMessageAccountGroup)
                {
                    doAccountGroup(orderMessage, ((DefaultMutableTreeNode)obj).children());
                }
                else if (userObj instanceof OEMessageAccount)
                {
                    orderMessage.addField(((OEMessageAccount)userObj).findField(60));
                }
            }
        }
    }

    private OEMessage doAccountGroup()
    {
        try
        {
            TreePath[] tps = jtTree.getSelectionPaths();
            OEMessageAccountGroup orderMessage = null;
            // Only the first selected path decides the message object: when it is a group, that
            // group's own object is reused; otherwise a new group message named "Group..." is
            // made.
            if (tps != null && tps[0] != null)
            {
                Object obj = tps[0].getLastPathComponent();
                if (obj instanceof DefaultMutableTreeNode)
                {
                    Object userObject = ((DefaultMutableTreeNode)obj).getUserObject();
                    if (userObject instanceof OEMessageAccountGroup)
                    {
                        orderMessage = (OEMessageAccountGroup)userObject;
                    }
                }
            }

            if (orderMessage == null)
            {
                orderMessage = new OEMessageAccountGroup("Group...");
            }
            // Old field-60 entries are removed first, so the message lists only the accounts under
            // the current selection; for a reused group this changes the object stored in the
            // tree. With no selection the list conversion throws and the method returns null.
            orderMessage.deleteAllField(60);
            Vector<TreePath> vtps = new Vector<TreePath>(Arrays.asList(tps));
            doAccountGroup(orderMessage, vtps.elements());
            return orderMessage;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private void doAccount()
    {
        OEMessage orderMessage = null;

        int selCount = this.jtTree.getSelectionCount();
        
        int rowCount = this.jtTree.getRowCount();
        // Selecting every visible row in an OEAccountTabbedFrameZ, when there is more than one
        // row, sends the all-accounts message; otherwise two or more rows make a group message,
        // one row a single message, and no selection passes null. With four rows all selected, an
        // OEAccountTabbedFrameZ gets "All" while any other frame gets a group message.
        if (rowCount > 1 && selCount >= rowCount && parentFrame instanceof OEAccountTabbedFrameZ)
        {
            orderMessage = doAccountAll();
        }
        else
        if (selCount > 1)
        {
            orderMessage = doAccountGroup();
        }
        else
        if (selCount > 0)
        {
            orderMessage = doAccountSingle();
        }
            
        // The name paths are saved before the parent is notified, and the parent is called even
        // when the message is null.
        updateLastSelected();      
        parentFrame.accountChanged(orderMessage);
    }
    /**
     * Removes one name from the disabled set and refreshes the tree with its current model.
     */
    public void selectedAccounts_RemoveFrom(String acctStr) 
    {
    	selectedAccounts.remove(acctStr);
    	DefaultTreeModel model = (DefaultTreeModel) jtTree.getModel();
    	jtTree.refreshTree(model);
	}
    /**
     * Replaces the whole set; a null list simply empties it.
     */
    public void updateSelectedAccounts(List<String> list)
    {
    	selectedAccounts.clear();
    	if(list!=null) 
    	{
    		selectedAccounts.addAll(list);	
    	}
    	jtTree.refreshTree((DefaultTreeModel) jtTree.getModel() );
    }

    /**
     * Sends the new tree path of every account below the given node to the server
     */
    private void iterateChildren(DefaultMutableTreeNode node)
    {
        // Leafness comes from the node type, so an empty group is not a leaf and yields nothing.
        // Each account gets its parent's path plus its account name and is sent to the server with
        // changeAccountLayout; an exception for one account is ignored and the walk goes on.
        if (node.isLeaf())
        {
            Object userObject = node.getUserObject();
            if (!(userObject instanceof OEMessageAccountGroup) && userObject instanceof OEMessageAccount)
            {
                TreeNode parent = node.getParent();
                if (parent instanceof DefaultMutableTreeNode)
                {
                    try
                    {
                        TreePath path = new TreePath(((DefaultMutableTreeNode)parent).getPath());
                        path = path.pathByAddingChild(((OEMessageAccount)userObject).getAccountName());
                        OEServerConnection.changeAccountLayout((OEMessageAccount)userObject, new OEFieldTreePath(path));
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        else
        {
            Enumeration enumeration = node.children();
            while (enumeration.hasMoreElements())
            {
                Object obj = enumeration.nextElement();
                if (obj instanceof DefaultMutableTreeNode)
                {
                    iterateChildren((DefaultMutableTreeNode)obj);
                }
            }
        }
    }

    /**
     * Responsible for updating the order entry when an account is the path is changed
     */
    class MyTreeModelListener implements TreeModelListener
    {
        /**
         * Only insertions are acted on; changes, removals and structure changes are ignored.
         */
        public void treeNodesChanged(TreeModelEvent e)
        {
        }

        /**
         * The event path ends at the parent, so the inserted node is fetched from it by the first
         * reported child index.
         */
        public void treeNodesInserted(TreeModelEvent e)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getTreePath().getLastPathComponent();
            // If the node was inserted into the tree, then get the new child from the array of children.
         	int index = e.getChildIndices()[0];
        	node = (DefaultMutableTreeNode) node.getChildAt(index);
        
        	TreePath path = e.getTreePath();
        	moveNode(node, path);
        }
        
        /**
         * A group extends the path with its name and recurses into its children; an account adds
         * its name and sends the result to the server. An account dropped into ROOT/Desk is sent
         * as ROOT/Desk followed by its account name, and a group dropped there re-sends every
         * account below it.
         */
        private void moveNode(DefaultMutableTreeNode node, TreePath path)
        {
            try
            {
                Object userObject = node.getUserObject();

                if ( userObject instanceof OEMessageAccountGroup )
                {
                	path = path.pathByAddingChild(((OEMessageAccount) userObject).getAccountName());
                    
                	@SuppressWarnings("unchecked")
            		// Recursively update all children of this branch
					Enumeration enumeration = node.children();
					while(enumeration.hasMoreElements())
					{
						DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)enumeration.nextElement();
						moveNode(childNode, path);
					}
                }
                else if (userObject instanceof OEMessageAccount )
                {
                	path = path.pathByAddingChild(((OEMessageAccount) userObject).getAccountName());
                	
                	OEServerConnection.changeAccountLayout((OEMessageAccount) userObject, new OEFieldTreePath(path));
                }
            }
	        catch(NullPointerException exc)
	        {
	        	StringOut.println("null pointer exception: tree nodes inserted");
	        	exc.printStackTrace();
	
	        }
	        catch(Exception ex)
	        {
	        	StringOut.println("exception: tree nodes inserted");
	        }
        }

        public void treeNodesRemoved(TreeModelEvent e)
        {
        }

        public void treeStructureChanged(TreeModelEvent e)
        {
        }

    }
    
    /**
     * Editor that selects the whole text when editing begins and commits the edit when the text
     * field loses focus or another row is clicked.
     */
    private class AccountTreeEditor extends DefaultTreeCellEditor implements FocusListener
    {
        /**
         * The focus listener is attached once per editor, although prepareForEditing runs for
         * every edit.
         */
        private boolean focusListenerAdded = false;
        private TreePath editingPath;
        
        public AccountTreeEditor(JTree jTree, DefaultTreeCellRenderer  defaultTreeCellRenderer)
        {
            super(jTree, defaultTreeCellRenderer);
        }
        
        public boolean shouldSelectCell(EventObject e)
        {
            return true;
        }
        
        protected void prepareForEditing()
        {
            super.prepareForEditing();
            Component comp = this.editingComponent;
            if(comp instanceof DefaultTextField)
            {
                ((DefaultTextField)comp).selectAll();
                if(!this.focusListenerAdded)
                {
                    comp.addFocusListener(this);
                    this.focusListenerAdded = true;
                }
            }
        }
        
        public void cancelCellEditing()
        {
            // A cancel caused by a mouse event, such as a click on another row, becomes a commit:
            // the editor is reopened on the path recorded at focus gain, its text is set back to
            // the value just typed, and editing is stopped, after which the clicked selection is
            // restored.
            if(EventQueue.getCurrentEvent() instanceof MouseEvent)
            {
                TreePath currentPath = OEAccountTreeView.this.jtTree.getSelectionPath();
                super.cancelCellEditing();
                Object value = getCellEditorValue();
                OEAccountTreeView.this.jtTree.startEditingAtPath(this.editingPath);
                ((DefaultTextField)this.editingComponent).setText(value.toString());
                stopCellEditing();
                OEAccountTreeView.this.jtTree.setSelectionPath(currentPath);
                 
            }
        }
        
        /**
         * Left empty, so a slow second click never starts the editing timer; together with
         * canEditImmediately, this keeps mouse clicks from opening the editor, leaving
         * programmatic starts such as renameAccount.
         */
        protected void startEditingTimer()
        {}
        
        /**
         * A left click counted beyond two inside the hit region would by default start editing at
         * once; refusing it here leaves every other event to the default rule.
         */
        protected boolean canEditImmediately(EventObject event)
        {
            if( (event instanceof MouseEvent) && SwingUtilities.isLeftMouseButton((MouseEvent)event))
            {
                MouseEvent me = (MouseEvent)event;
                if(me.getClickCount() > 2 && inHitRegion(me.getX(), me.getY()))
                {
                    return false;
                }
            }
            return super.canEditImmediately(event);
        }

        /**
         * Remembers which path is being edited so cancelCellEditing can reopen it.
         */
        public void focusGained(FocusEvent e)
        {
            this.editingPath = OEAccountTreeView.this.jtTree.getSelectionPath();
        }

        /**
         * Leaving the text field commits the edit rather than discarding it.
         */
        public void focusLost(FocusEvent e)
        {
            this.stopCellEditing();
            OEAccountTreeView.this.jtTree.repaint();
        }
    }
    
    public class OEDefaultTreeModel extends DefaultTreeModel
    {
        public OEDefaultTreeModel(DefaultMutableTreeNode parent)
        {
            super(parent);
        }

        /**
         * A group rename is accepted only when the trimmed text is non-empty and no other
         * top-level node has that name ignoring case; the group's name then changes locally, and
         * every account below it is re-sent with its new path. A rejected name shows a message and
         * reopens the editor.
         */
        public void valueForPathChanged(TreePath path, Object newValue)
        {
            Object obj = path.getLastPathComponent();
            if (obj instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
                Object userObject = node.getUserObject();
                if (userObject instanceof OEMessageAccountGroup)
                {
                    // update the group name
                	if ((newValue != null) &&
                		(newValue.toString().trim().length() > 0) &&
                		isUnique(newValue.toString(), node))
                	{
                    	((OEMessageAccount)userObject).setDisplayName(newValue.toString());  
                    	iterateChildren(node);
                	}
                	// otherwise alert the user and start editing again
                	else
                	{
                		JOptionPane.showMessageDialog(OEAccountTreeView.this, "\"" + newValue + "\" is already in use");
                		renameAccount();
                	}
                }
                else if (userObject instanceof OEMessageAccount)
                {
                    // update the short name on the server
                    try
                    {
                        // An account rename goes to the server as a short-name change first, then
                        // updates the local object, then rebuilds the tree; the rebuild matters
                        // because nodes cache their text on the first toString call.
                        OEServerConnection.changeAccountShortName( ( (OEMessageAccount)userObject).getAccountNumber(), newValue.toString());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                  //update the user object on the client
                    ((OEMessageAccount)userObject).setDisplayName(newValue.toString());
                    
                    resetAccountList();
                }
            }
        }
    }
    
    /**
     * Node whose text is the account's display name and which allows children only for groups and
     * the root.
     */
    class OEDefaultMutableTreeNode extends DefaultMutableTreeNode
    {
        public OEDefaultMutableTreeNode(Object userObject)
        {
            super(userObject);
        }
        /**
         * Set once and never cleared, so a changed display name shows only after the node is
         * replaced, as resetAccountList does.
         */
        private String displayName = null;
        public String toString()
        {
            if (this.userObject instanceof OEMessageAccount)
            {
                if (displayName == null)
                {
                    displayName = ((OEMessageAccount)userObject).getDisplayName();
                }
                return displayName;
            }
            else if (this.userObject != null)
            {
                return this.userObject.toString();
            }
            else
            {
                return null;
            }
        }
        /**
         * Leafness follows the node type rather than the child count, so an empty group still
         * draws as a folder.
         */
        public boolean getAllowsChildren()
        {
            return (userObject instanceof OEMessageAccountGroup || userObject instanceof OEMessageAccountRoot) ? true : false;
        }
        public boolean isLeaf()
        {
            return !getAllowsChildren();
        }
    }
    
    /**
     * Override Mutable Tree Cell Renderer
     */
    public class OEDefaultTreeCellRenderer extends DefaultTreeCellRenderer
    {
        /**
         * Set per row in getTreeCellRendererComponent and read by paintComponent; one renderer
         * draws every row, so it is reset at the start of each call.
         */
        boolean isDisabled = false;
        
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            isDisabled = false;
            
            Component comp = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            if (value instanceof DefaultMutableTreeNode)
            {
                Object userObject = ((DefaultMutableTreeNode)value).getUserObject();

                if (userObject instanceof OEMessageAccount)
                {
                    try
                    {
                        OEMessageAccount account = (OEMessageAccount)userObject;
                        
                        Font f = tree.getFont();
                        if(f == null)
                        {
                            f = accountTreeViewFont;
                        }
                        comp.setFont(f);
                        
                        // A disabled account is struck through in paintComponent, while an account
                        // listed in selectedAccounts is drawn with the disabled look.
                        this.isDisabled = account.isTypeDisabled();
                        if (comp instanceof JComponent)
                        {
                        	((JComponent)comp).setToolTipText(null);
                        }
                        boolean inSelectedAccounts = inSelectedAccounts(account);
                        comp.setEnabled(!inSelectedAccounts);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
            return comp;
        }
        
        /**
         * Matches display names ignoring case; an empty display name never matches.
         */
        private boolean inSelectedAccounts(OEMessageAccount acct)
        {
        	for(String acctName : selectedAccounts)
        	{
        		String acctName2 = acct.getDisplayName();
        		if (!acctName2.isEmpty() && acctName2.equalsIgnoreCase(acctName))
        		{
        			return true;
        		}
        	}
        	return false;
        }
        
        /* 
         * fix ugliness/laf by allowing the superclass to paint first            
         */
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D)g;

            if (this.isDisabled)  // strike through the text of disabled accounts
            {
                Insets i = getInsets();
                Rectangle viewRect = new Rectangle();
                viewRect.x = i.left;
                viewRect.y = i.top;
                viewRect.width = getWidth() - (i.right + viewRect.x);
                viewRect.height = getHeight() - (i.bottom + viewRect.y);

                Rectangle textRect = new Rectangle();
                Rectangle iconRect = new Rectangle();

                textRect.height = 0;
                textRect.width = 0;
                textRect.y = 0;
                textRect.x = 0;

                Font f = getFont();

                g2.setFont(f);
                FontMetrics fm = g2.getFontMetrics();

                // The label layout is recomputed with the same alignment, positions and icon gap
                // that the label uses, so textRect matches where the text was painted.
                SwingUtilities.layoutCompoundLabel(this, fm, getText(), getIcon(), getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), viewRect,iconRect, textRect, getText() == null ? 0 : getIconTextGap());

                
                // With ascent 12 and descent 3, (3 - 12) >> 1 is -5, so y2 = textRect.y + 3 + 5 =
                // textRect.y + 8, about mid-height of a 15-pixel text box.
                int y2 = textRect.y + fm.getDescent() - ((fm.getDescent() - fm.getAscent()) >> 1); // align to baseline

                Color prev = g2.getColor();
                Color lineColor = new Color(0x7A0D2A);
                // The colour keeps its RGB values but gets alpha 120 of 255, so the text stays
                // readable under the 2-pixel line.
                lineColor = new Color(lineColor.getRed(),  lineColor.getGreen(), lineColor.getBlue(), 120);

                g2.setColor(lineColor);
                g2.setStroke(new java.awt.BasicStroke(2f));
                g2.drawLine(textRect.x, y2, textRect.x + textRect.width, y2);
                g2.setColor(prev);
            }
        }
    }

    /**
     * Draws a right-pointing arrow on the right side of the hovered account row.
     */
    private void drawHoverArrowOverlay(Graphics g)
    {
        // Draws nothing without a hovered row, for rows no longer present, and for rows that are
        // not plain accounts; only account rows get the arrow.
        if (hoveredTreeRow < 0 || jtTree == null)
        {
            return;
        }
        Rectangle rowBounds = jtTree.getRowBounds(hoveredTreeRow);
        if (rowBounds == null)
        {
            return;
        }
        TreePath path = jtTree.getPathForRow(hoveredTreeRow);
        if (path == null)
        {
            return;
        }
        Object last = path.getLastPathComponent();
        if (!(last instanceof DefaultMutableTreeNode))
        {
            return;
        }
        Object userObject = ((DefaultMutableTreeNode) last).getUserObject();
        if (!(userObject instanceof OEMessageAccount) || userObject instanceof OEMessageAccountGroup)
        {
            return;
        }

        // Works on a copy of the graphics, so antialiasing and colour do not leak into the rest of
        // the tree painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(jtTree.getForeground());

        // At scale 1 on a tree 300 wide, rightX is 292 and cx is 278, so the chevron runs from
        // (276, midY-4) to the tip (281, midY) and back to (276, midY+4).
        int midY = rowBounds.y + rowBounds.height / 2;
        int rightX = jtTree.getWidth() - TREE_ARROW_RIGHT_MARGIN;
        int cx = rightX - TREE_ARROW_AREA_WIDTH / 2;
        int low = com.rentazo.util.ScaleUtil.deriveSize(2);
        int high = com.rentazo.util.ScaleUtil.deriveSize(3);
        int halfH = com.rentazo.util.ScaleUtil.deriveSize(4);

        // Two segments meeting at the arrow tip.
        g2.drawLine(cx - low, midY - halfH, cx + high, midY);
        g2.drawLine(cx + high, midY, cx - low, midY + halfH);
        g2.dispose();
    }

    /**
     * Repaints only when the hovered row changes, so mouse movement within one row does not
     * repaint.
     */
    private void setHoveredTreeRow(int row)
    {
        if (hoveredTreeRow != row)
        {
            hoveredTreeRow = row;
            jtTree.repaint();
        }
    }

    /**
     * The row is found from y alone, so any point across the row's full width counts. The
     * description window opens only when x is inside the right-hand hotspot and the row is an
     * account, and is closed in every other case.
     */
    private void handleTreeHoverMove(MouseEvent e)
    {
        int row = getRowForMouseY(e.getY());
        setHoveredTreeRow(row);
        if (row < 0)
        {
            hideAccountDescriptionPopup();
            return;
        }

        boolean overArrowArea = e.getX() >= jtTree.getWidth() - TREE_ARROW_HOTSPOT_WIDTH;
        if (overArrowArea)
        {
            TreePath path = jtTree.getPathForRow(row);
            if (path != null)
            {
                Object last = path.getLastPathComponent();
                if (last instanceof DefaultMutableTreeNode)
                {
                    Object userObject = ((DefaultMutableTreeNode) last).getUserObject();
                    if (userObject instanceof OEMessageAccount && !(userObject instanceof OEMessageAccountGroup))
                    {
                        showAccountDescriptionPopup(jtTree.getRowBounds(row), (OEMessageAccount) userObject);
                        return;
                    }
                }
            }
        }
        hideAccountDescriptionPopup();
    }

    /**
     * Scans the visible rows in order; a y above the first row or below the last gives -1.
     */
    private int getRowForMouseY(int mouseY)
    {
        for (int row = 0, n = jtTree.getRowCount(); row < n; row++)
        {
            Rectangle rb = jtTree.getRowBounds(row);
            if (rb != null && mouseY >= rb.y && mouseY < rb.y + rb.height)
            {
                return row;
            }
        }
        return -1;
    }

    private boolean isInTreeArrowHotspot(Rectangle rowBounds, java.awt.Point point)
    {
        return point.x >= jtTree.getWidth() - TREE_ARROW_HOTSPOT_WIDTH;
    }

    /**
     * Does nothing when the tree is not on screen or the window already shows this same account;
     * otherwise the old window is closed before a new one is built.
     */
    private void showAccountDescriptionPopup(Rectangle rowBoundsInTree, OEMessageAccount account)
    {
        if (!jtTree.isShowing())
        {
            return;
        }
        if (accountDescriptionPopup != null && accountDescriptionPopup.isVisible() && accountDescriptionPopupMessage == account)
        {
            return;
        }
        hideAccountDescriptionPopup();

        String html = buildAccountDescriptionHtml(account);
        if (html == null || html.trim().isEmpty())
        {
            return;
        }

        // Colours and font come from LAFSettings, falling back to the tree's own when unset.
        Color panelBg = LAFSettings.getPanelBgColor();
        Color textFg = LAFSettings.getLabelFgColor();
        if (panelBg == null)
        {
            panelBg = jtTree.getBackground();
        }
        if (textFg == null)
        {
            textFg = jtTree.getForeground();
        }
        Font popupFont = LAFSettings.getThemeFont();
        if (popupFont == null)
        {
            popupFont = jtTree.getFont();
        }

        final Color bgColor = panelBg;
        final int cornerR = TREE_POPUP_CORNER_RADIUS;
        // The panel is non-opaque and paints its own rounded fill, so the corners outside the
        // curve stay see-through.
        javax.swing.JPanel roundedPanel = new javax.swing.JPanel(new java.awt.BorderLayout())
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(bgColor);
                g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, cornerR, cornerR);
                g2.dispose();
                super.paintComponent(g);
            }
        };
        roundedPanel.setOpaque(false);
        roundedPanel.setBorder(new javax.swing.border.EmptyBorder(
            com.rentazo.util.ScaleUtil.deriveSize(10),
            com.rentazo.util.ScaleUtil.deriveSize(14),
            com.rentazo.util.ScaleUtil.deriveSize(10),
            com.rentazo.util.ScaleUtil.deriveSize(14)));
        JLabel contentLabel = new JLabel(normalizeAccountDescriptionHtml(html));
        contentLabel.setFont(popupFont);
        contentLabel.setForeground(textFg);
        roundedPanel.add(contentLabel, java.awt.BorderLayout.CENTER);

        JPanel outerWrapper = new JPanel(new java.awt.BorderLayout());
        outerWrapper.setOpaque(false);
        int inset = TREE_POPUP_INSET;
        outerWrapper.setBorder(new javax.swing.border.EmptyBorder(inset, inset, inset, inset));
        outerWrapper.add(roundedPanel, java.awt.BorderLayout.CENTER);

        // Owned by the tree's window. A fully transparent background lets the rounded corners show
        // through; where the platform cannot make the window translucent, setBackground throws and
        // the panel colour is used instead.
        JWindow popup = new JWindow(SwingUtilities.getWindowAncestor(jtTree));
        try
        {
            popup.setBackground(new Color(0, 0, 0, 0));
        }
        catch (UnsupportedOperationException ex)
        {
            popup.setBackground(panelBg);
        }
        popup.setContentPane(outerWrapper);
        popup.pack();
        java.awt.Point rowScreenPos = new java.awt.Point(rowBoundsInTree.x, rowBoundsInTree.y);
        SwingUtilities.convertPointToScreen(rowScreenPos, jtTree);
        java.awt.Point treeRightEdge = new java.awt.Point(jtTree.getWidth(), rowBoundsInTree.y);
        SwingUtilities.convertPointToScreen(treeRightEdge, jtTree);
        // The window's left edge sits 4 scaled pixels past the tree's right edge, minus the
        // transparent inset, so the visible panel starts 4 pixels from the tree; with the right
        // edge at screen x 500 and inset 8, popupX is 496 and the panel begins at 504. Its top is
        // raised by the same inset so the panel lines up with the row top.
        int popupX = treeRightEdge.x + com.rentazo.util.ScaleUtil.deriveSize(4) - inset;
        int popupY = rowScreenPos.y - inset;
        popup.setLocation(popupX, popupY);
        popup.setVisible(true);
        accountDescriptionPopup = popup;
        accountDescriptionPopupMessage = account;
    }

    private void hideAccountDescriptionPopup()
    {
        if (accountDescriptionPopup != null)
        {
            accountDescriptionPopup.setVisible(false);
            // Disposing releases the window's native resources; the account reference is cleared
            // whether or not a window was open.
            accountDescriptionPopup.dispose();
            accountDescriptionPopup = null;
        }
        accountDescriptionPopupMessage = null;
    }

    private String normalizeAccountDescriptionHtml(String html)
    {
        String trimmed = html.trim();
        // Text already starting with <html>, in any letter case, is returned trimmed; output from
        // buildAccountDescriptionHtml begins with <HTML>, so it never gets the width wrapper.
        // Other text is wrapped in a body 280 scaled pixels wide.
        if (trimmed.regionMatches(true, 0, "<html>", 0, 6))
        {
            return trimmed;
        }
        return "<html><body style='width:" + com.rentazo.util.ScaleUtil.deriveSize(280) + "px'>" + trimmed + "</body></html>";
    }

    private String buildAccountDescriptionHtml(OEMessageAccount account)
    {
        // Returns null for a null account, which makes showAccountDescriptionPopup open nothing.
        if (account == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try
        {
            sb.append("<HTML>");
            sb.append("<table>");
            sb.append("<tr><td>Name:</td><td>").append(account.getAccountName()).append("</td></tr>");
            sb.append("<tr><td>Short Name:</td><td>").append(account.getDisplayName()).append("</td></tr>");
            sb.append("<tr><td>Number:</td><td>").append(account.getAccountNumber()).append("</td></tr>");
            // The TAPS row appears only for a non-empty name, and the Disabled and Read only rows
            // appear in red only when those flags are set.
            String tapsAccountName = account.getTapsAccountName();
            if (tapsAccountName != null && !tapsAccountName.isEmpty())
            {
                sb.append("<tr><td>TAPS Account:</td><td>").append(tapsAccountName).append("</td></tr>");
            }
            sb.append("<tr><td>Company:</td><td>").append(account.getCompany()).append("</td></tr>");
            sb.append("<tr><td>Allocation Type:</td><td>").append(account.getAllocationType()).append("</td></tr>");
            sb.append("<tr><td>Default Allocation Account:</td><td>").append(account.getDefaultAllocationAccount()).append("</td></tr>");
            sb.append("<tr><td>Aggregation Group:</td><td>").append(account.getAggregationGroup()).append("</td></tr>");
            if (account.isTypeDisabled())
            {
                sb.append("<tr><td><i><span style=\"color:#FF0000\">Disabled</span></i></td></tr>");
            }
            if (account.isReadOnly())
            {
                sb.append("<tr><td><i><span style=\"color:#FF0000\">Read only</span></i></td></tr>");
            }
            sb.append("</table>");
            sb.append("</HTML>");
        }
        catch (Exception e)
        {
        }
        // If a getter throws, the rows built so far are returned without the closing tags.
        return sb.toString();
    }
}
