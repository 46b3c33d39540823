/*
 * Holds the nodes that a swappable panel shows and applies toolbar edits to the selected ones.
 * Subclass constructors fill dataNodes and then call populateData, which turns the saved
 * ActionSwappableList into each node's toolbars by matching key and UID against the available
 * toolbarList. buildActionSwappableList goes the other way, writing each node's key and toolbar
 * UIDs. Each edit method walks every node, changes the selected ones (or all of them, for a
 * deleted toolbar), and then sends one contentsChanged event to the registered listeners.
 */
package com.rentazo.fa.view.action.swappable;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ActionSwappableDataModel {

    /**
     * Protected so that subclass constructors can add nodes; the order of this vector is the order
     * the panels show them in.
     */
    protected Vector<ActionSwappableDataNode> dataNodes = new Vector<ActionSwappableDataNode>();
    private Vector<ActionSwappableToolbarInfo> toolbarList;
    private Vector<ListDataListener> listeners = new Vector<ListDataListener>();
    private final ActionSwappableToolbarInfo defaultValue;

    public ActionSwappableDataModel(Vector<ActionSwappableToolbarInfo> toolbarList,
                                    ActionSwappableToolbarInfo defaultValue) {
        this.defaultValue = defaultValue;
        this.toolbarList = toolbarList;
    }

    public Iterator<ActionSwappableDataNode> getIterator() {
        return dataNodes.iterator();
    }

    public ActionSwappableToolbarInfo getDefaultToolbar() {
        return defaultValue;
    }

    /**
     * A listener that is already registered is not added again, so it is notified only once per
     * change.
     */
    public void addListDataListener(ListDataListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListDataListener(ListDataListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    public void appendToolbarInformation(ActionSwappableToolbarInfo newToolbar) {
        for (ActionSwappableDataNode node : dataNodes) {
            if (node.isSelected()) {
                node.appendToolbarInformation(newToolbar);
            }
        }
        fireDataChange();
    }

    public void insertToolbarInformation(ActionSwappableToolbarInfo newToolbar) {
        for (ActionSwappableDataNode node : dataNodes) {
            if (node.isSelected()) {
                node.insertToolbarInformation(newToolbar);
            }
        }
        fireDataChange();
    }

    /**
     * A null toolbar falls back to the default, so each selected node ends up with exactly one
     * toolbar.
     */
    public void replaceToolbarInformation(ActionSwappableToolbarInfo newToolbar) {
        for (ActionSwappableDataNode node : dataNodes) {
            if (node.isSelected()) {
                node.replaceToolbarInformation(newToolbar != null ? newToolbar : defaultValue);
            }
        }
        fireDataChange();
    }

    /**
     * With isDeleted true the toolbar is removed from every node, selected or not; otherwise only
     * selected nodes lose it.
     */
    public void removeToolbarInformation(ActionSwappableToolbarInfo newToolbar, boolean isDeleted) {
        for (ActionSwappableDataNode node : dataNodes) {
            if (isDeleted || node.isSelected()) {
                node.removeToolbarInformation(newToolbar);
            }
        }
        fireDataChange();
    }

    /**
     * Clearing resets selected nodes to the default toolbar rather than leaving them empty.
     */
    public void clearToolbarInformation() {
        for (ActionSwappableDataNode node : dataNodes) {
            if (node.isSelected()) {
                node.replaceToolbarInformation(defaultValue);
            }
        }
        fireDataChange();
    }

    /**
     * Produces one entry per node, in node order, including nodes that hold only the default
     * toolbar.
     */
    public ActionSwappableList buildActionSwappableList() {
        ActionSwappableList newList = new ActionSwappableList();

        for (ActionSwappableDataNode node : dataNodes) {
            newList.addUIDs(node.getKey(), node.getToolbarUIDs());
        }

        return newList;
    }

    /**
     * When values is null, every node gets the default toolbar.
     */
    protected void populateData(ActionSwappableList values) {
        for (ActionSwappableDataNode node : dataNodes) {
            String key = node.getKey();
            List<String> uidList = values != null ? values.getUIDList(key) : null;
            addAll(node, uidList);
        }
    }

    /**
     * Keeps only the saved UIDs that still match a known toolbar; for example, a saved list ["a",
     * "x"] where only "a" exists gives [a], while ["x"] alone gives an empty list and so the
     * default. A null or empty list also gives the default.
     */
    private void addAll(ActionSwappableDataNode node, List<String> uidList) {

        if (uidList != null && uidList.size() > 0) {

            node.clearToolbarInformation();

            for (String uid : uidList) {
                ActionSwappableToolbarInfo toolbar = getToolbar(uid);
                if (toolbar != null) {
                    node.appendToolbarInformation(toolbar);
                }
            }

            // If none of the saved toolbars exist any more, fall back to the default.
            if (node.getToolbarListSize() == 0) {
                node.replaceToolbarInformation(defaultValue);
            }
        } else {
            node.replaceToolbarInformation(defaultValue);
        }
    }

    /**
     * Linear search that returns the first toolbar with a matching UID, or null; a null uid never
     * matches.
     */
    private ActionSwappableToolbarInfo getToolbar(String uid) {
        ActionSwappableToolbarInfo returnToolbar = null;
        for (ActionSwappableToolbarInfo toolbar : toolbarList) {
            if (uid != null && uid.equals(toolbar.getUID())) {
                returnToolbar = toolbar;
                break;
            }
        }

        return returnToolbar;
    }

    private void fireDataChange() {
        // The event's range runs from 0 to dataNodes.size(), so listeners treat every node as
        // possibly changed.
        ListDataEvent event = new ListDataEvent(this, 0, 0, dataNodes.size());
        for (ListDataListener listener : listeners) {
            listener.contentsChanged(event);
        }
    }

}
