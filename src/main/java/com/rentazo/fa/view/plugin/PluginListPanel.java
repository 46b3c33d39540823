/*
 * Shows a kind of plugin from a NeoPluginNamedList as a three-level tree and lets the user add,
 * remove, edit, duplicate and rename its entries. The top level groups entries by component
 * variety, the next level by plugin variety, and the leaves are the plugins themselves. Each
 * button click is routed through actionPerformed to a do method. That method changes the named
 * list and then rebuilds the whole tree from the list, so the list is the only lasting state and
 * tree nodes are thrown away on each refresh. Selection is restored by display name, and button
 * enablement follows each selection change.
 */
package com.rentazo.fa.view.plugin;

import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonDefinitionPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel that shows the plugins in a tree and lets the user add, remove,
 * edit, duplicate and rename them.
 *
 */
public class PluginListPanel extends JPanel implements ActionListener,
        TreeSelectionListener {

    /**
     * Shared by every instance; supplies the localized pieces that setupNames and doRemovePlugin
     * join with pluginVarietyName.
     */
    private static final ResourceBundle theStringBundle =
        ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private static final Font buttonFont =
        FontList.getMasterList().getFont("Button");

    /**
     * Inserted into every title, button label and prompt, so it decides the button texts that
     * actionPerformed later matches.
     */
    private final String pluginVarietyName;
    private final String pluginNotFoundError;
    private final String nameConflictPrompt;
    /**
     * The five names below are filled by setupNames and also act as the action commands compared
     * in actionPerformed.
     */
    private String userActionTitle;
    private String addButtonName;    
    private String removeButtonName;
    private String editButtonName;
    private String duplicateButtonName;
    private String renameButtonName;

    /**
     * May be null; every use is guarded, and then only the tree and list change.
     */
    private final ActionButtonDefinitionPanel parentPanel;
    private JTree pluginTree;
    /**
     * Hidden root whose children are the component-variety group nodes; rebuilt in place by
     * setupTree, never replaced after addComponents.
     */
    private DefaultMutableTreeNode rootNode = null;
        
    private JButton addButton;
    private JButton removeButton;
    private JButton editButton;
    private JButton duplicateButton;
    private JButton renameButton;
    /**
     * Passed to NeoPluginDescription.getPlugin to pick the plugin of this panel's kind from each
     * description.
     */
    private final Class<? extends Object> pluginVarietyClass;
    private final NeoPluginNamedList pluginNamedList;
    /**
     * Must have a public constructor taking (ILFrame, String[], Collection); doAddPlugin finds it
     * by reflection.
     */
    private final Class<?> pluginCreateDialogClass;
    /**
     * May be null. It is handed to the create and rename dialogs and also checked in
     * doRenamePlugin as names that count as taken.
     */
    private final String[] illegalPluginNames;
    private final Container parentContainer;
    /**
     * Null or empty means every plugin is shown; otherwise only plugins whose component variety
     * class is in it are added to the tree.
     */
    private final Collection<Class<?>> allowedPlugins;

    /**
     * Create a new ListPanel.
     * @param parentContainer parent
     * @param pluginNamedList contents
     * @param selectedActions actions
     * @param definitionButtonPanel panel
     * @param gapSize gapsize
     * @param panelStrings internationalized strings
     * @param pluginVarietyClass type of plugin of interest, ie, Action.class
     * @param pluginCreateDialogClass Class of dialog used to create plugins
     * @param allowedPlugins contains plugins that are allowed; allows for specialized filtering
     */
    public PluginListPanel(final Container parentContainer,
                           final NeoPluginNamedList pluginNamedList,
                           final Collection<?> selectedActions,
                           final ActionButtonDefinitionPanel definitionButtonPanel,
                           final int gapSize,
                           final PluginListPanelStrings panelStrings,
                           final Class<? extends Object> pluginVarietyClass,
                           final Class<?> pluginCreateDialogClass,
                           final Collection<Class<?>> allowedPlugins)
    {
        super();

        this.parentContainer = parentContainer;
        this.pluginNamedList = pluginNamedList;

        pluginVarietyName = panelStrings.getPluginVarietyName();
        pluginNotFoundError = panelStrings.getPluginNotFoundError();
        nameConflictPrompt = panelStrings.getPluginNameConflictPrompt();
        illegalPluginNames = panelStrings.getIllegalPluginNames();

        this.pluginVarietyClass = pluginVarietyClass;
        this.pluginCreateDialogClass = pluginCreateDialogClass;
        this.allowedPlugins = allowedPlugins;

        // Must run before addComponents, because the border title and button labels are read from
        // the names it sets.
        setupNames();

        parentPanel = definitionButtonPanel;

        addComponents(selectedActions, gapSize);

        // Runs after the tree is built, since it walks the root's children.
        disableInvalidPlugins(allowedPlugins);

        // Sets the initial button state from whatever selection addComponents left behind.
        adjustButtons();
    }

    /**
     * Builds the titled border, the tree in a scroll pane and the row of buttons below it, then
     * applies the initial selection.
     */
    private void addComponents(final Collection<?> selectedPlugins, final int gapSize)
    {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        final TitledBorder border = new TitledBorder(new EtchedBorder(),
                                               userActionTitle,
                                               TitledBorder.DEFAULT_JUSTIFICATION,
                                               TitledBorder.TOP,
                                               buttonFont);
        // The empty inner border adds gapSize pixels of padding on the left and right inside the
        // etched title border.
        mainPanel.setBorder(BorderFactory.createCompoundBorder(border, 
        		new EmptyBorder(0, gapSize, 0, gapSize)));      

        final JPanel listPanel = new JPanel(new BorderLayout());

        // The root label is never shown because the root is hidden just below.
        rootNode = new DefaultMutableTreeNode("Root 66 :)");
        pluginTree = new JTree(rootNode);
        // Fills the tree from the named list before any listener is attached, so building it fires
        // no selection events here.
        setupTree();

        // Single selection keeps getSelectedNode and the do methods working on exactly one plugin.
        pluginTree.getSelectionModel().setSelectionMode(
                DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
 
        pluginTree.setShowsRootHandles(true);
        pluginTree.setRootVisible(false);
        
        // Prevent it from putting icons in the root nodes, which are of
        // varying depth...
        final DefaultTreeCellRenderer cellRenderer =
            (DefaultTreeCellRenderer) pluginTree.getCellRenderer();
        cellRenderer.setClosedIcon(null);
        cellRenderer.setOpenIcon(null);
        cellRenderer.setLeafIcon(null);
        
        // Listen to the tree and buttons
        pluginTree.addTreeSelectionListener(this);

        final JScrollPane scrollPane = new JScrollPane(pluginTree);

        listPanel.add(scrollPane, BorderLayout.CENTER);

        // Add buttons...
        final JPanel buttonParentPanel = new JPanel(new BorderLayout());
        final JPanel buttonPanel = new JPanel();
        final BoxLayout boxLayout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
        buttonPanel.setLayout(boxLayout);

        // Buttons must exist before selectPlugins runs, because selecting fires valueChanged,
        // which enables and disables them.
        addButton = createButton(addButtonName);
        removeButton = createButton(removeButtonName);
        editButton = createButton(editButtonName);
        duplicateButton = createButton(duplicateButtonName);
        renameButton = createButton(renameButtonName);
    
        // Glue on both ends centres the row, and the 3-pixel struts space the buttons evenly.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(addButton);
        buttonPanel.add(Box.createHorizontalStrut(3));
        buttonPanel.add(removeButton);
        buttonPanel.add(Box.createHorizontalStrut(3));
        buttonPanel.add(editButton);
        buttonPanel.add(Box.createHorizontalStrut(3));
        buttonPanel.add(duplicateButton);
        buttonPanel.add(Box.createHorizontalStrut(3));
        buttonPanel.add(renameButton);
        buttonPanel.add(Box.createHorizontalGlue());

        buttonParentPanel.add(buttonPanel, BorderLayout.CENTER);
        buttonParentPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        buttonParentPanel.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

        mainPanel.add(listPanel, BorderLayout.CENTER);
        mainPanel.add(buttonParentPanel, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        // Done last so the tree and buttons are in place when the selection event fires.
        selectPlugins(selectedPlugins); 
    } /* addComponents */
    
    
    /**
     * Labels with an ellipsis (add, edit, rename) open a dialog; remove and duplicate act directly
     * or after a confirmation.
     */
    private void setupNames()
    {    
        // internationalized strings for the title and buttons
    	final String dotdotdot = theStringBundle.getString("ALP_DotDotDot");

        userActionTitle =
            theStringBundle.getString("ALP_Title") +
            pluginVarietyName +
            theStringBundle.getString("ALP_Title_Part2");

        addButtonName = 
            theStringBundle.getString("ALP_Add") +
            pluginVarietyName + dotdotdot;
        
        removeButtonName = 
            theStringBundle.getString("ALP_Remove") +
            pluginVarietyName;

        editButtonName = 
            theStringBundle.getString("ALP_Edit") +
            pluginVarietyName + dotdotdot;

        duplicateButtonName = 
            theStringBundle.getString("ALP_Duplicate") +
            pluginVarietyName;

        renameButtonName = 
            theStringBundle.getString("ALP_Rename") +
            pluginVarietyName + dotdotdot;
    }

    /**
     * Depth-first: children are expanded before their parent, so every grouping node under
     * inRootNode ends up open.
     */
    private void expandAllPaths(final DefaultMutableTreeNode inRootNode)
    {
        // Traverse children
        final int count = inRootNode.getChildCount();
        for (int i = 0; i < count; i++) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) inRootNode.getChildAt(i);
            expandAllPaths(node);
        }
        
        final TreePath path = new TreePath(inRootNode.getPath());
        pluginTree.expandPath(path);        
    }

    /**
     * Removes children through the model, always taking index 0 until none remain, so the tree's
     * view is told about each removal.
     */
    private void removeAllNodes()
    {
        final DefaultTreeModel treeModel = (DefaultTreeModel) pluginTree.getModel();

        while (rootNode.getChildCount() > 0) {
            final TreeNode node = rootNode.getChildAt(0);
            treeModel.removeNodeFromParent((MutableTreeNode) node);
        }
    }
    
    /**
     * Rebuilds the tree from the named list. Each allowed description becomes a leaf under its
     * component and plugin-variety groups, and then every level is made visible and expanded.
     */
    private void setupTree()
    {
        removeAllNodes();
        
        final Iterator<NeoPluginDescription> namedIter = pluginNamedList.iterator(); 
        while (namedIter.hasNext()) {
            final NeoPluginDescription description = namedIter.next();
            
            if (isAllowedPlugin(description)){
                addTreeNode(description);
            }
         }  
        
        // Makes each top-level group visible before the full expansion below.
        final Enumeration<?> enum1 = rootNode.children();
        while (enum1.hasMoreElements()) {
        	final DefaultMutableTreeNode tempNode =
                (DefaultMutableTreeNode) enum1.nextElement();
            final TreePath path = new TreePath(tempNode.getPath());
            pluginTree.makeVisible(path);
        }       
        
        expandAllPaths(rootNode);
        
        pluginTree.getSelectionPath();
    }
    
    
    /**
     * Creates the leaf for a description and hangs it under its component-variety group. The group
     * is created at the top level on first use and found again by name later; the returned leaf is
     * already in the tree.
     */
    private DefaultMutableTreeNode addTreeNode(final NeoPluginDescription description)
    {
        final NeoPlugin neoPlugin = description.getPlugin(pluginVarietyClass);
        
        final DefaultMutableTreeNode actionNode = 
        	new NeoPluginNode(description, description.toString()
                , neoPlugin.getClass());
        
        DefaultMutableTreeNode findNode;
        
        final String componentName = neoPlugin.getComponentVarietyDescription();
        // The search is breadth-first over the whole tree, so the first node anywhere with this
        // display string is reused as the group.
        findNode = findNodeByName(componentName, rootNode);
        
        if (findNode == null) {
            // The group node keeps the description that created it and the component variety
            // class, which disableInvalidPlugins later reads.
            findNode = new NeoPluginNode(description,
            		neoPlugin.getComponentVarietyDescription(),
            		neoPlugin.getComponentVarietyClass());
            addSortedNode(rootNode, findNode); 
        }
       
        addNextLevelNode(neoPlugin, findNode, actionNode);
        
        return actionNode;
    }
    
    /**
     * Returns true when no filter is set; otherwise true only if the plugin's component variety
     * class is in allowedPlugins.
     */
    private boolean isAllowedPlugin(final NeoPluginDescription description){
        boolean allowed = true;
        
        if (allowedPlugins != null && allowedPlugins.size() > 0){
            // Check to see if this plugin is allowed. 
            final NeoPlugin neoPlugin = description.getPlugin(pluginVarietyClass);

            allowed = allowedPlugins.contains(neoPlugin.getComponentVarietyClass());
        }
        
        return allowed;
    }
    
    /**
     * Inserts childNode under a plugin-variety node below parentNode, creating that middle node if
     * needed. Middle nodes carry no description, so they never drive edit, remove or rename.
     */
    private void addNextLevelNode(final NeoPlugin neoPlugin
                                , final DefaultMutableTreeNode parentNode
    		                    , final DefaultMutableTreeNode childNode) {
        
    	final String actionName = neoPlugin.getPluginVarietyDescription();
        DefaultMutableTreeNode findNode;
         
        findNode = findNodeByName(actionName, parentNode);
        if (findNode == null) {
            findNode = new NeoPluginNode(null, actionName, neoPlugin.getClass());
            addSortedNode(parentNode, findNode);
        }

        addSortedNode(findNode, childNode);
    }
    
    /**
     * Inserts childNode before the first existing child whose name sorts at or after it, using
     * case-sensitive String.compareTo. Example: children "Beta", "Delta" and new "Charlie" gives
     * index 1 ("Charlie" is after "Beta", not after "Delta"). A duplicate name goes before its
     * equal, and an empty parent gets index 0.
     */
    private void addSortedNode(final DefaultMutableTreeNode parentNode
    		                 , final DefaultMutableTreeNode childNode) {
        
        int insertLocation = 0;
        
        if (parentNode.getChildCount() != 0) {
            final String childName = childNode.getUserObject().toString();
            
            String currentName;
            final Enumeration<?> enum1 = parentNode.children();
            while (enum1.hasMoreElements()) {
                final DefaultMutableTreeNode tempNode =
                    (DefaultMutableTreeNode) enum1.nextElement();
                currentName = tempNode.getUserObject().toString();
                if (childName.compareTo(currentName) <=0) {
                    break;
                }
                insertLocation++;
            }
            
        }
        
        parentNode.insert(childNode, insertLocation); 
    }

    /**
     * Select the first non-null plugin in the provided list.
     * @param selectedPlugins plugins
     */
    private void selectPlugins(final Collection<?> selectedPlugins)
    {
        // With no collection the tree keeps whatever selection it has.
        if (selectedPlugins == null) {
            return;
        }
        // Only the first non-null element is used; it must be a String key for getDescription, and
        // later elements are ignored even if that lookup fails.
        final Iterator iter=selectedPlugins.iterator();
        while (iter.hasNext()) {     
            final Object firstSelectedID = iter.next();
                        
            if (firstSelectedID != null)  {
                final NeoPluginDescription pluginDescription =
                    getPluginNamedList().getDescription((String) firstSelectedID);
                selectPlugin(pluginDescription);
                break;
            }    
        }        
    }

    /**
     * A null description clears the selection. Otherwise the node with the same display string is
     * selected and scrolled into view, and the parent panel's name text is set even if no node
     * matched.
     */
    private void selectPlugin(final NeoPluginDescription pluginDescription)
    {
        if (pluginDescription != null) {
            DefaultMutableTreeNode findNode;
 
            findNode = findNodeByName(pluginDescription.toString(), rootNode);
            
            if (findNode != null) {
                selectTreeNode(findNode);
                pluginTree.scrollPathToVisible(pluginTree.getSelectionPath());
            }
           
            if (parentPanel != null) {
                parentPanel.setActionNameText(pluginDescription.getName());
            }
        } else {
            pluginTree.clearSelection();
        }
    }
    
    /** 
     * Create and format a button.
     * @param buttonTitle title
     * @return a button
     */
    private JButton createButton(final String buttonTitle)
    {
        final JButton button = new JButton(buttonTitle);
        button.setFont(buttonFont);
        button.addActionListener(this);
        // Capping the maximum at the preferred size keeps BoxLayout from stretching the buttons
        // across the row.
        button.setMaximumSize(button.getPreferredSize());
        return button;
    }    

    /**
     * Refresh the whole plugin tree, or only the given node.
     * @param treeNode node to reload, or null to rebuild the whole tree
     */
    private void refreshPluginTree(final TreeNode treeNode)
    {
        final TreeModel treeModel = pluginTree.getModel();
        if (treeModel instanceof DefaultTreeModel) {
            if (treeNode == null) {
                setupTree();
                ((DefaultTreeModel) treeModel).reload();
                expandAllPaths(rootNode);
            } else {
                ((DefaultTreeModel) treeModel).reload(treeNode);
            }
        }
    }

    /**
     * Select a node in the tree.
     * @param pluginDescription plugin
     */
    private void selectTreeNode(final NeoPluginDescription pluginDescription)
    {
        if (pluginDescription != null)  {
            final DefaultMutableTreeNode findNode =
                findNodeByName(pluginDescription.toString(), rootNode);
            if (findNode != null) {
            	selectTreeNode(findNode);
            }
        }
    }

    /**
     * Select a node in the tree.
     * @param treeNode tree node
     */
    private void selectTreeNode(final DefaultMutableTreeNode treeNode)
    {
        if (treeNode != null) {
            final TreeModel treeModel = pluginTree.getModel();
            if (treeModel instanceof DefaultTreeModel) {
                pluginTree.setSelectionPath(new TreePath(treeNode.getPath()));                
            }
        }
    }

    /**
     * Find the node that has this name, starting at the provided parent node.
     * Stops at the first match.
     * @param nodeName name
     * @param parentNode root
     * @return first node that matches
     */
    private DefaultMutableTreeNode findNodeByName(final String nodeName,
                                                  final DefaultMutableTreeNode parentNode)
    {
        DefaultMutableTreeNode returnNode = null;

        if ((nodeName != null) && (parentNode != null)) {
            final Enumeration<?> namedEnum = parentNode.breadthFirstEnumeration();
            while (namedEnum.hasMoreElements()) {
                final Object obj = namedEnum.nextElement();              
                if (obj instanceof DefaultMutableTreeNode) {
                    final DefaultMutableTreeNode treeNode =
                        (DefaultMutableTreeNode) obj;
                    if (nodeName.equals(treeNode.toString())) {
                        returnNode = treeNode;
                        break;
                    }
                }
            }
        }

        return returnNode;
    }

    /**
     * Get the selected node in the tree.
     * @return Returns the selectedNode.
     */
    private NeoPluginNode getSelectedNode()
    {
    	NeoPluginNode selectedNode = null;
        
        final TreePath path = pluginTree.getSelectionPath();
        if (path != null) {
            // The cast holds because every node this class inserts under the root is a
            // NeoPluginNode.
            selectedNode = (NeoPluginNode) path.getLastPathComponent();
            if (!selectedNode.isLeaf()) {
                selectedNode = null;
            }
        }

        return selectedNode;
    }
    
    /**
     * Detaches the node and, if its parent group becomes empty, the group too; otherwise the
     * group's first remaining leaf is chosen for selection. The tree is then rebuilt from the
     * list, so the chosen leaf is looked up again by name in the new tree.
     */
    private void removeTreeNode(final DefaultMutableTreeNode removeNode)
    {
        DefaultMutableTreeNode selectNode = null;
        final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)removeNode.getParent();
        removeNode.removeFromParent();
        if (parentNode.getChildCount() == 0) {
            parentNode.removeFromParent();
        } else {
            selectNode = parentNode.getFirstLeaf();
        }
        
        refreshPluginTree(null);
        
        selectTreeNode(selectNode == null ? null : findNodeByName(selectNode.toString(), rootNode));
    }


    /**
     * @return Returns the pluginNamedList.
     */
    private NeoPluginNamedList getPluginNamedList()
    {
        return pluginNamedList;
    }

    /**
     * invoked when add, remove, edit, duplicate or rename is clicked.
     * @param event click
     */
    public void actionPerformed(final ActionEvent event)
    {
        // The action command of a JButton defaults to its text, so it is compared with the button
        // names set in setupNames.
        final String command = event.getActionCommand();

        if (addButtonName.equals(command)) {
            doAddPlugin();
        } else
        if (removeButtonName.equals(command)) {
            doRemovePlugin();
        } else
        if (editButtonName.equals(command)) {
            doEdit();
        } else
        if (duplicateButtonName.equals(command)) {
            doDuplicate();
        } else
        if (renameButtonName.equals(command)) {
            doRenamePlugin();
        }
    }

    /**
     * Edit the currently selected action.
     */
    private void doEdit()
    {
    	final NeoPluginNode node = getSelectedNode();
        if (node != null) {
        	final NeoPluginDescription pluginDescription = node.getDescription();
            if (pluginDescription != null) {
            	final NeoPlugin plugin = pluginDescription.getPlugin(pluginVarietyClass);
                if (plugin != null) {              	          	
                    final PluginAttributes pluginAttributes = plugin.getAttributes();
                    // The parent ILFrame is stored under key 65334 only for the length of edit()
                    // and removed right after, so it does not stay in the attributes. The remove
                    // uses the same Integer key that autoboxing made for put.
                    pluginAttributes.put(65334,
                    		View.getParentILFrame(parentContainer));
                    plugin.edit();
                    pluginAttributes.remove(Integer.valueOf(65334));
                } else {
                    JOptionPane.showMessageDialog(
                        View.getParentILFrame(this).getFrame(), pluginNotFoundError);
                }
            }
        }
    }

    /**
     * Duplicate the currently selected action.
     */
    private void doDuplicate()
    {
    	final NeoPluginNode node = getSelectedNode();
        if (node != null) {
        	final NeoPluginDescription pluginDescription = node.getDescription();
            if (pluginDescription != null) {
            	final NeoPluginNamedList pluginNamedList = getPluginNamedList();
                final NeoPluginDescription duplicatedPlugin = pluginNamedList.duplicate(pluginDescription);
                if (duplicatedPlugin != null)  {
                    refreshPluginTree(null);
                    selectTreeNode(duplicatedPlugin);
                } else {
                    JOptionPane.showMessageDialog(View.getParentILFrame(this).
                            getFrame(), pluginNotFoundError);
                }
            }
        }        
    }

    /**
     * Remove the currently selected action.
     */
    private void doRemovePlugin()
    {
        // Asks for confirmation naming the plugin; only YES deletes it from the list, then from
        // the tree, and finally tells the parent panel to update its selected action.
        final NeoPluginNode removeNode = getSelectedNode();
        if (removeNode != null) {
            final NeoPluginDescription pluginDescription = removeNode.getDescription();
            if (pluginDescription != null) {
            	final String dialogTitle = theStringBundle.getString(
                        "ALP_Remove") +
                        pluginVarietyName;
                final String msg = theStringBundle.getString(
                        "ALP_RemovePrompt") +
                        pluginVarietyName +
                        " '" +
                        pluginDescription.getName() +
                        "' ?";

                final int option = JOptionPane.showConfirmDialog(this, msg,
                        dialogTitle, JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.YES_OPTION) {
                    final NeoPluginNamedList pluginNamedList = getPluginNamedList();
                    pluginNamedList.delete(pluginDescription);
                    removeTreeNode(removeNode);
                 
                    if (parentPanel != null) {
                        parentPanel.adjustActionSelected();
                    }
                }
            }
        }        
    }
    
    

    /**
     * Add an action.
     */
    private void doAddPlugin()
    {
        try
        {
            final Class<?>[] paramClasses = new Class[3];
            paramClasses[0] = ILFrame.class;
            paramClasses[1] = String[].class;
            paramClasses[2] = Collection.class;

            final Constructor<?> ctor = pluginCreateDialogClass
                    .getConstructor(paramClasses);

            final Object[] params = new Object[3];
            params[0] = View.getParentILFrame(parentContainer);
            params[1] = illegalPluginNames;
            params[2] = allowedPlugins;

            final Object dlog = ctor.newInstance(params);

            if (dlog instanceof Confirmable)
            {
                final Confirmable confirmable = (Confirmable) dlog;

                if (confirmable.isConfirmed())
                {
                    final NeoPlugin createdPlugin = confirmable.getCreatedPlugin();

                    if (createdPlugin != null)
                    {
                        // The rebuild must come before selection so the new plugin's leaf exists
                        // to be found.
                        refreshPluginTree(null);

                        final NeoPluginNamedList pluginNamedList = getPluginNamedList();
                        final NeoPluginDescription pluginDescription =
                            pluginNamedList.getDescription(createdPlugin.getID());

                        selectTreeNode(pluginDescription);
                    }
                }
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }
    }

    /**
     * Rename the currently selected action.
     */
    private void doRenamePlugin()
    {
        final NeoPluginNode renameNode  = getSelectedNode();
        if (renameNode != null) {
            NeoPluginDescription pluginDescription  = renameNode.getDescription();
            if (pluginDescription != null) {
                final NeoPluginNamedList pluginNamedList =  getPluginNamedList();

                // The dialog's OK state and new name are read right after it is constructed.
                final PluginRenameDialog plugNameDialog  =
                    new PluginRenameDialog(View.getParentDialog(this),
                                         pluginDescription.getName(), pluginVarietyName,
                                         true, illegalPluginNames);

                if (plugNameDialog.getOkButtonClicked()) {
                    final String newName = plugNameDialog.getNewName();
                    // A name is rejected if the list already has it or it exactly equals
                    // (case-sensitive) one of the illegal names.
                    boolean nameAlreadyTaken = pluginNamedList.nameExist(newName);
                    
                    if (!nameAlreadyTaken && null != illegalPluginNames){
                        for (String pluginName : illegalPluginNames){
                            if (newName.equals(pluginName)){
                                nameAlreadyTaken = true;
                                break;
                            }
                        }
                    }
                    
                    if (nameAlreadyTaken) {
                        JOptionPane.showMessageDialog(this, nameConflictPrompt);
                    } else {
                        // rename returns the description to use from now on, and the tree is
                        // rebuilt so its leaf shows the new name.
                        pluginDescription = pluginNamedList.rename(pluginDescription, newName);
                        refreshPluginTree(null);
                        selectTreeNode(pluginDescription);
                       
                        // don't set the text until after we have renamed 
                        if (parentPanel != null) {
                            parentPanel.getNameTF().setText(pluginDescription.getName());
                            parentPanel.getActionNameText().setText(pluginDescription.getName());
                        }
                    }
                }
            }
        }     
    }

    /**
     * tree item selected.
     * @param event selection event
     */
    public void valueChanged(final TreeSelectionEvent event)
    {
        adjustButtons();
    }

    /**
     * Nothing selected disables everything. A system plugin, when system actions are not globally
     * enabled, can only be duplicated; the others can use every button. The add button is never
     * touched here.
     */
    private void adjustButtons()
    {
        boolean enabled = true;
        boolean system = false;

        final NeoPluginNode node = getSelectedNode();
        if (node == null) {
            enabled = false;
        } else {
        	final NeoPluginDescription pluginDescription = node.getDescription();            
            system =  (pluginDescription.isSystem() && !NeoPlugin.getIsSystemActions());
        }
        
        removeButton.setEnabled(enabled && !system);
        editButton.setEnabled(enabled && !system);
        duplicateButton.setEnabled(enabled);
        renameButton.setEnabled(enabled && !system);
      
    }

    /**
     * Returns the description of the selected leaf, or null when nothing or a group node is
     * selected.
     */
    public NeoPluginDescription getFirstSelectedPlugin()
    {
        NeoPluginDescription selectedValue=null;
        
        final NeoPluginNode node = getSelectedNode();
        if (node != null) {
            selectedValue = node.getDescription();
        }        
        return selectedValue;
    }
    
    /**
     * Only top-level component groups are checked: groups whose class is in allowedPlugins are
     * expanded, the rest collapsed. A null or empty filter leaves the tree as it is.
     */
    private void disableInvalidPlugins(final Collection<Class<?>> allowedPlugins)
    {
        if (allowedPlugins==null || allowedPlugins.size() == 0){
            return;
        }
        
        final Enumeration<?> enum1 = rootNode.children();
        while (enum1.hasMoreElements()) {
        	final NeoPluginNode tempNode =
                (NeoPluginNode) enum1.nextElement();
            final Class<?> componentClass = tempNode.getPluginClass();
            
            if (!allowedPlugins.contains(componentClass)) {
                pluginTree.collapsePath(new TreePath(tempNode.getPath()));
            }else{
                pluginTree.expandPath(new TreePath(tempNode.getPath()));
            }
               
        }
    
    }
    
    /**
     * Tree node that keeps the plugin description and class behind
     * its display string.
     */
    private static class NeoPluginNode extends DefaultMutableTreeNode
    {
        private final Class<?> pluginClass;
        private final String displayString;
        private final NeoPluginDescription description;
        
        NeoPluginNode(final NeoPluginDescription description, 
                final String displayString, final Class<?> pluginClass)
        {
            super(displayString);
            this.pluginClass = pluginClass;
            this.displayString = displayString;
            this.description = description;
        }
        
        /**
         * findNodeByName and addSortedNode both match and sort by this string, so two entries with
         * the same display string cannot be told apart.
         */
        public String toString()
        {
            return displayString;
        }
        
        Class<?> getPluginClass(){
            return pluginClass;
        }
        
        NeoPluginDescription getDescription(){
            return description;
        }
    }
}  /* PluginListPanel */
