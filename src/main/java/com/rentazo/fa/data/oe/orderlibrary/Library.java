package com.rentazo.fa.data.oe.orderlibrary;

import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The order libraries the order server defines (entries 302, between a library start 313 and a
 * ready 314), as a tree: a node per library name (315), under it a node per destination (42)
 * holding the attributes an order of that library gets there, permissions included.
 */
public class Library extends DefaultTreeModel
{

    private static final long serialVersionUID = -6470815930934806128L;

    private volatile boolean ready;

    public Library()
    {
        super(new DefaultMutableTreeNode("Order Libraries"));
    }

    private DefaultMutableTreeNode getRootNode()
    {
        return (DefaultMutableTreeNode) getRoot();
    }

    /**
     * Adds a library entry; a second entry for the same library and destination replaces the
     * first.
     */
    public synchronized void add(OEMessage libraryMessage)
    {
        OrderAttributes attributes = OrderAttributeFactory.createOrderAttributes(libraryMessage);
        String libraryName = libraryMessage.getString(315);
        if (libraryName == null)
        {
            libraryName = "";
        }
        PrimaryNode primaryNode = findLibrary(libraryName);
        if (primaryNode == null)
        {
            primaryNode = new PrimaryNode(libraryName, attributes);
            getRootNode().add(primaryNode);
        }
        SecondaryNode secondaryNode = new SecondaryNode(attributes);
        SecondaryNode existing = primaryNode.findDestination(secondaryNode.getName());
        if (existing != null)
        {
            primaryNode.remove(existing);
        }
        primaryNode.add(secondaryNode);
        nodeStructureChanged(primaryNode);
    }

    private PrimaryNode findLibrary(String libraryName)
    {
        DefaultMutableTreeNode root = getRootNode();
        for (int i = 0; i < root.getChildCount(); i++)
        {
            PrimaryNode node = (PrimaryNode) root.getChildAt(i);
            if (node.getName().equals(libraryName))
            {
                return node;
            }
        }
        return null;
    }

    /** @return the library nodes, in the order received */
    public synchronized Object[] primaryKeys()
    {
        DefaultMutableTreeNode root = getRootNode();
        Object[] keys = new Object[root.getChildCount()];
        for (int i = 0; i < keys.length; i++)
        {
            keys[i] = root.getChildAt(i);
        }
        return keys;
    }

    /** @return the destination nodes of a library */
    public synchronized Object[] secondaryKeys(PrimaryNode primaryNode)
    {
        Object[] keys = new Object[primaryNode.getChildCount()];
        for (int i = 0; i < keys.length; i++)
        {
            keys[i] = primaryNode.getChildAt(i);
        }
        return keys;
    }

    /** @return the entry of the library at the destination, or null */
    public synchronized SecondaryNode lookUpNode(String libraryName, String destination)
    {
        PrimaryNode primaryNode = findLibrary(libraryName);
        return primaryNode == null ? null : primaryNode.findDestination(destination);
    }

    /**
     * @return true when some library has an entry for a destination the order server offers (for
     *         any destination, before the server has listed them)
     */
    public synchronized boolean destinationsAreConfigured()
    {
        OEDestinations destinations = OEServerConnection.getDestinations();
        for (Object primary : primaryKeys())
        {
            for (Object secondary : secondaryKeys((PrimaryNode) primary))
            {
                String destination = ((SecondaryNode) secondary).getName();
                if (!destination.isEmpty() && (destinations == null || destinations.findDestination(destination) != null))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isReady()
    {
        return ready;
    }

    /** @param ready true once the server has sent every entry */
    public void setReady(boolean ready)
    {
        this.ready = ready;
    }
}
