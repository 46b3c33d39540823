package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import com.rentazo.fa.view.oe.consolidator.confirm.listeners.ColumnPreferenceListener;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Description: Controller responsible for information updates from the view to update the model
 * (column preferences) Package Name: com.rentazo.fa.view.oe.consolidator.confirm.columns
 *
 *
 */

public class ColumnPreferenceController implements ColumnPreferenceListener
{
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    private ColumnPreferenceManager model;
    private ColumnSelectionPanel view;

    /**
     * Creates a new instance
     *
     * @param view the column selection panel
     */
    public ColumnPreferenceController(ColumnSelectionPanel view)
    {
        this(view, null);
    }

    /**
     * Creates a new instance
     *
     * @param model the column preference manager, could be null
     * @param view the column selection panel
     */
    public ColumnPreferenceController(ColumnSelectionPanel view, ColumnPreferenceManager model)
    {
        this.model = model;
        this.view = view;

        // Sorts the available list by name. The constructor never registers as a model listener;
        // only setModel does.
        resort();
    }

    /**
     * Moves the selected data up one space
     *
     * @param columns the columns to move up one space
     */
    public void moveUp(List<ColumnPreference> columns)
    {
        // A column moves only if its new index stays above the floor. Each successful move sets
        // the floor to that index, so a later column cannot jump over one moved earlier in the
        // same call.
        int floor = -1;

        for (ColumnPreference pref : columns)
            floor = move(pref, floor, true);

        updateView(true);
        fireChangeEvent();
    }

    /**
     * Moves the selected data down one space
     *
     * @param columns
     */
    public void moveDown(List<ColumnPreference> columns)
    {
        // The ceiling starts at the list size, so the last column can reach index size - 1.
        int ceiling = getDestList().size();

        // we need to reverse to make sure we start from the bottom
        Collections.reverse(columns);

        // The caller's list stays reversed after this method returns.
        for (ColumnPreference pref : columns)
            ceiling = move(pref, ceiling, false);

        updateView(true);
        fireChangeEvent();
    }

    /**
     * Adds selected preferences to the selected data
     *
     * @param columns the columns to add
     */
    public void add(List<ColumnPreference> columns)
    {
        List<ColumnPreference> source = getSourceList();
        List<ColumnPreference> dest = getDestList();

        for (ColumnPreference column : columns)
        {
            // Removal from the available list and the contains check match by column name; the
            // column is appended at most once to the end of the selected list.
            source.remove(column);
            column.setSelected(true);

            if (!dest.contains(column))
                dest.add(column);
        }

        updateView(false);
        fireChangeEvent();
    }

    /**
     * Adds selected preferences to the source data
     *
     * @param columns
     */
    public void remove(List<ColumnPreference> columns)
    {
        List<ColumnPreference> source = getSourceList();
        List<ColumnPreference> dest = getDestList();

        for (ColumnPreference column : columns)
        {
            // Required columns cannot be removed and stay in the selected list.
            if (column.isRequired())
                continue;

            dest.remove(column);
            column.setSelected(false);

            if (!source.contains(column))
                source.add(column);
        }

        // Returned columns are re-sorted by name into the available list; add does not sort the
        // selected list.
        resort();
        updateView(false);
        fireChangeEvent();
    }

    /**
     * Moves the data the selected indices in the provided direction
     *
     * @param column
     * @param boundary the index, depending on direction, on which to stop
     * @param up
     */
    private int move(ColumnPreference column, int boundary, boolean up)
    {
        List<ColumnPreference> dest = getDestList();

        int indx = dest.indexOf(column);

        // A column not in the selected list is skipped and leaves the boundary unchanged.
        if (indx == -1)
            return boundary;

        int step = up ? -1 : 1;
        int newIndx = indx + step;

        boolean validMove = up ? newIndx > boundary : newIndx < boundary;

        if (validMove)
        {
            ColumnPreference sibling = dest.get(newIndx);

            dest.set(newIndx, column);
            dest.set(indx, sibling);

            boundary = newIndx;
        }

        return boundary;
    }

    /**
     * Resorts the non selected preferences to sorted order
     *
     */
    private void resort()
    {
        Comparator comp = new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                ColumnPreference c1 = (ColumnPreference)o1;
                ColumnPreference c2 = (ColumnPreference)o2;

                // String.compareTo is case-sensitive, so uppercase names sort before lowercase
                // ones, e.g. "Volume" before "bid".
                return c1.getColumnName().compareTo(c2.getColumnName());
            }
        };

        List<ColumnPreference> source = getSourceList();
        Collections.sort(source, comp);
    }

    /**
     * Retrieves the source list
     *
     * @return the source list
     */
    private List<ColumnPreference> getSourceList()
    {
        // With no model, a new empty list is returned each time, so edits made through it are
        // discarded.
        return model == null ? new ArrayList<ColumnPreference>() : model.getAvailable();
    }

    /**
     * Retrieves the destination list
     *
     * @return the destination list
     */
    private List<ColumnPreference> getDestList()
    {
        return model == null ? new ArrayList<ColumnPreference>() : model.getSelected();
    }

    public ColumnPreferenceManager getModel()
    {
        return model;
    }

    public void setModel(ColumnPreferenceManager model)
    {
        // Setting the same model again is a no-op; a new model moves the listener registration
        // from the old one.
        if (this.model != model)
        {
            if (this.model != null)
                this.model.removeListener(this);

            this.model = model;

            if (model != null)
                model.addListener(this);
        }
    }

    /**
     * Updates the view with new data
     *
     * @param preserveSelections whether the current selections should be kept
     */
    public void updateView(boolean preserveSelections)
    {
        // The view's flag has the opposite meaning: true there means selections are not kept.
        view.updateView(!preserveSelections);
    }

    /**
     * Fires a change event to any interested parties
     *
     */
    public void fireChangeEvent()
    {
        if (model != null)
        {
            // Only marks pending changes on the model; no listeners are notified here.
            model.setPendingChanges(true);
        }
    }

    /**
     * Refreshes the view upon change of column preferences
     */
    public void preferenceChanged(ColumnPreferenceManager preference)
    {
        // Revalidates the whole content pane of the enclosing window, not just the view; nothing
        // happens unless the view sits in a JFrame, JDialog or JWindow.
        JComponent contentPane = getContentPane();

        if (contentPane != null)
        {
            contentPane.revalidate();
            contentPane.repaint();
        }
    }

    /**
     * Retrieves the content pane which is the parent window of the view
     *
     * @return the content pane
     */
    private JComponent getContentPane()
    {
        Window w = SwingUtilities.getWindowAncestor(view);
        Container c = null;

        if (w instanceof JFrame)
            c = ((JFrame)w).getContentPane();
        else if (w instanceof JDialog)
            c = ((JDialog)w).getContentPane();
        else if (w instanceof JWindow)
            c = ((JWindow)w).getContentPane();

        return c instanceof JComponent ? (JComponent)c : null;
    }

    /**
     * Retrieves the view associated with the controller
     *
     * @return the view panel
     */
    public ColumnSelectionPanel getView()
    {
        return view;
    }
}
