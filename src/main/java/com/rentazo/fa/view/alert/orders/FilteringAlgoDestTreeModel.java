package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.tm.destination.Destinations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The order destinations, each with its broker (algo) strategies as children, filtered by a search
 * text. The nodes are built into the given model's root when the model is created, and the tree
 * sees the same node objects, only fewer of them while a filter is set: a destination is shown
 * when its name or one of its strategies contains the text (ignoring case), with all its
 * strategies when its own name matches and only the matching ones otherwise.
 */
public class FilteringAlgoDestTreeModel implements TreeModel
{
    private final DefaultTreeModel model;
    private final CopyOnWriteArrayList<TreeModelListener> listeners = new CopyOnWriteArrayList<TreeModelListener>();
    private String filter = "";

    public FilteringAlgoDestTreeModel(DefaultTreeModel model)
    {
        this.model = model;
        loadDestinations();
    }

    private void loadDestinations()
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        for (OEFieldDestination destination : Destinations.getDestinations())
        {
            String name = destination.getDestination();
            DefaultMutableTreeNode destNode = new DefaultMutableTreeNode(name);
            for (String strategy : Destinations.getBrokerStrategys(name, null))
            {
                destNode.add(new DefaultMutableTreeNode(strategy));
            }
            root.add(destNode);
        }
        model.reload();
    }

    /**
     * Shows only what contains the text; an empty text shows everything.
     */
    public void setFilter(String text)
    {
        filter = (text == null) ? "" : text.trim().toLowerCase(Locale.ROOT);
        TreeModelEvent event = new TreeModelEvent(this, new TreePath(getRoot()));
        for (TreeModelListener listener : listeners)
        {
            listener.treeStructureChanged(event);
        }
    }

    private boolean matches(TreeNode node)
    {
        return filter.isEmpty() || String.valueOf(node).toLowerCase(Locale.ROOT).contains(filter);
    }

    private boolean isShown(TreeNode node)
    {
        if (matches(node))
        {
            return true;
        }
        // A strategy under a matching destination is shown with it.
        TreeNode parent = node.getParent();
        if (parent != null && parent != getRoot() && matches(parent))
        {
            return true;
        }
        for (int i = 0; i < node.getChildCount(); i++)
        {
            if (matches(node.getChildAt(i)))
            {
                return true;
            }
        }
        return false;
    }

    private List<TreeNode> getShownChildren(Object parent)
    {
        TreeNode node = (TreeNode) parent;
        List<TreeNode> shown = new ArrayList<TreeNode>(node.getChildCount());
        for (int i = 0; i < node.getChildCount(); i++)
        {
            TreeNode child = node.getChildAt(i);
            if (isShown(child))
            {
                shown.add(child);
            }
        }
        return shown;
    }

    public Object getRoot()
    {
        return model.getRoot();
    }

    public Object getChild(Object parent, int index)
    {
        return getShownChildren(parent).get(index);
    }

    public int getChildCount(Object parent)
    {
        return getShownChildren(parent).size();
    }

    public boolean isLeaf(Object node)
    {
        return model.isLeaf(node);
    }

    public void valueForPathChanged(TreePath path, Object newValue)
    {
        model.valueForPathChanged(path, newValue);
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        return getShownChildren(parent).indexOf(child);
    }

    public void addTreeModelListener(TreeModelListener listener)
    {
        listeners.addIfAbsent(listener);
    }

    public void removeTreeModelListener(TreeModelListener listener)
    {
        listeners.remove(listener);
    }
}
