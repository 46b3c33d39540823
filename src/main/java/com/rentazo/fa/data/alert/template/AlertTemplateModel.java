package com.rentazo.fa.data.alert.template;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import com.rentazo.fa.data.alert.AlertOnType;

/**
 * Tree of alert templates in three levels: the alert-on type title, the category, and the
 * templates themselves (leaves whose user object is the {@link AlertTemplate}). Types and
 * categories keep the order in which they were first added; templates of a category are sorted by
 * title.
 */
public class AlertTemplateModel extends DefaultTreeModel
{
    private static final long serialVersionUID = 1L;
    private static final String NO_TYPE = "Other";
    private static final String NO_CATEGORY = "General";

    public AlertTemplateModel()
    {
        super(new DefaultMutableTreeNode("Templates"));
    }

    private DefaultMutableTreeNode rootNode()
    {
        return (DefaultMutableTreeNode) getRoot();
    }

    /**
     * Adds the template under its type and category, making those nodes when needed.
     */
    public void addNode(AlertTemplate template)
    {
        if (template == null)
        {
            return;
        }
        AlertOnType type = template.getAlertOnType();
        String typeTitle = type != null && type.getTitle() != null ? type.getTitle() : NO_TYPE;
        String category = template.getCategory();
        if (category == null || category.trim().isEmpty())
        {
            category = NO_CATEGORY;
        }
        DefaultMutableTreeNode typeNode = findOrAdd(rootNode(), typeTitle);
        DefaultMutableTreeNode categoryNode = findOrAdd(typeNode, category);

        DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(template, false);
        int index = 0;
        while (index < categoryNode.getChildCount())
        {
            Object other = ((DefaultMutableTreeNode) categoryNode.getChildAt(index)).getUserObject();
            if (other instanceof AlertTemplate && template.compareTo((AlertTemplate) other) < 0)
            {
                break;
            }
            index++;
        }
        insertNodeInto(leaf, categoryNode, index);
    }

    /**
     * @return the first-level (alert-on type) nodes
     */
    public List<DefaultMutableTreeNode> getFirstChildNodes()
    {
        return getChildNodes(rootNode());
    }

    /**
     * @return the children of the node; empty for a leaf or null
     */
    public List<DefaultMutableTreeNode> getChildNodes(DefaultMutableTreeNode node)
    {
        List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
        if (node != null)
        {
            Enumeration<TreeNode> children = node.children();
            while (children.hasMoreElements())
            {
                TreeNode child = children.nextElement();
                if (child instanceof DefaultMutableTreeNode)
                {
                    list.add((DefaultMutableTreeNode) child);
                }
            }
        }
        return list;
    }

    private DefaultMutableTreeNode findOrAdd(DefaultMutableTreeNode parent, String title)
    {
        for (DefaultMutableTreeNode child : getChildNodes(parent))
        {
            if (title.equals(String.valueOf(child.getUserObject())))
            {
                return child;
            }
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(title);
        insertNodeInto(node, parent, parent.getChildCount());
        return node;
    }
}
