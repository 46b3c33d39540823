package com.rentazo.fa.view.filter.local;

import com.rentazo.fa.data.alert.AlertDataModel;
import com.rentazo.fa.data.filter.localfilter.BooleanOperator;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This view shows all the defined rules in a textual representation.
 * It uses the data contained in the given RuleTreeView to perform
 * it's job.
 */
public class RuleCollapsedView extends JPanel implements TreeModelListener
{
   private static Logger logger = LoggerFactory.getLogger(RuleCollapsedView.class);
   private static final String EMPTY_STRING = "";
   
   protected JTextArea ruleTextArea;
   protected RuleTreeView treeView;
   
   public RuleCollapsedView(RuleTreeView treeView)
   {
      super();      
      this.treeView = treeView;
      init();
   }

   public void init()
   {
      setLayout(new BorderLayout());
      ruleTextArea = new JTextArea();
      ruleTextArea.setEditable(false);
      ruleTextArea.setRows(4);
      ruleTextArea.setLineWrap(true);
      JScrollPane  textScrollPane  = new JScrollPane(ruleTextArea);
      add(textScrollPane, BorderLayout.CENTER);
      // Only the model present now is observed; a model installed later with setModel is not.
      treeView.getModel().addTreeModelListener(this);
   }

   /**
    * Generates a String object representing the current state
    * of the rule tree, and displays it in the text area.
    */
   public void updateRuleText()
   {
      DefaultTreeModel model = (DefaultTreeModel) treeView.getModel();
      RuleTreeNode rootNode = (RuleTreeNode) model.getRoot();      
      if (rootNode != null)
      {
         BooleanOperator rootOperator = (BooleanOperator) rootNode.getUserObject();
         // With a null operator the previous text stays.
         if (rootOperator != null)
         {
            String ruleText = traverseTree(rootNode, rootOperator, 0);
            if(ruleText != null)
            {
               ruleTextArea.setText(ruleText);
            }
         }
      }
      else
      {
         ruleTextArea.setText(RuleCollapsedView.EMPTY_STRING);
      }
   }

   /**
    * Returns the textual representation of the rule
    * represented by the given node and its children.
    */
   public String traverseTree(RuleTreeNode node, BooleanOperator operator,
                              int level)
   {
      int         count = 0;
      // Every group is wrapped in parentheses; a group without children renders as "()".
      StringBuffer buffer = new StringBuffer("(");

      // Subtrees nested deeper than 100 levels render as an empty string, parentheses included.
      if (level > 100)
      {
         return RuleCollapsedView.EMPTY_STRING;
      }

      if (node != null)
      {
         int childCount = node.getChildCount();
         for (int i = 0; i < childCount; i++)
         {
            RuleTreeNode childNode = (RuleTreeNode) node.getChildAt(i);

            if (childNode.getUserObject() instanceof BooleanOperator)
            {
               // Each group recurses with its own operator, so it gets its own parentheses. For
               // example, leaf a beside a group of b and c gives ((a) op ((b) op2 (c))).
               buffer.append(traverseTree(childNode,
                  (BooleanOperator) childNode.getUserObject(), level + 1));
            }
            else if (childNode.getUserObject() instanceof AlertDataModel)
            {
               AlertDataModel dataModel = (AlertDataModel) childNode.getUserObject();
               // need parantheses if childCount > 1
               if (childCount > 1)
               {
                  buffer.append("(")
                        .append(dataModel.getCriteriaString()).append(")");
               }
               else
               {
                  buffer.append(dataModel.getCriteriaString());
               }
            }
            
            // The separator goes only between siblings, never after the last one.
            if (i < (childCount-1))
            {
               buffer.append(" ").append(operator.toString()).append(" ");
            }
         }
      }
      buffer.append(")");
      return buffer.toString();
   }

   /**
    * Called when any node in the tree is changed.
    * 
    * @param e
    */
   public void treeNodesChanged(TreeModelEvent e)
   {
      // Every model event rebuilds the whole text from the root.
      updateRuleText();
   }

   /**
    * Called when any node in the tree is inserted.
    * 
    * @param e
    */
   public void treeNodesInserted(TreeModelEvent e)
   {
      updateRuleText();
   }

   /**
    * Called when any node is removed from the tree.
    * 
    * @param e
    */
   public void treeNodesRemoved(TreeModelEvent e)
   {
      updateRuleText();
   }

   /**
    * Called when the tree structure changes.
    * 
    * @param e
    */
   public void treeStructureChanged(TreeModelEvent e)
   {
      updateRuleText();
   }
}
