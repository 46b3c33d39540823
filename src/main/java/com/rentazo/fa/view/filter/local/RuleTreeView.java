package com.rentazo.fa.view.filter.local;

import com.rentazo.fa.data.alert.AlertDataModel;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.filter.localfilter.BooleanOperator;
import com.rentazo.fa.data.plugin.DefaultPluginAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.alert.RuleCriteriaView;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Visual display of the rules as a tree.
 */
public class RuleTreeView extends JTree
{
   protected static ResourceHandler theStringBundle =
      ResourceManager.getResourceHandler ("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
   public    static final  String     ROOT_KEY = "ROOT";
   protected static final  String     LINK_SUFFIX = "l";
   protected static final  String     SEMICOLON_STRING = ";";
   protected static final  String     NODE_STRING = "NODE";
   protected static final  String     NO_RULES_MESSAGE = theStringBundle.getString("RTV_NoRulesMsg");
   protected static final  String     NO_RULES_TITLE   = theStringBundle.getString("RTV_NoRulesTitle");

   private RuleTreeNode         rootNode;
   private DefaultTreeModel     model;
   private PluginAttributes      rulesAttributes = new DefaultPluginAttributes();
   private RuleCriteriaView      ruleCriteriaView;

   public RuleTreeView()
   {
      super();
      init();
   }

   public RuleTreeView(RuleCriteriaView ruleCriteriaView)
   {
      super();
      this.ruleCriteriaView = ruleCriteriaView;
      init();
   }
   
   public RuleTreeView(TreeNode root)
   {
      super(root);
      init();
   }

   public RuleTreeView(TreeNode root, boolean asksAllowsChildren)
   {
      super(root, asksAllowsChildren);
      init();
   }

   private void init()
   {
      // The model starts with a null root; any root given to the TreeNode constructors is replaced
      // here.
      model = new DefaultTreeModel(null);
      setModel(model);      
      setCellRenderer(new MyRenderer());
      setShowsRootHandles(true);
   }

   /**
    * Moves the currently selected rule node based on the
    * value of the increment param.
    * @param increment - positive numbers increase the
    * nodes position, negative values decrease it.
    */
   public void moveRule(int increment)
   {
      // Requires a selected node that is not the root.
      TreePath     parentPath = getSelectionPath();
      RuleTreeNode tempNode = (RuleTreeNode) parentPath.getLastPathComponent();
      RuleTreeNode parent   = (RuleTreeNode) tempNode.getParent();
      int          index    = parent.getIndex(tempNode);
      int          newIndex = index + increment;
      
      if(newIndex >= 0 && newIndex < parent.getChildCount())
      {
         // When the neighbour is a group, the node moves into that group instead of swapping with
         // it.
         RuleTreeNode existingNode = (RuleTreeNode) model.getChild(parent, newIndex);
         // if existing node is a parent then add as parent's child
         if(existingNode.getUserObject() instanceof BooleanOperator)
         {
            // if rule being moved up (upward as equated to graphic representation)
            if(increment < 0)
            {
               // find the next row upward and get it's parent recursively if needed
               existingNode = findNextRow(existingNode, increment);
               // then add to the existingNode parent, next to the existingNode
               // use it's parent as newParent and it's index + 1 as newIndex if a rule node
               if(existingNode.getUserObject() instanceof BooleanOperator)
               {
                  // below the boolean operator row
                  parent = existingNode;
                  // An empty group receives the node as its first child.
                  newIndex = 0;
               }
               else
               {
                  // at the end of the list
                  parent = (RuleTreeNode) existingNode.getParent();
                  newIndex = parent.getIndex(existingNode) + 1;
               }
            }
            else if (increment > 0)
            {
               parent = existingNode;
               // Moving down into a group puts the node at the top of that group.
               newIndex = 0;
            }
         }
         // else add as sibling before or after the  existingNode
         model.removeNodeFromParent(tempNode);
         model.insertNodeInto(tempNode, parent, newIndex);
      }
      else 
      {
         // else means either moving up or down
         // one row off the parent's sibling list
         // add the node to the top level for parent
 
         // just need to look at the root, 
         // anything else would have been covered in the previous if
         if(parent.isRoot() == false)
         {
            RuleTreeNode newParent = (RuleTreeNode) parent.getParent();
            
            if(newIndex < 0)
            {

               model.removeNodeFromParent(tempNode);
               // The index is taken after removal, so the node lands just before its former group.
               model.insertNodeInto(tempNode, newParent, newParent.getIndex(parent));
            }
            else if(newIndex >= parent.getChildCount())
            {
               RuleTreeNode newChild = (RuleTreeNode) newParent.getChildAfter(parent);
               if(newChild != null)
               {
                  model.removeNodeFromParent(tempNode);
                  // The node goes just after its former group, before the group's next sibling.
                  model.insertNodeInto(tempNode, newParent, newParent.getIndex(newChild));
               }
               else
               {
                  // if at end
                  newIndex = newParent.getChildCount();
                  // There is no removeNodeFromParent here because DefaultMutableTreeNode.insert
                  // detaches the node from its old parent itself; refreshTree reloads the model
                  // afterwards.
                  model.insertNodeInto(tempNode, newParent, newIndex);
               }
            }
         }
         // no else here is invalid operation
         
      }
      refreshTree(model);
      setSelectionPath(tempNode);
   }

   /**
    * Finds the next row above/below the parentNode.
    * @param parentNode RuleTreeNode
    * @param increment int
    * @return RuleTreeNode
    */
   protected RuleTreeNode findNextRow(RuleTreeNode parentNode, int increment)
   {
      // Returns the last rule of the deepest trailing group, or the group itself when it is empty.
      RuleTreeNode returnNode = null;
      int          childCount = parentNode.getChildCount();
      if(childCount > 0)
      {
         RuleTreeNode childNode = (RuleTreeNode) parentNode.getChildAt(childCount - 1);
         if(childNode.getUserObject() instanceof BooleanOperator)
         {
            returnNode = findNextRow(childNode, increment);
         }
         else
         {
            returnNode = childNode;
         }
      }
      else
      {
         returnNode = parentNode;
      }
      return returnNode;
   }

   private RuleTreeNode getRootNode()
   {
      return (RuleTreeNode) getModel().getRoot();
   }

   /**
    * Returns true if a rule exists with the parent of the selected
    * row of the tree.
    * 
    * @return boolean
    */
   public boolean doesChildRuleExist(AlertDataModel inModel)
   {
      RuleTreeNode parentNode = null;
      TreePath parentPath = getSelectionPath();
      if(parentPath == null)
      {
         return false;
      }
      RuleTreeNode tempNode = (RuleTreeNode) parentPath.getLastPathComponent();
      // The scope is the group a new rule would join: the root or a selected operator, otherwise
      // the selected rule's parent. Only its direct children are compared.
      if(tempNode.isRoot() == true)
      {
         parentNode = tempNode;
      }
      else if(tempNode.getUserObject() instanceof BooleanOperator)
      {
         parentNode = tempNode;
      }
      else
      {
         parentNode = (RuleTreeNode) tempNode.getParent();                  
      }
      int childCount = parentNode.getChildCount();
      for(int i = 0;i < childCount; i++)
      {
         RuleTreeNode node = (RuleTreeNode) parentNode.getChildAt(i);
         if (node.getUserObject() instanceof AlertDataModel)
         {
            AlertDataModel dataModel = (AlertDataModel) node.getUserObject();
            if (dataModel.isRuleEqualTo(inModel))
            {
               return true;
            }
         }         
      }
      return false;
   }

   /**
    * Returns true if a rule exists with values equal to 
    * the given one's.
    * 
    * @return boolean
    */
   public boolean doesRuleExist(AlertDataModel inModel)
   {
      boolean retVal = false;
      if(getRootNode() != null)
      {
         // Every node, nested groups included, is visited; an empty tree gives false.
         Enumeration enumeration = getRootNode().breadthFirstEnumeration();
         while (enumeration.hasMoreElements())
         {
            RuleTreeNode treeNode = (RuleTreeNode) enumeration.nextElement();
            if (treeNode.getUserObject() instanceof AlertDataModel)
            {
               AlertDataModel dataModel = (AlertDataModel) treeNode.getUserObject();
               if (dataModel.isRuleEqualTo(inModel) == true)
               {
                  retVal = true;
               }
            }
         }
      }
      return retVal;
   }

   /**
    * Searches for a rule in the tree that is equal to the
    * given one, and deletes it if found.
    * 
    * @param inModel AlertDataModel
    */
   public void deleteRule(AlertDataModel inModel)
   {
      RuleTreeNode parentNode = null;
      RuleTreeNode currentNode = null;
      Enumeration enumeration = getRootNode().breadthFirstEnumeration();
      while (enumeration.hasMoreElements())
      {
         RuleTreeNode treeNode = (RuleTreeNode) enumeration.nextElement();
         if (treeNode.getUserObject() instanceof AlertDataModel)
         {
            AlertDataModel dataModel = (AlertDataModel) treeNode.getUserObject();
            if (dataModel.isRuleEqualTo(inModel) == true)
            {
               if(treeNode.isRoot() == true)
               {
                  // A matching rule at the root empties the whole tree.
                  model.setRoot(null);
               }
               else
               {
                  parentNode = (RuleTreeNode) treeNode.getParent();
                  // The next selection is chosen before removal: previous sibling, else next
                  // sibling, else the parent.
                  currentNode = (RuleTreeNode) parentNode.getChildBefore(treeNode);
                  if(currentNode == null)
                  {
                     currentNode = (RuleTreeNode) parentNode.getChildAfter(treeNode);
                     if(currentNode == null)
                     {
                        currentNode = parentNode;
                     }
                  }
                  model.removeNodeFromParent(treeNode);
                  setSelectionPath(currentNode);
               }
            }
         }
      }
   }


   /**
    * Deletes the rule selected in the tree.  
    * If no rules are selected, nothing happens, also
    * if this node happens to be the root of the tree, all 
    * nodes are deleted (recursively).
    */
   public void deleteRule()
   {
      RuleTreeNode parentNode = null;
      RuleTreeNode currentNode = null;
      TreePath          parentPath = getSelectionPath();
      if(parentPath == null)
      {
         return;
      }

      RuleTreeNode tempNode = (RuleTreeNode) parentPath.getLastPathComponent();
      // Children are removed without model events; the following removeNodeFromParent or setRoot
      // notifies listeners.
      tempNode.removeAllChildren();
      parentNode = (RuleTreeNode) tempNode.getParent();      
      if(tempNode.isRoot() == false)
      {
         // The fallback selection is computed while the node is still attached, since
         // getChildBefore needs it in the parent.
         currentNode = (RuleTreeNode) parentNode.getChildBefore(tempNode);
         if(currentNode == null)
         {
            // then this is the first child
            currentNode = (RuleTreeNode) parentNode.getChildAfter(tempNode);
            if(currentNode == null)
            {
               // then no more objects left, set current selection to parent
               currentNode = parentNode;
            }
         }
      }
      if(tempNode.isRoot() == true)
      {
         model.setRoot(null);
      }
      else
      {
         model.removeNodeFromParent(tempNode);
         setSelectionPath(currentNode);
      }
   }

   /**
    * Deletes all the rules in the current tree.
    */
   public void deleteAllRules()
   {
      if (getModel().getRoot() != null)
      {
         ((RuleTreeNode) getModel().getRoot()).removeAllChildren();
         model.setRoot(null);
      }
   }

   /**
    * Sets the root node.
    * @param data - must be of type RuleTreeNode
    */
   public void setRoot(Object data)
   {
      if (data instanceof RuleTreeNode)
      {
         model.setRoot((RuleTreeNode) data);
         rootNode = (RuleTreeNode) data;
      }
   }

   /**
    * Inserts a new root node with the existing root node
    * as its child.
    */
   public void insertNewRoot(Object data)
   {
      if (data instanceof RuleTreeNode)
      {
         RuleTreeNode newRootNode = (RuleTreeNode) data;
         RuleTreeNode oldRootNode = (RuleTreeNode) model.getRoot();

         model.setRoot(newRootNode);
         model.insertNodeInto(oldRootNode, newRootNode, 0);
         expandAll();
      }
   }

   /**
    * Inserts the data into the rule tree and linking
    * it to its parent.
    * @param data - data of any type.
    */
   public void addNode(Object data)
   {
      RuleTreeNode parentNode = null;
      RuleTreeNode node       = new RuleTreeNode(data);
      // set mutability
      if(data instanceof AlertDataModel)
      {
         AlertDataModel model = (AlertDataModel) data;
         node.setIsMutable(model.isMutable());
      }

      // Both are checked because deleteRule and deleteAllRules clear only the model root and leave
      // the rootNode field set, so either one being null means a fresh operator root is needed.
      if (getModel().getRoot() == null || rootNode == null)
      {
         rootNode = new RuleTreeNode(new BooleanOperator(0));
         model.setRoot(rootNode);
         
         // need to check both to ensure a new rootNode was created
         // we have seen cases where both rootNode was not null, and 
         // different from the current node being created but they 
         // both had the same value
         if (rootNode.getUID() == node.getUID())
         {
            // UIDs created in the same millisecond collide, and UIDs are the keys in
            // rulesAttributes, so the root is moved one below the new node's UID to keep them
            // distinct.
            rootNode.setUID(rootNode.getUID() - 1);
         }
      }

      // check that data is not null
      if (data != null)
      {
         TreePath parentPath = getSelectionPath();
         if (parentPath != null)
         {
            // attach to latest parent, which might be several parents up
            Object[] path = parentPath.getPath();
            // The walk goes from the selected node toward the root; the nearest operator, possibly
            // the node itself, receives the new rule.
            for (int i = path.length - 1; i >= 0; i--)
            {
               RuleTreeNode tempNode = (RuleTreeNode) path[i];

               if (tempNode.getUserObject() instanceof BooleanOperator)
               {
                  parentNode = tempNode;
                  break; // out of for loop
               }
            }
         }
         else
         {
            // attach to root node
            parentNode = rootNode;
         }
         // attach to nearest parent, ensure its not a leaf node
         model.insertNodeInto(node, parentNode, parentNode.getChildCount());
      }
      refreshTree(model);

      TreePath treePath = new TreePath(node.getPath());
      setExpandedState(treePath, true);

      if (parentNode != null)
      {
         // The parent group is selected rather than the new rule, so the next add goes to the same
         // group.
         setSelectionPath(parentNode);
      }
   }

   /**
    * Updates the currently selected rule based on the passed data.
    * If the currently selected rule cannot be modified, no modification is
    * made.
    * 
    * @param data AlertDataModel
    */
   public void modifyRule(AlertDataModel data)
   {
      TreePath     parentPath = getSelectionPath();
      if(parentPath != null)
      {
         RuleTreeNode node = (RuleTreeNode) parentPath.getLastPathComponent();
         // check if node is mutable before changing its property
         if ((node.getUserObject() instanceof AlertDataModel) && node.isMutable())
         {
            node.setUserObject(data);
         }
         refreshTree(model);
         // A TreePath argument calls JTree's setSelectionPath, so the rule editor is not reopened
         // after a modify.
         setSelectionPath(parentPath);
      }
   }

   /**
    * Switches from AND to OR or vice versa.
    */
   public void switchBoolean()
   {
      // Requires a selection.
      TreePath     parentPath = getSelectionPath();
      RuleTreeNode parentNode =
         (RuleTreeNode) parentPath.getLastPathComponent();

      if (parentNode.getUserObject() instanceof BooleanOperator)
      {
         BooleanOperator op = (BooleanOperator) parentNode.getUserObject();
         // Codes 0 and 1 toggle; any other code becomes 0. The operator is changed in place and
         // shown after the reload.
         if (op.getOperator() == 0)
         {
            op.setOperator(1);
         }
         else
         {
            op.setOperator(0);
         }
      }
      refreshTree(model);
      setSelectionPath(parentPath);
   }

   
   /**
    * Sets the selection path to the given node and 
    * if a ruleCriteriaView is present and the node contains an AlertDataModel,
    * opens that AlertDataModel in the modify mode.
    * @param node
    */
   public void setSelectionPath(RuleTreeNode node)
   {
      // A rule node opens in the editor; an operator node clears it.
      Object[] path = node.getPath();
      TreePath treePath = new TreePath(path);
      setSelectionPath(treePath);
      if (ruleCriteriaView != null)
      {
         Object object = node.getUserObject();
         if (object instanceof AlertDataModel)
         {
            ruleCriteriaView.editRule((AlertDataModel) object);
         }
         else if (object instanceof BooleanOperator)
         {
            ruleCriteriaView.clearCriteria();
         }
      }
   }
      
   
   /**
    * Restores the current expansion state of the tree
    * after a node structure change.
    */
   public void refreshTree(DefaultTreeModel model)
   {
      int rowCount = getRowCount();
      int expandedCount = 0;
      int[] expandedRows = new int[rowCount];

      for (int i = 0; i < rowCount; i++)
      {
         if (isExpanded(i))
         {
            expandedRows[expandedCount++] = i;
         }
      }

      // reload collapses the tree and fires treeStructureChanged, which also makes
      // RuleCollapsedView rebuild its text.
      model.reload();

      // Rows are recorded by index, not path. Reopening them in ascending order rebuilds the
      // earlier layout, because each index becomes valid once every expanded row above it is open
      // again.
      for (int i = 0; i < expandedCount; i++)
      {
         expandRow(expandedRows[i]);
      }
   }

   /**
    * Visits all the rules and updates the rules attributes,
    * to match the structure of the tree underneath.
    * @return boolean - true if root node is not null
    */
   public boolean traverseTree()
   {
      boolean retVal = true;
      if (model.getRoot() != null)
      {
         traverseTree((RuleTreeNode) model.getRoot(), 0);
      }
      else
      {
         // With an empty tree the attributes are left unchanged and false is returned.
         JOptionPane.showMessageDialog(this, NO_RULES_MESSAGE,
                                       NO_RULES_TITLE,
                                       JOptionPane.ERROR_MESSAGE);
         retVal = false;
      }
      return retVal;
   }

   /**
    * Visits all the rules and updates the rules attributes,
    * to match the structure of the tree underneath.
    */
   public void traverseTree(RuleTreeNode node, int level)
   {
      int         count = 0;
      // count restarts at 0 on every call, so the StringAttribute index orders entries only within
      // one group.
      StringBuffer valueBfr = new StringBuffer();

      // Groups nested deeper than 10 levels get no entry of their own.
      if (level > 10)
      {
         return;
      }

      String key =
         String.valueOf(node.getUID());

      if (node.isRoot() == true)
      {
         // save the root info
         rulesAttributes.put(ROOT_KEY, new StringAttribute(count++, key));
      }
      // A group value has the form NODE;<operator text>;<child UID>;<child UID>;. createTree
      // parses it back, so the operator's toString must be accepted by the BooleanOperator(String)
      // constructor.
      valueBfr.append(NODE_STRING + SEMICOLON_STRING).append(node.toString() +
                      SEMICOLON_STRING);

      int childCount = node.getChildCount();
      for (int i = 0; i < childCount; i++)
      {
         // save the uid of the children so that we can retrieve them
         RuleTreeNode childNode = (RuleTreeNode) node.getChildAt(i);
         valueBfr.append(String.valueOf(childNode.getUID())).append(
            SEMICOLON_STRING);

         if (childNode.getUserObject() instanceof BooleanOperator)
         {
            traverseTree(childNode, level + 1);
         }
         else if (childNode.getUserObject() instanceof AlertDataModel)
         {
            AlertDataModel dataModel = (AlertDataModel) childNode.getUserObject();
            rulesAttributes.put(String.valueOf(childNode.getUID()),
                                new StringAttribute(count++,
               dataModel.getStorageString()));
         }
      }
      // The group entry is written after its children's entries and keyed by its own UID; a
      // duplicate UID would overwrite another entry.
      rulesAttributes.put(key, new StringAttribute(count++, valueBfr.toString()));
   }

   /**
    * Re-constructs the tree of rules, from the attributes
    * it contains.  Calls itself recursively to construct
    * sub-trees.  The StringAttribute values in the attributes
    * are in the format of AlertDataModels semi-colon separated.
    * The sub-boolean nodes are of format NODE;AND;321321;123213;
    * where NODE is constant attribute name, AND is the operator, and
    * 321321 and 123213 are nodes that identify node attributes.
    * 
    * @param parentNode RuleTreeNode
    */
   private void createTree(RuleTreeNode parentNode)
   {
      StringAttribute nodeValue =
         (StringAttribute) rulesAttributes.get(String.valueOf(parentNode.getUID()));
      StringTokenizer strTok =
         new StringTokenizer(nodeValue.getString(), SEMICOLON_STRING);
      String          type;
      String          booleanTypeString;

      // the node is in form NODE;AND;UID1;UID2;
      // first retrieve NODE type
      if (strTok.hasMoreTokens())
      {
         type = (String) strTok.nextElement();

         if (!type.equalsIgnoreCase(NODE_STRING))
         {
            // A non-NODE entry leaves this node's user object unset.
            return;
         }

         // need to set the userobject of parent node to what it is the
         // storage string
         booleanTypeString = (String) strTok.nextElement();
         // The operator token must follow NODE; it is parsed from the text written in
         // traverseTree.
         BooleanOperator boolOp = new BooleanOperator(booleanTypeString);
         parentNode.setUserObject(boolOp);

         // now for each of the child nodes, need to extract AND/OR info
         // from the value string of the attribute and create a node out
         // of the information
         while (strTok.hasMoreElements())
         {
            String nodeUIDString = strTok.nextToken();

            // declare new node for it and add the child
            RuleTreeNode node = new RuleTreeNode();

            // set its UID
            node.setUID(Util.parseLong(nodeUIDString));

            // now we should have its UID, grab the corresp. attribute for it
            StringAttribute value = (StringAttribute)rulesAttributes.get(nodeUIDString);

            // examine the attributes value to determine what type of node this is
            // if NODE, then the value string contains subkeys for its
            // AND or OR children
            String[] tokens = value.getString().split(SEMICOLON_STRING);
            // Child entries beginning with NODE (case-insensitive) are groups and are built
            // recursively before being attached.
            if (tokens[0].equalsIgnoreCase(NODE_STRING))
            {
               createTree(node);
            }
            // otherwise we have a normal node
            else
            {
               AlertDataModel dataModel = new AlertDataModel();

               dataModel.setStorageString(value.getString());
               // set the userobject to alert data model
               node.setUserObject(dataModel);
            }
            // Children are added on the node directly, without model events; setAttributes reloads
            // the model afterwards.
            parentNode.add(node);
         }
      }
   }

   /**
    * Uses the given plugin attributes to construct the rules
    * tree.
    * @param attributes PluginAttributes
    */
   public void setAttributes(PluginAttributes attributes)
   {
      try
      {
         // Later traverseTree calls write into the object passed here.
         rulesAttributes = attributes;
         StringAttribute rootKey = (StringAttribute) attributes.get(ROOT_KEY);
         long            rootUID = Util.parseLong(rootKey.getString());

         RuleTreeNode node = new RuleTreeNode();
         node.setUID(rootUID);
         model.setRoot(node);
         // rootNode is kept in step with the model so addNode does not create a second root.
         rootNode = node;
         createTree(node);
         refreshTree(model);
         setSelectionPath(node);
         expandAll();
      }
      catch (Exception e)
      {

         // Any exception, for example a missing ROOT entry or an unparsable UID, is only printed;
         // the model keeps whatever was set before the failure.
         e.printStackTrace();
      }
   }

   /**
    * Expands the whole tree.
    */
   public void expandAll()
   {
      Enumeration e = ((DefaultMutableTreeNode) getModel().getRoot())
             .depthFirstEnumeration();
      TreePath    t;
      while (e.hasMoreElements())
      {
         t = new TreePath(((DefaultMutableTreeNode) e.nextElement()).getPath());
         setExpandedState(t, true);
      }
   }

   public PluginAttributes getAttributes()
   {
      return rulesAttributes;
   }

   class MyRenderer extends DefaultTreeCellRenderer
   {
      ImageIcon                redIcon =
         new ImageIcon(ColoredButtonUtil.createSpotImage(14, Color.red));
      ImageIcon                blueIcon =
         new ImageIcon(ColoredButtonUtil.createSpotImage(14, Color.blue));

      public MyRenderer()
      {
      }

      public Component getTreeCellRendererComponent(
         JTree   tree,
         Object  value,
         boolean sel,
         boolean expanded,
         boolean leaf,
         int     row,
         boolean hasFocus)
      {

         // Do Default
         super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                                            row, hasFocus);

         RuleTreeNode node = (RuleTreeNode) value;
         // Only operator nodes with children get a coloured icon: red for code 0, blue for code 1.
         // Leaves, including empty groups, get none.
         if (leaf == false)
         {
            if (node.getUserObject() instanceof BooleanOperator)
            {
               BooleanOperator boolOp = (BooleanOperator) node.getUserObject();
               if (boolOp.getOperator() == 0)
               {
                  setIcon(redIcon);
               }
               else if (boolOp.getOperator() == 1)
               {
                  setIcon(blueIcon);
               }
            }
         }
         else
         {
            setIcon(null);
         }
         return this;
      }
   }

}
