package com.rentazo.fa.view.tm.preferences.fields;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class responds to available fields list selections and sets corresponding inserted fields list selections.
 * The fields lists however are not coordinated so it won't be possible to directly map an available item index to an 
 * inserted item index.  We do need this coordination however for managing insert/delete field buttons, add/remove 
 * from group buttons, move up and down, etc.
 */

public class TMFieldsHiliteSelectionListener implements ListSelectionListener
{
    private final JList<TMFieldItem> availableList;
    private final JList<TMFieldItem> insertedList;

    /**
     * @param availableList the available list to listen to for field item list selections
     * @param insertedList the inserted list to update with a selection of the corresponding field item from the 
     * available list
     */
    TMFieldsHiliteSelectionListener(JList<TMFieldItem> availableList, JList<TMFieldItem> insertedList)
    {
        this.availableList = availableList;
        this.insertedList = insertedList;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate events fire while the user is still dragging the selection, so only the
        // settled selection is mirrored.
        if (e.getValueIsAdjusting())
            return;

        final TMFieldItem fieldItem = availableList.getSelectedValue();
        // With nothing selected in the available list, the inserted list keeps whatever selection
        // it already had.
        if (fieldItem == null)
            return;

        TMFieldsListModel model = (TMFieldsListModel)insertedList.getModel();

        // The two lists do not share indices, so the item is found by equality among the visible
        // inserted items; -1 means it is not shown there.
        final int index =
            Iterables.indexOf(model.getVisibleItems(), Predicates.equalTo(fieldItem));

        // Clearing keeps a stale highlight from pointing at an unrelated inserted item.
        if (index < 0)
            insertedList.clearSelection();
        else
            insertedList.setSelectedIndex(index);
    }

}
